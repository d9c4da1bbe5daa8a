/*
 * Runs WebServiceLoginPresenter against StationSoapServer, a local SOAP server started for each
 * test on a free port with one account, so the login travels over real HTTP through ksoap2. The
 * login test checks three things: a loading dialog shows as soon as the call is made, it closes
 * once the answer arrives, and a right or wrong password gives "Code":"1" or "Code":"0" in the
 * returned text. The second test shows that an empty hua_yan_server_address gives only a toast,
 * with no dialog and no callback.
 */
package com.jallalor.mds.sdk.obdproject.webservice.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.jallalor.mds.sdk.obdproject.webservice.view.IWebServiceLoginView;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stations.StationSoapServer;

/**
 * The web-service (SOAP) presenters of the emission-test station, through the ksoap2 transport to the
 * station SOAP stand-in: the login is answered from the station's accounts and the loading dialog
 * closes; without a station address nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicePresentersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    private PreferenceStore store;
    private StationSoapServer station;

    private class View implements IWebServiceLoginView {
        Object result;

        @Override public Activity getActivity() { return activity; }
        @Override public PreferenceStore getSharedFileUtils() { return store; }
        @Override public void loginAgain() { }
        @Override public void webServiceLoginSuccess(String res) { result = res; }
        @Override public void webServiceLoginFailed(Exception e) { result = e; }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = PreferenceStore.getInstance(activity, "shared_file");
        // "--port 0" lets the station pick a free port, read back through port(). The account
        // "tester:secret:SN001" matches the user, password and serial the tests send.
        station = StationSoapServer.start("--port", "0", "--dir", tmp.getRoot().getPath(), "--account", "tester:secret:SN001");
        // The address includes the /Service.asmx path, not just the host and port.
        store.setValue("hua_yan_server_address", "http://127.0.0.1:" + station.port() + "/Service.asmx");
    }

    @After
    public void tearDown() {
        station.stop();
    }

    @Test
    public void loginIsAnsweredByTheStationAndClosesTheDialog() throws Exception {
        View view = new View();
        new WebServiceLoginPresenter(view).requestWebServiceLogin("http://tempuri.org/", "tester", "secret", "SN001");
        // Read right after the call, before any waiting, because the dialog has to be showing
        // while the request is still running.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        MainLooperWait.until(() -> view.result != null);

        assertTrue(String.valueOf(view.result), String.valueOf(view.result).contains("\"Code\":\"1\""));
        assertFalse(dialog.isShowing());
        view.result = null;
        // A new presenter makes the second request, with the same view and a cleared result, so
        // the wait below sees only the wrong-password answer.
        new WebServiceLoginPresenter(view).requestWebServiceLogin("http://tempuri.org/", "tester", "wrong", "SN001");
        MainLooperWait.until(() -> view.result != null);
        assertTrue(String.valueOf(view.result), String.valueOf(view.result).contains("\"Code\":\"0\""));
    }

    @Test
    public void withoutStationAddressNothingIsSent() throws Exception {
        store.setValue("hua_yan_server_address", "");
        View view = new View();
        new WebServiceLoginPresenter(view).requestWebServiceLogin("http://tempuri.org/", "tester", "secret", "SN001");
        // There is no callback to wait for, so the test sleeps briefly and idles once to let the
        // toast show.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("服务器地址为空", ShadowToast.getTextOfLatestToast());
        assertNull(view.result);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
