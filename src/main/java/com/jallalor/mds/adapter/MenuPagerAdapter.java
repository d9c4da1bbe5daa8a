/*
 * Supplies pages to a ViewPager in one of two modes chosen by the constructor: a ready-made
 * fragment list, or one VehicleMenuFragment built per vehicle menu entry. In menu mode, getItem
 * forms each page's menu XML path and program path by appending the entry's path and a slash to
 * the base paths. It puts these, along with the function and country names, in the fragment's
 * arguments and records the fragment by position for getFragment. getItemPosition always answers
 * POSITION_NONE, so after notifyDataSetChanged the pager treats every page as removed and rebuilds
 * them.
 */
package com.jallalor.mds.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jallalor.mds.callback.MenuCallback;
import com.jallalor.mds.fragment.VehicleMenuFragment;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuPagerAdapter extends FragmentPagerAdapter {
    private VehicleMenuFragment currentFragment;
    /**
     * Filled only in menu mode, and only for positions getItem has built; getFragment returns null
     * for any other position.
     */
    private Map<Integer, VehicleMenuFragment> fragments = new HashMap<>();
    private String menuPath;
    private String diagnosisPath;
    private String functionName;
    private List<VehicleMenu> menus = new ArrayList<>();
    private boolean useFragmentList = true;
    private ArrayList<Fragment> fragmentList;
    private MenuCallback callback;

    public MenuPagerAdapter(FragmentManager fm, String menuPath, String diagnosisPath, List<VehicleMenu> menus, String functionName, MenuCallback callback) {
        super(fm);
        this.menuPath = menuPath;
        this.menus = menus;
        this.diagnosisPath = diagnosisPath;
        this.functionName = functionName;
        this.callback = callback;
        this.useFragmentList = false;
    }

    /**
     * In this mode menus stays the empty list from its initializer, so getPageTitle returns null
     * for every page.
     */
    public MenuPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<VehicleGroup> groupsData) {
        super(fm);
        this.fragmentList = fragments;
        this.useFragmentList = true;
    }

    public VehicleMenuFragment getFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        if (useFragmentList) {
            return fragmentList.size();
        } else {
            // A null or empty menu list yields zero pages rather than an exception.
            return menus == null || menus.size() == 0 ? 0 : menus.size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (useFragmentList) {
            return fragmentList.get(position);
        } else {
            // Nothing is inserted between the base path and the entry path; for example, "/menu/"
            // plus "EU" gives "/menu/EU/".
            String menuLoadPath = menuPath + menus.get(position).getPath() + "/";
            String programPath = diagnosisPath + menus.get(position).getPath() + "/";
            String countryName = menus.get(position).getCaption();
            currentFragment = new VehicleMenuFragment();
            currentFragment.setCallback(callback);
            Bundle bundle = new Bundle();
            bundle.putString("LoadMenuXmlPath", menuLoadPath);
            bundle.putString("DiagnosisProgramPath", programPath);
            bundle.putString("FunctionName", functionName);
            bundle.putString("CountryName", countryName);
            currentFragment.setArguments(bundle);
            fragments.put(position, currentFragment);
            return currentFragment;
        }
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment it creates with this id and reuses a fragment it
        // finds under that tag instead of calling getItem again.
        return useFragmentList ? fragmentList.get(position).hashCode() : menus.get(position).hashCode();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        if (menus != null && menus.size() != 0) {
            // The modulo keeps the index in range; with 3 menus, position 4 shows the caption of
            // entry 1.
            title = menus.get(position % menus.size()).getCaption();
        }
        return title;
    }
}
