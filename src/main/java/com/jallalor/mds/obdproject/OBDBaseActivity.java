/*
 * Hosts a stack of OBDBaseFragment screens in one container and keeps its own list in step with
 * the FragmentManager back stack. pushFragment adds a fragment on top, hides or removes the one
 * beneath it, and records per-fragment FragmentOptions in a map. popFragment, also run by the Back
 * key, undoes the top push, shows the previous fragment and can hand it a result. fragmentManager
 * is only assigned in onCreate, so pushing or popping must wait until then.
 */
package com.jallalor.mds.obdproject;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jallalor.mds.base.ActivityBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class OBDBaseActivity extends ActivityBase {

    /**
     * Fragments in push order, top at the end; only commitFragment and popFragment change it.
     */
    private List<OBDBaseFragment> fragmentStack;
    private AtomicInteger tagCounter;
    private FragmentManager fragmentManager;
    /**
     * Options for each fragment on the stack, stored when it was pushed and read when a later push
     * covers it or when it is popped.
     */
    private Map<OBDBaseFragment, FragmentOptions> stateMap;
    private Fragment currentFragment;

    public OBDBaseActivity() {
        tagCounter = new AtomicInteger();
        fragmentStack = new ArrayList<>();
        stateMap = new HashMap<>();
    }

    public final <T extends OBDBaseFragment> T instantiateFragment(Class<T> fragmentClass, Bundle args) {
        // Creates the fragment by class name with args; the unchecked cast holds because the name
        // comes from fragmentClass.
        return (T) Fragment.instantiate(this, fragmentClass.getName(), args);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @SuppressLint("WrongConstant")
    protected final boolean popFragment() {
        if (fragmentStack.size() > 1) {
            fragmentManager.popBackStack();
            OBDBaseFragment prevFragment = fragmentStack.get(fragmentStack.size() - 2);
            if (fragmentStack != null) {
                // Hides every tracked fragment, the popped one included, each in its own
                // transaction, before showing the previous one.
                for (Fragment fragment : fragmentStack) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(fragment);
                    transaction.commit();
                }
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(prevFragment);
            transaction.commit();
            setCurrentFragment(prevFragment);
            OBDBaseFragment removedFragment = fragmentStack.get(fragmentStack.size() - 1);
            // Called by hand, matching the onPause and onStop that commitFragment calls on hide,
            // because hide and show alone do not change the lifecycle.
            prevFragment.onResume();
            FragmentOptions option = stateMap.get(removedFragment);

            fragmentStack.remove(removedFragment);
            stateMap.remove(removedFragment);

            // Pass the result back to the fragment that is shown again
            if (option.transitAnim != -1) {
                // A transitAnim other than -1 acts as the result code and goes, with the options'
                // enterAnim and arguments, to the fragment now shown; pushFragment stores -1, so
                // those pops deliver nothing.
                prevFragment.handleResult(option.transitAnim, option.enterAnim, option.arguments);
            }
            return true;
        } else {
            // With one fragment left, only currentFragment is reset; with none, nothing changes,
            // and onBackPressed ignores the false result.
            if (fragmentStack.size() == 1) {
                setCurrentFragment(fragmentStack.get(0));
            }
            return false;
        }
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }


    protected final <T extends OBDBaseFragment> void commitFragment(@IdRes int containerViewId, T oldFragment,
                                                                    T newFragment, boolean hideOnly, int transitAnim) {
        // The new fragment's options are built here and shown to it through onHostEvent before any
        // transaction runs.
        FragmentOptions option = new FragmentOptions();
        option.hideOnly = hideOnly;
        option.transitAnim = transitAnim;
        newFragment.onHostEvent(option);
        if (fragmentStack != null) {
            for (Fragment fragment : fragmentStack) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        FragmentTransaction sxTransaction = fragmentManager.beginTransaction();
        if (oldFragment != null) {
            FragmentOptions oldOption = stateMap.get(oldFragment);
            // hideOnly comes from the old fragment's own options, set when it was pushed: true
            // keeps it hidden under the new one, false removes it in a separate committed
            // transaction and drops it from the list and map.
            if (oldOption.hideOnly) {
                oldFragment.onPause();
                oldFragment.onStop();
                sxTransaction.hide(oldFragment);
            } else {
                sxTransaction.remove(oldFragment);
                sxTransaction.commitAllowingStateLoss();
                fragmentStack.remove(oldFragment);
                stateMap.remove(oldFragment);
                sxTransaction = fragmentManager.beginTransaction();
            }
        }
        // For example, the first push of a DetailFragment gets the tag "DetailFragment1"; the
        // shared counter keeps tags unique even for two instances of one class.
        String newTag = newFragment.getClass().getSimpleName() + tagCounter.incrementAndGet();
        sxTransaction.add(containerViewId, newFragment, newTag);
        sxTransaction.addToBackStack(newTag);
        sxTransaction.commitAllowingStateLoss();
        fragmentStack.add(newFragment);
        currentFragment = newFragment;
        stateMap.put(newFragment, option);
    }

    protected final <T extends OBDBaseFragment> void switchFragment(T oldFragment, T newFragment,
                                                                    boolean hideOnly, int transitAnim) {
        commitFragment(getContainerId(), oldFragment, newFragment, hideOnly, transitAnim);
    }

    public final <T extends OBDBaseFragment> void pushFragment(T newFragment, boolean hideOnly) {
        // Passes the top entry as the old fragment. A transitAnim of -1 means popping this
        // fragment delivers no result.
        switchFragment(fragmentStack.size() != 0 ? fragmentStack.get(fragmentStack.size() - 1) : null, newFragment, hideOnly, -1);
    }
    @IdRes
    protected abstract int getContainerId();

    @Override
    public void onBackPressed() {
        popFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
    }



    // Per-fragment state kept while the fragment is on the stack
    static class FragmentOptions {
        /**
         * Defaults: hideOnly false means a later push removes this fragment, and transitAnim -1
         * means no result on pop.
         */
        private boolean hideOnly = false;
        private int transitAnim = -1;
        @SuppressLint("WrongConstant")
        int enterAnim = 0;
        Bundle arguments = null;

        private FragmentOptions() {
        }
    }


}
