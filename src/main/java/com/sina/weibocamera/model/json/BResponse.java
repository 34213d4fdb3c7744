/*
 * Base type for parsed API responses. It holds the paging fields shared by list replies, converts
 * from JSON through JsonUtil using the runtime subclass, and can turn itself back into JSON.
 * Subclasses supply their items by overriding getList, and the size, hasNew and server-count
 * helpers all read through it. Flags arrive as the strings "1" or "0", so isTrue and
 * setHaveNextPage translate between them and booleans. mDataSource stays 0 until markDataSource
 * records the network or the database as the origin.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.sina.weibocamera.utils.speeder.BRequest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BResponse extends JsonDataObject implements Serializable {

    public final static String FALSE = "0";
    public final static String TRUE = "1";

    public final static String KEY_TOTAL = "total_number";
    public final static String KEY_HAVE_NEXT_PAGE = "have_next_page";
    public final static String KEY_SINCE_ID = "since_id";
    public final static String KEY_CODE = "code";
    public final static String KEY_MSG = "msg";
    public final static String KEY_DATA = "data";

    public final static int DATA_SOURCE_NETWORK = 1;
    public final static int DATA_SOURCE_DATABASE = 2;

    private String _id;

    @SerializedName(KEY_TOTAL)
    @DatabaseField
    private String total_number;

    @SerializedName(KEY_HAVE_NEXT_PAGE)
    @DatabaseField
    private String have_next_page = FALSE;

    @SerializedName(KEY_SINCE_ID)
    @DatabaseField
    private String since_id;

    /**
     * Transient, so Java serialization and Gson's default rules skip it; it holds 0 until
     * updateServerListCount runs.
     */
    private transient int mServerListCount;

    private int mDataSource;

    public BResponse() {}

    public BResponse(JSONObject jsonObject) throws ApiException {
        super(jsonObject);
    }

    public static boolean isTrue(String value) {

        return TRUE.equals(value);
    }

    public int getDataSource() {
        return mDataSource;
    }
    
    /**
     * Returns null here. List responses override it, and every size helper treats null as zero
     * items.
     */
    public List<?> getList() {

        return null;
    }

    public int getListSize() {

        return getList() == null ? 0 : getList().size();
    }

    public int getServerListSize() {

        return mServerListCount;
    }
    
    public String getSinceId() {

        return since_id;
    }

    /**
     * A null, empty or non-numeric total hits NumberFormatException and yields 0; for example "25"
     * gives 25, but "abc" gives 0.
     */
    public int getTotal() {
        int total = 0;
        try {
            total = Integer.valueOf(total_number);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return total;
    }

    public boolean hasNew() {

        return getListSize() > 0;
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) throws ApiException {

        // Passes getClass() so JsonUtil targets the concrete subclass rather than BResponse.
        return JsonUtil.convert(jsonObject, this.getClass());
    }

    public boolean isHaveNextPage() {

        return isTrue(have_next_page);
    }
    
    public boolean isInValid() {

        return false;
    }
    
    public void markDataSource(int dataSource) {
        this.mDataSource = dataSource;  
    }

    public void onConverted(BRequest request, JSONObject jsonObject) {}

    public void onDestroy() {}

    public JSONObject reconvertJSONObject() throws JSONException {

        return JsonUtil.reconvert(this);
    }

    public void setHaveNextPage(boolean flag) {

        have_next_page = flag ? TRUE : FALSE;
    }

    public void setKey(String key) {
        _id = key;
    }

    /**
     * Snapshots the current list size, so later edits to the list do not change what
     * getServerListSize returns.
     */
    public void updateServerListCount() {

        mServerListCount = getListSize();
    }
}
