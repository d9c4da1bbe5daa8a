package com.jallalor.mds.sdk.obdproject.chidaobdapi.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jallalor.mds.sdk.obdproject.OBDParametersList;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaLoginBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.ChiDaOBDCheckBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.bean.RowsBean;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.views.IChiDaOBDCheckView;
import com.jallalor.mds.sdk.obdproject.chidaobdapi.views.IChiDaOBDLoginView;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.CarListBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.bean.OBDLoginBean;
import com.jallalor.mds.sdk.obdproject.jbtobd.presenter.GetOrderCarListPresenter;
import com.jallalor.mds.sdk.obdproject.jbtobd.presenter.OBDLoginPresenter;
import com.jallalor.mds.sdk.obdproject.jbtobd.presenter.UploadOBDInformationPresenter;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IGetOrderCarListView;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IOBDLoginView;
import com.jallalor.mds.sdk.obdproject.jbtobd.view.IUploadOBDInformationView;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The emission-test server jobs against a local MockWebServer: login, the order car list and the
 * upload of a check (jbtobd presenters, host and port in chi_da_addr / chi_da_port, the upload's
 * address in hua_yan_server_address), and the ChiDa login and check upload (host and port in
 * chi_da_addr / chi_da_port); no screen sets these keys, so the test sets them through
 * PreferenceStore.setValue.
 */
@RunWith(RobolectricTestRunner.class)
public class OBDServerPresentersTest {

    private MockWebServer server;
    private Activity activity;
    private PreferenceStore store;

