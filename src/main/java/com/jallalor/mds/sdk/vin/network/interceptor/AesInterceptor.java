/*
 * Encrypts one chosen field, or a local records file, in requests to the diagnostic platform
 * before passing them down the OkHttp chain. intercept reads the form parameters and uses the
 * method parameter to pick what to encrypt. The field version swaps one string parameter for its
 * encrypted value. The file version sends the encrypted file bytes as the body and signs the
 * parameters through strBuilder. Both derive key material from the device serial number, the
 * current time and the random string of the token TokenInterceptor holds at that moment.
 */
package com.jallalor.mds.sdk.vin.network.interceptor;

import com.jallalor.mds.sdk.helper.log.android.Logger;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.StoragePaths;
import com.jallalor.mds.sdk.util3.DeviceInfo;
import com.jallalor.mds.sdk.vin.AESUtils;
import com.jallalor.mds.sdk.vin.HmacMd5;
import com.jallalor.mds.sdk.vin.InterceptorUtils;
import com.jallalor.mds.sdk.vin.RandomUtils;
import com.jallalor.mds.sdk.vin.bean.TokenInfoBean;
import com.jallalor.mds.sdk.vin.network.IVinService;

import security.crypto.codec.util.DataStreamCallback;
import com.jallalor.mds.sdk.util3.HexUtils;
import security.crypto.codec.util.SaltUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

public class AesInterceptor implements Interceptor {

    private AESUtils mAESUtils = new AESUtils();
    private AESUtils.PBKDF2SHA1Provider mProvider = new AESUtils.PBKDF2SHA1Provider();


    public AesInterceptor() {

        mAESUtils.setKeyProvider(mProvider);

    }


    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {


        Request request = chain.request();

        Map<String, String> params = InterceptorUtils.getParams(request);

        // Only URLs that begin with the platform base URL are considered; any other request is
        // forwarded unchanged.
        if (request.url().url().toString().startsWith(AppConfig.dsPlatformUrl)) {

            String method = params.get("method");

            // The method parameter decides which form field holds the plaintext; an unlisted or
            // missing method leaves the request as it is.
            if (
                    IVinService.METHOD_DIAGNOSE_UPLOAD.equals(method)
                            || "ds.vintool.vehicleNumber.get".equals(method)
                            || "ds.maintain.heartbeat".equals(method)

                    ) {
                request = encryptAes(request, params, "info", mAESUtils);
            } else if ("ds.stat.upload".equals(method)) {
                request = encryptAes(request, params, "stat", mAESUtils);
            } else if ("ds.resource.confirm".equals(method) || "ds.resource.extend.update".equals(method)) {
                request = encryptAes(request, params, "target", mAESUtils);
            } else if ("ds.passport.query".equals(method)) {
                request = encryptAes(request, params, "vin", mAESUtils);
            } else if ("ds.pay.create".equals(method)) {
                request = encryptAes(request, params, "param", mAESUtils);
            } else if ("ds.obd.log.upload".equals(method)) {
                // This method uploads a file rather than a field, so the database path under the
                // download directory is passed in place of a parameter name.
                String checkFile = StoragePaths.downloadDir + "checkRecords.db";
                request = encryptAes(request, params, checkFile);
            }
        }


        return chain.proceed(request);
    }

    /**
     * Returns the request untouched when the named parameter is absent; otherwise it replaces that
     * parameter with its encrypted value, adds a timestamp and rebuilds the request from the
     * changed map.
     */
    private Request encryptAes(Request request, Map<String, String> params, String key, AESUtils aesUtils) {
        String data = params.get(key);

        Logger.debug("OkHttp", "data: " + data);

        if (data == null) return request;

        // With no token held, an empty string is formatted into the session cookie instead of the
        // random string.
        TokenInfoBean tokenInfoBean = TokenInterceptor.getToken();
        String token = tokenInfoBean != null ? tokenInfoBean.getRandStr() : "";
        // One timestamp feeds both the salt and the timestamp parameter, so the two always agree.
        long currentTimeMillis = System.currentTimeMillis();
        String key_salt = String.format(AppConfig.cookieValue, "" + DeviceInfo.getSerialNumber(), currentTimeMillis);
        String cookie = String.format(AppConfig.sessionId, token);

        String iv = AppConfig.deviceName;
        String encrypy = DataStreamCallback.encryptString(data, key_salt, cookie, iv, 20202);

        params.put(key, encrypy);
        params.put("timestamp", "" + currentTimeMillis);
        request = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params);
        return request;
    }

    /**
     * A missing file leaves the request as it was; otherwise the encrypted file becomes the body,
     * and the md5, ranstr, timestamp and sign parameters are added.
     */
    private Request encryptAes(Request request, Map<String, String> params, String key) {

        File checkRecordsDB = new File(key);

        if (!checkRecordsDB.exists()) return request;

        byte[] checkRecordsData = readFile(key);

        TokenInfoBean tokenInfoBean = TokenInterceptor.getToken();
        String token = tokenInfoBean != null ? tokenInfoBean.getRandStr() : "";
        long currentTimeMillis = System.currentTimeMillis();
        String key_salt = String.format(AppConfig.cookieValue, "" + DeviceInfo.getSerialNumber(), currentTimeMillis);
        String cookie = String.format(AppConfig.sessionId, token);
        String iv = AppConfig.deviceName;
        byte[] encryptByte = DataStreamCallback.encryptBytes(checkRecordsData, key_salt, cookie, iv, 20202);
        // The digest is taken over the encrypted bytes, so it matches the body that is actually
        // sent.
        byte[] md5byte = SaltUtils.md5(encryptByte);
        String md5 = HexUtils.encode(md5byte);
        String ranstr = RandomUtils.randomString(6);
        params.put("md5", md5);
        params.put("ranstr", ranstr);
        params.put("timestamp", currentTimeMillis + "");
        // Must run after md5, ranstr and timestamp are put, because the signature reads them back
        // from params.
        strBuilder(params);

        request = InterceptorUtils.buildRequest(request, request.url(), request.headers(), params, encryptByte);
        return request;
    }

    /**
     * Reads the whole file in 1024-byte chunks; on any exception it prints the trace and returns
     * null, and both streams are closed in finally.
     */
    private static byte[] readFile(String filePath) {

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        try {
            fis = new FileInputStream(filePath);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Signs in a fixed key order: accesstoken, md5 only when present, method, ranstr, timestamp,
     * each followed by its value, with ranstr then put in front and timestamp at the end. A
     * missing accesstoken or method appends the text null. For example, accesstoken t, md5 m,
     * method x, ranstr abc123 and timestamp 1000 give
     * abc123accesstokentmd5mmethodxranstrabc123timestamp10001000.
     */
    private void strBuilder(Map<String, String> params) {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("accesstoken").append(params.get("accesstoken"));

        if (params.get("md5") != null)
            stringBuilder.append("md5").append(params.get("md5"));

        stringBuilder.append("method").append(params.get("method"));
        stringBuilder.append("ranstr").append(params.get("ranstr"));
        stringBuilder.append("timestamp").append(params.get("timestamp"));

        //按key key value拼接,ranstr与timestamp放在字符串开头与结尾
        stringBuilder.insert(0, params.get("ranstr"));
        stringBuilder.append(params.get("timestamp"));

        String sign = HmacMd5.encode(String.format(AppConfig.deviceId, params.get("ranstr"), params.get("timestamp")), stringBuilder.toString());
        params.put("sign", sign);
    }

}
