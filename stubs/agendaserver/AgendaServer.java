/*
 * Stand-in for the clinic's agenda server (its remote class TServerMethods1), which can't be had.
 * A small working server on the JDK's com.sun.net.httpserver: professionals, patients and
 * appointments kept in memory, each numbered from 1, answering DSProxy's seven methods.
 *
 * Start: java stubs/agendaserver/AgendaServer.java PORT USER PASSWORD [MIN_VERSION [LOG_FILE [CLINIC_USER:PASSWORD:CODE ...]]]
 */
package agendaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

public class AgendaServer {

    private static final String PREFIX = "/datasnap/rest/TServerMethods1/";
    private static final DateTimeFormatter DATA_BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm:ss");

    private static class Profissional {
        int codigo;
        String nome, usuario, email, senhaMd5;
        int codSistema;
    }

    private static class Paciente {
        int codigo;
        String nome;
        int codSistema;
    }

    private static class Agenda {
        int codigo;
        LocalTime horario;
        LocalDate data, dataAgendamento;
        Profissional profissional;
        Paciente paciente;
        String convenio, obs;
        int codSistema;
    }

    private static class Clinica {
        String usuario, senhaMd5;
        int codigo;
    }

    /** A method's "erro" reply. */
    private static class Erro extends Exception {
        Erro(String msg) {
            super(msg);
        }
    }

    private final HttpServer server;
    private final String authorization;
    private final int versaoMinima;
    private final Path logFile;
    private final List<Clinica> clinicas = new ArrayList<>();
    private final List<Profissional> profissionais = new ArrayList<>();
    private final List<Paciente> pacientes = new ArrayList<>();
    private final List<Agenda> agendas = new ArrayList<>();

    /**
     * Starts the server on port, accepting calls whose Basic credentials are user and password.
     * Each clinic account is "usuario:senha:codigo".
     */
    public static AgendaServer start(int port, String user, String password, int versaoMinima, Path logFile, String... clinicas) throws IOException {
        return new AgendaServer(port, user, password, versaoMinima, logFile, clinicas);
    }

