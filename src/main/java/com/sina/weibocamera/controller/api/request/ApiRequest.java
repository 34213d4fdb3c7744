/*
 * Sends a request with OkHttp, decodes the body through the overridable parseResponse chain, then
 * reads code, msg and result into an ApiResponse. perform() never throws to its caller: it returns
 * either the ApiResponse or the error, and deliver() routes that to the success or failure hooks.
 * send() does all of this on the calling thread; execute() runs perform() on a shared pool and
 * posts delivery to the main looper, where a finishing Activity owner drops the result.
 */
package com.sina.weibocamera.controller.api.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garlavik.library.core.network.response.NetworkResponse;
import com.garlavik.library.core.network.response.Response;
import com.garlavik.library.core.network.response.ResponseError;
import com.sina.weibocamera.controller.api.response.ApiResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request to the API. The answer {"code", "msg", "data"} is read into an ApiResponse;
 * subclasses decode the data in parseResponse. send() runs on the calling thread, execute() on a
 * worker thread with the result handed to the main thread.
 */
public abstract class ApiRequest<T> {

    /**
     * Any method other than METHOD_POST is sent as GET.
     */
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Content type of the raw body used when a POST has no form fields.
     */
    private static final MediaType TEXT = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * One client for every request, so connections are pooled; 15 s to connect, 30 s per read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent execute() calls
     * don't wait on each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static Handler sMainHandler;

    protected final int mMethod;
    protected final String mUrl;
    protected final String mBody;

    /**
     * A GET request with no body.
     */
    public ApiRequest(String url) {
        this(METHOD_GET, url, null);
    }

    public ApiRequest(int method, String url, String body) {
        mMethod = method;
        mUrl = url;
        mBody = body;
    }

    /** Form fields of a POST request. */
    protected Map<String, String> getParams() {
        // Null or empty makes a POST send mBody instead.
        return null;
    }

    /** Decodes the answer; the default hands it to parseResult. */
    protected T parseResponse(String json, JSONObject response) throws JSONException {
        return parseResult(json, response);
    }

    protected T parseResult(String json, JSONObject response) throws JSONException {
        return null;
    }

    /**
     * A null body makes the String constructor throw, which the RuntimeException branch turns into
     * an error response like a JSON error.
     */
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = new String(response.data, UTF_8);
        try {
            return Response.success(parseResponse(json, new JSONObject(json)));
        } catch (JSONException e) {
            return Response.error(new ResponseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ResponseError(e));
        }
    }

    /**
     * Runs for every ApiResponse, even when code is not 0; callers must check isSuccess
     * themselves.
     */
    protected void deliverResponse(ApiResponse<T> response) {
        onResponse(response);
        onSuccess(response);
    }

    protected void deliverError(Exception e) {
        onError(e);
        onFailure(e);
    }

    protected void onResponse(ApiResponse<T> response) {
    }

    protected void onSuccess(ApiResponse<T> response) {
    }

    protected void onError(Exception e) {
    }

    protected void onFailure(Exception e) {
    }

    /** Runs the request on the calling thread and delivers on it. */
    public void send() {
        // Blocks the caller for the whole network call, so it must not be used on the main thread.
        deliver(perform(), null);
    }

    /** Runs the request on a worker thread and delivers on the main thread. */
    public void execute() {
        execute(null);
    }

    /** As execute(), but drops the result when the given activity has finished meanwhile. */
    public void execute(final Object owner) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The network call and parsing happen on the pool thread; only delivery moves to
                // the main thread.
                final Object result = perform();
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result, owner);
                    }
                });
            }
        });
    }

    public void executeWith(Activity activity) {
        execute(activity);
    }

    public void start() {
        execute();
    }

    /** As start(), but drops the result when the given activity has finished meanwhile. */
    public void start(Object owner) {
        execute(owner);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object result, Object owner) {
        // A finished activity gets neither callback, so its views are not touched after it closes.
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        if (result instanceof ApiResponse) {
            deliverResponse((ApiResponse<T>) result);
        } else {
            deliverError((Exception) result);
        }
    }

    /** Returns the ApiResponse, or the Exception that stopped the request. */
    private Object perform() {
        NetworkResponse networkResponse;
        try {
            // Connection and read failures come back as the result instead of being thrown.
            networkResponse = fetch();
        } catch (IOException e) {
            return e;
        }
        Response<T> parsed = parseNetworkResponse(networkResponse);
        if (parsed == null) {
            return new ResponseError("no response");
        }
        if (!parsed.isSuccess()) {
            return parsed.error;
        }
        // The parsed data is kept, then the same body is read again for the common fields.
        ApiResponse<T> response = new ApiResponse<T>();
        response.data = parsed.result;
        try {
            JSONObject root = new JSONObject(new String(networkResponse.data, UTF_8));
            // A missing code stays -1, so isSuccess is false; result falls back to msg when
            // absent.
            response.code = root.optInt("code", -1);
            response.msg = root.optString("msg", null);
            response.result = root.has("result") ? root.optString("result") : response.msg;
        } catch (JSONException e) {
            // Reached only when a subclass's parseNetworkResponse accepts a body that is not a
            // JSON object: HTTP 200 then becomes code 0, any other status keeps its number.
            response.code = networkResponse.statusCode == 200 ? 0 : networkResponse.statusCode;
        }
        return response;
    }

    private NetworkResponse fetch() throws IOException {
        Request.Builder builder = new Request.Builder().url(mUrl);
        if (mMethod == METHOD_POST) {
            Map<String, String> params = getParams();
            RequestBody body;
            // Form fields take precedence over mBody; entries with a null key or value are left
            // out.
            if (params != null && !params.isEmpty()) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                body = form.build();
            } else {
                body = RequestBody.create(TEXT, mBody == null ? "" : mBody);
            }
            builder.post(body);
        }
        // Blocking call; an HTTP error status does not throw but comes back as a response with
        // that code.
        okhttp3.Response response = CLIENT.newCall(builder.build()).execute();
        try {
            Map<String, String> headers = new HashMap<>();
            // One value per header name, so a repeated header keeps only the value OkHttp returns
            // for header(name).
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            // The body is read fully before close(), since it can't be read afterwards.
            byte[] data = response.body() == null ? null : response.body().bytes();
            return new NetworkResponse(response.code(), data, headers);
        } finally {
            // Releases the connection back to the client's pool even when reading fails.
            response.close();
        }
    }

    /**
     * Built lazily on first delivery and shared by all requests.
     */
    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
