/*
 * Runs keyed API requests off the main thread and reports their outcome through a callback.
 * performRequest must be called on the main thread. It checks the request's flight policy against
 * mWorkingQueen, then hands a background task to the shared TaskExecutor. That task reads the
 * database cache, the network or both, depending on the request's cache policy. It lets the
 * request parse the JSON and may store the parsed success response back under the request key.
 * onPreExecute registers the request and signals start; onPostExecute unregisters it and routes
 * the result through deliveryResponse to the success, failure or error callback.
 */
package com.sina.weibocamera.utils.speeder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garlavik.library.network.request.params.RequestParams;
import com.garlavik.library.core.network.response.NetworkResponse;
import com.garlavik.library.core.network.response.Response;
import com.garlavik.library.core.network.response.ResponseError;
import com.google.gson.JsonSyntaxException;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.controller.api.request.ApiRequest;
import com.sina.weibocamera.controller.api.response.ApiResponse;
import com.sina.weibocamera.model.database.DBDataWrapperProvider;
import com.sina.weibocamera.model.json.DBDataWrapper;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.task.BackgroundTask;
import com.sina.weibocamera.utils.task.TaskConfig;
import com.sina.weibocamera.utils.task.TaskExecutor;
import com.sina.weibocamera.utils.io.RequestUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BModel {
    static final String TAG_BMODEL = "NetJson";
    static final boolean DEBUG = ApiConfig.DEBUG;

    /**
     * In-flight requests keyed by BRequest.getKey(), so there is at most one entry per key, and a
     * later put for the same key replaces the earlier request. Entries are added in onPreExecute
     * and removed on finish, on cancel or in onDestory. performRequest and cancelRequest read the
     * map to decide whether a key is loading.
     */
    protected final HashMap<String, BRequest> mWorkingQueen = new LinkedHashMap<>();
    private Context mContext;
    /**
     * Optional listener set through setCallback; it may be null, in which case events are dropped.
     */
    private IModelCallback mCustomerCallback;
    /**
     * Every event passes through here, and each method forwards to mCustomerCallback only when one
     * is set, so setCallback(null) can be called at any time.
     */
    private IModelCallback mInternalCallback = new IModelCallback() {
        @Override
        public void onRequestStart(BRequest request) {
            if (mCustomerCallback != null) {
                mCustomerCallback.onRequestStart(request);
            }
        }

        @Override
        public void onResponseError(BRequest request, Exception exception) {
            if (mCustomerCallback != null) {
                mCustomerCallback.onResponseError(request, exception);
            }
        }

        @Override
        public void onResponseFailed(BRequest request, JSONObject response) {
            if (mCustomerCallback != null) {
                mCustomerCallback.onResponseFailed(request, response);
            }
        }

        @Override
        public void onResponseSuccess(BRequest request, JSONObject response) {
            if (mCustomerCallback != null) {
                mCustomerCallback.onResponseSuccess(request, response);
            }
        }
    };
    /**
     * Database store for cached responses, obtained per context in the constructor and used by
     * doCacheData and fetchDataFromCache.
     */
    private DBDataWrapperProvider mDBProvider;
    /**
     * Created lazily by getUIHandler on the main looper unless setUIHandler supplied one;
     * onDestory clears it.
     */
    private Handler mUIHandler;
    private TaskExecutor mConcurrentManagerInstance = TaskExecutor.getInstance();

    public BModel(Context context) {
        mContext = context;
        mDBProvider = DBDataWrapperProvider.getInstance(mContext);
    }

    /**
     * A local holder starts as "" and is only filled by deliverResponse. This method returns
     * whatever that holder contains once send() returns. deliverError leaves it as "", and
     * fetchDataFromNetwork turns that into a JSONException.
     */
    private String doGetNetWork(String url, Bundle getParams) {
        final String[] body = {""};

        // Query parameters from the GET bundle are copied into RequestParams and folded into the
        // URL by buildUrl; a null bundle just skips the copy.
        RequestParams rp = new RequestParams();
        if (getParams != null) {
            Set<String> keys = getParams.keySet();
            for (String key : keys) {
                Object value = getParams.get(key);
                rp.put(key, value);
            }
        }

        url = RequestBuilder.buildUrl(url, rp);

        ApiRequest<String> request = new ApiRequest<String>(url) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Response bytes are decoded as UTF-8 and passed through parseString, which
                // returns the text unchanged, so the delivered data is the raw body string.
                String jsonString = new String(response.data, Charset.forName("UTF-8"));
                Response<String> sr = null;
                try {
                    sr = Response.success(parseString(jsonString, null));
                } catch (JsonSyntaxException e) {
                    sr = Response.success(null);
                } catch (JSONException e) {
                    sr = Response.error(new ResponseError(e));
                }
                return sr;
            }

            @Override
            protected String parseResponse(String jsonString, JSONObject response) throws
                    JSONException {
                return parseString(jsonString, response);
            }

            protected String parseString(String jsonString, JSONObject root) throws JSONException {
                return jsonString;
            }

            @Override
            protected void deliverResponse(ApiResponse<String> response) {
                // Only a delivered response writes the holder; the one-element array lets this
                // anonymous class set a value that the enclosing method returns.
                body[0] = response.data;
            }

            @Override
            protected void deliverError(Exception e) {
            }

        };
        request.send();
        return body[0];

    }

    /**
     * Chooses POST only when the post bundle has at least one entry; a null or empty post bundle
     * sends a GET with the same query parameters.
     */
    private String doNetWork(String url, Bundle getParams, Bundle postParams) {
        if (postParams != null && postParams.size() != 0) {
            return doPostNetWork(url, getParams, postParams);
        } else {
            return doGetNetWork(url, getParams);
        }
    }

    /**
     * Same flow as doGetNetWork, except that GET parameters go into the URL and post parameters go
     * into the form body; it returns "" when no response is delivered.
     */
    private String doPostNetWork(String url, Bundle getParams, final Bundle postParams) {
        final String[] body = {""};
        RequestParams rp = new RequestParams();
        if (getParams != null) {
            Set<String> keys = getParams.keySet();
            for (String key : keys) {
                Object value = getParams.get(key);
                rp.put(key, value);
            }
        }

        url = RequestBuilder.buildUrl(url, rp);

        // method 1 is POST
        ApiRequest<String> request = new ApiRequest<String>(1, url, "") {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Parsing and delivery mirror the GET request: the raw UTF-8 text is written to
                // the holder only when a response is delivered.
                String jsonString = new String(response.data, Charset.forName("UTF-8"));
                Response<String> sr = null;
                try {
                    sr = Response.success(parseString(jsonString, null));
                } catch (JsonSyntaxException e) {
                    sr = Response.success(null);
                } catch (JSONException e) {
                    sr = Response.error(new ResponseError(e));
                }
                return sr;
            }

            @Override
            protected String parseResponse(String jsonString, JSONObject response) throws
                    JSONException {
                return parseString(jsonString, response);
            }

            protected String parseString(String jsonString, JSONObject root) throws JSONException {
                return jsonString;
            }

            @Override
            protected void deliverResponse(ApiResponse<String> response) {
                body[0] = response.data;
            }

            @Override
            protected void deliverError(Exception e) {
            }

            @Override
            protected Map<String, String> getParams() {
                RequestParams rp = new RequestParams();
                if (postParams != null) {
                    Set<String> keys = postParams.keySet();
                    for (String key : keys) {
                        Object value = postParams.get(key);
                        rp.put(key, value);
                    }
                }
                return rp.getTextParams();
            }
        };
        request.send();
        return body[0];
    }

    /**
     * Matches by key, not instance: the in-flight request with the same key is marked canceled and
     * dropped from the working map, so its result is not delivered. Otherwise it does nothing.
     */
    public void cancelRequest(BRequest request) {
        if (isLoading(request)) {
            BRequest flyingRequest = mWorkingQueen.get(request.getKey());
            flyingRequest.setDataStatus(BRequest.EStatus.CANCELED);
            onRequestCanceled(flyingRequest);
        }
    }

    /**
     * Routes a finished or cached result to one callback. An exception given here means error;
     * otherwise request.isResponseSuccess picks success or failure. Success receives only the part
     * returned by fetchUsefulJSONObject, while failure receives the whole raw object.
     */
    protected void deliveryResponse(final BRequest request,
                                    final JSONObject rawResponse,
                                    final Exception error) {
        if (DEBUG)
            LogUtils.debug(TAG_BMODEL, "deliveryResponse request -> " + request + " response > " + rawResponse + " error -> " + error);
        if (error == null) {
            if (request.isResponseSuccess(rawResponse)) {
                if (DEBUG) LogUtils.debug(TAG_BMODEL, "\t success");
                mInternalCallback.onResponseSuccess(request, request.fetchUsefulJSONObject
                        (rawResponse));
            } else {
                if (DEBUG) LogUtils.debug(TAG_BMODEL, "\t failed");
                mInternalCallback.onResponseFailed(request, rawResponse);
            }
        } else {
            mInternalCallback.onResponseError(request, error);
        }
    }

    /**
     * Persists the request's parsed success response under its key, and does nothing for a null
     * request or when no success response was parsed. It is synchronized on this model together
     * with fetchDataFromCache, so a read and a write on the same instance never overlap.
     */
    public synchronized void doCacheData(BRequest request) {
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "doCacheData ");
        if (request != null) {
            if (request.getSuccessResponse() != null) {
                DBDataWrapper wrapper;
                try {
                    // The key is copied onto the response before wrapping so the stored record
                    // carries it. A SQLException is only printed, and the request still completes
                    // normally.
                    request.getSuccessResponse().setKey(request.getKey());
                    wrapper = new DBDataWrapper(request.getKey(), request.getSuccessResponse());
                    mDBProvider.insert(wrapper);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the stored data rebuilt as a server-style envelope. It returns null when there is no
     * row, when the stored text is empty or an empty object, or when reading or parsing fails.
     */
    protected synchronized JSONObject fetchDataFromCache(BRequest request) {
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "fetchDataFromCache -> " + request.getKey());
        try {
            DBDataWrapper wrapper = mDBProvider.query(request.getKey());
            if (wrapper != null && wrapper._jsonObject != null && wrapper._jsonObject.length() > 0) {
                if (DEBUG) LogUtils.debug(TAG_BMODEL, wrapper._jsonObject + "");
                JSONObject data = new JSONObject(wrapper._jsonObject);
                if (data.length() > 0) {
                    // Example: stored text {"a":1} becomes {"code":0,"msg":"ok","data":{"a":1}},
                    // which parseCacheResponse then hands to the request like a network reply.
                    JSONObject result = new JSONObject();
                    result.put("code",0);
                    result.put("msg","ok");
                    result.put("data",data);
                    return result;
                } else {
                    if (DEBUG) LogUtils.debug(TAG_BMODEL, "unexpected error ");
                }
            } else {
                if (DEBUG) LogUtils.debug(TAG_BMODEL, "\t found no cache");
            }
            return null;
        } catch (SQLException|JSONException|JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected JSONObject fetchDataFromNetwork(BRequest request) throws IOException,
            JSONException {
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "fetchDataFromNetwork request -> " + request);
        return fetchDataFromNetwork(request.getServerHostURL(), request
                .getNetRequestGetBundle(), request.getNetRequestPostBundle());
    }

    /**
     * The cache-and-network branch calls this overload directly with values it read earlier; it
     * returns the parsed body or throws.
     */
    protected JSONObject fetchDataFromNetwork(String url,
                                              Bundle netRequestGetBundle,
                                              Bundle netRequestPostBundle) throws IOException,
            JSONException {
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "fetchDataFromNetwork");
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "\t getBundle -> " + netRequestGetBundle);
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "\t postBundle -> " + netRequestPostBundle);
        if (DEBUG) LogUtils.debug(TAG_BMODEL, RequestUtils.getUrlWithParams(url, netRequestGetBundle
        ) + "");
        String result = doNetWork(url, netRequestGetBundle, netRequestPostBundle);
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "" + result);
        // An empty or null body, which is what an undelivered request leaves, becomes a
        // JSONException so the task reports it as an error; a body that is not JSON throws from
        // the JSONObject constructor instead.
        if (TextUtils.isEmpty(result)) {
            throw new JSONException("Invalid response from server -> " + result);
        }
        return new JSONObject(result);
    }

    /**
     * Lazily creates a DelayedHandler on the main looper. The cache-and-network branch calls this
     * from the background task to post the cached result.
     */
    public Handler getUIHandler() {
        if (mUIHandler == null) {
            mUIHandler = new DelayedHandler(Looper.getMainLooper());
        }
        return mUIHandler;
    }

    /**
     * True only for a non-null, valid request whose key is in the working map; the entry may
     * belong to a different instance with the same key.
     */
    public boolean isLoading(BRequest request) {
        return request != null && !request.isInValid() && mWorkingQueen.containsKey(request.getKey());
    }

    /**
     * Forgets all in-flight keys and the UI handler. Nothing here stops tasks already handed to
     * the executor, and a later getUIHandler call creates a new handler.
     */
    public void onDestory() {
        mWorkingQueen.clear();
        mUIHandler = null;
    }

    /**
     * This is a keyed put, so registering a second request with the same key replaces the first
     * entry.
     */
    protected void onRequestAdded(BRequest request) {
        mWorkingQueen.put(request.getKey(), request);
    }

    protected void onRequestCanceled(BRequest request) {
        mWorkingQueen.remove(request.getKey());
    }

    /**
     * Removes by key, so it clears whichever request currently holds that key, not necessarily
     * this instance.
     */
    protected void onRequestFinished(BRequest request) {
        mWorkingQueen.remove(request.getKey());
    }

    /**
     * False only when the request's cache parsing throws JsonSyntaxException; the caller then
     * either falls back to the network or skips the cached result.
     */
    protected boolean parseCacheResponse(BRequest request, JSONObject cacheContent) {
        boolean success;
        try {
            request.onParseCacheResponse(cacheContent);
            success = true;
        } catch (JsonSyntaxException e) {
            success = false;
        }
        return success;
    }

    /**
     * Lets the request store either a success or a failure result, chosen by the same
     * isResponseSuccess test that deliveryResponse applies later. A JsonSyntaxException from
     * parsing propagates to the background task.
     */
    protected void parseResponse(BRequest request, JSONObject rawResponse) throws
            JsonSyntaxException {
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "parseResponse");
        if (request.isResponseSuccess(rawResponse)) {
            request.onParseSuccessResponse(rawResponse);
        } else {
            request.onParseFailedResponse(rawResponse);
        }
    }

    public void performRequest(final BRequest request) {
        if (DEBUG) LogUtils.debug(TAG_BMODEL, "performRequest -> " + request);
        // Null or invalid requests are ignored, and only logged in debug builds; this check runs
        // before the thread check.
        if (request == null || request.isInValid()) {
            if (DEBUG) LogUtils.error(TAG_BMODEL, "\t Invalid request ,return.");
            return;
        }
        // Calling from any other thread throws before any policy check or map change.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This method must call in MainThread for ThreadSafe reason" +
                    ".");
        }

        switch (request.getRequestPolicy()) {
            // Any policy other than the two named below keeps the flying request. If the key is
            // loading, the new call returns without sending, whether it is the same instance or a
            // different one.
            default:
                if (DEBUG) LogUtils.debug(TAG_BMODEL, "REQUEST_POLICY_KEEPING_FLIGHT_REQUEST");
                if (isLoading(request)) {
                    if (DEBUG) LogUtils.warn(TAG_BMODEL, "\t the request is in flying ...");
                    BRequest flyingRequest = mWorkingQueen.get(request.getKey());
                    if (request != flyingRequest) {
                        if (DEBUG)
                            LogUtils.warn(TAG_BMODEL, "Error ," +
                                    "request with BRequest#getRequestPolicy returning " +
                                    "BRequest.REQUEST_POLICY_KEEPING_FLIGHT_REQUEST must be exact" +
                                    " the flying one ");
                        if (DEBUG) LogUtils.warn(TAG_BMODEL, " just return ...");
                        return;
                    } else {
                        if (DEBUG) LogUtils.warn(TAG_BMODEL, "\t just return ...");
                        return;
                    }
                }
                break;
            // Example: A is flying under key k when B with key k arrives. A is marked CANCELED, so
            // its later onPostExecute delivers nothing, and B continues to the executor.
            case BRequest.REQUEST_POLICY_REPLACE_FLIGHT_REQUEST:
                if (DEBUG) LogUtils.debug(TAG_BMODEL, "REQUEST_POLICY_REPLACE_FLIGHT_REQUEST");
                // cancelRequest cancels a same-key request in flight. The key's map entry is then
                // dropped before the new run starts.
                cancelRequest(request);
                // This request's own status is set to CANCELED too; onPreExecute later sets it to
                // FLYING.
                request.setDataStatus(BRequest.EStatus.CANCELED);
                onRequestCanceled(request);
                break;
            // Sends even while the key is loading, but only for a fresh instance; reusing the
            // flying instance throws. The new request's onPreExecute then takes over the key's map
            // entry.
            case BRequest.REQUEST_POLICY_KEEPING_FLIGHT_REQUEST_AND_SEND_NEW:
                if (DEBUG)
                    LogUtils.debug(TAG_BMODEL, "REQUEST_POLICY_KEEPING_FLIGHT_REQUEST_AND_SEND_NEW");
                if (isLoading(request)) {
                    BRequest flyingRequest = mWorkingQueen.get(request.getKey());
                    if (flyingRequest == request) {
                        throw new IllegalArgumentException
                                ("Error,the request is currently in flight !!" +
                                        "A request with BRequest#getRequestPolicy returning " +
                                        "BRequest" +
                                        ".REQUEST_POLICY_KEEPING_FLIGHT_REQUEST_AND_SEND_NEW " +
                                        "must be a new Instance.");
                    }
                }
                break;
        }

        // The task returns the exception caught in doInBackground, or null, and onPostExecute
        // passes it to deliveryResponse.
        mConcurrentManagerInstance.execute(new BackgroundTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void[] voids) {
                Exception err = null;

                try {
                    // The cache policy is computed here on the background thread, after the flight
                    // checks above.
                    switch (request.calculateCachePolicy()) {
                        // Always goes to the network and stores the parsed success response; this
                        // branch does not read the cache.
                        case BRequest.CACHE_POLICY_CACHE_DATA_ONLY: {
                            if (DEBUG) LogUtils.debug(TAG_BMODEL, "CACHE_POLICY_CACHE_DATA_ONLY");
                            JSONObject json = fetchDataFromNetwork(request);
                            parseResponse(request, json);
                            BModel.this.doCacheData(request);
                            break;
                        }
                        case BRequest.CACHE_POLICY_FETCH_CACHE_ONLY: {
                            if (DEBUG) LogUtils.debug(TAG_BMODEL, "CACHE_POLICY_FETCH_CACHE_ONLY");
                            JSONObject data = BModel.this.fetchDataFromCache(request);
                            // Falls back to the network when there is no cached envelope or the
                            // request rejects it. On a cache hit the network and caching are
                            // skipped, and the result comes from the parsed cache.
                            if (data == null || data.length() <= 0 || !parseCacheResponse(request,
                                    data)) {
                                JSONObject response = fetchDataFromNetwork(request);
                                parseResponse(request, response);
                                BModel.this.doCacheData(request);
                            }
                            break;
                        }
                        case BRequest.CACHE_POLICY_FETCH_CACHE_AND_NETWORK: {
                            if (DEBUG)
                                LogUtils.debug(TAG_BMODEL, "CACHE_POLICY_FETCH_CACHE_AND_NETWORK");

                            JSONObject cache = BModel.this.fetchDataFromCache(request);

                            // The request URL and bundles are read into locals before the cache is
                            // parsed and before the cached result is posted.
                            final String url = request.getServerHostURL();
                            final Bundle getBundle = request.getNetRequestGetBundle();
                            final Bundle postBundle = request.getNetRequestPostBundle();
                            if (cache != null && cache.length() > 0 && (parseCacheResponse(request,
                                    cache))) {
                                // Captured into a final local so the posted runnable delivers the
                                // object read at this point, not one read when it runs.
                                final JSONObject cachedResponse = request.getResponseJSONObject();
                                // The cached result is delivered first through the UI handler, and
                                // the network result is delivered again later by onPostExecute, so
                                // callbacks can fire twice for one request.
                                getUIHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        BModel.this.deliveryResponse(request, cachedResponse,
                                                null);
                                    }
                                });
                            }
                            // The network is fetched even after a cache hit; a failure here
                            // reaches onPostExecute as an error after the cached success was
                            // already posted.
                            JSONObject response = fetchDataFromNetwork(url, getBundle, postBundle);

                            parseResponse(request, response);
                            BModel.this.doCacheData(request);
                            break;
                        }
                        default: {
                            // With no cache policy the request uses the network only, and the
                            // response is not stored.
                            if (DEBUG) LogUtils.debug(TAG_BMODEL, "CACHE_POLICY_NONE");
                            JSONObject response = fetchDataFromNetwork(request);
                            parseResponse(request, response);
                        }
                        break;
                    }
                } catch (IOException e) {
                    err = e;
                    e.printStackTrace();
                    request.onParseErrorResponse(err);
                } catch (JSONException e) {
                    err = e;
                    e.printStackTrace();
                    request.onParseErrorResponse(err);
                } catch (JsonSyntaxException e) {
                    err = e;
                    e.printStackTrace();
                    request.onParseErrorResponse(err);
                }
                return err;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Marking the request FLYING and registering its key here is what isLoading checks
                // later.
                request.setDataStatus(BRequest.EStatus.FLYING);
                BModel.this.onRequestAdded(request);
                mInternalCallback.onRequestStart(request);
            }

            @Override
            protected void onPostExecute(Exception e) {
                // A request canceled in flight is not delivered and leaves the map to the one
                // that replaced it.
                if (request.getDataStatus() == BRequest.EStatus.CANCELED) {
                    return;
                }
                // Status returns to NEW and the key leaves the map before the callbacks run, so a
                // callback can issue the same request again without it being treated as in flight.
                request.setDataStatus(BRequest.EStatus.NEW);
                BModel.this.onRequestFinished(request);
                deliveryResponse(request, request.getResponseJSONObject(), e);
            }

        }, 500L, TimeUnit.MILLISECONDS, TaskConfig.Priority.HIGH_IO, "net_api");
    }

    public void setCallback(IModelCallback callback) {
        mCustomerCallback = callback;
    }

    public void setUIHandler(Handler handler) {
        mUIHandler = handler;
    }

    /**
     * Receives each request's start, then error, failure or success for each delivery made by
     * deliveryResponse.
     */
    public interface IModelCallback {

        void onRequestStart(BRequest request);

        void onResponseError(BRequest request, Exception exception);

        /**
         * Gets the whole raw server object, while onResponseSuccess gets only the part that
         * fetchUsefulJSONObject extracts.
         */
        void onResponseFailed(BRequest request, JSONObject rawJSONObject);

        void onResponseSuccess(BRequest request, JSONObject response);

    }
}
