/*
 * Shows one day's appointments, read from the local agenda database for the session's doctor code,
 * and lets the user download that day from the server. create puts the day's date in the
 * arguments, and onCreateView wires the views and at once lists the cached rows. The download
 * button runs updateAgendaFragment, which calls HttpAsynConsultarAgenda off the UI thread.
 * Depending on the returned status it shows a toast or the update dialog through HomeActivity,
 * then relists from the database. Database reads run on worker threads, and view changes are
 * posted back with runOnUiThread.
 */
package br.com.zennotro.brdoctormob.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zennotro.brdoctormob.HomeActivity;
import br.com.zennotro.brdoctormob.R;
import br.com.zennotro.brdoctormob.classes.AgendaDatabaseHelper;
import br.com.zennotro.brdoctormob.classes.AgendaDia;
import br.com.zennotro.brdoctormob.classes.HttpAsynConsultarAgenda;
import br.com.zennotro.brdoctormob.classes.ListAdapter;
import br.com.zennotro.brdoctormob.classes.Session;
import br.com.zennotro.brdoctormob.classes.functionsHelpers;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaFragment extends Fragment {

    /**
     * These formatters are static and shared by every instance. fmt renders a pt-BR long date with
     * the month name spelled out for the dialog title. fmtDateBr is the dd/MM/yyyy form used both
     * for the fragment argument and for parsing each row's date.
     */
    static Locale localeBR = new Locale("pt", "BR");
    static SimpleDateFormat fmt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", localeBR);
    static SimpleDateFormat fmtDateBr = new SimpleDateFormat("dd/MM/yyyy");
    static SimpleDateFormat fmtDateSQL = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat fmtDataHoraMin = new SimpleDateFormat("HH:mm:ss");
    static SimpleDateFormat fmtDataHora = new SimpleDateFormat("HH:mm");

    DecimalFormat twoDecimal = new DecimalFormat("00");

    /**
     * The day this fragment shows, in dd/MM/yyyy form even though it is read from the dataSQL key;
     * it keys the database reads and is sent as both ends of the server range.
     */
    public String dataBR;

    private View mView;

    int colorIndex;
    int[] cores = {
            R.color.corteste_1,
            R.color.corteste_2,
            R.color.corteste_3,
            R.color.corteste_4,
            R.color.corteste_5,
            R.color.corteste_6,
    };

    AgendaDatabaseHelper dbBrdoctor;
    Session session;
    ProgressBar loadingProgress;
    ListView listViewConsultas;
    Button buttonBaixar;
    TextView ultatualizacao;

    /**
     * Shifts the given Calendar in place by pos-212 days, so position 212 keeps its day, 213 is
     * the next day and 211 the previous one; because the caller's object is modified, repeated
     * calls on one Calendar accumulate.
     */
    public static DiaFragment create(int pos, Calendar agendaCalF)
    {
        agendaCalF.add(Calendar.DATE, pos-212);
        DiaFragment f = new DiaFragment();
        Bundle args = new Bundle();
        // Stored as dd/MM/yyyy under the dataSQL key, which onCreateView reads back into dataBR.
        args.putString("dataSQL", fmtDateBr.format(agendaCalF.getTime()));
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared helper instance is taken here so it exists before onCreateView lists rows.
        dbBrdoctor = AgendaDatabaseHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        //Get layout
        mView = inflater.inflate(R.layout.fragment_dia, container, false);

        //Get Session
        session = new Session(getActivity());

        //Get Components
        loadingProgress = mView.findViewById(R.id.loadingProgress);
        // These views must be found before listViewConsultasUpdate runs, since its posted Runnable
        // toggles them.
        buttonBaixar = mView.findViewById(R.id.buttonBaixar);
        ultatualizacao = mView.findViewById(R.id.ultatualizacao);

        //Get Bundle
        dataBR = getArguments().getString("dataSQL");

        //Components Settings
        listViewConsultas = mView.findViewById(R.id.listViewConsultas);
        buttonBaixar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateAgendaFragment(getActivity());
            }
        });

        // Cached rows are listed immediately, before any download.
        listViewConsultasUpdate(getActivity());

        /** Return the genrated view */
        return mView;
    }

    /**
     * Switches among three display states: true shows only the spinner, null shows only the
     * download button, and false shows the list and the last-update label.
     */
    public void loading(Boolean set) {
        if (set != null && set) {
            buttonBaixar.setVisibility(View.INVISIBLE);
            listViewConsultas.setVisibility(View.INVISIBLE);
            ultatualizacao.setVisibility(View.INVISIBLE);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            if (set == null) {
                buttonBaixar.setVisibility(View.VISIBLE);
                listViewConsultas.setVisibility(View.INVISIBLE);
                ultatualizacao.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.INVISIBLE);
            } else {
                loadingProgress.setVisibility(View.INVISIBLE);
                buttonBaixar.setVisibility(View.INVISIBLE);
                ultatualizacao.setVisibility(View.VISIBLE);
                listViewConsultas.setVisibility(View.VISIBLE);
            }
        }
    }

    public void listViewConsultasUpdate(final Activity act) {
        // HomeActivity.SincSt is a shared flag: the read starts only while it is false, and it is
        // set true before the worker thread starts.
        if (!HomeActivity.SincSt) {
            HomeActivity.SincSt = true;
            final Session session = new Session(act);
            new Thread() {
                public void run() {

                    // The database read and the adapter construction run on the worker thread; the
                    // adapter is attached to the ListView only inside runOnUiThread.
                    final List<AgendaDia> agRegistros = dbBrdoctor.getAgendaDoDia(dataBR, session.getSessionUnic());

                    final ListAdapter listAdapter = new ListAdapter(
                            act,
                            R.layout.agenda_linha_hora,
                            agRegistros);

                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty day hides the list and offers the download button instead.
                            if (agRegistros.size() > 0) {
                                loadingProgress.setVisibility(View.INVISIBLE);
                                buttonBaixar.setVisibility(View.INVISIBLE);
                                listViewConsultas.setAdapter(listAdapter);
                                listViewConsultas.setVisibility(View.VISIBLE);

                                //$LastUpdate
                                String lastUpdate = dbBrdoctor.getLastUpdate(dataBR, session.getSessionUnic());
                                // The last-update label appears only when the database holds a
                                // mark for this day and doctor, which a download writes when it
                                // processes a FIM row.
                                if (lastUpdate != null && !lastUpdate.isEmpty()) {
                                    ultatualizacao.setText("Atualizado em " + lastUpdate);
                                    ultatualizacao.setVisibility(View.VISIBLE);
                                }

                                // The listener captures agRegistros, so a clicked position indexes
                                // the same list the adapter shows.
                                listViewConsultas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                        // Rows without a client name open no dialog.
                                        if (agRegistros.get(position).getAgClienteNome() != null &&
                                                !agRegistros.get(position).getAgClienteNome().isEmpty()) {

                                            Date dataConsulta = null;
                                            try {
                                                // If the row date does not parse, dataConsulta stays
                                                // null and the error is only printed.
                                                dataConsulta = fmtDateBr.parse(agRegistros.get(position).getAgData());
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            AlertDialog.Builder alertDialogBuilder;
                                            // The BrDoctorDialogInfo theme is applied only from
                                            // Lollipop on; older versions use the default dialog
                                            // theme.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.BrDoctorDialogInfo);
                                            } else {
                                                alertDialogBuilder = new AlertDialog.Builder(getContext());
                                            }

                                            View viewDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_informacoes, null);

                                            TextView info_nome = viewDialog.findViewById(R.id.info_nome);
                                            info_nome.setText(agRegistros.get(position).getAgClienteNome());

                                            TextView info_convenio = viewDialog.findViewById(R.id.info_convenio);
                                            info_convenio.setText(agRegistros.get(position).getAgClienteConvenio());

                                            TextView info_dataage = viewDialog.findViewById(R.id.info_dataage);
                                            info_dataage.setText(agRegistros.get(position).getAgDataAgendamento());

                                            TextView info_obs = viewDialog.findViewById(R.id.info_obs);
                                            info_obs.setText(agRegistros.get(position).getAgObservacoes());

                                            // set dialog message
                                            alertDialogBuilder.setView(viewDialog);
                                            alertDialogBuilder.setTitle(
                                                    fmt.format(dataConsulta) + " às " + agRegistros.get(position).getAgHora());
                                            alertDialogBuilder
                                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    });


                                            alertDialogBuilder.show();
                                        }

                                    }
                                });
                            } else {
                                buttonBaixar.setVisibility(View.VISIBLE);
                                loadingProgress.setVisibility(View.INVISIBLE);
                                listViewConsultas.setVisibility(View.INVISIBLE);
                                ultatualizacao.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }.start();
        }
        HomeActivity.SincSt = false;
    }

    /**
     * Hides the button, list and label and shows the spinner at once, then downloads the day on a
     * worker thread.
     */
    public void updateAgendaFragment(final Activity act) {
        buttonBaixar.setVisibility(View.INVISIBLE);
        listViewConsultas.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        ultatualizacao.setVisibility(View.INVISIBLE);

        new Thread() {
            public void run() {
                String agendaReturn = null;
                try {
                    // execute().get() blocks this worker thread, not the UI thread, until the task
                    // returns. Passing dataBR as both start and end fetches only this day. An
                    // interruption or a task failure leaves agendaReturn null, which skips all the
                    // handling below, including the relist.
                    agendaReturn = new HttpAsynConsultarAgenda(
                            getActivity(),
                            dataBR,
                            dataBR,
                            session.getSessionUnic()
                    ).execute().get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                final String finalAgendaReturn = agendaReturn;
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalAgendaReturn != null && !finalAgendaReturn.isEmpty())
                            try {
                                // The task's single-quoted default status still parses, because
                                // org.json accepts single-quoted strings.
                                JSONObject returnJson = new JSONObject(finalAgendaReturn);
                                switch (returnJson.getString("status")) {
                                    // On success the fragment toast is hidden.
                                    case "sucesso":
                                        HomeActivity.fragmentToastHidden();
                                        break;
                                    // null means the server answered ok but sent no rows; a
                                    // no-appointments toast is shown.
                                    case "null":
                                        HomeActivity.fragmentToastShow(getResources().getString(R.string.brD_dia_sem_consulta));
                                        break;
                                    case "erro":
                                        // "999" prefix asks for an app update
                                        if (returnJson.getString("msg").startsWith("999")) {
                                            functionsHelpers.dialogAtualizar(act);
                                        } else {
                                            // Other errors, including the local no-internet and
                                            // server-error texts, are shown as a toast.
                                            HomeActivity.fragmentToastShow(returnJson.getString("msg"));
                                        }
                                        break;
                                }
                                // The relist follows every parsed status, including errors, and
                                // its posted Runnable is what hides the spinner again.
                                listViewConsultasUpdate(act);
                            } catch (JSONException e) {
                                // A malformed status string is only logged, and the relist above
                                // is skipped.
                                Log.e("BrDoctor_DB", "JSONException " + e);
                                e.printStackTrace();
                            }
                    }
                });
            }
        }.start();
    }

}
