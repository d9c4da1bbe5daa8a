// Stands in for RxHttp's RxHttp class (Maven Central does not serve RxHttp; the real class is
// generated from the @Domain/@DefaultDomain fields of BaseUrl). It sends the request with OkHttp
// on the io scheduler: a path without a scheme is joined to BaseUrl.PLATFORM_URL, GET parameters
// go into the query and POST ones into a form (multipart when files are added). A status other
// than 2xx fails with HttpStatusCodeException, an unreadable answer with ParseException.
package rxhttp.wrapper.param;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jallalor.mds.sdk.vin.http.BaseUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.exception.HttpStatusCodeException;
import rxhttp.wrapper.exception.ParseException;

public class RxHttp {
    /**
     * One default OkHttpClient serves every request. RxHttp takes a configured client through
     * init, but here no interceptors, timeouts or cache set up elsewhere apply.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private String method;
    private String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String jsonParams;
    private CacheControl cacheControl;
    private Object tag;
    private Scheduler scheduler = Schedulers.io();

    private RxHttp(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public static RxHttp get(String url) {
        return new RxHttp("GET", url);
    }

    public static RxHttp postForm(String url) {
        return new RxHttp("POST", url);
    }

    public RxHttp setParam(Param param) {
        method = param.method;
        url = param.url;
        return this;
    }

    public RxHttp setUrl(String url) {
        this.url = url;
        return this;
    }

    public RxHttp add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RxHttp add(Map<String, ?> map) {
        params.putAll(map);
        return this;
    }

    public RxHttp addFile(String key, File file) {
        files.put(key, file);
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Asks only for the bytes from startIndex on.
     */
    public RxHttp setRangeHeader(long startIndex) {
        return addHeader("RANGE", "bytes=" + startIndex + "-");
    }

    /**
     * The body becomes this JSON text instead of the parameters.
     */
    public RxHttp setJsonParams(String jsonParams) {
        this.jsonParams = jsonParams;
        return this;
    }

    /**
     * No common parameters are assembled into requests here, so there is nothing to switch.
     */
    public RxHttp setAssemblyEnabled(boolean enabled) {
        return this;
    }

    public RxHttp setDomainToAdvertIfAbsent() {
        if (!url.startsWith("http")) {
            url = BaseUrl.advertiseUpdateUrl + url;
        }
        return this;
    }

    public RxHttp cacheControl(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
        return this;
    }

    public RxHttp tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RxHttp subscribeOn(Scheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    private Request buildRequest() {
        String fullUrl = url.startsWith("http") ? url : BaseUrl.PLATFORM_URL + url;
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl).newBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (jsonParams != null) {
            body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonParams);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            body = form.build();
        }
        return builder.url(fullUrl).method(method, body).build();
    }

    private Response execute() throws IOException {
        Response response = client.newCall(buildRequest()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new HttpStatusCodeException(response.code(), response.message());
        }
        return response;
    }

    public Observable<String> asString() {
        // Disposing does not cancel the blocking OkHttp call, here or in asDownloadProgress; the
        // call runs to its end, whereas RxHttp cancels the call on dispose.
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                return response.body().string();
            }
        }).subscribeOn(scheduler);
    }

    public <T> Observable<T> asObject(Class<T> type) {
        return asString().map(text -> {
            T result;
            try {
                result = gson.fromJson(text, type);
            } catch (JsonParseException e) {
                throw new ParseException("-1", e.getMessage());
            }
            if (result == null) {
                throw new ParseException("-1", "empty response");
            }
            return result;
        });
    }

    /**
     * Downloads to destPath, appending when offsetSize bytes are already there and the server
     * sends only the rest. Sizes count those bytes too; the last Progress carries destPath.
     */
    public Observable<Progress<String>> asDownloadProgress(String destPath, long offsetSize) {
        return Observable.<Progress<String>>create(emitter -> {
            try (Response response = execute()) {
                ResponseBody body = response.body();
                boolean append = offsetSize > 0 && response.code() == 206;
                long done = append ? offsetSize : 0;
                long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destPath, append)) {
                    int count;
                    while ((count = in.read(buffer)) != -1 && !emitter.isDisposed()) {
                        out.write(buffer, 0, count);
                        done += count;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            emitter.onNext(new Progress<>(progress, done, total));
                        }
                    }
                }
                emitter.onNext(new Progress<>(destPath, done, total));
                emitter.onComplete();
            }
        }).subscribeOn(scheduler);
    }
}
