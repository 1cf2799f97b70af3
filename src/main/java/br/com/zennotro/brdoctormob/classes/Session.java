/*
 * Keeps the logged-in doctor's name, user and numeric code in the app's default SharedPreferences,
 * so every Session built from a Context sees the same values; logout removes them.
 */
package br.com.zennotro.brdoctormob.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {

    private SharedPreferences prefs;

    public Session(Context cntx) {
        prefs = PreferenceManager.
                getDefaultSharedPreferences(cntx);
    }

    public void setSessionNome(String dname) {
        prefs.edit().putString("drname", dname).apply();
    }

    public void setSessionUser(String duser) {
        prefs.edit().putString("druser", duser).apply();
    }

    public void setSessionUnic(int dunic) {
        prefs.edit().putInt("drunic", dunic).apply();
    }

    public String getSessionNome() {
        return prefs.getString("drname", "");
    }

    /**
     * Returns 0 when no code is stored, such as before login or after logout.
     */
    public int getSessionUnic() {return prefs.getInt("drunic", 0);
    }

    /**
     * Reloads prefs from the given context, then removes each of the three keys.
     */
    public void logout(Context cntx){
        prefs = PreferenceManager.
                getDefaultSharedPreferences(cntx);

        prefs.edit().remove("drname").apply();
        prefs.edit().remove("druser").apply();
        prefs.edit().remove("drunic").apply();
    }

}
