/*
 * Checks the proxy's remote calls against a server started fresh for each test, with minimum
 * version 4, and seeded with one professional and four appointments. The first test reads two days
 * of agenda back in date and time order with all fields. It then signs in the professional and the
 * clinic with MD5 passwords and sends a log stream that must land unchanged in the temp file. The
 * second test covers the error envelopes and a connection with the wrong service password, which
 * throws instead of returning an envelope.
 */
package br.com.zennotro.brdoctormob;

import static br.com.zennotro.brdoctormob.AgendaTestSupport.DOCTOR;
import static br.com.zennotro.brdoctormob.AgendaTestSupport.day;
import static br.com.zennotro.brdoctormob.AgendaTestSupport.proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import agendaserver.AgendaServer;

import br.com.zennotro.brdoctormob.classes.functionsHelpers;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;
import com.lanronia.javaandroid.TStream;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DSProxy's remote calls, through the REST client stand-in, against the stand-in server. */
public class DSProxyTest {

    /**
     * dd/MM/yyyy is the form the server takes in queries and returns in date fields.
     */
    private final SimpleDateFormat br = new SimpleDateFormat("dd/MM/yyyy");
    private AgendaServer server;
    private Path log;

    @Before
    public void setUp() throws Exception {
        // The path is kept so the test can read back what SalvaLog wrote.
        log = Files.createTempFile("salvalog", ".log");
        server = AgendaServer.start(4000, AgendaTestSupport.SERVICE_USER, AgendaTestSupport.SERVICE_PASSWORD, 4, log, "clinica:senha:7");
        // Seeding goes through the proxy, so it must come after the server starts.
        AgendaTestSupport.seed();
    }

    @After
    public void tearDown() {
        // Stopping frees port 4000 for the next test's server.
        server.stop();
    }

    /**
     * INICIO and FIM mark the first and last appointment of a day. Today 08:30 is (1,0) and 09:00
     * is (0,1), and tomorrow's single appointment is both (1,1).
     */
    private static void assertRow(TJSONObject row, String data, String hora, String nome, int inicio, int fim) throws DBXException {
        assertEquals(data, row.getString("DATA"));
        assertEquals(hora, row.getString("HORARIO"));
        assertEquals(nome, row.getString("NOME"));
        assertEquals(inicio, row.getInt("INICIO"));
        assertEquals(fim, row.getInt("FIM"));
    }

    @Test
    public void addedAppointmentsComeBackInOrderAndTheProfessionalSignsIn() throws Exception {
        DSProxy.TServerMethods1 proxy = proxy();
        String hoje = br.format(day(0)), amanha = br.format(day(1));
        // Arguments are from-date, to-date, professional code and app version. The result is an
        // envelope whose "info" holds the rows as a JSON array string.
        TJSONObject agenda = proxy.ConsultarAgenda(hoje, amanha, 1, 4);
        assertEquals("ok", agenda.getString("retorno"));
        TJSONArray rows = TJSONArray.Parse(agenda.getString("info"));
        // There are two rows today and one tomorrow; the appointment ten days ahead is outside the
        // range.
        assertEquals(3, rows.size());
        // Times come back with seconds, as "08:30:00".
        assertRow(rows.getJSONObject(0), hoje, "08:30:00", "Maria Alves", 1, 0);
        assertRow(rows.getJSONObject(1), hoje, "09:00:00", "João Lima", 0, 1);
        assertRow(rows.getJSONObject(2), amanha, "10:00:00", "Maria Alves", 1, 1);
        TJSONObject first = rows.getJSONObject(0);
        assertEquals(1, first.getInt("CODPROFISSIONAL"));
        assertEquals(2, first.getInt("CODPACIENTE"));
        assertEquals("Particular", first.getString("CONVENIO"));
        assertEquals(br.format(day(-2)), first.getString("DATAAGENDAMENTO"));
        assertEquals("Primeira consulta", first.getString("OBSERVACOES"));

        // Login expects the 32-digit MD5 hex of the password plus the app version.
        TJSONObject login = proxy.Login("ana", functionsHelpers.toMD5("segredo"), 4);
        assertEquals("ok", login.getString("retorno"));
        TJSONObject info = TJSONObject.Parse(login.getString("info"));
        assertEquals(DOCTOR, info.getString("nome"));
        assertEquals(1, info.getInt("codigo"));

        // LoginClinica takes no version, and the code it returns is the clinic code used by every
        // seeded insert.
        TJSONObject clinica = proxy.LoginClinica("clinica", functionsHelpers.toMD5("senha"));
        assertEquals(7, TJSONObject.Parse(clinica.getString("info")).getInt("codigo"));

        // The stream's bytes are written to the log file given at server start, so the file holds
        // exactly this text.
        TJSONObject salvaLog = proxy.SalvaLog(new TStream("erro na tela\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("ok", salvaLog.getString("retorno"));
        assertEquals("erro na tela\n", new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
    }

    @Test
    public void errorPaths() throws Exception {
        DSProxy.TServerMethods1 proxy = proxy();
        // Failures come back as retorno "erro" with a human-readable msg.
        TJSONObject wrongPassword = proxy.Login("ana", functionsHelpers.toMD5("errada"), 4);
        assertEquals("erro", wrongPassword.getString("retorno"));
        assertEquals("Usuário ou senha inválidos.", wrongPassword.getString("msg"));
        // A plain password instead of its MD5 is refused.
        assertEquals("erro", proxy.LoginClinica("clinica", "senha").getString("retorno"));

        // Version 3 is below the server's minimum of 4, and the message then starts with "999";
        // ConsultarAgenda below shows the same.
        assertTrue(proxy.Login("ana", functionsHelpers.toMD5("segredo"), 3).getString("msg").startsWith("999"));
        String hoje = br.format(day(0));
        assertTrue(proxy.ConsultarAgenda(hoje, hoje, 1, 3).getString("msg").startsWith("999"));
        // With no rows for professional 2, "info" is an empty string rather than an empty JSON
        // array.
        assertEquals("", proxy.ConsultarAgenda(hoje, hoje, 2, 4).getString("info"));
        // Professional 9 does not exist, so the insert returns an error envelope.
        assertEquals("erro", proxy.IncluirAgenda("12:00", day(0), 9, 1, "", day(0), "", 7).getString("retorno"));

        DSRESTConnection wrongService = new DSRESTConnection();
        wrongService.setHost("agenda-server.example");
        wrongService.setPort(4000);
        wrongService.setUserName(AgendaTestSupport.SERVICE_USER);
        wrongService.setPassword("outra");
        // A wrong service password raises DBXException from the call itself rather than returning
        // an "erro" envelope.
        assertThrows(DBXException.class, () -> new DSProxy.TServerMethods1(wrongService).Login("ana", "x", 4));
    }
}
