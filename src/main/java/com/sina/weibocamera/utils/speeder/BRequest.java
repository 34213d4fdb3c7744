/*
 * Builds a request's GET parameters by reflection over the subclass's non-static, non-transient
 * fields, then adds paging and session values. It also holds the outcome of the last send: the raw
 * JSON, the converted success response, the failure body or the exception. getNetRequestGetBundle
 * reads the stored success response to ask for the next page, so a load-more send relies on an
 * earlier successful parse. A failed or error parse does not clear that success response.
 */
package com.sina.weibocamera.utils.speeder;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.ApiConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

/**
 * One request of the older API layer, run by BModel. A subclass names its path, its response
 * class and its cache policy; its own instance fields are its query parameters. The answer
 * {"code", "msg", "data"} is read into the response class, or into a DSimpleResponse.
 */
public abstract class BRequest {

    /**
     * Returned by getCachePolicy. NONE is the default, and calculateCachePolicy also gives it for
     * a further page.
     */
    public static final int CACHE_POLICY_NONE = 0;
    /** Always from the network; the result is stored. */
    public static final int CACHE_POLICY_CACHE_DATA_ONLY = 1;
    /** From the cache; the network only when nothing is cached. */
    public static final int CACHE_POLICY_FETCH_CACHE_ONLY = 2;
    /** The cached result first, then the network's. */
    public static final int CACHE_POLICY_FETCH_CACHE_AND_NETWORK = 3;

    /**
     * getRequestPolicy returns KEEPING_FLIGHT_REQUEST unless a subclass overrides it.
     */
    public static final int REQUEST_POLICY_KEEPING_FLIGHT_REQUEST = 0;
    public static final int REQUEST_POLICY_REPLACE_FLIGHT_REQUEST = 1;
    public static final int REQUEST_POLICY_KEEPING_FLIGHT_REQUEST_AND_SEND_NEW = 2;

    /**
     * A raw answer is a success only when its code is exactly this value; a missing code reads as
     * -1 and fails.
     */
    public static final int CODE_SUCCESS = 0;

    static final String KEY_UID = "cuid";
    static final String KEY_FROM = "from";
    static final String KEY_ACCESS_TOKEN = "access_token";
    static final String KEY_SINCE_ID = "since_id";
    /**
     * Sent as the from parameter of every GET request.
     */
    static final String FROM = "XJ34195010";

    public enum EStatus {
        NEW, FLYING, CANCELED
    }

    /**
     * All state of this class is transient so createGetRequestBundle skips it. A subclass field
     * must also be transient to stay out of the query.
     */
    private transient EStatus mDataStatus = EStatus.NEW;
    private transient boolean mLoadMore;
    private transient JSONObject mResponseJSONObject;
    private transient BResponse mSuccessResponse;
    private transient DSimpleResponse mFailedResponse;
    private transient Exception mError;

    protected abstract String getGetMethodPath();

    protected abstract Class<? extends BResponse> getResponseClassType();

    protected int getCachePolicy() {
        return CACHE_POLICY_NONE;
    }

    public int getRequestPolicy() {
        return REQUEST_POLICY_KEEPING_FLIGHT_REQUEST;
    }

    /** A further page always comes from the network and is not cached. */
    public int calculateCachePolicy() {
        return mLoadMore ? CACHE_POLICY_NONE : getCachePolicy();
    }

    public String getKey() {
        // One key per subclass, so two instances of the same request class share it.
        return getClass().getName();
    }

    public boolean isInValid() {
        // A subclass whose path is null or empty is invalid.
        return TextUtils.isEmpty(getGetMethodPath());
    }

    public String getServerHostURL() {
        // The path must begin with a slash because BASE_URL has none at its end. It reads BASE_URL
        // on each call, so it follows switchApiHost.
        return ApiConfig.BASE_URL + getGetMethodPath();
    }

    /** The next send asks for the first page. */
    public void setToRefresh() {
        mLoadMore = false;
    }

    /** The next send asks for the page after the last one received. */
    public void setToLoadMore() {
        mLoadMore = true;
    }

    public boolean isLoadMore() {
        return mLoadMore;
    }

