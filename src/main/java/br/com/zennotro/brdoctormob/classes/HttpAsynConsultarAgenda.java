/*
 * Fetches the appointments for a date range from a remote server through the DSProxy client and
 * writes them into the local agenda database. The result is a small JSON status string, never a
 * thrown error. All the work happens in doInBackground, and onPostExecute adds nothing, so callers
 * read the string through get(), as DiaFragment does. The Session doctor code scopes both the
 * day-clearing and the last-update writes.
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
import com.lanronia.javaandroid.TJSONArray;
import com.lanronia.javaandroid.TJSONObject;

import org.json.JSONObject;

public class HttpAsynConsultarAgenda extends AsyncTask<String, Void, String> {

    /**
     * codeP is the doctor code sent to the server; dataIni and dataFim bound the requested range
     * and are passed on unchanged.
     */
    int codeP;
    String dataIni, dataFim;
    Context ctx;
    String ageReturn;

    public HttpAsynConsultarAgenda(Context context, String dtI, String dtF, int cod) {
        dataIni = dtI; dataFim = dtF; codeP = cod; ctx = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // This default survives only when the server answers ok but with an empty or null info
        // field, which DiaFragment reports as a day with no appointments.
        ageReturn = "{'status':'null'}";
        //Check net
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        int Version = 4;
        // With no active network the server is never contacted and a localized no-internet error
        // is returned.
        if (activeNetwork != null) {
            DSRESTConnection conn = new DSRESTConnection();
            conn.setHost("agenda-server.example");
            conn.setPort(4000);
            conn.setUserName("YOUR_SERVICE_USER");
            conn.setPassword("YOUR_SERVICE_PASSWORD");
            DSProxy.TServerMethods1 proxy = new DSProxy.TServerMethods1(conn);
            try {
                TJSONObject Result = proxy.ConsultarAgenda(dataIni, dataFim, codeP, Version);
                Session session = new Session(ctx);
                if (Result.getString("retorno").equals("ok")) {
                    if (Result.getString("info") != null && !Result.getString("info").isEmpty()) {
                        TJSONArray consultas = TJSONArray.Parse(Result.getString("info"));
                        AgendaDatabaseHelper databaseHelper = AgendaDatabaseHelper.getInstance(ctx);
                        for (int i = 0; i < consultas.size(); i++) {
                            TJSONObject consulta = consultas.getJSONObject(i);
                            // A row flagged INICIO=1 first wipes the stored rows of its DATA for
                            // this doctor, so a day is rebuilt as a whole; later rows of that day
                            // are appended.
                            if (consulta.getInt("INICIO") == 1) {
                                //Delete from DB
                                databaseHelper.limparDia(consulta.getString("DATA"), session.getSessionUnic());
                            }
                            databaseHelper.addAgendaDia(consulta);
                            // A row flagged FIM=1 closes its day by recording the last-update mark
                            // for that DATA.
                            if (consulta.getInt("FIM") == 1) {
                                databaseHelper.changeLastUpdate(consulta.getString("DATA"), session.getSessionUnic());
                            }
                        }
                        ageReturn = "{'status':'sucesso'}";
                    }
                } else {
                    // The server text goes through JSONObject.quote so that quotes inside it keep
                    // the status parseable.
                    ageReturn = "{\"status\":\"erro\",\"msg\":"+JSONObject.quote(Result.getString("msg"))+"}";
                }
            } catch (DBXException e) {
                // Connection or server failures become a localized generic error instead of an
                // exception.
                ageReturn = "{\"status\":\"erro\",\"msg\":\""+ctx.getResources().getString(R.string.brD_server_erro)+"\"}";
                e.printStackTrace();
            }
        } else {
            ageReturn = "{\"status\":\"erro\",\"msg\":\""+ctx.getResources().getString(R.string.brD_sem_internet)+"\"}";
        }
        return ageReturn;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

}
