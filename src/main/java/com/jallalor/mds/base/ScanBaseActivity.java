/*
 * Hosts a stack of ScanBaseFragments in one container, tracked in fragmentStack alongside the
 * support FragmentManager, with a FragmentRecord for each fragment in recordMap. showFragment
 * hides every stacked fragment, keeps or drops the fragment being left, and adds the new one under
 * a unique tag. popFragment removes the top fragment, shows the one below it and passes that one
 * the request id recorded for the top. The back key pops instead of finishing, and onCreate must
 * run first because it assigns fragmentManager.
 */
package com.jallalor.mds.base;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jallalor.mds.dialog2.TimingDialog;
import com.jallalor.mds.sdk.protocol.ListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ScanBaseActivity extends ActivityBase implements TimingDialog.Builder.TimingListener {

    private FragmentManager fragmentManager;

    private AtomicInteger tagCounter = new AtomicInteger();

    private List<ScanBaseFragment> fragmentStack = new ArrayList<>();

    private Map<ScanBaseFragment, FragmentRecord> recordMap = new HashMap<>();

    /**
     * addToStack decides whether the fragment is kept hidden or detached and dropped when another
     * fragment is shown over it. A restoreId of -1 means no result is delivered on pop;
     * restoreFlags and savedState are passed on as they stand.
     */
    static class FragmentRecord {

        private boolean addToStack = false;

        private int restoreId = -1;

        int restoreFlags = 0;

        Bundle savedState = null;

        private FragmentRecord() {
        }
    }

    /**
     * Detaches and forgets each fragment above index 0, then attaches and shows the root and calls
     * its onResume directly. Example: a stack of A, B, C ends with only A shown. Returns false
     * only for an empty stack.
     */
    protected final boolean popToRoot() {
        if (fragmentStack.size() > 0) {
            while (fragmentStack.size() > 1) {
                fragmentManager.executePendingTransactions();
                ScanBaseFragment lastFragment = fragmentStack.get(fragmentStack.size() - 1);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.detach(lastFragment);
                ft.commit();

                fragmentManager.getFragments().remove(lastFragment);
                fragmentStack.remove(lastFragment);
                recordMap.remove(lastFragment);
            }
            ScanBaseFragment fragment = fragmentStack.get(0);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.attach(fragment);
            ft.show(fragment);
            ft.commit();
            fragment.onResume();

            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = this.getSupportFragmentManager();
    }

    @IdRes
    protected abstract int getContainerId();

    public final <T extends ScanBaseFragment> T instantiateFragment(Class<T> fragmentClass, Bundle bundle) {
        return (T) Fragment.instantiate(this, fragmentClass.getName(), bundle);
    }

    /**
     * With one fragment or none, it returns false and changes nothing.
     */
    protected final boolean popFragment() {
        if (fragmentStack.size() > 1) {
            fragmentManager.executePendingTransactions();
            ScanBaseFragment previousFragment = fragmentStack.get(fragmentStack.size() - 2);

            List<ScanBaseFragment> fragments = fragmentStack;
            if (fragments != null) {
                for (ScanBaseFragment f : fragments) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    transaction.hide(f);

                    transaction.commit();
                }

            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.attach(previousFragment);
            ft.show(previousFragment);
            ft.remove(fragmentStack.get(fragmentStack.size() - 1));
            ft.commit();

            // The top fragment is read before it leaves the stack; its record supplies the request
            // id and data passed to the fragment below.
            ScanBaseFragment currentFragment = fragmentStack.get(fragmentStack.size() - 1);
            previousFragment.onResume();
            FragmentRecord record = recordMap.get(currentFragment);
            fragmentStack.remove(currentFragment);
            recordMap.remove(currentFragment);

            // Delivered after the stack is updated, so the receiving fragment is already the top
            // entry.
            if (record.restoreId != -1) {
                previousFragment.onResultReceived(record.restoreId, record.restoreFlags, record.savedState);
            }

            return true;
        }

        return false;
    }

    /**
     * @param fromFragment  开始传入null
     * @param toFragment    所需要跳轉的界面
     * @param addToStack    是否加入Fragment队列,不需要被回收的界面加入
     * @param fromRequestId 来源界面id
     */
    protected final <T extends ScanBaseFragment> void showFragment(@IdRes int containerId,
                                                                   T fromFragment, T toFragment, boolean addToStack, int fromRequestId) {
        FragmentRecord record = new FragmentRecord();
        record.addToStack = addToStack;
        record.restoreId = fromRequestId;
        toFragment.setPendingRequest(record);

        List<ScanBaseFragment> fragments = fragmentStack;
        if (fragments != null) {
            for (ScanBaseFragment f : fragments) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.hide(f);

                transaction.commit();
            }

        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // A fragment shown with addToStack stays hidden in the stack. Otherwise it is detached in
        // its own commit and removed from the stack and the map. onPause and onStop are called
        // directly in both cases, and a null fromFragment skips this step.
        if (fromFragment != null) {
            FragmentRecord previousRecord = recordMap.get(fromFragment);
            if (previousRecord.addToStack) {
                fromFragment.onPause();
                fromFragment.onStop();
                ft.hide(fromFragment);
            } else {
                fromFragment.onPause();
                fromFragment.onStop();
                ft.detach(fromFragment);

                ft.commit();
                fragmentStack.remove(fromFragment);
                recordMap.remove(fromFragment);

                ft = fragmentManager.beginTransaction();
            }
        }

        // The tag is the simple class name plus a running count, for example ResultFragment3 for
        // the third fragment shown, so repeats of one class stay distinct.
        String tag = toFragment.getClass().getSimpleName() + tagCounter.incrementAndGet();

        ft.add(containerId, toFragment, tag);
        ft.addToBackStack(tag);

        // Allows the commit after the activity state has been saved, at the cost of losing this
        // change if that state is restored.
        ft.commitAllowingStateLoss();

        fragmentStack.add(toFragment);
        recordMap.put(toFragment, record);
    }

    public final <T extends ScanBaseFragment> void openFragment(T toFragment) {
        // Opens with no previous fragment, keeps the new fragment in the stack, and uses no result
        // id (-1).
        switchFragment(null, toFragment, true, -1);
    }

    protected final <T extends ScanBaseFragment> void switchFragment(T fromFragment, T toFragment,
                                                                     boolean addToStack, int fromRequestId) {
        showFragment(getContainerId(), fromFragment, toFragment, addToStack, fromRequestId);
    }

    @Override
    public void timingDlgDismiss(ListResult list) {
    }

    @Override
    public void onBackPressed() {
        // Never calls super, so back does not finish the activity; with a single fragment the
        // press does nothing.
        popFragment();
    }
}
