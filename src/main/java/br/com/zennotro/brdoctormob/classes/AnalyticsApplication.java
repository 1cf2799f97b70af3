package br.com.zennotro.brdoctormob.classes;

import android.app.Application;

import br.com.zennotro.brdoctormob.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Aplicação que mantém os trackers do GA, um por nome.
 */
public class AnalyticsApplication extends Application {

    public enum TrackerName {
        GLOBAL_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Cria o tracker na primeira chamada e devolve o mesmo nas seguintes.
     *
     * @param trackerId nome do tracker
     * @return tracker do GA
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTrackers.put(trackerId, analytics.newTracker(getString(R.string.ga_trackingId)));
        }
        return mTrackers.get(trackerId);
    }
}
