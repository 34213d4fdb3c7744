/*
 * Runs the scribble (free drawing) step on a draw view and feeds each stroke into the shared
 * filter pipeline for a live preview. Every draw update passes the current mask and replacement
 * bitmaps to two preview filters taken from the FilterManager2 singleton and asks the pipeline to
 * render. Texture radio buttons, size radio buttons, an undo button and an erase button each
 * change the draw view's paint settings. The erase mode is the paint style Color.BLACK, and
 * picking a texture leaves it again. show wires the cancel and done buttons, and hide clears the
 * undo history, so each session starts fresh.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.process.FilterManager;
import com.sina.weibocamera.camerakit.process.filters.scribble.ScribbleAdjuster;
import com.sina.weibocamera.camerakit.process.filters.scribble.ScribbleTool;
import com.sina.weibocamera.camerakit.ui.view.DrawView;

public class ScribblePanel {

    public static interface ScribbleListener {
        void onCancel();
        void onConfirm();
    }

    /**
     * Id of the first texture button. It matches the BRUSH1 style that initViews gives the draw
     * view.
     */
    private static final int defaultPaintId = R.id.huabi1;
    private View bottomBar;
    private View cancelNav;
    private View doneNav;
    private TextView titleView;
    private RelativeLayout scribbleLayout;
    private Activity activity;
    private DrawView drawView;
    private RadioGroup textureGroup;
    private RadioGroup sizeGroup;
    private ImageView undoButton;
    private Button eraseButton;
    private ScribbleListener listener;
    private FilterManager pipeline;

    public ScribblePanel(Activity activity, FilterManager pipeline, ScribbleListener listener) {
        this.activity = activity;
        this.pipeline = pipeline;
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        scribbleLayout = (RelativeLayout) activity.findViewById(R.id.scribble_layout);
        // The empty listener makes the layout clickable, so taps on the panel are taken by it and
        // do not reach the views underneath.
        scribbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        drawView = (DrawView) activity.findViewById(R.id.scribble_draw_view);
        drawView.setPaintStyle(ScribbleTool.PAINT_STYLE_BRUSH1);
        drawView.setDrawListener(new DrawView.OnDrawListener() {
            @Override
            public void onDrawUpdated(Bitmap mask, Bitmap replacement) {
                ScribbleTool primaryPreview = FilterManager2.getInstance().getPrimaryPreview();
                ScribbleTool secondaryPreview = FilterManager2.getInstance().getSecondaryPreview();
                // Both preview filters are added together on the first stroke. Checking only
                // primaryPreview stops later strokes from adding them again.
                if (!pipeline.getUsedFilters().contains(primaryPreview)) {
                    pipeline.addFilter(primaryPreview);
                    pipeline.addFilter(secondaryPreview);
                }
                ((ScribbleAdjuster) primaryPreview.getAdjuster()).setMaskBmp(mask, replacement);
                ((ScribbleAdjuster) secondaryPreview.getAdjuster()).setMaskBmp(mask, replacement);
                // Undo is enabled only while the draw view reports history left to undo.
                undoButton.setEnabled(drawView.canUndo());
                pipeline.requestRender();
            }

            @Override
            public void onDrawRestored(Bitmap mask, Bitmap replacement) {
                ScribbleTool primaryPreview = FilterManager2.getInstance().getPrimaryPreview();
                ScribbleTool secondaryPreview = FilterManager2.getInstance().getSecondaryPreview();
                ((ScribbleAdjuster) primaryPreview.getAdjuster()).setMaskBmp(mask, replacement);
                ((ScribbleAdjuster) secondaryPreview.getAdjuster()).setMaskBmp(mask, replacement);
                pipeline.refreshAllFilters();
            }
        });
        textureGroup = (RadioGroup) activity.findViewById(R.id.textures);
        textureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // clearCheck, which the erase button calls, reports checkedId -1. This guard
                // ignores that event so the erase style is not overwritten.
                if (checkedId > 0) {
                    RadioButton rb = (RadioButton) activity.findViewById(checkedId);
                    if (rb.isChecked()) {
                        // each texture button maps to its own paint style value
                        int colorId = drawView.getPaintStyle();
                        if (checkedId == R.id.huabi1) {
                            colorId = ScribbleTool.PAINT_STYLE_BRUSH1;
                        } else if (checkedId == R.id.huabi2) {
                            colorId = ScribbleTool.PAINT_STYLE_BRUSH2;
                        } else if (checkedId == R.id.aixing) {
                            colorId = ScribbleTool.PAINT_STYLE_AIXIN;
                        } else if (checkedId == R.id.caisedian) {
                            colorId = ScribbleTool.PAINT_STYLE_CAISEDIAN;
                        } else if (checkedId == R.id.houzi) {
                            colorId = ScribbleTool.PAINT_STYLE_HOUZI;
                        } else if (checkedId == R.id.shuye) {
                            colorId = ScribbleTool.PAINT_STYLE_SHUYE;
                        } else if (checkedId == R.id.songshu) {
                            colorId = ScribbleTool.PAINT_STYLE_SONGSHU;
                        } else if (checkedId == R.id.tanhao) {
                            colorId = ScribbleTool.PAINT_STYLE_TANHAO;
                        } else if (checkedId == R.id.xingxing) {
                            colorId = ScribbleTool.PAINT_STYLE_XINGXING;
                        }
                        drawView.setPaintStyle(colorId);
                        // Leaving erase mode: the erase button is deselected and the size group is
                        // checked again at the draw view's current size index.
                        if (eraseButton.isSelected()) {
                            eraseButton.setSelected(false);
                            sizeGroup.check(getIdForSizeIndex(sizeGroup, drawView.getPaintSizeIndex()));
                        }
                    }
                }
            }
        });
        sizeGroup = (RadioGroup) activity.findViewById(R.id.brush_size);
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked button is turned into its position among the group's radio buttons,
                // and that position is passed to selectPaintSize.
                drawView.selectPaintSize(getSizeIndexForId(sizeGroup, checkedId));
            }
        });
        undoButton = (ImageView) activity.findViewById(R.id.scribble_cx);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawView.undo();
                undoButton.setEnabled(drawView.canUndo());
            }
        });
        eraseButton = (Button) activity.findViewById(R.id.scribble_ca);
        eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing erase while already in erase mode does nothing, because the style is
                // already Color.BLACK.
                if (drawView.getPaintStyle() != Color.BLACK) {
                    eraseButton.setSelected(true);
                    // Clearing the texture group fires its listener with -1, which the checkedId >
                    // 0 guard above ignores.
                    textureGroup.clearCheck();
                    drawView.setPaintStyle(Color.BLACK);
                    // Checking the same size again keeps the size group's selection matched to the
                    // draw view's size index in erase mode.
                    sizeGroup.check(getIdForSizeIndex(sizeGroup, drawView.getPaintSizeIndex()));
                }
            }
        });
        bottomBar = activity.findViewById(R.id.bottom_bar);
        cancelNav = activity.findViewById(R.id.foot_nav_cancel);
        doneNav = activity.findViewById(R.id.foot_nav_done);
        titleView = (TextView) activity.findViewById(R.id.title);
    }

    public void setBitmap(Bitmap bitmap) {
        drawView.setBitmap(bitmap);
    }

    public void refreshLayout() {
        drawView.requestLayout();
    }

    public void show() {
        bottomBar.setVisibility(View.VISIBLE);
        titleView.setText(activity.getString(R.string.draw));
        scribbleLayout.setVisibility(View.VISIBLE);
        drawView.setVisibility(View.VISIBLE);
        undoButton.setEnabled(drawView.canUndo());
        // The listeners are set again on every show and replace the earlier ones. They call back
        // to whatever listener this panel holds at that moment.
        cancelNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes are discarded before hide, because hide clears the history that
                // discardChanges may need.
                drawView.discardChanges();
                ScribblePanel.this.hide();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        doneNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done keeps the drawing as it is and only hides the panel before notifying the
                // listener.
                ScribblePanel.this.hide();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * Returns 0 until both views have been laid out.
     */
    public int getPanelHeight() {
        return scribbleLayout.getHeight() + bottomBar.getHeight();
    }

    public void hide() {
        scribbleLayout.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        drawView.setVisibility(View.GONE);
        // The undo history is cleared, so after the panel is shown again undo cannot reach strokes
        // from an earlier session.
        drawView.clearHistory();
    }

    /**
     * Counts only RadioButton children that come before the match. For children [button A,
     * divider, button B, button C] and C's id, the result is 2. If no button matches, the result
     * is the number of radio buttons.
     */
    private int getSizeIndexForId(RadioGroup group, int checkedId) {
        int index = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() == checkedId) {
                    break;
                }
                index++;
            }
        }
        return index;
    }

    /**
     * Reverses getSizeIndexForId. Index 2 on [A, divider, B, C] gives C's id, and an index outside
     * the range gives -1, which makes RadioGroup.check clear the selection.
     */
    private int getIdForSizeIndex(RadioGroup group, int index) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (n == index) {
                    return child.getId();
                }
                n++;
            }
        }
        return -1;
    }

}
