/*
 * Describes a scribble filter entry that pairs a ScribbleAdjuster with a type chosen at
 * construction, plus a display name and icon. The class also holds the brush style colours and
 * codes used as shared constants.
 */
package com.sina.weibocamera.camerakit.process.filters.scribble;

import android.content.Context;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.weibo.image.core.filter.Adjuster;

public class ScribbleTool extends FilterExt {
    /**
     * The constructor accepts any int, so a type other than these two is passed on unchecked.
     */
    public static final int TYPE_REPLACE = 1;
    public static final int TYPE_BLEND = 0;
    private int mType;
    private ScribbleAdjuster mAdjuster;

    public static final int PAINT_CODE_BRUSH1 = 0;

    /**
     * Each style colour is opaque and sets exactly one RGB channel, to 0x33, 0x88 or 0xff. Three
     * styles share each channel, and the eraser has all channels at zero.
     */
    public static final int PAINT_STYLE_BRUSH1 = 0xff000033;
    public static final int PAINT_STYLE_BRUSH2 = 0xff000088;
    public static final int PAINT_STYLE_AIXIN = 0xff0000ff;
    public static final int PAINT_STYLE_CAISEDIAN = 0xff003300;

    public static final int PAINT_STYLE_HOUZI = 0xff008800;
    public static final int PAINT_STYLE_SHUYE = 0xff00ff00;
    public static final int PAINT_STYLE_SONGSHU = 0xff330000;
    public static final int PAINT_STYLE_TANHAO = 0xff880000;

    public static final int PAINT_STYLE_XINGXING = 0xffff0000;
    /**
     * Codes 0 to 8 match the styles by name. The eraser has no code.
     */
    public static final int PAINT_CODE_BRUSH2 = 1;
    public static final int PAINT_STYLE_ERASER = 0xff000000;
    public static final int PAINT_CODE_AIXIN = 2;
    public static final int PAINT_CODE_CAISEDIAN = 3;
    public static final int PAINT_CODE_HOUZI = 4;
    public static final int PAINT_CODE_SHUYE = 5;
    public static final int PAINT_CODE_SONGSHU = 6;
    public static final int PAINT_CODE_TANHAO = 7;
    public static final int PAINT_CODE_XINGXING = 8;

    public ScribbleTool(Context context, int type) {
        // The same type goes to the adjuster and to getType, so the two always agree.
        mAdjuster = new ScribbleAdjuster(context, type);
        mType = type;
    }

    @Override
    public Adjuster getAdjuster() {
        return mAdjuster;
    }

    @Override
    public String getName() {
        // The name is fixed and does not depend on the type.
        return "马赛克";
    }

    @Override
    public String getIcon() {

        return "drawable://" + R.drawable.selector_tumo;
    }

    public int getType() {
        return mType;
    }
}
