/*
 * Drives PayThread's Alipay path under Robolectric with a listener that only counts success
 * callbacks and hands out a real activity and the shared preference store. No payment service
 * answers the order string, so the result reaches the screen only as the failure toast, and the
 * test checks that onPaySuccess never ran.
 */
package com.jallalor.mds.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying an order through Alipay (PayThread, as VehicleMenuFragment.onPlaceOrder starts it). The
 * payment service is not here, so the order stays unpaid: no success callback, so the app never
 * asks the server to verify and store the bought rights.
 */
@RunWith(RobolectricTestRunner.class)
public class PayThreadTest {

    @Test
    public void alipayOrderStaysUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener increment a counter, because a captured
        // local must be effectively final.
        final int[] paid = {0};
        PayResultListener listener = new PayResultListener() {
            @Override
            public void onPaySuccess() {
                paid[0]++;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public PreferenceStore getSharedFileUtils() {
                return PreferenceStore.getInstance(activity, "shared_file");
            }

            @Override
            public void loginAgain() {
            }
        };
        new PayThread(listener).startPay("app_id=x&biz_content={}&sign=y");
        // The payment result arrives asynchronously, so the test waits until some toast exists
        // before reading its text.
        MainLooperWait.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, paid[0]);
    }
}
