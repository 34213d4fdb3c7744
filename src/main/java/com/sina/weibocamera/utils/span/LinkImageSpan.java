/*
 * Draws an inline link card: a square icon followed by the title in the span's own paint, all
 * sized once in the constructor from dimension resources. getSize reports the precomputed width
 * and reserves a fixed height above the baseline. draw then centres that block in the line before
 * painting the icon and the text.
 */
package com.sina.weibocamera.utils.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;

import com.sina.weibocamera.R;

public class LinkImageSpan extends ReplacementSpan {
    protected Context mContext;
    protected Drawable defaultIconDrawable;
    private String mTitle;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int width;
    private int height;
    private int iconWidth;

    private int titleX;
    private float titleY;

    public LinkImageSpan(Context context, String title, Drawable iconDrawable) {
        mContext = context.getApplicationContext();
        mTitle = title;

        this.defaultIconDrawable = iconDrawable;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(context.getResources().getDimension(R.dimen.interested_desc_text_size));
        paint.setColor(ContextCompat.getColor(context, R.color.text_color_click));


        height = context.getResources().getDimensionPixelSize(R.dimen.feed_link_height);
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.feed_link_icon_width);

        defaultIconDrawable.setBounds(0, 0, iconWidth, iconWidth);
        int descWidth = (int) paint.measureText(mTitle, 0, mTitle.length());
        width = iconWidth + descWidth;

        titleX = iconWidth;

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Places the title baseline by centring the font height in the card. Example: height 40
        // with top -20, ascent -18 and bottom 5 gives a font height of 5 + 19 = 24 and a baseline
        // of 40 - 8 - 5 = 27.
        float fontTotalHeight = fm.bottom - (fm.top + fm.ascent) / 2;
        float offY = height - (height - fontTotalHeight) / 2 - fm.bottom;
        titleY = offY;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // The whole height sits above the baseline with nothing below, so the line grows to
            // fit the card.
            fm.ascent = -height;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        // Centres the card between top and bottom. The Paint argument is ignored, and the span's
        // own paint styles the title.
        canvas.save();
        canvas.translate(x, top + ((bottom - top - height) / 2));
        drawCardSpan(canvas);
        canvas.restore();
    }


    private void drawCardSpan(Canvas canvas) {
        {
            canvas.save();
            // Centres the icon vertically, rounding up: height 40 and icon 25 give an offset of 8.
            int iconOffY = (int) Math.ceil((height - iconWidth) / 2f);
            canvas.translate(0, iconOffY);
            defaultIconDrawable.draw(canvas);
            canvas.restore();
        }


        canvas.drawText(mTitle, titleX, titleY, paint);
    }
}