    protected Bundle createGetRequestBundle() {
        Bundle params = new Bundle();
        // Walks from the concrete class up to, but not including, BRequest. Fields of subclasses
        // and intermediate bases are sent; fields of this class never are.
        for (Class<?> cls = getClass(); cls != null && cls != BRequest.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                // The containsKey check lets a subclass field hide a superclass field with the
                // same name, because the subclass is visited first.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || params.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Only strings, numbers and booleans become parameters, as their
                    // String.valueOf text; for example, int page = 2 gives page "2". Null fields
                    // and other types such as lists are left out.
                    if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                        params.putString(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    protected Bundle createPostRequestBundle() {
        return null;
    }

    public Bundle getNetRequestGetBundle() {
        Bundle params = createGetRequestBundle();
        if (params == null) {
            params = new Bundle();
        }
        // On load more, since_id comes from the last stored success response. With no earlier
        // success, or an empty id, the request goes out without it, just like a refresh.
        if (mLoadMore && mSuccessResponse != null && !TextUtils.isEmpty(mSuccessResponse.getSinceId())) {
            params.putString(KEY_SINCE_ID, mSuccessResponse.getSinceId());
        }
        // Put after the field values, so these session values and since_id overwrite any subclass
        // field with the same name.
        params.putString(KEY_UID, UserSession.getCurrentUserId());
        params.putString(KEY_ACCESS_TOKEN, UserSession.getAccessToken());
        params.putString(KEY_FROM, FROM);
        return params;
    }

    public Bundle getNetRequestPostBundle() {
        return createPostRequestBundle();
    }

    public boolean isResponseSuccess(JSONObject rawResponse) {
        return rawResponse != null && rawResponse.optInt("code", -1) == CODE_SUCCESS;
    }

    /** The part of the answer the response class is read from: its "data" object. */
    public JSONObject fetchUsefulJSONObject(JSONObject rawResponse) {
        if (rawResponse == null) {
            return null;
        }
        JSONObject data = rawResponse.optJSONObject("data");
        // A missing data object becomes an empty object, so the response class is still built with
        // its default fields instead of being null.
        return data != null ? data : new JSONObject();
    }

    public void onParseSuccessResponse(JSONObject rawResponse) {
        mResponseJSONObject = rawResponse;
        // A network success clears earlier failure and error state. The failure and error parses
        // leave the success response in place, so the since_id of the last good page survives a
        // failed load more.
        mFailedResponse = null;
        mError = null;
        BResponse response = convert(fetchUsefulJSONObject(rawResponse));
        if (response != null) {
            response.markDataSource(BResponse.DATA_SOURCE_NETWORK);
        }
        mSuccessResponse = response;
    }

    public void onParseCacheResponse(JSONObject cacheContent) {
        mResponseJSONObject = cacheContent;
        // Unlike the network path, a cache parse leaves any stored failure or error as it was.
        BResponse response = convert(fetchUsefulJSONObject(cacheContent));
        if (response != null) {
            response.markDataSource(BResponse.DATA_SOURCE_DATABASE);
        }
        mSuccessResponse = response;
    }

    public void onParseFailedResponse(JSONObject rawResponse) {
        mResponseJSONObject = rawResponse;
        // The whole raw answer, not its data object, is read into DSimpleResponse. A null answer
        // clears an earlier failure body.
        mFailedResponse = rawResponse == null ? null : JsonUtil.convert(rawResponse.toString(), DSimpleResponse.class);
    }

    public void onParseErrorResponse(Exception error) {
        mResponseJSONObject = null;
        mError = error;
    }

    private BResponse convert(JSONObject data) {
        Class<? extends BResponse> type = getResponseClassType();
        if (type == null || data == null) {
            return null;
        }
        BResponse response = JsonUtil.convert(data.toString(), type);
        if (response == null) {
            return null;
        }
        // onConverted receives this request and the data object before updateServerListCount runs;
        // a conversion that yields null skips both.
        response.onConverted(this, data);
        response.updateServerListCount();
        return response;
    }

    public JSONObject getResponseJSONObject() {
        return mResponseJSONObject;
    }

    public BResponse getSuccessResponse() {
        return mSuccessResponse;
    }

    public DSimpleResponse getFailedResponse() {
        return mFailedResponse;
    }

    public Exception getError() {
        return mError;
    }

    public EStatus getDataStatus() {
        return mDataStatus;
    }

    public void setDataStatus(EStatus status) {
        mDataStatus = status;
    }

    public void onDestroy() {
        if (mSuccessResponse != null) {
            mSuccessResponse.onDestroy();
        }
    }
}
