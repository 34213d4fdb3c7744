package com.sina.weibocamera.model.json.sticker;

import com.sina.weibocamera.model.json.JsonDataObject;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Json Class：tag标签卡片列表
 */
public class JsonStickerPackageStyleList extends JsonDataObject implements Serializable {

    private String lName;

    private List<JsonStickerPackageStyle> lStyleList;

    /**
     * Count and show count are never read from JSON here. They stay 0 until their setters are
     * called.
     */
    private int mCount;
    private int mShowCount;

    public JsonStickerPackageStyleList(){
    }

    public JsonStickerPackageStyleList (String lName, List<JsonStickerPackageStyle> lStyleList){
        this.lName = lName;
        this.lStyleList = lStyleList;
    }

    public int getCount() {
        return mCount;
    }

    public String getName() {
        return lName;
    }

    public int getShowCount() {
        return mShowCount;
    }

    public List<JsonStickerPackageStyle> getStyleList() {
        return lStyleList;
    }

    /**
     * Only the name is read, from the "name" key, with an empty string when it is missing. The
     * style list is left as it is and must come from the constructor or setStyleList.
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObject) {
        this.lName = jsonObject.optString("name");

        return this;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public void setName(String lName) {
        this.lName = lName;
    }

    public void setShowCount(int mShowCount) {
        this.mShowCount = mShowCount;
    }

    public void setStyleList(List<JsonStickerPackageStyle> lStyleList) {
        this.lStyleList = lStyleList;
    }
}
