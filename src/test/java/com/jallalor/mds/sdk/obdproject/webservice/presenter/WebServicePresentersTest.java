package com.jallalor.mds.sdk.obdproject.webservice.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jallalor.mds.sdk.obdproject.webservice.view.IGetOrderListView;
import com.jallalor.mds.sdk.obdproject.webservice.view.IWebServiceLoginView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The web-service (SOAP) presenters of the emission-test station: when the station cannot be reached
 * (the ksoap2 stand-in refuses every call) the view is told of the failure and the loading dialog closes;
 * without a station address nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicePresentersTest {

    private Activity activity;
    private PreferenceStore store;

    private class View implements IWebServiceLoginView, IGetOrderListView {
        Object result;

        @Override public Activity getActivity() { return activity; }
        @Override public PreferenceStore getSharedFileUtils() { return store; }
        @Override public void loginAgain() { }
        @Override public void webServiceLoginSuccess(String res) { result = res; }
        @Override public void webServiceLoginFailed(Exception e) { result = e; }
        @Override public void getOrderListSuccess(String res) { result = res; }
        @Override public void getOrderListFailed(Exception e) { result = e; }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = PreferenceStore.getInstance(activity, "shared_file");
        prefs().edit().putString("hua_yan_server_address", "http://localhost:1/Service.asmx").commit();
    }

    private static SharedPreferences prefs() throws Exception {
        Field field = PreferenceStore.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        return (SharedPreferences) field.get(null);
    }

    private static void await(View view) throws Exception {
        for (int i = 0; i < 500 && view.result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginThatCannotReachTheStationFailsAndClosesTheDialog() throws Exception {
        View view = new View();
        new WebServiceLoginPresenter(view).requestWebServiceLogin("http://tempuri.org/", "tester", "secret", "SN001");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        await(view);

        assertTrue(String.valueOf(view.result), view.result instanceof IOException);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orderListThatCannotReachTheStationFails() throws Exception {
        View view = new View();
        new WebServiceGetOBDOrderListPresenter(view).requestOrderList("http://tempuri.org/");
        await(view);
        assertTrue(String.valueOf(view.result), view.result instanceof IOException);
    }

    @Test
    public void withoutStationAddressNothingIsSent() throws Exception {
        prefs().edit().putString("hua_yan_server_address", "").commit();
        View view = new View();
        new WebServiceLoginPresenter(view).requestWebServiceLogin("http://tempuri.org/", "tester", "secret", "SN001");
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务器地址为空", ShadowToast.getTextOfLatestToast());
        assertNull(view.result);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
