/*
 * Describes one picture in a payload laid out for Gson: its type, url, index, chosen edit tab and
 * media type. A nested params object holds the applied filter, one sticker placement and a list of
 * positioned tags. Annotated fields map snake_case JSON keys, while unannotated ones such as
 * params, id and intensity use their own names. The nested classes are non-static inner classes,
 * so each instance belongs to an enclosing JsonWBPic.
 */
package com.sina.weibocamera.camerakit.model.json.picture;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonWBPic implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * The two values selectTab is compared with.
     */
    public static final String SELECT_TAB_FILTER = "filter";
    public static final String SELECT_TAB_STICKER = "sticker";

    public static final int STICKER_FROM_WEIBO = 0;
    public static final int STICKER_FROM_WC = 1;

    @SerializedName("image_type")
    public String imageType;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("image_index")
    public String imageIndex;

    @SerializedName("select_tab")
    public String selectTab;

    @SerializedName("media_type")
    public String mediaType;//图片还是视频

    public JsonWBPicParams params;

    public class JsonWBPicParams implements Serializable {

        public JsonWBPicFilter filter;

        public JsonWBPicSticker sticker;

        public ArrayList<JsonWBPicTag> tags;
    }

    public class JsonWBPicFilter implements Serializable {

        private static final long serialVersionUID = 0L;

        public String id;

        public int intensity;
    }

    public class JsonWBPicSticker implements Serializable {

        public String id;

        public int from;

        /**
         * The sticker's placement is given as a matrix string plus size ratios, background width
         * and height, and an origin point. Each is mapped from its snake_case key.
         */
        @SerializedName("matrix_string")
        public String matrixString;

        @SerializedName("size_ratio")
        public float sizeRatio;

        public float ratio;

        @SerializedName("size_bg_width")
        public int sizeBgWidth;

        @SerializedName("size_bg_height")
        public int sizeBgHeight;

        @SerializedName("origin_pos_x")
        public float originPosX;

        @SerializedName("origin_pos_y")
        public float originPosY;
    }

    public class JsonWBPicTag implements Serializable {

        private static final long serialVersionUID = 0L;

        public String id;

        public String name;

        public String type;

        @SerializedName("pos_x")
        public float posX;

        @SerializedName("pos_y")
        public float posY;
    }
}