    private AgendaServer(int port, String user, String password, int versaoMinima, Path logFile, String... contas) throws IOException {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.versaoMinima = versaoMinima;
        this.logFile = logFile;
        for (String conta : contas) {
            String[] partes = conta.split(":", 3);
            Clinica clinica = new Clinica();
            clinica.usuario = partes[0];
            clinica.senhaMd5 = md5(partes[1]);
            clinica.codigo = Integer.parseInt(partes[2]);
            clinicas.add(clinica);
        }
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: AgendaServer PORT USER PASSWORD [MIN_VERSION [LOG_FILE [CLINIC_USER:PASSWORD:CODE ...]]]");
            System.exit(2);
        }
        int versaoMinima = args.length > 3 ? Integer.parseInt(args[3]) : 4;
        Path log = Paths.get(args.length > 4 ? args[4] : "agenda-server.log");
        String[] contas = args.length > 5 ? Arrays.copyOfRange(args, 5, args.length) : new String[0];
        start(Integer.parseInt(args[0]), args[1], args[2], versaoMinima, log, contas);
        System.out.println("Agenda server listening on port " + args[0]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "{\"error\":\"Unauthorized\"}");
                return;
            }
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) {
                reply(exchange, 404, "{\"error\":\"Not found: " + escape(path) + "\"}");
                return;
            }
            String[] segments = path.substring(PREFIX.length()).split("/", -1);
            String[] in = new String[segments.length - 1];
            for (int i = 0; i < in.length; i++) {
                in[i] = URLDecoder.decode(segments[i + 1], StandardCharsets.UTF_8);
            }
            String retorno;
            try {
                retorno = "{\"retorno\":\"ok\",\"info\":\"" + escape(call(segments[0], in, exchange.getRequestBody().readAllBytes())) + "\"}";
            } catch (Erro e) {
                retorno = "{\"retorno\":\"erro\",\"msg\":\"" + escape(e.getMessage()) + "\"}";
            }
            reply(exchange, 200, "{\"result\":[" + retorno + "]}");
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"error\":\"" + escape(String.valueOf(e)) + "\"}");
        }
    }

    /** Runs one method; returns its info text, or throws Erro for an "erro" reply. */
    private String call(String method, String[] in, byte[] body) throws Erro, IOException {
        switch (method + "/" + in.length) {
            case "IncluirProfissional/5": {
                Profissional p = new Profissional();
                p.codigo = profissionais.size() + 1;
                p.nome = in[0];
                p.usuario = in[1];
                p.email = in[2];
                p.senhaMd5 = md5(in[3]);
                p.codSistema = Integer.parseInt(in[4]);
                profissionais.add(p);
                return "{\"codigo\":" + p.codigo + "}";
            }
            case "IncluirPaciente/2": {
                Paciente p = new Paciente();
                p.codigo = pacientes.size() + 1;
                p.nome = in[0];
                p.codSistema = Integer.parseInt(in[1]);
                pacientes.add(p);
                return "{\"codigo\":" + p.codigo + "}";
            }
            case "IncluirAgenda/8": {
                Agenda a = new Agenda();
                a.horario = LocalTime.parse(in[0]);
                a.data = LocalDateTime.parse(in[1], DATA_HORA).toLocalDate();
                a.profissional = find(profissionais, Integer.parseInt(in[2]), "Profissional não encontrado.");
                a.paciente = find(pacientes, Integer.parseInt(in[3]), "Paciente não encontrado.");
                a.convenio = in[4];
                a.dataAgendamento = LocalDateTime.parse(in[5], DATA_HORA).toLocalDate();
                a.obs = in[6];
                a.codSistema = Integer.parseInt(in[7]);
                a.codigo = agendas.size() + 1;
                agendas.add(a);
                return "{\"codigo\":" + a.codigo + "}";
            }
            case "Login/3": {
                checarVersao(in[2]);
                for (Profissional p : profissionais) {
                    if (p.usuario.equals(in[0]) && p.senhaMd5.equals(in[1])) {
                        return "{\"nome\":\"" + escape(p.nome) + "\",\"usuario\":\"" + escape(p.usuario) + "\",\"codigo\":" + p.codigo + "}";
                    }
                }
                throw new Erro("Usuário ou senha inválidos.");
            }
            case "LoginClinica/2": {
                for (Clinica c : clinicas) {
                    if (c.usuario.equals(in[0]) && c.senhaMd5.equals(in[1])) {
                        return "{\"codigo\":" + c.codigo + ",\"usuario\":\"" + escape(c.usuario) + "\"}";
                    }
                }
                throw new Erro("Usuário ou senha da clínica inválidos.");
            }
            case "ConsultarAgenda/4":
                checarVersao(in[3]);
                return consultarAgenda(LocalDate.parse(in[0], DATA_BR), LocalDate.parse(in[1], DATA_BR), Integer.parseInt(in[2]));
            case "SalvaLog/0":
                Files.write(logFile, body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "{\"bytes\":" + body.length + "}";
            default:
                throw new IllegalArgumentException("Unknown method " + method + " with " + in.length + " inputs");
        }
    }

    private String consultarAgenda(LocalDate inicio, LocalDate fim, int codProfissional) {
        List<Agenda> lista = new ArrayList<>();
        for (Agenda a : agendas) {
            if (a.profissional.codigo == codProfissional && !a.data.isBefore(inicio) && !a.data.isAfter(fim)) {
                lista.add(a);
            }
        }
        if (lista.isEmpty()) {
            return "";
        }
        lista.sort(Comparator.comparing((Agenda a) -> a.data).thenComparing(a -> a.horario));
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < lista.size(); i++) {
            Agenda a = lista.get(i);
            boolean primeiro = i == 0 || !lista.get(i - 1).data.equals(a.data);
            boolean ultimo = i == lista.size() - 1 || !lista.get(i + 1).data.equals(a.data);
            json.append(i == 0 ? "" : ",")
                    .append("{\"CODIGO\":").append(a.codigo)
                    .append(",\"CODPROFISSIONAL\":").append(a.profissional.codigo)
                    .append(",\"DATA\":\"").append(a.data.format(DATA_BR))
                    .append("\",\"HORARIO\":\"").append(a.horario.format(HORA))
                    .append("\",\"CODPACIENTE\":").append(a.paciente.codigo)
                    .append(",\"NOME\":\"").append(escape(a.paciente.nome))
                    .append("\",\"CONVENIO\":\"").append(escape(a.convenio))
                    .append("\",\"DATAAGENDAMENTO\":\"").append(a.dataAgendamento.format(DATA_BR))
                    .append("\",\"OBSERVACOES\":\"").append(escape(a.obs))
                    .append("\",\"INICIO\":").append(primeiro ? 1 : 0)
                    .append(",\"FIM\":").append(ultimo ? 1 : 0)
                    .append('}');
        }
        return json.append(']').toString();
    }

    private void checarVersao(String versao) throws Erro {
        if (Integer.parseInt(versao) < versaoMinima) {
            throw new Erro("999 - Esta versão do aplicativo está desatualizada.");
        }
    }

    private static <T> T find(List<T> lista, int codigo, String naoEncontrado) throws Erro {
        if (codigo < 1 || codigo > lista.size()) {
            throw new Erro(naoEncontrado);
        }
        return lista.get(codigo - 1);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