    /** One view for every presenter here; each callback notes what it got. */
    private class View implements IOBDLoginView, IGetOrderCarListView, IUploadOBDInformationView,
            IChiDaOBDLoginView, IChiDaOBDCheckView {
        Object result;

        @Override public Activity getActivity() { return activity; }
        @Override public PreferenceStore getSharedFileUtils() { return store; }
        @Override public void loginAgain() { }
        @Override public void obdLoginSuccess(OBDLoginBean bean) { result = bean; }
        @Override public void obdLoginFail() { result = "fail"; }
        @Override public void getOrderCarListSuccess(List<CarListBean> list) { result = list; }
        @Override public void uploadOBDInformationSuccess() { result = "uploaded"; }
        @Override public void uploadOBDInformationFailure() { result = "fail"; }
        @Override public void chiDaOBDLoginSuccess(ChiDaLoginBean bean) { result = bean; }
        @Override public void chiDaOBDCheckSuccess(ChiDaOBDCheckBean bean) { result = bean; }
        @Override public void chiDaOBDCheckFailure() { result = "fail"; }
    }

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = PreferenceStore.getInstance(activity, "shared_file");
        String base = "http://" + server.getHostName() + ":" + server.getPort();
        store.clearAll();
        chiDaAt(server);
        store.setValue("hua_yan_server_address", base);
        OBDParametersList.jbtInit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }


    /** The station clients read the station as a host and a port. */
    private void chiDaAt(MockWebServer server) {
        store.setValue("chi_da_addr", server.getHostName());
        store.setValue("chi_da_port", String.valueOf(server.getPort()));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String body(RecordedRequest request) {
        return request.getBody().readUtf8();
    }

    @Test
    public void loginStoresTheUserAndReportsSuccess() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"message\":\"ok\",\"data\":{\"userName\":\"tester\"}}"));
        View view = new View();
        new OBDLoginPresenter(view).obdLogin("tester", "secret");
        await(() -> view.result != null);

        assertEquals("tester", ((OBDLoginBean) view.result).getUserName());
        RecordedRequest request = server.takeRequest();
        assertEquals("/OBDLogin", request.getPath());
        String sent = body(request);
        assertTrue(sent, sent.contains("userName=tester") && sent.contains("password=secret"));
        assertEquals("tester", store.getValue("jbt_obd_login_name"));
    }

    @Test
    public void loginRefusedByTheServerShowsItsMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"20001\",\"message\":\"wrong password\"}"));
        View view = new View();
        new OBDLoginPresenter(view).obdLogin("tester", "bad");
        await(() -> view.result != null);

        assertEquals("fail", view.result);
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAnswerWithServerErrorFails() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        View view = new View();
        new OBDLoginPresenter(view).obdLogin("tester", "secret");
        await(() -> view.result != null);
        assertEquals("fail", view.result);
    }

    @Test
    public void loginWithoutServerAddressSendsNothing() throws Exception {
        store.setValue("chi_da_addr", "");
        View view = new View();
        new OBDLoginPresenter(view).obdLogin("tester", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
        assertEquals("服务器地址为空，请到设置界面设置。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderCarListReachesTheView() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":["
                + "{\"plateNum\":\"京A12345\",\"vin\":\"LSVAB4BR5EN123456\",\"fuelType\":\"汽油\"}]}"));
        View view = new View();
        new GetOrderCarListPresenter(view).getOrderCarList(1, 20, "京A");
        await(() -> view.result != null);

        List<CarListBean> cars = (List<CarListBean>) view.result;
        assertEquals(1, cars.size());
        assertEquals("LSVAB4BR5EN123456", cars.get(0).getVin());
        RecordedRequest request = server.takeRequest();
        assertEquals("/getOrderCarList", request.getPath());
        assertTrue(body(request).contains("pageSize=20"));
    }

    @Test
    public void orderCarListComesFromTheStationOfTheStartSetting() throws Exception {
        store.clearAll();
        System.setProperty("mds.station.http", server.getHostName() + ":" + server.getPort());
        try {
            server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":[{\"vin\":\"LSVAB4BR5EN123456\"}]}"));
            View view = new View();
            new GetOrderCarListPresenter(view).getOrderCarList(1, 20, "");
            await(() -> view.result != null);
            assertEquals("LSVAB4BR5EN123456", ((List<CarListBean>) view.result).get(0).getVin());
        } finally {
            System.clearProperty("mds.station.http");
        }
    }

    @Test
    public void orderCarListWithoutDataSaysNoCarWasFound() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\"}"));
        View view = new View();
        new GetOrderCarListPresenter(view).getOrderCarList(1, 20, "");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有获取到待检车辆", ShadowToast.getTextOfLatestToast());
        assertEquals(null, view.result);
    }

    @Test
    public void uploadOfACheckReportsSuccessOrFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"30001\",\"message\":\"duplicate\"}"));
        View view = new View();
        UploadOBDInformationPresenter presenter = new UploadOBDInformationPresenter(view);
        presenter.uploadOBDInformation("{}", "1", "V1.0", "2.0", "2024-01-01 10:00:00", "2024-01-01 10:05:00");
        await(() -> view.result != null);
        assertEquals("uploaded", view.result);
        RecordedRequest request = server.takeRequest();
        assertEquals("/uploadOBDInfor", request.getPath());
        assertTrue(body(request).contains("diagnosticVersion=V1.0"));

        view.result = null;
        presenter.uploadOBDInformation("{}", "1", "V1.0", "2.0", "", "");
        await(() -> view.result != null);
        assertEquals("fail", view.result);
        assertEquals("duplicate", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chiDaLoginGoesToHostAndPort() throws Exception {
        chiDaAt(server);
        server.enqueue(new MockResponse().setBody("{\"status\":200}"));
        View view = new View();
        new ChiDaOBDLoginPresenter(view).chiDaOBDLogin("tester", "secret");
        await(() -> view.result != null);

        assertEquals(200, ((ChiDaLoginBean) view.result).getStatus());
        assertEquals("/api/cd/login", server.takeRequest().getPath());
    }

    @Test
    public void chiDaLoginErrorShowsCodeAndMessage() throws Exception {
        chiDaAt(server);
        server.enqueue(new MockResponse().setBody("{\"status\":401,\"errorMessage\":\"locked\"}"));
        new ChiDaOBDLoginPresenter(new View()).chiDaOBDLogin("tester", "secret");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(" 登陆错误!错误代码为:401,错误信息为:locked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chiDaCheckUploadSendsTheSelectedCar() throws Exception {
        chiDaAt(server);
        RowsBean car = OBDParametersList.getRowsBean();
        car.setPzhm("京A12345");
        car.setJCBH("JC001");
        car.setClsbdh("LSVAB4BR5EN123456");
        car.setRylx("汽油");
        server.enqueue(new MockResponse().setBody("{\"status\":200}"));
        server.enqueue(new MockResponse().setBody("{\"status\":500,\"errorMessage\":\"busy\"}"));
        View view = new View();
        ChiDaOBDCheckPresenter presenter = new ChiDaOBDCheckPresenter(view);
        presenter.uploadChiDaOBDCheck("{}", "1");
        await(() -> view.result != null);
        assertNotNull(((ChiDaOBDCheckBean) view.result));
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/cd/obd", request.getPath());
        String sent = body(request);
        assertTrue(sent, sent.contains("jcbh=JC001") && sent.contains("vin=LSVAB4BR5EN123456"));

        view.result = null;
        presenter.uploadChiDaOBDCheck("{}", "1");
        await(() -> view.result != null);
        assertEquals("fail", view.result);
    }
}
