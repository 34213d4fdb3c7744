/*
 * Runs the scribble (drawing) panel of an image editor. initView binds the panel's views once and
 * wires them: brush buttons set the DrawView paint style, size buttons choose a paint size by
 * position, the undo image steps back, and the eraser button switches to the eraser style.
 * DrawView's callbacks push each new mask into the adjusters of the blend and replace scribble
 * tools from ToolFilterManager. Both tools are registered with the image processor on the first
 * stroke, and a render is requested after each one. showScribble shows the panel and installs OK
 * and cancel handlers that hide it and notify the IScribbleListener; cancel first undoes every
 * stroke.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.process.ImageProcessExt;
import com.sina.weibocamera.camerakit.process.filters.scribble.ScribbleAdjuster;
import com.sina.weibocamera.camerakit.process.filters.scribble.ScribbleTool;
import com.sina.weibocamera.camerakit.ui.view.DrawView;
import com.sina.weibocamera.common.manager.StatisticsManager;

public class PictureScribbleHelper {

    private Activity mContext;
    private ImageProcessExt mEditImageProcessing;
    private IScribbleListener mScribbleListener;
    /**
     * clearScribble re-checks this brush, and the style set at startup is the same value the brush
     * listener assigns to huabi1.
     */
    private static final int INIT_ICON_ID = R.id.huabi1;

    private RelativeLayout mScribbleLayout;
    private RadioGroup mBrushGroup;
    private Button mEraser;
    private RadioGroup mBrushSize;
    private ImageView mDrawBack;
    private DrawView mDrawView;
    private boolean mIsReduce;

    private View mBottomControlBar;            //底部按钮
    private View mBottomControlCancel;                 //“撤消”按钮
    private View mBottomControlOk;                 //“确认”按钮
    private TextView mBottomControlTitle;         //标题

    public PictureScribbleHelper(Activity context, ImageProcessExt imageProcessing, IScribbleListener scribbleListener) {
        mContext = context;
        mEditImageProcessing = imageProcessing;
        mScribbleListener = scribbleListener;
        initView();
    }

    public interface IScribbleListener {
        void onOkClick();

        void onCancelClick();
    }

    /**
     * Maps a view id to its position among the RadioButton children only, skipping other child
     * views. For children [RadioButton a, View, RadioButton b], b gives 1. An id that is not found
     * returns the number of RadioButtons.
     */
    private int getCheckedOrderId(RadioGroup radioGroup, int viewId) {
        int childCount = radioGroup.getChildCount();
        int index = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = radioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                if (childView.getId() == viewId) {
                    return index;
                }
                index += 1;
            }
        }
        return index;
    }

    /**
     * The inverse of getCheckedOrderId: it maps a position to an id, counting only RadioButtons,
     * and returns -1 when the position is out of range. RadioGroup.check treats -1 as clearing the
     * selection.
     */
    private int getCheckedViewId(RadioGroup radioGroup, int order) {
        int childCount = radioGroup.getChildCount();
        int index = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = radioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                if (index == order) {
                    return childView.getId();
                }
                index += 1;
            }
        }
        return -1;
    }

    private void initView() {
        mScribbleLayout = (RelativeLayout) mContext.findViewById(R.id.scribble_layout);
        // A click listener makes the layout clickable, so taps on the panel are consumed instead
        // of reaching views underneath.
        mScribbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;

        mDrawView = (DrawView) mContext.findViewById(R.id.scribble_draw_view);
        mDrawView.setPaintStyle(-16777165);
        mDrawView.setDrawListener(new DrawView.DrawListener() {
            @Override
            public void onDrawPix(Bitmap newMask, Bitmap texturemask) {
                ScribbleTool blendTool = ToolFilterManager.getInstance().getScribbleToolBlend();
                ScribbleTool replaceTool = ToolFilterManager.getInstance().getScribbleToolReplace();

                // Only the blend tool is looked up, but the replace tool is registered alongside
                // it, so both are added once, on the first stroke.
                if (!mEditImageProcessing.getUsedTools().contains(blendTool)) {
                    mEditImageProcessing.useTool(blendTool);
                    mEditImageProcessing.useTool(replaceTool);
                }
                // The casts require each tool's adjuster to be a ScribbleAdjuster; both adjusters
                // get the same mask pair.
                ScribbleAdjuster bAdjuster = (ScribbleAdjuster) blendTool.getAdjuster();
                bAdjuster.setMaskBmp(newMask, texturemask);

                ScribbleAdjuster rAdjuster = (ScribbleAdjuster) replaceTool.getAdjuster();
                rAdjuster.setMaskBmp(newMask, texturemask);

                // The undo button's enabled state is refreshed after every stroke.
                mDrawBack.setEnabled(mDrawView.canDrawBack());
                mEditImageProcessing.requestRender();
            }

            @Override
            public void onInitDrawView(Bitmap newMask, Bitmap texturemask) {
                ScribbleTool blendTool = ToolFilterManager.getInstance().getScribbleToolBlend();
                ScribbleTool replaceTool = ToolFilterManager.getInstance().getScribbleToolReplace();
                ScribbleAdjuster bAdjuster = (ScribbleAdjuster) blendTool.getAdjuster();
                bAdjuster.setMaskBmp(newMask, texturemask);

                ScribbleAdjuster rAdjuster = (ScribbleAdjuster) replaceTool.getAdjuster();
                rAdjuster.setMaskBmp(newMask, texturemask);
                mEditImageProcessing.refreshAllFilters();
            }
        });
        mBrushGroup = (RadioGroup) mContext.findViewById(R.id.textures);
        mBrushGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                // clearCheck, which the eraser calls, reports -1 here, so clearing the brush row
                // changes nothing.
                if (resId <= 0) {
                    return;
                }
                if (((RadioButton) mContext.findViewById(resId)).isChecked()) {
                    // An id matching none of the branches keeps the current style.
                    int brushColor = mDrawView.getPaintStyle();
                    if (resId == R.id.huabi1) {
                        brushColor = -16777165;
                    } else if (resId == R.id.huabi2) {
                        brushColor = -16777080;
                    } else if (resId == R.id.aixing) {
                        brushColor = -16776961;
                    } else if (resId == R.id.caisedian) {
                        brushColor = -16764160;
                    } else if (resId == R.id.houzi) {
                        brushColor = -16742400;
                    } else if (resId == R.id.shuye) {
                        brushColor = -16711936;
                    } else if (resId == R.id.songshu) {
                        brushColor = -13434880;
                    } else if (resId == R.id.tanhao) {
                        brushColor = -7864320;
                    } else if (resId == R.id.xingxing) {
                        brushColor = -65536;
                    }
                    StatisticsManager.onEvent(mContext, "1439");
                    mDrawView.setPaintStyle(brushColor);
                    // Leaving eraser mode deselects the eraser and re-checks the size button at
                    // DrawView's current size index, keeping the size row in step.
                    if (mEraser.isSelected()) {
                        mEraser.setSelected(false);
                        mBrushSize.check(getCheckedViewId(mBrushSize, mDrawView.getPaintSizeIndex()));
                    }
                }
            }
        });
        mBrushSize = (RadioGroup) mContext.findViewById(R.id.brush_size);
        mBrushSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                // The position, not the id, is passed: the third RadioButton selects size index 2.
                mDrawView.selectPaintSize(getCheckedOrderId(mBrushSize, resId));
            }
        });
        mDrawBack = (ImageView) mContext.findViewById(R.id.scribble_cx);
        mDrawBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawView.drawBack();
                mDrawBack.setEnabled(mDrawView.canDrawBack());
            }
        });
        mEraser = (Button) mContext.findViewById(R.id.scribble_ca);
        mEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Black paint style acts as the eraser
                if (mDrawView.getPaintStyle() != -16777216) {
                    // If the eraser style is already active, the click does nothing.
                    mEraser.setSelected(true);
                    mBrushGroup.clearCheck();

                    mDrawView.setPaintStyle(-16777216);
                    // This check fires the size listener above, which passes the same index back
                    // to selectPaintSize.
                    mBrushSize.check(getCheckedViewId(mBrushSize, mDrawView.getPaintSizeIndex()));
                }
            }
        });

        mBottomControlBar = mContext.findViewById(R.id.bottom_bar);
        mBottomControlCancel = mContext.findViewById(R.id.foot_nav_cancel);
        mBottomControlOk = mContext.findViewById(R.id.foot_nav_done);
        mBottomControlTitle = (TextView) mContext.findViewById(R.id.title);
    }

    /**
     * Checking the default brush and size goes through the group listeners, which update DrawView,
     * unless those buttons are already checked.
     */
    public void clearScribble() {
        mBrushGroup.check(INIT_ICON_ID);
        mBrushSize.check(R.id.brush_size_2);
        mDrawView.clearDrawView();
        mDrawBack.setEnabled(mDrawView.canDrawBack());
    }

    public String getBrushCodes() {
        return mDrawView.getBrushCodes();
    }

    /**
     * Both heights are 0 until layout has run. The views are hidden as INVISIBLE, so they keep
     * their measured size while hidden.
     */
    public int getScribbleToolHeight() {
        return mScribbleLayout.getHeight() + mBottomControlBar.getHeight();
    }

    /**
     * The panel and bar stay in the layout while the draw view is removed, and clearDrawBack runs
     * after it is hidden.
     */
    public void hideScribble() {
        mScribbleLayout.setVisibility(View.INVISIBLE);
        mBottomControlBar.setVisibility(View.INVISIBLE);

        mDrawView.setVisibility(View.GONE);
        mDrawView.clearDrawBack();
    }

    public void requestLayout() {
        mDrawView.requestLayout();
    }

    public void setBitmap(Bitmap originBmp) {
        mDrawView.setBitmap(originBmp);
    }

    public void showScribble() {
        mBottomControlBar.setVisibility(View.VISIBLE);
        mBottomControlTitle.setText(mContext.getString(R.string.draw));

        mScribbleLayout.setVisibility(View.VISIBLE);
        mDrawView.setVisibility(View.VISIBLE);
        mDrawBack.setEnabled(mDrawView.canDrawBack());

        // Handlers are reinstalled on each show and replace any earlier listeners on these
        // buttons.
        mBottomControlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All strokes are undone before hiding, so the listener's cancel sees the drawing
                // reverted.
                mDrawView.drawAllBack();
                hideScribble();
                if (mScribbleListener != null) {
                    mScribbleListener.onCancelClick();
                }
            }
        });
        mBottomControlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideScribble();
                if (mScribbleListener != null) {
                    mScribbleListener.onOkClick();
                }
            }
        });
    }
}
