/*
 * Stand-in for the REST client library that DSProxy sits on, which no registry serves.
 * Own code written from its callers: only the members that DSProxy and the app call.
 */
package com.lanronia.javaandroid;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Runs commands over HTTP: GET (POST with a stream input) of
 * /datasnap/rest/Class/Method/input1/input2/..., with Basic authentication. The reply
 * {"result":[value]} fills the return parameter; any other reply is a DBXException.
 */
public class DSRESTConnection {

    private String host;
    private int port;
    private String userName = "";
    private String password = "";

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public DSRESTCommand CreateCommand() {
        return new DSRESTCommand();
    }

    public void execute(DSRESTCommand command) throws DBXException {
        StringBuilder url = new StringBuilder("http://" + host + ":" + port + "/datasnap/rest/")
                .append(command.text.replace('.', '/'));
        byte[] body = null;
        DSRESTParameter returnParameter = null;
        for (DSRESTParameter parameter : command.parameters) {
            if (parameter.metaData.direction == DSRESTParameterMetaData.RETURN_VALUE) {
                returnParameter = parameter;
            } else if (parameter.getValue().bytes != null) {
                body = parameter.getValue().bytes;
            } else {
                url.append('/').append(URLEncoder.encode(parameter.getValue().text, StandardCharsets.UTF_8).replace("+", "%20"));
            }
        }
        HttpURLConnection http = null;
        try {
            http = (HttpURLConnection) new URL(url.toString()).openConnection();
            http.setRequestMethod(command.requestType.name());
            String credentials = userName + ":" + password;
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            if (body != null) {
                http.setDoOutput(true);
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = http.getResponseCode();
            String reply = read(status == HttpURLConnection.HTTP_OK ? http.getInputStream() : http.getErrorStream());
            JSONObject json = new JSONObject(reply);
            if (status != HttpURLConnection.HTTP_OK || json.has("error")) {
                throw new DBXException(json.optString("error", "HTTP " + status));
            }
            if (returnParameter != null) {
                returnParameter.getValue().SetAsJSONValue(TJSONValue.of(json.getJSONArray("result").get(0)));
            }
        } catch (IOException | JSONException e) {
            throw new DBXException(String.valueOf(e.getMessage()), e);
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "{}";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
