/*
 * Draws a share card on a fixed pixel layout: a light grey background, a 1dp black outline
 * rectangle from (20,20) to (730, picHeight), and an outlined circle of radius 80 below it. The
 * setters store the name, picture, picture height and user head view. setName, setPic and
 * setPicHeight call postInvalidate, which may be called from any thread, to redraw.
 */
package com.sina.weibocamera.ui.view.feed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.sina.weibocamera.common.util.DensityUtil;

public class ShareWechatView extends View {
    private PaintFlagsDrawFilter drawFilter;
    private Paint strokePaint, fillPaint, textPaint;

    private Bitmap pic;
    private View userHead;
    private String name = "示例用户";

    /**
     * Bottom edge of the rectangle in raw pixels, not dp, like every coordinate in onDraw.
     */
    private float picHeight = 710;

    public ShareWechatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareWechatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Clears no paint flags and adds anti-aliasing and bitmap filtering to everything drawn
        // while the filter is set on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        initPaints();
    }

    void initPaints() {
        fillPaint = new Paint();

        strokePaint = new Paint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
        strokePaint.setColor(Color.parseColor("#FF000000"));

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#333333"));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        canvas.drawColor(Color.rgb(0xef, 0xef, 0xef));

        canvas.drawRect(20, 20, 730, picHeight, strokePaint);

        fillPaint.setColor(Color.rgb(0xef, 0xef, 0xef));
        // Centre x 375 is the middle of 20..730, and the centre sits 40px below the rectangle's
        // bottom, so with radius 80 the circle crosses that edge. With picHeight 500 the centre is
        // at (375, 540).
        canvas.drawCircle(375, picHeight + 40, 80, strokePaint);

        if (userHead != null) {
        }
    }

    public void setName(String name) {
        this.name = name;
        postInvalidate();
    }

    /**
     * A null picture is ignored and the previous one is kept.
     */
    public void setPic(Bitmap pic) {
        if (pic != null) {
            this.pic = pic;
            this.setFocusable(true);

            float width = this.pic.getWidth();
            float height = this.pic.getHeight();
            postInvalidate();
        }
    }

    public void setPicHeight(int height) {
        picHeight = height;
        postInvalidate();
    }

    public void setUserHead(View view) {
        userHead = view;
    }
}
