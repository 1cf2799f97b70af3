/*
 * Drives HomeActivity under Robolectric against a freshly seeded server, with a session for
 * professional 1 stored before launch. Each test sets the network, builds the activity, waits
 * until the pager's current day fragment has a view, then waits for that page to list a given
 * number of appointments, or to show its download button when empty. The tests show that on Wi-Fi
 * a shown day syncs without user action, while on mobile a day stays empty until update, the
 * download button or a date choice fetches it.
 */
package br.com.zennotro.brdoctormob;

import static br.com.zennotro.brdoctormob.AgendaTestSupport.DOCTOR;
import static br.com.zennotro.brdoctormob.AgendaTestSupport.day;
import static br.com.zennotro.brdoctormob.AgendaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import agendaserver.AgendaServer;

import br.com.zennotro.brdoctormob.classes.AgendaDatabaseHelper;
import br.com.zennotro.brdoctormob.classes.Session;
import br.com.zennotro.brdoctormob.fragments.DiaFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * This matches the toolbar title: day, full month name in Brazilian Portuguese, and year.
     */
    private static final SimpleDateFormat TITLE = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", new Locale("pt", "BR"));
    private final Application app = RuntimeEnvironment.getApplication();
    private AgendaServer server;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The database is reset before the activity exists, so it opens a new helper with no rows
        // from earlier tests.
        AgendaTestSupport.resetDatabase();
        // Minimum 4 accepts this app, whose drawer shows version 4.0.
        server = AgendaTestSupport.startServer(4, AgendaTestSupport.SERVICE_USER);
        AgendaTestSupport.seed();
        // Storing name, user and code 1 makes the activity start as if the seeded professional had
        // signed in.
        Session session = new Session(app);
        session.setSessionNome(DOCTOR);
        session.setSessionUser("ana");
        session.setSessionUnic(1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HomeActivity start(int network) throws Exception {
        // The network must be set before setup. Wi-Fi makes the opening day fill on its own;
        // mobile leaves it empty.
        AgendaTestSupport.setNetwork(network);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Page fragments appear only after the looper runs, so the test polls until one has a
        // view.
        waitFor(() -> page(activity) != null);
        return activity;
    }

    /** The fragment of the page the pager shows, once its view is made. */
    private static DiaFragment page(HomeActivity activity) {
        // Cached fragments are keyed by pager position. Null is returned until the fragment and
        // its view both exist, so callers can poll this safely.
        DiaFragment fragment = activity.diasPagerAdapter.getCachedFragmentHashMap().get(activity.viewPagerDias.getCurrentItem());
        return fragment == null || fragment.getView() == null ? null : fragment;
    }

    private static ListView list(HomeActivity activity) {
        return page(activity).getView().findViewById(R.id.listViewConsultas);
    }

    /** Waits until the shown page lists count appointments (none: the download button shows). */
    private static void waitForRows(HomeActivity activity, int count) throws Exception {
        waitFor(() -> {
            DiaFragment page = page(activity);
            if (page == null) {
                return false;
            }
            if (count == 0) {
                // An empty day shows the download button instead of the list.
                return page.getView().findViewById(R.id.buttonBaixar).getVisibility() == View.VISIBLE;
            }
            ListView list = list(activity);
            // A row count only counts once the list is visible and has an adapter, so an earlier
            // empty state can't match.
            return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
    }

    /** The view the shown page's list makes for the appointment at position. */
    private static View row(HomeActivity activity, int position) {
        ListView list = list(activity);
        // Passing a null convertView makes the adapter build a new row view to inspect.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void menu(HomeActivity activity, int id) {
        // Pending main-thread work runs first, then the menu item is fired directly.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.tbagendadia)).getMenu().performIdentifierAction(id, 0);
    }

    private static void drawer(HomeActivity activity, int id) {
        // The drawer item is fired without opening the drawer.
        activity.mNavigationView.getMenu().performIdentifierAction(id, 0);
    }

    /** Sets the date picker to date and presses its OK button. */
    private static void choose(DatePickerDialog picker, Date date) {
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(date);
        // Calendar months and updateDate both count from zero, so the values pass through
        // unchanged.
        picker.updateDate(chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        // The positive button fires the date-set callback, and idle lets the page change it causes
        // finish.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(HomeActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.tbagendadia)).getTitle().toString();
    }

    @Test
    public void shownDayListsItsAppointmentsWithToolbarAndDrawer() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi today's two rows arrive without tapping update.
        waitForRows(activity, 2);
        View first = row(activity, 0);
        // Rows show the time as HH:mm, without the seconds the server sends.
        assertEquals("08:30", text(first, R.id.hora));
        assertEquals("Maria Alves", text(first, R.id.cnome));
        assertEquals("Particular", text(first, R.id.cconvenio));
        assertTrue(text(page(activity).getView(), R.id.ultatualizacao).startsWith("Atualizado em "));

        Toolbar toolbar = activity.findViewById(R.id.tbagendadia);
        assertEquals(TITLE.format(day(0)), toolbar.getTitle().toString());
        // Only the first three letters of the weekday are compared, in lower case, so
        // capitalisation of the subtitle doesn't matter.
        assertEquals(new SimpleDateFormat("EEEE", new Locale("pt", "BR")).format(day(0)).substring(0, 3),
                toolbar.getSubtitle().toString().toLowerCase(new Locale("pt", "BR")).substring(0, 3));
        assertEquals(DOCTOR, text(activity.mNavigationView, R.id.nomeDoctor));
        // Tracker hits are read back from the log tag "Tracker".
        assertEquals("Versão: 4.0", text(activity.mNavigationView, R.id.appversao));
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("screen=HOME"));
    }

    @Test
    public void swipingToTheNextDayMovesTheToolbarAndSyncsOnWifi() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_WIFI);
        waitForRows(activity, 2);
        // Page 213 shows tomorrow, so the activity opens today on page 212;
        // recreatingKeepsTheShownDate confirms this by stepping back one page to today.
        activity.viewPagerDias.setCurrentItem(213);
        // The title changes as soon as the page does, before any rows arrive.
        assertEquals(TITLE.format(day(1)), title(activity));
        // On Wi-Fi the newly shown day syncs and lists its single 10:00 appointment.
        waitForRows(activity, 1);
        assertEquals("10:00", text(row(activity, 0), R.id.hora));
    }

    @Test
    public void updateFetchesTheShownDayAgain() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_MOBILE);
        // On mobile today starts empty, so the update is what brings the two rows.
        waitForRows(activity, 0);
        menu(activity, R.id.action_update);
        waitForRows(activity, 2);

        // The server gains a third appointment for today, and the drawer's update item must fetch
        // it, taking the list from 2 to 3.
        AgendaTestSupport.proxy().IncluirAgenda("14:00", day(0), 1, 1, "Unimed", day(0), "", 7);
        drawer(activity, R.id.md_atualizar);
        waitForRows(activity, 3);
        assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("action=Atualizar"));
    }

    @Test
    public void updateErrorPaths() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_MOBILE);
        // Page 214 is two days ahead, a day with no seeded appointments.
        activity.viewPagerDias.setCurrentItem(214);
        waitForRows(activity, 0);
        menu(activity, R.id.action_update);
        // Updating a day the server has nothing for shows the no-appointments toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.brD_dia_sem_consulta), ShadowToast.getTextOfLatestToast());

        server.stop();
        // Restarting with minimum 5 makes version 4 too old, so update now ends in an alert dialog
        // instead of rows.
        server = AgendaTestSupport.startServer(5, AgendaTestSupport.SERVICE_USER);
        menu(activity, R.id.action_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void downloadButtonOnAnEmptyPageFetchesItsDay() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_MOBILE);
        // On mobile tomorrow's page stays empty until its download button is pressed.
        activity.viewPagerDias.setCurrentItem(213);
        waitForRows(activity, 0);
        page(activity).getView().findViewById(R.id.buttonBaixar).performClick();
        // The button fetches only this page's day, giving its one appointment.
        waitForRows(activity, 1);
    }

    @Test
    public void calendarShowsAndSyncsTheChosenDate() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_MOBILE);
        // The drawer's calendar item opens the same kind of date picker as the toolbar item. It is
        // dismissed so the next latest dialog is the toolbar's.
        drawer(activity, R.id.md_calendario);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();

        menu(activity, R.id.action_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Choosing a date ten days ahead moves the pager and title there and syncs that day even
        // on mobile.
        choose(picker, day(10));
        assertEquals(TITLE.format(day(10)), title(activity));
        waitForRows(activity, 1);
        assertEquals("João Lima", text(row(activity, 0), R.id.cnome));
    }

    @Test
    public void tappingAnAppointmentShowsItsDetails() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_WIFI);
        waitForRows(activity, 2);
        // Position 1 is the 09:00 appointment, second once sorted by time.
        list(activity).performItemClick(row(activity, 1), 1, 1);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The details title is the long date, then " às " and the time.
        assertEquals(TITLE.format(day(0)) + " às 09:00", shadowOf(details).getTitle().toString());
        assertEquals("João Lima", text(details.getWindow().getDecorView(), R.id.info_nome));
        assertEquals("Unimed", text(details.getWindow().getDecorView(), R.id.info_convenio));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day(-3)), text(details.getWindow().getDecorView(), R.id.info_dataage));
        assertEquals("Retorno", text(details.getWindow().getDecorView(), R.id.info_obs));
    }

    @Test
    public void deleteDataAsksFirstThenEmptiesThePages() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_WIFI);
        waitForRows(activity, 2);
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(day(0));

        drawer(activity, R.id.md_apagardados);
        // Pressing the negative button cancels, so today's two rows stay in the local database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, AgendaDatabaseHelper.getInstance(app).getAgendaDoDia(hoje, 1).size());

        drawer(activity, R.id.md_apagardados);
        // Pressing the positive button deletes the local rows, and the shown page falls back to
        // its download button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AgendaDatabaseHelper.getInstance(app).getAgendaDoDia(hoje, 1).size());
        waitForRows(activity, 0);
    }

    @Test
    public void aboutOpensSobreAndLogoutClearsTheSession() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_MOBILE);
        drawer(activity, R.id.md_sobre);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(SobreActivity.class.getName(), about.getComponent().getClassName());
        // The started intent is built into SobreActivity to check the screen itself starts.
        Robolectric.buildActivity(SobreActivity.class, about).setup();

        drawer(activity, R.id.md_sair);
        // Sign-out empties the stored name, starts LoginActivity and finishes this one.
        assertEquals("", new Session(app).getSessionNome());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatingKeepsTheShownDate() throws Exception {
        HomeActivity activity = start(ConnectivityManager.TYPE_MOBILE);
        // Recreating must restore tomorrow's page from saved state, not reopen on today.
        activity.viewPagerDias.setCurrentItem(213);
        controller.recreate();
        HomeActivity recreated = controller.get();
        waitFor(() -> page(recreated) != null);
        assertEquals(TITLE.format(day(1)), title(recreated));
        // On mobile the restored page for tomorrow is empty.
        waitForRows(recreated, 0);
        // Stepping back one page must show today, so position and date stay in step after restore.
        recreated.viewPagerDias.setCurrentItem(recreated.viewPagerDias.getCurrentItem() - 1);
        assertEquals(TITLE.format(day(0)), title(recreated));

        // The open date picker is part of the saved state, and still sets the date.
        menu(recreated, R.id.action_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is restored with the activity, and choosing a date must still drive the new
        // instance, read through controller.get().
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        choose(picker, day(10));
        assertEquals(TITLE.format(day(10)), title(controller.get()));
    }
}
