/*
 * Describes one point of interest: id, title, address, coordinates, city, two category strings and
 * an icon URL, stored in the json_poi table with poiid as the key. initFromJsonObject copies each
 * field from the JSON key of the same name. The Parcel constructor reads the same nine fields in
 * field order. The two-argument constructor builds an entry with only a title and an address.
 */
package com.sina.weibocamera.model.json;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.exception.ApiException;

import java.io.Serializable;

import org.json.JSONObject;

/** POI model */
@DatabaseTable(tableName = "json_poi")
public class JsonPoi extends JsonDataObject implements Serializable {
    /**
     * Primary key; an instance built with the two-string constructor has a null id until setPoiid
     * is called.
     */
    @DatabaseField(id = true)
    private String poiid;// POIID
    @DatabaseField
    private String title;// POI标题
    @DatabaseField
    private String address;// POI地址
    @DatabaseField
    private String longitude;// 经度
    @DatabaseField
    private String latitude;// 纬度
    @DatabaseField
    private String city;// 城市
    @DatabaseField
    private String category;// 图标分类
    @DatabaseField
    private String categorys;// POI分类
    @DatabaseField
    private String icon_url;// 图标地址

    /**
     * Parcel values must be read in exactly the order they were written, so this sequence of nine
     * readString calls fixes the layout; a new field needs its read inserted at the matching
     * position.
     */
    protected JsonPoi(Parcel in) {
        poiid = in.readString();
        title = in.readString();
        address = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        city = in.readString();
        category = in.readString();
        categorys = in.readString();
        icon_url = in.readString();
    }

    /**
     * ORMLite needs a no-argument constructor to create objects for rows before it fills their
     * fields.
     */
    public JsonPoi() {

    }

    /**
     * Leaves the id, coordinates and every other field null.
     */
    public JsonPoi(String title, String address) {
        this.title = title;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public String getCategory() {
        return category;
    }

    public String getCategorys() {
        return categorys;
    }

    public String getCity() {
        return city;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPoiid() {
        return poiid;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public JsonDataObject initFromJsonObject(JSONObject jobj) throws ApiException {
        // optString turns a missing key into an empty string, so no field is null after this call;
        // each key matches its field name exactly, including categorys.
        poiid = jobj.optString("poiid");
        title = jobj.optString("title");
        address = jobj.optString("address");
        longitude = jobj.optString("longitude");
        latitude = jobj.optString("latitude");
        city = jobj.optString("city");
        category = jobj.optString("category");
        categorys = jobj.optString("categorys");
        icon_url = jobj.optString("icon_url");
        return this;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategorys(String categorys) {
        this.categorys = categorys;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIcon_url(String iconUrl) {
        icon_url = iconUrl;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPoiid(String poiid) {
        this.poiid = poiid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
