package com.jallalor.mds.sdk.feedback;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The feedback HTTP helper's requests as the server reads them. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpHelperTest {

    @Test
    public void getParameterValueArrivesWhole() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        Map<String, Object> params = new HashMap<>();
        params.put("describe", "P0171 & P0174 = lean 100%");

        OkHttpHelper.getInstance().get(server.url("/index.html").toString(), params, new BaseCallback<String>() {
            public void onFailure(Request request, IOException e) { }
            public void onSuccess(Response response, String s) { }
            public void onError(Response response, int errorCode, Exception e) { }
            public void onRequestBefore(Request request) { }
            public void onRequestComplete(Response response) { }
        });

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        server.shutdown();
        assertEquals("P0171 & P0174 = lean 100%", request.getRequestUrl().queryParameter("describe"));
    }
}
