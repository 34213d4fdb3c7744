/*
 * Tool holding a circle and a line adjuster and picking one by the current type; with TYPE_INVALID
 * or any other value getAdjuster returns null, so start and undo do nothing. startTool remembers
 * the type in effect, and undoTool restores it before undoing, so the adjuster undone is the one
 * active when the tool started.
 */
package com.weibo.fastimageprocessing.tools;

import android.content.Context;

import com.weibo.fastimageprocessing.R;
import com.weibo.fastimageprocessing.tools.adjuster.Adjuster;
import com.weibo.fastimageprocessing.tools.adjuster.CircleShiftShaftAdjuster;
import com.weibo.fastimageprocessing.tools.adjuster.LineShiftShaftAdjuster;

public class ShiftShaftTool extends Tool {

    public static final int TYPE_INVALID = 0;
    public static final int TYPE_CIRCLE = 1; // circle mode
    public static final int TYPE_LINE = 2; // stripe mode

    private CircleShiftShaftAdjuster mCircleAdjuster;
    private LineShiftShaftAdjuster mLineAdjuster;

    private int mType = TYPE_INVALID;
    /**
     * Type saved by startTool and put back by undoTool.
     */
    private int mLastType;

    @Override
    public void startTool() {
        mLastType = mType;
        super.startTool();
    }

    @Override
    public void undoTool() {
        // Restore before super.undoTool, since that call asks getAdjuster which adjuster to undo;
        // e.g. start with TYPE_CIRCLE, setType(TYPE_LINE), undo: the type returns to TYPE_CIRCLE
        // and the circle adjuster is undone.
        mType = mLastType;
        super.undoTool();
    }

    public LineShiftShaftAdjuster getLineAdjuster() {
        return mLineAdjuster;
    }

    public CircleShiftShaftAdjuster getCircleAdjuster() {
        return mCircleAdjuster;
    }

    public ShiftShaftTool(Context context) {
        super(context);

        // Both are made up front and kept, so switching type reuses the same instances.
        mCircleAdjuster = new CircleShiftShaftAdjuster();
        mLineAdjuster = new LineShiftShaftAdjuster();

    }

    @Override
    public Adjuster getAdjuster() {
        switch (mType) {
            case TYPE_CIRCLE:
                return mCircleAdjuster;
            case TYPE_LINE:
                return mLineAdjuster;

            default:
                return null;
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.selector_shfitshaft;
    }

    @Override
    public String getName() {
        return "背景虚化";
    }

    public int getType() {
        return mType;
    }

    /**
     * No check; values other than TYPE_CIRCLE and TYPE_LINE make getAdjuster return null.
     */
    public void setType(int type) {
        mType = type;
    }
}
