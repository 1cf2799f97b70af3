/*
 * Shared helpers for the proxy and activity tests. The server is started on port 4000 with a
 * minimum app version and a service user, and proxy() connects with the same service credentials,
 * so seed() only works after startServer. Tests that touch the app database also clear the helper
 * singleton first. Tests set the shadowed active network before launching an activity, and poll
 * for async results with waitFor, which keeps draining the main looper.
 */
package br.com.zennotro.brdoctormob;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import agendaserver.AgendaServer;

import br.com.zennotro.brdoctormob.classes.AgendaDatabaseHelper;

import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The stand-in server on the app's port, seeded through DSProxy, and waits on the main looper. */
public class AgendaTestSupport {

    /**
     * These are the credentials the server is normally started with and that proxy() sends;
     * DSProxyTest shows that a different password makes the call throw DBXException.
     */
    static final String SERVICE_USER = "YOUR_SERVICE_USER";
    static final String SERVICE_PASSWORD = "YOUR_SERVICE_PASSWORD";
    /**
     * This is the name the server returns on login, which the tests compare with the stored
     * session and the drawer header.
     */
    static final String DOCTOR = "Dra. Ana Souza";

    /**
     * Tests pass version 4 to accept the app; DSProxyTest shows version 3 gets a message starting
     * with "999", and the activity tests start with 5 to force the update dialog. Each start
     * writes to a new temp log file. The last argument is the clinic login: signing in as
     * "clinica" with the MD5 of "senha" returns code 7.
     */
    static AgendaServer startServer(int versaoMinima, String user) throws Exception {
        return AgendaServer.start(4000, user, SERVICE_PASSWORD, versaoMinima,
                Files.createTempFile("salvalog", ".log"), "clinica:senha:7");
    }

    /**
     * Builds a new connection on each call, on the same port startServer uses.
     */
    static DSProxy.TServerMethods1 proxy() {
        DSRESTConnection conn = new DSRESTConnection();
        conn.setHost("agenda-server.example");
        conn.setPort(4000);
        conn.setUserName(SERVICE_USER);
        conn.setPassword(SERVICE_PASSWORD);
        return new DSProxy.TServerMethods1(conn);
    }

    /**
     * Takes the current time and shifts it by whole days while keeping the time of day, so day(-2)
     * is two days ago and day(10) is ten days ahead.
     */
    static Date day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return cal.getTime();
    }

    /** Professional 1 (ana / segredo) with appointments today (two), tomorrow and in 10 days. */
    static void seed() throws Exception {
        DSProxy.TServerMethods1 proxy = proxy();
        // The only professional gets code 1, which every agenda query uses. The patients get codes
        // 1 and 2 in insertion order, and 7 is the clinic code passed to each insert.
        proxy.IncluirProfissional(DOCTOR, "ana", "ana@clinica.example", "segredo", 7);
        proxy.IncluirPaciente("João Lima", 7);
        proxy.IncluirPaciente("Maria Alves", 7);
        // Arguments are time, date, professional, patient, insurance, booking date, notes and
        // clinic. The 09:00 row is inserted before the 08:30 one, so reading 08:30 first shows
        // that the server sorts by time.
        proxy.IncluirAgenda("09:00", day(0), 1, 1, "Unimed", day(-3), "Retorno", 7);
        proxy.IncluirAgenda("08:30", day(0), 1, 2, "Particular", day(-2), "Primeira consulta", 7);
        // The appointment ten days ahead lies outside a 5-day prefetch window but inside a 25-day
        // one, which LoginActivityTest relies on.
        proxy.IncluirAgenda("10:00", day(1), 1, 2, "Particular", day(-1), "", 7);
        proxy.IncluirAgenda("11:00", day(10), 1, 1, "Unimed", day(-1), "", 7);
    }

    /** A fresh database helper for each test: the app keeps it in a static field. */
    static void resetDatabase() throws Exception {
        // Setting the static field to null makes the next getInstance build a new helper, so rows
        // from an earlier test don't carry over.
        Field instance = AgendaDatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** type is a ConnectivityManager.TYPE_*, or null for no network. */
    static void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, which the login screen treats as offline.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 15000 ms from the first check.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            // idle runs work posted to the main thread, such as callbacks from background work.
            // The short sleep lets other threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
