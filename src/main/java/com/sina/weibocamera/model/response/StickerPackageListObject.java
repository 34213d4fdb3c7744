/*
 * Turns the sticker library reply into one mixed list, kept in mListData in server order. Each
 * item's type field decides which of three classes its element becomes. Type 1 becomes a single
 * sticker package card, type 2 a titled group of package cards, and type 3 a list of package
 * styles. Callers read getListData and must check each element's class before using it. A code
 * other than "0" throws ApiException, and items of any other type are dropped.
 */
package com.sina.weibocamera.model.response;

import com.sina.weibocamera.exception.ApiException;
import com.sina.weibocamera.model.json.JsonDataObject;
import com.sina.weibocamera.model.json.JsonSticker;
import com.sina.weibocamera.model.json.sticker.JsonStickerLibraryCard;
import com.sina.weibocamera.model.json.sticker.JsonStickerLibraryCardList;
import com.sina.weibocamera.model.json.sticker.JsonStickerPackageStyle;
import com.sina.weibocamera.model.json.sticker.JsonStickerPackageStyleList;
import com.sina.weibocamera.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取贴纸包列表
 *
 */
public class StickerPackageListObject extends JsonDataObject {

    /**
     * Holds JsonStickerLibraryCard, JsonStickerLibraryCardList and JsonStickerPackageStyleList
     * objects, which is why the element type is Object.
     */
    private ArrayList<Object> mListData;

    public StickerPackageListObject(String request) throws ApiException {
        super(request);
    }

    /**
     * {"code": "0",
     * "msg": "",
     * "data": {}
     * }
     *
     * @throws com.sina.weibocamera.exception.ApiException
     */
    @Override
    public JsonDataObject initFromJsonObject(JSONObject jsonObj) throws ApiException {
        // The list is replaced before the code check, so a failed reply, or a reply without data,
        // leaves an empty list instead of earlier data or null.
        mListData = new ArrayList<Object>();
        String code = jsonObj.optString("code");
        String msg = jsonObj.optString("msg");
        // A missing code is read as an empty string, so it also counts as a failure.
        if (!"0".equals(code)) {
            String errorDescStr = "Api Error " +
                    "   StatusCode:" + code +
                    "\nDesc:" + msg;
            throw new ApiException(errorDescStr);
        }
        JSONObject dataObj = jsonObj.optJSONObject("data");
        if (dataObj != null) {
            // Writes the whole data object to the log as text before any of it is parsed.
            LogUtils.log(dataObj.toString());
            JSONArray listArray = dataObj.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    // 获取其中一项
                    JSONObject listItem = listArray.optJSONObject(i);
                    if (listItem != null) {
                        // 获取类型
                        String type = listItem.optString("type");
                        // Type 1: the package fields sit in a nested type1 object, and the show
                        // count is taken from the server as given, without a cap.
                        if ("1".equals(type)) {
                            JSONObject dataType1 = listItem.optJSONObject("type1");
                            String id = dataType1.optString("id");
                            String name = dataType1.optString("name");
                            int count = dataType1.optInt("count");
                            int showcount = dataType1.optInt("showcount");
                            String author = dataType1.optString("author");
                            JSONArray stickerArray = dataType1.optJSONArray("cards");
                            // stickers starts empty, so a package without a cards array still gets
                            // an empty, non-null sticker list.
                            ArrayList<JsonSticker> stickers = new ArrayList<JsonSticker>();
                            if (stickerArray != null && stickerArray.length() != 0) {
                                for (int j = 0; j < stickerArray.length(); j++) {
                                    JSONObject stickerObj = stickerArray.optJSONObject(j);
                                    // Each cards entry becomes one sticker, in array order; the
                                    // whole entry object is passed to the JsonSticker constructor.
                                    JsonSticker sticker = new JsonSticker(stickerObj);
                                    stickers.add(sticker);
                                }
                            }

                            JsonStickerLibraryCard card = new JsonStickerLibraryCard();
                            card.setId(id);
                            card.setCount(count);
                            card.setShowCount(showcount);
                            card.setStickerList(stickers);
                            card.setName(name);
                            card.setAuthor(author);

                            mListData.add(card);
                        } else if ("2".equals(type)) {
                            JSONObject dataType2 = listItem.optJSONObject("type2");
                            String showname = dataType2.optString("showname");
                            JSONArray searchArray = dataType2.optJSONArray("data");
                            ArrayList<JsonStickerLibraryCard> searchList = new ArrayList<JsonStickerLibraryCard>();

                            for (int j = 0; j < searchArray.length(); j++) {
                                JSONObject searchObj = searchArray.optJSONObject(j);
                                String id = searchObj.optString("id");
                                String name = searchObj.optString("name");
                                int count = searchObj.optInt("count");
                                JSONArray searchStickerArray = searchObj.optJSONArray("cards");
                                ArrayList<JsonSticker> searchStickers = new ArrayList<JsonSticker>();
                                if (searchStickerArray != null && searchStickerArray.length() != 0) {
                                    for (int k = 0; k < searchStickerArray.length(); k++) {
                                        JSONObject stickerObj = searchStickerArray.optJSONObject(k);
                                        JsonSticker sticker = new JsonSticker(stickerObj);
                                        searchStickers.add(sticker);
                                    }
                                }

                                JsonStickerLibraryCard card = new JsonStickerLibraryCard();
                                card.setId(id);
                                card.setCount(count);
                                // The show count is capped: a count of 5 shows 5 and a count of 8
                                // shows 8, but any count of 9 or more, for example 12, shows 7.
                                if (count > 8) {
                                    card.setShowCount(7);
                                } else {
                                    card.setShowCount(count);
                                }
                                card.setStickerList(searchStickers);
                                card.setName(name);

                                searchList.add(card);
                            }

                            // The group keeps showname and its cards in the order of the data
                            // array.
                            JsonStickerLibraryCardList jCardList = new JsonStickerLibraryCardList(showname, searchList);
                            mListData.add(jCardList);
                        } else if ("3".equals(type)) {
                            String style_name = listItem.optString("name");
                            JSONArray styleArray = listItem.optJSONArray("card");
                            // count is the number of styles, not a server value, and stays 0 when
                            // the card array is missing or empty.
                            int count = 0;
                            JsonStickerPackageStyleList jsonStickerStyleList = new JsonStickerPackageStyleList();
                            ArrayList<JsonStickerPackageStyle> styleList = new ArrayList<JsonStickerPackageStyle>();
                            if (styleArray != null && styleArray.length() != 0) {
                                count = styleArray.length();
                                for (int k = 0; k < styleArray.length(); k++) {
                                    JSONObject searchObj = styleArray.optJSONObject(k);
                                    JsonStickerPackageStyle jStyle = new JsonStickerPackageStyle(
                                            searchObj.optString("cid"), searchObj.optString("title")
                                    );
                                    styleList.add(jStyle);
                                }
                            }
                            jsonStickerStyleList.setCount(count);
                            // Same cap as type 2: 8 styles show 8, while 10 styles show 7.
                            if (count > 8) {
                                jsonStickerStyleList.setShowCount(7);
                            } else {
                                jsonStickerStyleList.setShowCount(count);
                            }
                            jsonStickerStyleList.setName(style_name);
                            jsonStickerStyleList.setStyleList(styleList);

                            mListData.add(jsonStickerStyleList);
                        }
                    }
                }
            }
        }
        return this;
    }

    public ArrayList<Object> getListData() {
        return mListData;
    }

    /**
     * Replaces the list as a whole; a later initFromJsonObject call replaces it again.
     */
    public void setListData(ArrayList<Object> mListData) {
        this.mListData = mListData;
    }
}
