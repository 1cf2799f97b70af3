/*
 * Authenticates the doctor against the remote server through the DSProxy client. On success it
 * stores the returned name, user and numeric code in Session, and the agenda code later reads that
 * code back through getSessionUnic. The outcome comes back from doInBackground as a JSON status
 * string with the same sucesso and erro shapes the agenda query uses.
 */
package br.com.zennotro.brdoctormob.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import br.com.zennotro.brdoctormob.R;

import com.lanronia.javaandroid.DBXException;
import com.lanronia.javaandroid.DSProxy;
import com.lanronia.javaandroid.DSRESTConnection;
import com.lanronia.javaandroid.TJSONObject;

import org.json.JSONObject;

public class HttpAsynLogin extends AsyncTask<String, Void, String> {

    private String doctorUser, doctorSenha;
    String loginReturn;
    Context ctx;
    Session session;

    public HttpAsynLogin(Context cont, String user, String senha) {
        ctx = cont; doctorUser = user; doctorSenha = senha;
    }

    @Override
    protected String doInBackground(String... params) {
        loginReturn = "{'status':'null'}";
        //Check net
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Without an active network no request is made and a localized no-internet error is
        // returned.
        if (activeNetwork != null) {
            DSRESTConnection conn = new DSRESTConnection();
            conn.setHost("agenda-server.example");
            conn.setPort(4000);
            conn.setUserName("YOUR_SERVICE_USER");
            conn.setPassword("YOUR_SERVICE_PASSWORD");
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);
            try {
                // The password passes through functionsHelpers.toMD5 before it is sent, and the 4
                // is forwarded as given.
                TJSONObject Result = proxy.Login(doctorUser, functionsHelpers.toMD5(doctorSenha), 4);
                if (Result.getString("retorno").equals("ok")) {
                    session = new Session(ctx);
                    // The info field is itself JSON text and is parsed again for each of nome,
                    // usuario and codigo; codigo becomes the session code that scopes agenda
                    // queries and local storage.
                    session.setSessionNome(TJSONObject.Parse(Result.getString("info")).getString("nome"));
                    session.setSessionUser(TJSONObject.Parse(Result.getString("info")).getString("usuario"));
                    session.setSessionUnic(TJSONObject.Parse(Result.getString("info")).getInt("codigo"));
                    loginReturn = "{'status':'sucesso'}";
                } else {
                    // Rejection text from the server is quoted with JSONObject.quote so the status
                    // string stays valid JSON.
                    loginReturn = "{\"status\":\"erro\",\"msg\":"+JSONObject.quote(Result.getString("msg"))+"}";
                }
            } catch (DBXException e) {
                e.printStackTrace();
                loginReturn = "{\"status\":\"erro\",\"msg\":\""+ctx.getResources().getString(R.string.brD_server_erro)+"\"}";
            }
        } else {
            loginReturn = "{\"status\":\"erro\",\"msg\":\""+ctx.getResources().getString(R.string.brD_sem_internet)+"\"}";
        }
        return loginReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
