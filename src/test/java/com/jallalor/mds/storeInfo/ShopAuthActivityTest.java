/*
 * Tests shop certification against a MockWebServer. Each test queues JSON replies in the order the
 * app will send its requests, builds an activity, and waits on the main looper for a visible
 * effect. It then reads the recorded requests back in arrival order to check method names and
 * parameters. Setup points the static AppConfig URLs at the server and stores a guid, and teardown
 * restores the URLs. Most tests start ShopAuthActivity with one load reply and then drive
 * submission. One test walks through the store screens to create a store, uploading its pictures
 * through the OSS path reply.
 */
package com.jallalor.mds.storeInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.PhoneInetAddressUtils;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.okhttp.request.MainLooperWait;
import com.jallalor.mds.sdk.technicalbean.Event;
import com.jallalor.mds.sdk.technicalbean.StoreMessage;
import com.jallalor.mds.sdk.technicalbean.StoreMessageInfo;
import com.jallalor.mds.sdk.util3.PreferenceStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Shop certification as ShopAuthActivity runs it: CertificationPresenter loads the state on start,
 * the submit button sends the three pictures through CertificationSubmitPresenter. The store screen
 * reaches it by its certification row, and creates a store for a user who has none (answer 24003):
 * named, pictured and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAuthActivityTest {

    /**
     * A new server for every test, so queued replies and recorded requests never carry over.
     */
    private MockWebServer server;
    /**
     * The original URLs are held here because AppConfig's fields are static; tearDown puts them
     * back so later tests see the real values.
     */
    private String apiBaseUrl;
    private String grabApiUrl;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // each test's phone has its own storage, where the app sets up its folders as it first starts
        StoragePaths.rootDir = null;
        // The original value is saved before it is overwritten.
        apiBaseUrl = AppConfig.apiBaseUrl;
        // API calls land under /v1 on the server, and the grab API under /grab.
        AppConfig.apiBaseUrl = server.url("/v1").toString();
        grabApiUrl = AppConfig.grabApiUrl;
        AppConfig.grabApiUrl = server.url("/grab").toString();
        // The guid is kept in the "shared_file" preferences; the load request carries it as its
        // guid query parameter, as the first test checks.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file").setGuid("guid-1");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.apiBaseUrl = apiBaseUrl;
        AppConfig.grabApiUrl = grabApiUrl;
        server.shutdown();
    }

    /**
     * The reply is queued before the activity is built, because setup sends the load request and
     * that reply must already be waiting.
     */
    private ShopAuthActivity start(String reply) {
        server.enqueue(new MockResponse().setBody(reply));
        return Robolectric.buildActivity(ShopAuthActivity.class).setup().get();
    }

    private static Button button(ShopAuthActivity activity) {
        return activity.findViewById(R.id.btSubmit);
    }

    @Test
    public void loadedPicturesAreSubmittedAndTheAnswerShown() throws Exception {
        // State 2 with three remote URLs gives a loaded certification that can be submitted again.
        ShopAuthActivity activity = start("{\"result\":\"10000\",\"data\":{\"state\":2,"
                + "\"businessLicense\":\"http://x/l.jpg\",\"idCardFront\":\"http://x/f.jpg\",\"idCardReverse\":\"http://x/r.jpg\"}}");
        // The button's label changes once the load reply has been applied, so waiting on it means
        // the load is done.
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        // takeRequest returns requests in arrival order, so the first one is the load.
        HttpUrl load = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.certified.getBusinessCertifiedInfo", load.queryParameter("method"));
        assertEquals("guid-1", load.queryParameter("guid"));
        assertTrue(button(activity).isEnabled());

        // The submit answer is queued before the click that sends the submit request.
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"state\":1}}"));
        button(activity).performClick();
        // A state 1 answer hides the button, which marks the submit as finished.
        MainLooperWait.until(() -> button(activity).getVisibility() == View.GONE);

        // The pictures were already http URLs, so they are submitted unchanged; only a local path
        // is uploaded first, as a later test shows.
        HttpUrl sent = server.takeRequest().getRequestUrl();
        assertEquals("ims.bid.certified.businessCertified", sent.queryParameter("method"));
        assertEquals("http://x/l.jpg", sent.queryParameter("businessLicense"));
        assertEquals("http://x/f.jpg", sent.queryParameter("idCardFront"));
        assertEquals("http://x/r.jpg", sent.queryParameter("idCardReverse"));
    }

    @Test
    @Config(shadows = PhoneInetAddressUtils.class) // the OSS SDK's endpoint is a host name, as on a phone
    public void aUserWithoutStoreCreatesOneWithPicturesAndReachesCertification() throws Exception {
        // This answer makes the store screen treat the user as having no store.
        server.enqueue(new MockResponse().setBody("{\"result\":\"24003\"}"));
        StoreDataInfoActivity activity = Robolectric.buildActivity(StoreDataInfoActivity.class).setup().get();
        // The load request is consumed so that the later request count starts at the creation.
        server.takeRequest();
        // The right-hand title view opens EditStoreActivity, which is built from the intent it
        // starts.
        activity.findViewById(R.id.rightView).performClick();
        EditStoreActivity edit = Robolectric.buildActivity(EditStoreActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // the fields as filled in, and the service area as its screen hands it on
        int[] fields = {R.id.store_item_username, R.id.store_item_2, R.id.store_item_3, R.id.store_item_4,
                R.id.store_item_7, R.id.store_item_8, R.id.store_item_9, R.id.store_item_10, R.id.store_item_11};
        // Texts pair with fields by index, so the two arrays must stay the same length.
        String[] texts = {"王记汽修", "8:00-18:00", "王", "13800000000", "一级", "综合", "到店", "大众", "保养"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) edit.findViewById(fields[i])).setText(texts[i]);
        }
        StoreMessageInfo area = new StoreMessageInfo();
        area.setProvince("北京市");
        area.setCity("北京市");
        area.setRegion("海淀区");
        area.setAddress("中关村1号");
        // Posting on the default EventBus delivers the area the way its screen does; the edit
        // screen is already created and can receive it.
        EventBus.getDefault().post(new StoreMessage(area, Event.STORE_SERVER_AREA_CONFIRM));
        // One local file serves both as the style picture and as the header picture.
        File picture = localCard();
        // the style screen opens on the new store's slots and hands back the picture picked for the first
        edit.findViewById(R.id.store_linear_6).performClick();
        // The styles intent is kept so that the style screen's result can be routed back to the
        // edit screen.
        Intent styles = shadowOf(edit).getNextStartedActivityForResult().intent;
        StoreMienActivity mien = Robolectric.buildActivity(StoreMienActivity.class, styles).setup().get();
        // Tapping the first slot's picture starts a picker for a result, which is answered on the
        // next line with the local file.
        mien.findViewById(R.id.pavMain).findViewById(com.jallalor.mds.hjgc.R.id.ivPic).performClick();
        shadowOf(mien).receiveResult(shadowOf(mien).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        mien.findViewById(R.id.btSubmit).performClick();
        // The main looper is drained so that the submit's result is set before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(edit).receiveResult(styles, shadowOf(mien).getResultCode(), shadowOf(mien).getResultIntent());
        // the header picture as the crop screen hands it back, kept in the store's icon folder until saved
        edit.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        String oss = "{\"result\":\"10000\",\"data\":{\"keyId\":\"k\",\"keySecret\":\"s\",\"uploadUrl\":\"http://localhost:"
                + server.getPort() + "\",\"bucket\":\"oss\",\"path\":\"p/\",\"downloadUrl\":\"d\"}}";
        // Five replies in order: the OSS path and an empty upload answer for each of the two
        // pictures, then the create answer.
        for (String reply : new String[]{oss, "", oss, "", "{\"result\":\"10000\"}"}) {
            server.enqueue(new MockResponse().setBody(reply));
        }
        edit.findViewById(R.id.rightView).performClick();
        MainLooperWait.until(edit::isFinishing);
        // The four OSS path and upload requests are skipped; the fifth is the create post.
        for (int i = 0; i < 4; i++) {
            server.takeRequest();
        }
        // The body is form-encoded, so putting a URL prefix in front lets HttpUrl parse its fields
        // as query parameters.
        HttpUrl sent = HttpUrl.parse("http://x/?" + server.takeRequest().getBody().readUtf8());
        assertEquals("ims.bid.staff.manage.create.business", sent.queryParameter("method"));
        assertTrue(sent.queryParameter("headerImage").startsWith("http://d/p/"));
        // businessStyle is a JSON object whose storeDisplay holds the uploaded picture's URL.
        assertTrue(sent.queryParameter("businessStyle").startsWith("{\"storeDisplay\":\"http://d/p/"));

        // The certification row of the original store screen starts ShopAuthActivity.
        activity.findViewById(R.id.store_info_auth).performClick();
        assertEquals(ShopAuthActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyWithoutCertificationDisablesSubmit() {
        // A 24010 load reply is expected to show a toast and leave submit disabled.
        ShopAuthActivity activity = start("{\"result\":\"24010\"}");
        // The wait is on the toast, because it marks the reply as handled.
        MainLooperWait.until(() -> "没有完善金粉店信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(button(activity).isEnabled());
    }

    @Test
    public void expiredLoginOpensLogin() {
        ShopAuthActivity activity = start("{\"result\":\"24002\"}");
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity can still
        // read it below.
        MainLooperWait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void submitWithoutLicenceIsRefusedBeforeAnyRequest() {
        // State 0 carries no pictures, so there is no licence to submit.
        ShopAuthActivity activity = start("{\"result\":\"10000\",\"data\":{\"state\":0}}");
        // The wait covers both the load request arriving and the reply enabling the button.
        MainLooperWait.until(() -> server.getRequestCount() == 1 && button(activity).isEnabled());
        button(activity).performClick();
        // Idling runs the click handling, so the refusal toast exists before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast());
        // The count is still one, the load, so no submit or upload request was sent.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refusedSubmitShowsTheCodeAndKeepsTheButton() {
        ShopAuthActivity activity = start("{\"result\":\"10000\",\"data\":{\"state\":2,"
                + "\"businessLicense\":\"http://x/l.jpg\",\"idCardFront\":\"http://x/f.jpg\",\"idCardReverse\":\"http://x/r.jpg\"}}");
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        server.enqueue(new MockResponse().setBody("{\"result\":\"24030\"}"));
        button(activity).performClick();
        // A refused submit shows its result code in the toast text.
        MainLooperWait.until(() -> "result code: 24030".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button stays visible for another try.
        assertEquals(View.VISIBLE, button(activity).getVisibility());
    }

    /**
     * The front ID card is a local file path rather than a URL, so submitting must upload it
     * first.
     */
    private static String localCardReply(File card) {
        return "{\"result\":\"10000\",\"data\":{\"state\":2,\"businessLicense\":\"http://x/l.jpg\","
                + "\"idCardFront\":\"" + card.getPath() + "\",\"idCardReverse\":\"http://x/r.jpg\"}}";
    }

    /**
     * Known bytes are written to the cache directory so the upload body can be checked for them.
     * Each call overwrites the same file.
     */
    private static File localCard() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        Files.write(card.toPath(), "card-bytes".getBytes("UTF-8"));
        return card;
    }

    @Test
    public void localPictureIsUploadedAndItsUrlSubmitted() throws Exception {
        ShopAuthActivity activity = start(localCardReply(localCard()));
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        // The upload answer's url is queued before the submit answer, matching the order the two
        // requests are sent.
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"url\":\"http://x/f2.jpg\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":\"10000\",\"data\":{\"state\":1}}"));
        button(activity).performClick();
        MainLooperWait.until(() -> button(activity).getVisibility() == View.GONE);

        // The load request is skipped.
        server.takeRequest();
        // The upload is form-encoded, with the picture as Base64. Base64 can contain '+', '/' and
        // '=', so the expected text is URL-encoded too.
        String upload = server.takeRequest().getBody().readUtf8();
        assertTrue(upload.contains("method=ims.bid.base.uploadImage"));
        assertTrue(upload.contains(URLEncoder.encode(Base64.getEncoder().encodeToString("card-bytes".getBytes("UTF-8")), "UTF-8")));
        // The URL from the upload answer replaces the local path in the submit.
        assertEquals("http://x/f2.jpg", server.takeRequest().getRequestUrl().queryParameter("idCardFront"));
    }

    @Test
    public void refusedUploadSubmitsNothing() throws Exception {
        ShopAuthActivity activity = start(localCardReply(localCard()));
        MainLooperWait.until(() -> "重新提交".contentEquals(button(activity).getText()));
        // The upload is refused, and nothing else is queued for a submit.
        server.enqueue(new MockResponse().setBody("{\"result\":\"24100\",\"message\":\"too big\"}"));
        button(activity).performClick();
        MainLooperWait.until(() -> "出现异常！！".equals(ShadowToast.getTextOfLatestToast()));
        // Two requests means only the load and the refused upload were sent, with no submit.
        assertEquals(2, server.getRequestCount());
    }
}
