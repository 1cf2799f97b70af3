/*
 * Drives LoginActivity under Robolectric. Each test resets the local database, starts the server
 * at minimum version 4 and seeds it. A successful sign-in stores the session in default
 * preferences and prefetches the agenda into the local database, over a window 5 days ahead
 * without Wi-Fi or 25 on Wi-Fi. It then starts HomeActivity and finishes. Other tests cover the
 * encrypted saved-password store, each error message, the update dialog, a stored session skipping
 * the form, and back during sign-in.
 */
package br.com.zennotro.brdoctormob;

import static br.com.zennotro.brdoctormob.AgendaTestSupport.DOCTOR;
import static br.com.zennotro.brdoctormob.AgendaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import agendaserver.AgendaServer;

import br.com.zennotro.brdoctormob.classes.AgendaDatabaseHelper;
import br.com.zennotro.brdoctormob.classes.Session;

import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AgendaServer server;

    @Before
    public void setUp() throws Exception {
        AgendaTestSupport.resetDatabase();
        server = AgendaTestSupport.startServer(4, AgendaTestSupport.SERVICE_USER);
        AgendaTestSupport.seed();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity that the manifest's launcher intent names. */
    private LoginActivity launch() {
        // The launch intent must name LoginActivity, which shows the manifest makes it the entry
        // screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    /** Types into the fields and taps the sign-in button. */
    private static void tapLogin(LoginActivity activity, String user, String pass) {
        ((EditText) activity.findViewById(R.id.lguser)).setText(user);
        ((EditText) activity.findViewById(R.id.lgpass)).setText(pass);
        // CheckBox is a Button subclass, so it is excluded; otherwise each sign-in tap would also
        // toggle the save-password box.
        ViewGroup form = activity.findViewById(R.id.boxform);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof Button && !(form.getChildAt(i) instanceof CheckBox)) {
                form.getChildAt(i).performClick();
            }
        }
    }

    private static boolean formShown(LoginActivity activity) {
        // During sign-in the form hides and the progress view shows, so both checks are needed to
        // know it has ended.
        return activity.findViewById(R.id.boxform).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.rlloadingProgress).getVisibility() == View.GONE;
    }

    private int rowsOn(int offset) {
        // Counts local rows for professional 1 on the day at this offset, in the dd/MM/yyyy form
        // the database is queried with.
        String data = new SimpleDateFormat("dd/MM/yyyy").format(AgendaTestSupport.day(offset));
        return AgendaDatabaseHelper.getInstance(app).getAgendaDoDia(data, 1).size();
    }

    private static String tapAndWaitForToast(LoginActivity activity, String user, String pass) throws Exception {
        // Clearing toasts first ties the result to this tap. Waiting for the form too means the
        // next tap isn't made mid-request.
        ShadowToast.reset();
        tapLogin(activity, user, pass);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && formShown(activity));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launcherShowsTheFormAndAnEmptyFieldIsRefused() {
        LoginActivity activity = launch();
        assertTrue(formShown(activity));
        tapLogin(activity, "", "segredo");
        // An empty field is refused at once, with a toast and no wait or server call.
        assertEquals(app.getString(R.string.brD_login_campos_vazios), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightPasswordStoresSessionPrefetchesAgendaAndOpensHome() throws Exception {
        LoginActivity activity = launch();
        tapLogin(activity, "ana", "segredo");
        // Finishing is the sign of success; the other results are checked after it.
        waitFor(activity::isFinishing);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The session lives under drname, druser and drunic, with code 1 coming from the server's
        // login reply.
        assertEquals(DOCTOR, prefs.getString("drname", null));
        assertEquals("ana", prefs.getString("druser", null));
        assertEquals(1, prefs.getInt("drunic", 0));
        // Today's two rows and tomorrow's one are prefetched.
        assertEquals(2, rowsOn(0));
        assertEquals(1, rowsOn(1));
        assertEquals("not on Wi-Fi, the window ends 5 days ahead", 0, rowsOn(10));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits, hits.contains("type=screenview") && hits.contains("screen=LOGIN"));
        // Sign-in logs both a LOGIN screen view and a Login event.
        assertTrue(hits, hits.contains("action=Login"));
    }

    @Test
    public void onWifiThePrefetchReaches25DaysAhead() throws Exception {
        // Wi-Fi must be set before launch to change the prefetch window.
        AgendaTestSupport.setNetwork(ConnectivityManager.TYPE_WIFI);
        LoginActivity activity = launch();
        tapLogin(activity, "ana", "segredo");
        waitFor(activity::isFinishing);
        // The appointment ten days ahead falls inside the 25-day Wi-Fi window.
        assertEquals(1, rowsOn(10));
    }

    @Test
    public void savedPasswordIsEncryptedRefilledAndErasedWhenUnchecked() throws Exception {
        LoginActivity activity = launch();
        CheckBox save = activity.findViewById(R.id.savepass);
        // The box is checked before signing in, so the credentials get saved.
        save.performClick();
        tapLogin(activity, "ana", "segredo");
        waitFor(activity::isFinishing);

        String stored = app.getSharedPreferences("save_pass", Context.MODE_PRIVATE).getAll().toString();
        // The "save_pass" file must contain neither the user, the password nor a "_user" key name
        // in clear, so both keys and values are stored encrypted.
        assertFalse(stored, stored.contains("ana") || stored.contains("segredo") || stored.contains("_user"));

        // After logout a new launch refills both fields from the saved store.
        new Session(app).logout(app);
        LoginActivity again = launch();
        EditText user = again.findViewById(R.id.lguser), pass = again.findViewById(R.id.lgpass);
        assertEquals("ana", user.getText().toString());
        assertEquals("segredo", pass.getText().toString());

        CheckBox box = again.findViewById(R.id.savepass);
        // The refilled box starts checked, so the first click unchecks it, clearing the fields and
        // erasing the store. The second click checks it again without bringing anything back.
        box.performClick();
        box.performClick();
        assertEquals("", user.getText().toString());
        assertEquals("", pass.getText().toString());
        assertTrue(app.getSharedPreferences("save_pass", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void errorPathsShowTheirMessageAndTheFormAgain() throws Exception {
        LoginActivity activity = launch();

        AgendaTestSupport.setNetwork(null);
        // With no network the toast appears at once, without contacting the server.
        tapLogin(activity, "ana", "segredo");
        assertEquals(app.getString(R.string.brD_sem_internet), ShadowToast.getTextOfLatestToast());
        AgendaTestSupport.setNetwork(ConnectivityManager.TYPE_MOBILE);

        // The server's own msg is shown as the toast.
        assertEquals("Usuário ou senha inválidos.", tapAndWaitForToast(activity, "ana", "errada"));

        server.stop();
        // A stopped server gives the generic server-error toast.
        assertEquals(app.getString(R.string.brD_server_erro), tapAndWaitForToast(activity, "ana", "segredo"));

        // A server expecting another service user rejects the app's credentials, and this shows
        // the same generic error.
        server = AgendaTestSupport.startServer(4, "outro-usuario");
        assertEquals(app.getString(R.string.brD_server_erro), tapAndWaitForToast(activity, "ana", "segredo"));

        server.stop();
        // With minimum 5 the app's version is too old, so the update dialog appears. Its positive
        // button opens the store page for this package, and login does not finish.
        server = AgendaTestSupport.startServer(5, AgendaTestSupport.SERVICE_USER);
        tapLogin(activity, "ana", "segredo");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && formShown(activity));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=br.com.zennotro.brdoctormob", store.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedSessionOpensHomeAtOnce() {
        new Session(app).setSessionNome(DOCTOR);
        // Only create runs: a stored name alone sends the user straight to HomeActivity and
        // finishes login.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backDuringSignInBringsTheFormBack() throws Exception {
        LoginActivity activity = launch();
        tapLogin(activity, "ana", "segredo");
        // While the request is in flight the form is hidden. Back shows it again without
        // finishing, yet the request still completes and finishes the activity afterwards.
        assertFalse(formShown(activity));
        activity.onBackPressed();
        assertTrue(formShown(activity));
        assertFalse(activity.isFinishing());
        waitFor(activity::isFinishing);
    }
}
