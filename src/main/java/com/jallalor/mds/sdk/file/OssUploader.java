/*
 * Uploads a local file to an OSS bucket and reports either the resulting http URL or an error
 * through two listener interfaces. The constructor checks the four connection settings and then
 * builds one OSS client, which every later uploadFile call reuses. uploadFile builds a unique
 * object key from a prefix the caller supplies, the current time, six random letters or digits and
 * the local file's extension. It then starts an asynchronous put, and the completion callback
 * either joins the key onto the given domain or passes the failure code and message to the error
 * listener.
 */
package com.jallalor.mds.sdk.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.Random;

public class OssUploader {
    // 访问身份验证
    private final String accessKeyId;
    private final String accessKeySecret;
    // 指定Endpoint。
    private final String endpoint;
    private final String bucketName;
    private Context context;

    /**
     * Built by initClient at the end of the constructor and shared by all uploads.
     */
    private OSS ossClient;

    private SuccessListener successListener;
    private ErrorListener errorListener;

    public OssUploader(Context context, String accessKeyId, String accessKeySecret, String endpoint, String bucketName, SuccessListener successListener, ErrorListener errorListener) {
        this.context = context;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.endpoint = endpoint;
        this.bucketName = bucketName;
        this.successListener = successListener;
        this.errorListener = errorListener;

        // TextUtils.isEmpty is true for both null and zero-length values. The exception stops
        // construction, so no instance with a missing setting is returned.
        if (TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret) || TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucketName)) {
            throw new IllegalArgumentException("KEYID、KEYSECRET、ENDPOINT、BUCKET不能为空");
        }
        // Must run after the fields are assigned, because initClient reads the credentials, the
        // endpoint and the context.
        initClient();
    }

    /**
     * Each character is a letter or a digit with equal odds. A letter starts from 65 ('A') or 97
     * ('a') with equal odds and adds an offset from 0 to 25, so choice 97 with offset 2 gives 'c'.
     * A length of 0 returns an empty string.
     */
    private static String randomString(int length) {

        Random random = new Random();
        String randString = "";
        String charOrNum = "";
        for (int i = 0; i < length; i++) {
            charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";

            if ("char".equalsIgnoreCase(charOrNum)) {
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;

                randString += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                randString += String.valueOf(random.nextInt(10));
            }
        }

        return randString;
    }

    /**
     * Wraps the stored key pair in a plain-text credential provider. ClientConfiguration takes
     * timeouts in milliseconds.
     */
    private void initClient() {
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // 开启OSSLog
        OSSLog.enableLog();
        ossClient = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    /**
     * Returns as soon as the upload is queued, and the listeners are called later from the SDK
     * callback. path is used as a raw prefix with no separator added, and domian becomes the host
     * part of the reported URL.
     */
    public void uploadFile(String path, final String localUrl, final String domian) {
        // A null or empty local path is reported through the error listener with the generic code
        // -9999 rather than thrown.
        if (TextUtils.isEmpty(localUrl)) {
            if (errorListener != null) {
                errorListener.onError2("-9999", "未知错误");
            }
            return;
        }
        // The extension is everything after the last dot, so "/sdcard/a.b/photo.jpg" gives "jpg".
        String type = localUrl.substring(localUrl.lastIndexOf(".") + 1);
        // Example: prefix "img/", time 1234, random "a3Bx9k" and type "jpg" give the key
        // "img/1234a3Bx9k.jpg". The time plus the random suffix makes collisions between uploads
        // unlikely.
        String ossPath = path + System.currentTimeMillis() + randomString(6) + "." + type;
        // The leading slash lets onSuccess append the key directly after the domain.
        final String url = "/" + ossPath;
        PutObjectRequest put = new PutObjectRequest(bucketName, ossPath, localUrl);

        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                final String s = "http://" + domian + url;
                if (successListener != null) {
                    successListener.onSuccess(s);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    // Client-side failures have no server code, so they report the same generic
                    // -9999 code used for an empty path.
                    if (errorListener != null) {
                        errorListener.onError2("-9999", "未知错误");
                    }
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    if (errorListener != null) {
                        // Server-side failures pass the server's own error code and raw message to
                        // the listener.
                        errorListener.onError2(serviceException.getErrorCode(), serviceException.getRawMessage());
                    }
                }

            }

        });
    }

    public interface SuccessListener {
        void onSuccess(String downloadUrl);
    }

    /**
     * errorCode is either -9999 for local failures or the error code string returned by the
     * server.
     */
    public interface ErrorListener {
        void onError2(String errorCode, String errorMsg);
    }
}
