/*
 * Runs the login screen. If a Session already holds a name, onCreate goes straight to
 * HomeActivity; otherwise it shows the form prefilled from EncryptedPreferences. brDoctorLogin
 * checks the network and the fields, then starts a worker thread. That thread calls HttpAsynLogin
 * and, on success, requests the agenda through HttpAsynConsultarAgenda. It then hands the outcome
 * back to the UI thread, which either stores the credentials and opens HomeActivity or restores
 * the form with a toast. Every EncryptedPreferences here uses the same "save_pass" name and
 * SecKey, so values written after a login are the ones read back in onCreate.
 */
package br.com.zennotro.brdoctormob;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.zennotro.brdoctormob.classes.AnalyticsApplication;
import br.com.zennotro.brdoctormob.classes.EncryptedPreferences;
import br.com.zennotro.brdoctormob.classes.HttpAsynConsultarAgenda;
import br.com.zennotro.brdoctormob.classes.HttpAsynLogin;
import br.com.zennotro.brdoctormob.classes.Session;
import br.com.zennotro.brdoctormob.classes.functionsHelpers;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nessa activity ocorre a tarefa referente a autenticação no servidor.
 *
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Obtained in onCreate before the session check, so it is set on both branches and onResume
     * can send hits even when the activity forwards straight to HomeActivity.
     */
    private Tracker mTracker;

    /**
     * Key given to every EncryptedPreferences built in this class; reading in onCreate, writing
     * after a successful login and clearing in saveornotsave must all use this same value to reach
     * the same stored data.
     */
    private String SecKey = "SEC_KEY_PLACEHOLDER";
    /**
     * One Toast reused for every message: each path calls setText then show on it instead of
     * creating a new one.
     */
    Toast infToast;
    EditText lguser, lgpass;
    RelativeLayout rlLogo, rlloadingProgress, boxform;
    CheckBox checkBoxSavePass;

    /**
     * The Toast created here with null text is shown only later, after setText, which is why the
     * lint warning about an unshown toast is suppressed.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Obtém o tracker do GA
        Session session = new Session(LoginActivity.this);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.GLOBAL_TRACKER);
        // A non-empty session name counts as already logged in; in that branch no layout is set,
        // so the view fields stay null.
        if (session.getSessionNome() != null && !session.getSessionNome().isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_login);
            //Verifica se tem usuario e senha salvos
            EncryptedPreferences savePass = new EncryptedPreferences(LoginActivity.this, "save_pass", SecKey, true);
            String user = savePass.getString("_user");
            String pass = savePass.getString("_pass");
            lguser = findViewById(R.id.lguser);
            lgpass = findViewById(R.id.lgpass);

            rlLogo = findViewById(R.id.boxLogo);
            rlloadingProgress = findViewById(R.id.rlloadingProgress);
            boxform = findViewById(R.id.boxform);
            checkBoxSavePass = findViewById(R.id.savepass);
            lguser.setText(user);
            lgpass.setText(pass);
            infToast = Toast.makeText(getApplicationContext(), null, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Método para tentativa de realizar o login
     *
     * @param view view que chamou o método.
     */
    public void brDoctorLogin(View view) {
        //GA
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Click")
                .setAction("Login")
                .build()
        );
        //oculta teclado se estiver aberto
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's window token, so the keyboard is closed before the form is
        // hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        //verifica conexão
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection; only the no-internet toast is shown and no
        // thread starts.
        if (activeNetwork != null) {
            final String user = lguser.getText().toString();
            final String pass = lgpass.getText().toString();

            //verifica se campos usuario e senha estão preenchidos
            if (user.length() > 0 && pass.length() > 0) {
                //executa quando estiver preenchido
                boxform.setVisibility(RelativeLayout.INVISIBLE);
                // The form is hidden and the logo animated before the request starts;
                // showLoginForm reverses both.
                Animation loginAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.login);
                rlLogo.startAnimation(loginAnimation);
                // Inside the nested Runnable, this refers to the Runnable itself, so the update
                // dialog needs this explicit activity reference.
                final LoginActivity activity = this;
                final Thread t = new Thread() {
                    // Held as fields of the thread so the later UI runnable can read the result;
                    // they stay null if the request throws.
                    String loginReturn;
                    String agendaReturn;

                    @Override
                    public void run() {
                        // Gives the logo animation 450 ms on screen before the loading view
                        // replaces it.
                        SystemClock.sleep(450);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                rlLogo.setVisibility(RelativeLayout.INVISIBLE);
                                rlloadingProgress.setVisibility(RelativeLayout.VISIBLE);
                            }
                        });
                        try {
                            // get() blocks until the AsyncTask finishes, which works here because
                            // this runs on the worker thread, not the UI thread.
                            loginReturn = new HttpAsynLogin(getApplication(), user, pass).execute().get();
                            if (loginReturn != null && !loginReturn.isEmpty()) {
                                JSONObject returnJ = new JSONObject(loginReturn);
                                //Verifica se o login foi aceito
                                if (returnJ.getString("status").equals("sucesso")) {
                                    // Source of the getSessionUnic value passed to the agenda
                                    // request below.
                                    Session session = new Session(getApplicationContext());
                                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                                    Calendar agCalendarioPrev = Calendar.getInstance();
                                    Calendar agCalendarioNext = Calendar.getInstance();
                                    Locale localeBR = new Locale("pt", "BR");
                                    SimpleDateFormat fmtDateBr = new SimpleDateFormat("dd/MM/yyyy", localeBR);

                                    if (activeNetwork != null) {
                                        String dataIn;
                                        String dataFim;
                                        // The date window depends on the connection: on Wi-Fi it
                                        // runs from 5 days back to 25 days ahead, 31 days counting
                                        // both ends; on other networks from 1 day back to 5 ahead,
                                        // 7 days. Calendar.add carries across month and year ends,
                                        // and both dates are formatted dd/MM/yyyy.
                                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                                            agCalendarioPrev.add(Calendar.DATE, -5);
                                            agCalendarioNext.add(Calendar.DATE, 25);
                                            dataIn = fmtDateBr.format(agCalendarioPrev.getTime());
                                            dataFim = fmtDateBr.format(agCalendarioNext.getTime());
                                        } else {
                                            agCalendarioPrev.add(Calendar.DATE, -1);
                                            agCalendarioNext.add(Calendar.DATE, 5);
                                            dataIn = fmtDateBr.format(agCalendarioPrev.getTime());
                                            dataFim = fmtDateBr.format(agCalendarioNext.getTime());
                                        }
                                        // This get() also blocks the worker thread, so
                                        // HomeActivity is opened only after the agenda request
                                        // ends.
                                        agendaReturn = new HttpAsynConsultarAgenda(getApplication(), dataIn, dataFim, session.getSessionUnic()).execute().get();
                                    }
                                } else if (returnJ.getString("msg").startsWith("999")) {
                                    //Verifica se chegou o codigo para atualizar app
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Reached when status is not "sucesso" and msg starts
                                            // with "999"; a missing msg makes getString throw a
                                            // JSONException, which the catch below takes.
                                            functionsHelpers.dialogAtualizar(activity);
                                        }
                                    });
                                }
                            }
                        } catch (InterruptedException | ExecutionException | JSONException e) {
                            // Any failure lands here, and the thread still goes on to the UI step,
                            // which picks its message from loginReturn alone.
                            e.printStackTrace();
                        }
                        // Runs once per attempt on the UI thread. It parses loginReturn again
                        // instead of reusing returnJ, so a JSONException here restores the form
                        // with the server-error toast.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (loginReturn != null && !loginReturn.isEmpty()) {
                                    try {
                                        final JSONObject returnJson = new JSONObject(loginReturn);
                                        // Only the statuses "sucesso" and "erro" have cases.
                                        switch (returnJson.getString("status")) {
                                            case "sucesso":
                                                // Credentials are written only after an accepted
                                                // login. With the box unchecked, values saved
                                                // earlier are left as they are, since only
                                                // saveornotsave clears them.
                                                if (checkBoxSavePass.isChecked()) {
                                                    EncryptedPreferences savelogin = new EncryptedPreferences(getApplicationContext(), "save_pass", SecKey, true);
                                                    savelogin.put("_user", user);
                                                    savelogin.put("_pass", pass);
                                                }
                                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                startActivity(intent);
                                                // finish removes the login screen, so going back
                                                // from HomeActivity does not return to it.
                                                finish();
                                                break;

                                            case "erro":
                                                // A message starting with "999" already produced the
                                                // update dialog on the worker path, so it gets no
                                                // toast; the form is restored in both cases.
                                                if (!returnJson.getString("msg").startsWith("999")) {
                                                    infToast.setText(returnJson.getString("msg"));
                                                    infToast.show();
                                                }
                                                showLoginForm();
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        showLoginForm();
                                        infToast.setText(R.string.brD_server_erro);
                                        infToast.show();
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null or empty reply, including one lost to an exception
                                    // above, gives the unexpected-server toast.
                                    showLoginForm();
                                    infToast.setText(R.string.brD_server_imprevisto);
                                    infToast.show();
                                }
                            }
                        });
                    }
                };
                // The thread is not kept or cancelled; leaving the screen does not stop it, and
                // its UI runnable still runs when it ends.
                t.start();
            } else {
                // Reached when either the user or the password field is empty.
                infToast.setText(R.string.brD_login_campos_vazios);
                infToast.show();
            }

        } else {
            infToast.setText(R.string.brD_sem_internet);
            infToast.show();
        }
    }

    /**
     * Metodo para chamada do formulário de login.
     */
    public void showLoginForm() {
        // Returns the screen to its form state: form and logo visible, the login animation
        // cleared, the progress view GONE.
        boxform.setVisibility(RelativeLayout.VISIBLE);
        rlLogo.clearAnimation();
        rlLogo.setVisibility(RelativeLayout.VISIBLE);
        rlloadingProgress.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Dispara quando a activity é retomada do bg.
     */
    @Override
    protected void onResume() {

        // Sends a screen-view hit on every resume, not only on first creation.
        mTracker.setScreenName("LOGIN");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
        super.onResume();
    }

    /**
     * Intercepta o botão voltar.
     */
    @Override
    public void onBackPressed() {
        // While a login is loading the form is invisible, so back returns to the form instead of
        // leaving; the worker thread keeps running.
        if (boxform.getVisibility() == RelativeLayout.VISIBLE) {
            super.onBackPressed();
        } else {
            showLoginForm();
        }
    }

    /**
     * Metodo chamado ao clicar na opção de salvar o usuario e senha.
     *
     * @param view view que chamou o método.
     */
    public void saveornotsave(View view) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Click")
                .setAction("Nao salvar senha.")
                .build()
        );
        // When this click handler runs, the checkbox already holds its new state. Unchecking
        // clears the stored user and password and empties both fields; checking stores nothing
        // until the next successful login.
        if (!checkBoxSavePass.isChecked()) {
            EncryptedPreferences clearsavepass = new EncryptedPreferences(getApplicationContext(), "save_pass", SecKey, true);
            clearsavepass.clear();
            lguser.setText("");
            lgpass.setText("");
        }
    }
}
