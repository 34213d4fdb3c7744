/*
 * Draws a vertical index bar, one icon followed by A to Z and #, in cells of equal height, and
 * reports which cell a touch falls in. onDraw sizes the text to fit each cell and draws the
 * selected cell in a highlight color. When a listener is set, onTouchEvent maps the touch Y to a
 * cell, passes that cell's index and label to QuickNaviListener, stores it as selected and
 * redraws.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.utils.LogUtils;

public class QuickContactBar extends View {

    private static final String TAG = QuickContactBar.class.getSimpleName();

    /**
     * 如果显示的是资源,  用Integer
     * 如果显示的是文字,  用String
     */
    private static  Object[] indexLabels =
            {R.drawable.userlist_search,
                    "A", "B", "C", "D", "E",
                    "F", "G", "H", "I", "J", "K", "L", "M", "N",
                    "O", "P", "Q", "R", "S", "T",
                    "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint = new Paint();
    private int textColor = Color.BLACK;
    private float textSize = DensityUtil.dpToPx(12F);
    private float cellSpacing;//间隔
    /**
     * Index of the cell drawn in the highlight color; it starts at 0, the icon cell.
     */
    private int selectedIndex = 0;
    private QuickNaviListener quickNaviListener = null;


    public QuickContactBar(Context context) {
        super(context);
        initPaint();
    }

    public QuickContactBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 初始画笔
     */
    private void initPaint() {
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtils.debug(TAG, "onDraw");
        float spacing = cellSpacing;
        int indexCount = indexLabels.length;
        //宽度
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        //每个标签的高度
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexCount;
        // 最终输出的字体大小
        float finalTextSize = Math.min(textSize, Math.min(w, h - spacing));
        paint.setTextSize(finalTextSize);
        paint.setTextAlign(Paint.Align.CENTER);

        //水平中点
        float centerX = this.getWidth() * 0.5f;

        for (int i = 0; i < indexLabels.length; i++) {

            paint.setColor(Color.parseColor("#868686"));
            if(selectedIndex == i) {
                paint.setColor(Color.parseColor("#fa4b19"));
            }

            if (indexLabels[i] instanceof String) {
                String indexLabel = (String) indexLabels[i];
                //文字在标签中垂直居中的基线位置
                float y = getPaddingTop() + i * h + h * 0.5f - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(indexLabel, centerX, y, paint);
            } else if (indexLabels[i] instanceof Integer) {
                int resId = (int) indexLabels[i];

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

                float oldW = bitmap.getWidth();
                float oldH = bitmap.getHeight();

                // Like the text, the icon is centered on half the full view width, ignoring
                // padding; its height is cut to the final text size and its width scaled to keep
                // the aspect ratio.
                float w_ = this.getWidth() / 2;
                float h_ = getPaddingTop() + i * h + h * 0.5f;

                float newH = Math.min(oldH, finalTextSize);
                float scale = newH / oldH;
                float newW = oldW * scale;

                RectF rect = new RectF(w_ - 0.5f * newW, h_ - 0.5f * newH, w_ + 0.5f * newW, h_ + 0.5f * newH);
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps Y to a cell by proportion: in a 560 px view with 28 labels, y 45 gives 45/560*28 =
        // 2.25, which is cell 2, label B. A Y past the bottom is clamped to the last cell, and
        // because the int cast truncates toward zero, only a Y at least one cell above the top
        // gives a negative index.
        int idx = (int) (event.getY() / (this.getHeight()) * indexLabels.length);
        if (idx >= indexLabels.length) {
            idx = indexLabels.length - 1;
        }

        if (quickNaviListener != null) {
           LogUtils.error("1111111",  idx + "v" +  quickNaviListener);
            // A negative index is reported as unhandled only when a listener is set; without one,
            // every touch is consumed and the selection never changes.
            if (idx >= 0) {
                quickNaviListener.onIndexSelected(idx, indexLabels[idx]);
                selectedIndex = idx;
                invalidate();
            } else {
                return false;
            }
        }

        return true;
    }

    public void setQuickNaviListener(QuickNaviListener quickNaviListener) {
        this.quickNaviListener = quickNaviListener;
    }

    public interface QuickNaviListener {
        public void onIndexSelected(int idx, Object label);
    }
}
