/*
 * Shows an agenda one day per page, in a ViewPager whose page 212 stands for the date in agendaCal
 * when the adapter is built, with neighbouring pages one day apart. Swiping, the date picker and
 * saved state all move agendaCal, and onPageSelected keeps it and the toolbar title in step with
 * the shown page. updateAgenda runs HttpAsynConsultarAgenda for that day on a worker thread. Back
 * on the UI thread it shows the reply as a toast or dialog and asks every cached DiaFragment to
 * reload its list. The drawer and the action bar menu start updates, the picker, the about screen,
 * logout and deletion of local agenda data.
 */
package br.com.zennotro.brdoctormob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import br.com.zennotro.brdoctormob.adapters.DiasPagerAdapter;
import br.com.zennotro.brdoctormob.classes.AgendaDatabaseHelper;
import br.com.zennotro.brdoctormob.classes.AnalyticsApplication;
import br.com.zennotro.brdoctormob.classes.DatePickerFragment;
import br.com.zennotro.brdoctormob.classes.HttpAsynConsultarAgenda;
import br.com.zennotro.brdoctormob.classes.Session;
import br.com.zennotro.brdoctormob.classes.functionsHelpers;
import br.com.zennotro.brdoctormob.fragments.DiaFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    DrawerLayout mDrawerLayout;
    NavigationView mNavigationView;
    ViewPager viewPagerDias;

    DiasPagerAdapter diasPagerAdapter;

    /**
     * Date of the shown page. Whenever selectedPage is 0 it is also the date the adapter is
     * centred on, which is how onPageSelected and updateViewPage share it.
     */
    Calendar agendaCal = Calendar.getInstance();
    /**
     * When false, the next onPageSelected skips the Wi-Fi automatic update and sets the flag back
     * to true.
     */
    boolean updateWifi = true;
    MenuItem MenuAction_update;
    /**
     * Enabled state of the update menu item, applied in onPrepareOptionsMenu. It is false while a
     * request from updateAgenda is running, so the action bar cannot start a second one.
     */
    Boolean MenuActionUpdateStatus = true;
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so index 0 is
     * an empty filler.
     */
    static List<String> nomesSemana = Arrays.asList("", "Domingo", "Segunda-Feira", "Terça-Feira", "Quarta-Feira", "Quinta-Feira", "Sexta-Feira", "Sábado");
    static Locale localeBR = new Locale("pt", "BR");
    static SimpleDateFormat fmt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy", localeBR);
    static SimpleDateFormat fmtDateBr = new SimpleDateFormat("dd/MM/yyyy", localeBR);
    public static boolean SincSt;
    /**
     * One toast shared by the activity and, through the static helpers below, by its fragments.
     * Setting its text and showing it again replaces the previous message. It is null until
     * onCreate runs.
     */
    static Toast HomeToast;
    private Tracker mTracker;
    /**
     * Last position reported to onPageSelected, or 0 when no page has been reported since the
     * adapter was built. onPageSelected uses it to undo the previous offset.
     */
    int selectedPage;
    private Session session;

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_home);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getTracker(AnalyticsApplication.TrackerName.GLOBAL_TRACKER);

        //versao
        TextView txtVersao = findViewById(R.id.appversao);
        txtVersao.setText("Versão: 4.0");

        //Sessions
        session = new Session(this);

        //datas
        agendaCal.setFirstDayOfWeek(Calendar.SUNDAY);

        if (savedInstanceState != null) {
            int sAno = savedInstanceState.getInt("sAno");
            int sMes = savedInstanceState.getInt("sMes");
            int sDia = savedInstanceState.getInt("sDia");
            // Rebuilds the date of page 212 that onSaveInstanceState stored; the time of day stays
            // at the moment of creation.
            agendaCal.set(sAno, sMes, sDia);
            // A date picker brought back with the saved state has lost its callback.
            DatePickerFragment datePicker = (DatePickerFragment) getSupportFragmentManager().findFragmentByTag("Date Picker");
            if (datePicker != null) {
                datePicker.setCallBack(ondate);
            }
        }

        mToolbar = findViewById(R.id.tbagendadia);
        updateToolbar(agendaCal);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        HomeToast = Toast.makeText(getApplicationContext(), null, Toast.LENGTH_SHORT);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mNavigationView = findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(new onNavigationItemSelectedListenerCustom());

        // The toggle links the toolbar's home button with the drawer, and syncState makes the icon
        // match whether the drawer is open.
        final ActionBarDrawerToggle drawerToggle = new drawerListenerCustom(this, mDrawerLayout, mToolbar, R.string.action_settings, R.string.hello_world);
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // The header is inflated into the navigation view so its name field can be filled from the
        // session.
        View header = View.inflate(this, R.layout.drawer_header, mNavigationView);
        TextView nomeDoctor = header.findViewById(R.id.nomeDoctor);

        nomeDoctor.setText(session.getSessionNome());

        viewPagerDias = findViewById(R.id.pager);

        // The adapter gets agendaCal and its day, month and year, which page 212 then stands for.
        diasPagerAdapter = new DiasPagerAdapter(getSupportFragmentManager(), agendaCal, agendaCal.get(Calendar.DAY_OF_MONTH), agendaCal.get(Calendar.MONTH), agendaCal.get(Calendar.YEAR));
        viewPagerDias.setAdapter(diasPagerAdapter);
        viewPagerDias.addOnPageChangeListener(new onPageChangeListenerCustom());
        // Starting at 212 leaves room to swipe back to page 1 and forward to page 422, where
        // onPageScrollStateChanged recentres the pager.
        viewPagerDias.setCurrentItem(212, false);

        viewPagerDias.setOffscreenPageLimit(0);
    }

    @Override
    protected void onResume() {
        // Sent on every resume, so returning from the about screen also counts as a HOME view.
        mTracker.setScreenName("HOME");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.enableAdvertisingIdCollection(true);
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read back in onCreate. They hold the date of page 212:
        // the pager brings back its own page and the pages it kept, and onPageSelected then moves
        // agendaCal on to the shown date.
        Calendar centroCal = (Calendar) agendaCal.clone();
        centroCal.add(Calendar.DATE, 212 - viewPagerDias.getCurrentItem());
        savedInstanceState.putInt("sDia", centroCal.get(Calendar.DAY_OF_MONTH));
        savedInstanceState.putInt("sMes", centroCal.get(Calendar.MONTH));
        savedInstanceState.putInt("sAno", centroCal.get(Calendar.YEAR));
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Needs mToolbar to be assigned in onCreate first.
     */
    public void updateToolbar(Calendar cal) {
        // fmt writes the day, the full month name and the four-digit year in Portuguese, joined by
        // "de"; the subtitle is the weekday name from nomesSemana.
        mToolbar.setTitle(fmt.format(cal.getTime()));
        mToolbar.setSubtitle(nomesSemana.get(cal.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * Recreates the pager adapter centred on the currently selected date.
     */
    private void updateViewPage() {
        // Callers have already started updateAgenda, so updateWifi is cleared to stop the page
        // selection caused by the new adapter from starting a second request. selectedPage 0 tells
        // onPageSelected that agendaCal is already the centre date and there is no offset to undo.
        this.updateWifi = false;
        this.selectedPage = 0;
        this.diasPagerAdapter = new DiasPagerAdapter(getSupportFragmentManager(), agendaCal, agendaCal.get(Calendar.DAY_OF_MONTH), agendaCal.get(Calendar.MONTH), agendaCal.get(Calendar.YEAR));
        this.viewPagerDias.setAdapter(diasPagerAdapter);
        this.viewPagerDias.setCurrentItem(212, false);
    }

    private void apagarDadosAgenda() {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.BrDoctorDialogInfo);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this);
        }
        alertDialogBuilder.setTitle("Você tem certeza?");
        alertDialogBuilder.setMessage("Todos os dados de agenda já sincronizados serão apagados do seu celular.");
        alertDialogBuilder.setPositiveButton("Apagar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AgendaDatabaseHelper dbBrdoctor = AgendaDatabaseHelper.getInstance(getApplicationContext());
                // Deletes only the data stored for the session's id, then reloads every cached
                // page so none of them keeps showing it.
                dbBrdoctor.apagarTodosOsDados(session.getSessionUnic());
                managerForCachedFragments(4);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Applies one action to every fragment the adapter keeps: 1, 2 and 3 call loading with true,
     * null and false, and 4 reloads the consultations list. Any other code does nothing.
     */
    private void managerForCachedFragments(int action) {
        HashMap<Integer, DiaFragment> cachedFragmentsHashMap = this.diasPagerAdapter.getCachedFragmentHashMap();
        Collection<DiaFragment> fragmentsCollection = cachedFragmentsHashMap.values();
        for (DiaFragment diaFragment : fragmentsCollection) {
            switch (action) {
                case 1:
                    diaFragment.loading(true);
                    break;
                case 2:
                    diaFragment.loading(null);
                    break;
                case 3:
                    diaFragment.loading(false);
                    break;
                case 4:
                    diaFragment.listViewConsultasUpdate(this);
                    break;
            }
        }
    }


    private void updateAgenda() {
        // Disables the update menu item through onPrepareOptionsMenu and shows loading on the
        // cached pages; the UI-thread block below restores both.
        this.MenuActionUpdateStatus = false;
        this.invalidateOptionsMenu();
        this.managerForCachedFragments(1);
        final Activity activity = this;
        // Read here, on the UI thread, so the request is for the date shown when the update was
        // requested, and agendaCal and fmtDateBr are never used from the worker thread.
        final String dataIn = fmtDateBr.format(agendaCal.getTime());
        new Thread() {
            String agendaReturn;
                public void run() {
                    try {
                        // get() blocks this worker thread until the task finishes, which is why
                        // the call runs off the UI thread. On interruption or failure agendaReturn
                        // stays null.
                        this.agendaReturn = new HttpAsynConsultarAgenda(getApplication(), dataIn, dataIn, session.getSessionUnic()).execute().get();

                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A null or empty reply skips the parsing, but the pages are still
                            // reloaded and the menu is re-enabled below.
                            if ((agendaReturn != null) && !(agendaReturn.isEmpty())) {
                                try {
                                    JSONObject returnJson = new JSONObject(agendaReturn);
                                    String status = returnJson.getString("status");
                                    int resultCode;
                                    // Maps the status text to a code: "sucesso" gives 1, "erro" 0,
                                    // "null" 2, and anything else -1, which shows nothing.
                                    switch (status) {
                                        case "sucesso":
                                            resultCode = 1;
                                            break;
                                        case "erro":
                                            resultCode = 0;
                                            break;
                                        case "null":
                                            resultCode = 2;
                                            break;
                                        default:
                                            resultCode = -1;
                                            break;
                                    }
                                    switch (resultCode) {
                                        case 1:
                                            HomeToast.cancel();
                                            break;
                                        case 2:
                                            HomeToast.setText(R.string.brD_dia_sem_consulta);
                                            HomeToast.show();
                                            break;
                                        case 0:
                                            // An error message starting with "999" opens the
                                            // update dialog instead of a toast. A missing "msg"
                                            // key throws JSONException, which is caught below.
                                            if (returnJson.getString("msg").startsWith("999")) {
                                                functionsHelpers.dialogAtualizar(activity);
                                            } else {
                                                HomeToast.setText(returnJson.getString("msg"));
                                                HomeToast.show();
                                            }
                                            break;
                                    }

                                } catch (JSONException e) {
                                    Log.e("BrDoctor_DB", "JSONException " + e);
                                    e.printStackTrace();
                                }
                            }
                            // Runs after every reply, parsed or not, so the loading state set at
                            // the start always ends with a reload and the menu item is enabled
                            // again.
                            managerForCachedFragments(4);
                            MenuActionUpdateStatus = true;
                            invalidateOptionsMenu();
                        }
                    });
                }
            }.start();

    }

    /**
     * Fragments call these static helpers without a reference to the activity; both need
     * HomeToast, which onCreate creates.
     */
    public static void fragmentToastShow(String text) {
        HomeToast.setText(text);
        HomeToast.show();
    }

    public static void fragmentToastHidden() {
        HomeToast.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the activity when the drawer is
        // already closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    private void showDatePicker() {
        HomeToast.cancel();
        DatePickerFragment date = new DatePickerFragment();
        /**
         * Set Up Current Date Into dialog
         */
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.setArguments(args);
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        // This tag is the one onCreate looks up to reattach ondate after a recreation.
        date.show(getSupportFragmentManager(), "Date Picker");


    }

    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The calendar is set before updateAgenda starts, so it requests the new date.
            // updateViewPage then recentres the pager on it.
            agendaCal.set(year, monthOfYear, dayOfMonth);
            updateAgenda();
            updateViewPage();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // onPrepareOptionsMenu reads this item, so it relies on onCreateOptionsMenu having run
        // first.
        this.MenuAction_update = menu.findItem(R.id.action_update);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.MenuAction_update.setEnabled(this.MenuActionUpdateStatus);
        super.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_calendar) {
            showDatePicker();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Abriu Calendario").build());
        } else if (id == R.id.action_update) {
            updateAgenda();
            mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Atualizar").build());
        }

        // Handled items still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each override only calls the superclass, so this behaves as a plain ActionBarDrawerToggle.
     */
    private class drawerListenerCustom extends ActionBarDrawerToggle {

        public drawerListenerCustom(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            super.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }
    }

    private class onPageChangeListenerCustom implements ViewPager.OnPageChangeListener {


        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Undoes the previous page's offset to get back to the centre date, then adds the new
         * offset. Example: with centre day D, moving from 213 to 214 adds (213 - 212) * -1 = -1,
         * giving D, and then 214 - 212 = 2, giving D+2.
         */
        public void onPageSelected(int position) {
            if (selectedPage != 0) {
                agendaCal.add(Calendar.DATE, (selectedPage - 212) * -1);
            }
            agendaCal.add(Calendar.DATE, position - 212);
            updateToolbar(agendaCal);
            selectedPage = position;
            // A swipe fetches the new day on its own only on Wi-Fi. With no active network or
            // another type, the user updates from the menu or drawer.
            if (updateWifi) {
                ConnectivityManager cm = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    updateAgenda();
                }
            } else {
                updateWifi = true;
            }
        }

        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops on page 1 or 422, near either end, the adapter is rebuilt
            // around the shown date so swiping can go on. agendaCal already holds that date.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if ((selectedPage == 422) || (selectedPage == 1)) {
                    updateViewPage();
                }
            }
        }
    }

    public class onNavigationItemSelectedListenerCustom implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            mDrawerLayout.closeDrawers();

            switch (menuItem.getItemId()) {
                case R.id.md_atualizar:
                    updateAgenda();
                    // Unchecking keeps the item from staying highlighted once the drawer is
                    // closed.
                    menuItem.setChecked(false);
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Atualizar").build());
                    break;
                case R.id.md_calendario:
                    showDatePicker();
                    menuItem.setChecked(false);
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Abriu Calendario").build());
                    break;
                case R.id.md_sobre:
                    startActivity(new Intent(getApplicationContext(), SobreActivity.class));
                    menuItem.setChecked(false);
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Abriu Sobre").build());
                    break;
                case R.id.md_sair:
                    session.logout(getApplicationContext());
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Logout").build());
                    // The login screen is started and this activity finished, so back does not
                    // return to the agenda after logout.
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                    break;
                case R.id.md_apagardados:
                     // The event is sent when the dialog opens, whether or not the deletion is
                     // then confirmed.
                     mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Apagar Dados").build());
                     apagarDadosAgenda();
                    break;
            }
            return true;
        }
    }

}
