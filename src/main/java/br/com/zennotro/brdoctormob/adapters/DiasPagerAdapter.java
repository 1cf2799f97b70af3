package br.com.zennotro.brdoctormob.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import br.com.zennotro.brdoctormob.fragments.DiaFragment;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Adapter para View Pager baseado em FragmentStatePagerAdapter, com um fragmento por dia.
 */
public class DiasPagerAdapter extends FragmentStatePagerAdapter {

    Calendar ageCalendar;

    /**
     * Holds only the pages the pager currently keeps. instantiateItem adds each page, also one
     * brought back from the saved state, and destroyItem removes it.
     */
    HashMap<Integer, DiaFragment> cachedFragmentHashMap = new HashMap<>();

    int dia, mes, ano;

    public DiasPagerAdapter(FragmentManager fm, Calendar mAgeCalendar, int mdia, int mmes, int mano) {
        super(fm);
        ageCalendar = mAgeCalendar;
        dia = mdia;
        mes = mmes;
        ano = mano;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing existing
     * ones.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Calendar agendaCal = Calendar.getInstance();
        // Calendar.set takes a 0-based month, so mes is expected in that form, with 0 meaning
        // January.
        agendaCal.setFirstDayOfWeek(Calendar.SUNDAY);
        agendaCal.set(ano, mes, dia);
        // Every page gets the same base date, and the position is passed separately.
        return DiaFragment.create(position, agendaCal);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DiaFragment diaFragment = (DiaFragment) super.instantiateItem(container, position);
        cachedFragmentHashMap.put(position, diaFragment);
        return diaFragment;
    }

    @Override
    public int getCount() {
        // quantidade fixa de páginas (dias) navegáveis
        return 423;
    }

    /**
     * Remove o fragmento da posição do cache.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        cachedFragmentHashMap.remove(position);
    }

    /**
     * Retorna o cache de fragmentos por posição.
     */
    public HashMap<Integer, DiaFragment> getCachedFragmentHashMap() {
        return cachedFragmentHashMap;
    }

}
