package com.jallalor.mds.storeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Shop certification as ShopAuthActivity runs it: CertificationPresenter loads the state on start,
 * the submit button sends the three pictures through CertificationSubmitPresenter. The store screen
 * reaches it by its certification row, and creates a store for a user who has none (answer 24003).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAuthActivityTest {

    private MockWebServer server;
    private String apiBaseUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        apiBaseUrl = AppConfig.apiBaseUrl;
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").setGuid("guid-1");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.apiBaseUrl = apiBaseUrl;
        server.shutdown();
    }

    private ShopAuthActivity start(String reply) {
        server.enqueue(new MockResponse().setBody(reply));
        return Robolectric.buildActivity(ShopAuthActivity.class).setup().get();
    }

    private static Button button(ShopAuthActivity activity) {
        return activity.findViewById(R.id.btSubmit);
    }

    @Test
    public void loadedPicturesAreSubmittedAndTheAnswerShown() throws Exception {
        ShopAuthActivity activity = start("{\"result\":\"10000\",\"data\":{\"state\":2,"
                + "\"businessLicense\":\"http://x/l.jpg\",\"idCardFront\":\"http://x/f.jpg\",\"idCardReverse\":\"http://x/r.jpg\"}}");
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        HttpUrl load = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.certified.getBusinessCertifiedInfo", load.queryParameter("method"));
        assertEquals("guid-1", load.queryParameter("guid"));
        assertTrue(button(activity).isEnabled());

        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"state\":1}}"));
        button(activity).performClick();
        MainLooperWait.until(() -> button(activity).getVisibility() == View.GONE);

        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.certified.businessCertified", sent.queryParameter("method"));
        assertEquals("http://x/l.jpg", sent.queryParameter("businessLicense"));
        assertEquals("http://x/f.jpg", sent.queryParameter("idCardFront"));
        assertEquals("http://x/r.jpg", sent.queryParameter("idCardReverse"));
    }

    @Test
    public void aUserWithoutStoreCreatesOneAndReachesCertification() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"24003\"}"));
        StoreDataInfoActivity activity = Robolectric.buildActivity(StoreDataInfoActivity.class).setup().get();
        server.takeRequest();

        activity.findViewById(R.id.rightView).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditStoreActivity.class.getName(), edit.getComponent().getClassName());
        assertNull(edit.getExtras().get("store_data"));

        activity.findViewById(R.id.store_info_auth).performClick();
        assertEquals(ShopAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyWithoutCertificationDisablesSubmit() {
        ShopAuthActivity activity = start("{\"result\":\"24010\"}");
        MainLooperWait.until(() -> "没有完善金粉店信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button(activity).isEnabled());
    }

    @Test
    public void expiredLoginOpensLogin() {
        ShopAuthActivity activity = start("{\"result\":\"24002\"}");
        MainLooperWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void submitWithoutLicenceIsRefusedBeforeAnyRequest() {
        ShopAuthActivity activity = start("{\"result\":\"10000\",\"data\":{\"state\":0}}");
        MainLooperWait.until(() -> server.getRequestCount() == 1 && button(activity).isEnabled());
        button(activity).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refusedSubmitShowsTheCodeAndKeepsTheButton() {
        ShopAuthActivity activity = start("{\"result\":\"10000\",\"data\":{\"state\":2,"
                + "\"businessLicense\":\"http://x/l.jpg\",\"idCardFront\":\"http://x/f.jpg\",\"idCardReverse\":\"http://x/r.jpg\"}}");
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24030\"}"));
        button(activity).performClick();
        MainLooperWait.until(() -> "result code: 24030".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, button(activity).getVisibility());
    }

    private static String localCardReply(File card) {
        return "{\"result\":\"10000\",\"data\":{\"state\":2,\"businessLicense\":\"http://x/l.jpg\","
                + "\"idCardFront\":\"" + card.getPath() + "\",\"idCardReverse\":\"http://x/r.jpg\"}}";
    }

    private static File localCard() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        Files.write(card.toPath(), "card-bytes".getBytes("UTF-8"));
        return card;
    }

    @Test
    public void localPictureIsUploadedAndItsUrlSubmitted() throws Exception {
        ShopAuthActivity activity = start(localCardReply(localCard()));
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"url\":\"http://x/f2.jpg\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"state\":1}}"));
        button(activity).performClick();
        MainLooperWait.until(() -> button(activity).getVisibility() == View.GONE);

        server.takeRequest();
        String upload = server.takeRequest().getBody().readUtf8();
        assertTrue(upload.contains("method=ims.bid.base.uploadImage"));
        assertTrue(upload.contains(URLEncoder.encode(Base64.getEncoder().encodeToString("card-bytes".getBytes("UTF-8")), "UTF-8")));
        assertEquals("http://x/f2.jpg", server.takeRequest().getRequestUrl().queryParameter("idCardFront"));
    }

    @Test
    public void refusedUploadSubmitsNothing() throws Exception {
        ShopAuthActivity activity = start(localCardReply(localCard()));
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24100\",\"message\":\"too big\"}"));
        button(activity).performClick();
        MainLooperWait.until(() -> "出现异常！！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.getRequestCount());
    }
}
