/*
 * Tool built around a ScribbleAdjuster that receives the constructor's type, plus integer
 * constants for two scribble modes, nine brush codes and their ARGB style colours. Start and undo
 * go through the base Tool to that single adjuster, and getType returns the stored type.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.ScribbleAdjuster;

public class ScribbleTool  extends Tool{

    // 涂抹类型
    public static final int TYPE_BLEND = 0; // 混合模式涂抹
    public static final int TYPE_REPLACE = 1; // Replace模式涂抹

    /**
     * Codes run 0 to 8 with no gaps; each has a matching PAINT_STYLE constant below.
     */
    public static final int PAINT_CODE_BRUSH1 = 0; // 画笔1
    public static final int PAINT_CODE_BRUSH2 = 1; // 画笔2
    public static final int PAINT_CODE_AIXIN = 2; // 爱心
    public static final int PAINT_CODE_CAISEDIAN = 3; // 彩色点
    public static final int PAINT_CODE_HOUZI = 4; // 猴子
    public static final int PAINT_CODE_SHUYE = 5; // 树叶
    public static final int PAINT_CODE_SONGSHU = 6; // 松树
    public static final int PAINT_CODE_TANHAO = 7; // 叹号
    public static final int PAINT_CODE_XINGXING = 8; // 星星

    /**
     * Opaque ARGB values (alpha byte 0xFF), all distinct; the styles add an eraser, opaque black,
     * beyond the nine brushes.
     */
    public static final int PAINT_STYLE_ERASER = 0xFF000000; // 橡皮擦
    public static final int PAINT_STYLE_XINGXING = 0xFFFF0000; // 星星
    public static final int PAINT_STYLE_TANHAO = 0xFF880000; // 叹号
    public static final int PAINT_STYLE_SONGSHU = 0xFF330000; // 松树
    public static final int PAINT_STYLE_SHUYE = 0xFF00FF00; // 树叶
    public static final int PAINT_STYLE_HOUZI = 0xFF008800; // 猴子
    public static final int PAINT_STYLE_CAISEDIAN = 0xFF003300; // 彩色点
    public static final int PAINT_STYLE_AIXIN = 0xFF0000FF; // 爱心
    public static final int PAINT_STYLE_BRUSH1 = 0xFF000033; // 画笔1
    public static final int PAINT_STYLE_BRUSH2 = 0xFF000088; // 画笔2

    private ScribbleAdjuster mAdjuster;
    private int mType;

    public ScribbleTool(Context context, int type) {
        super(context);

        // The same type goes to the adjuster and into mType; nothing here changes either
        // afterwards.
        mAdjuster = new ScribbleAdjuster(context, type);

        this.mType = type;

    }

    @Override
    public Adjuster getAdjuster() {
        return mAdjuster;
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_tumo;
    }

    @Override
    public String getName() {
        return "马赛克";
    }

    public int getType() {
        return mType;
    }
}
