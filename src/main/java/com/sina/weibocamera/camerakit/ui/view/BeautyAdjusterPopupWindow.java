/*
 * Full-screen popup where the user picks a level from 0 to 5 for four beauty tools, one tab at a
 * time: whitening, buffing, face slimming and eye enlarging. Picking a level applies that tool to
 * the shared ImageProcessExt at once as a preview. A plain tap on the root view commits all four
 * selected levels, applies them, closes the popup and calls onClickOk. A long press disables all
 * filters until release. Each showAtLocation restores the selection from the last committed
 * levels.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.process.ImageProcessExt;
import com.sina.weibocamera.camerakit.process.filters.filter.BuffingTool;
import com.sina.weibocamera.camerakit.process.filters.filter.EnlargeEyeTool;
import com.sina.weibocamera.camerakit.process.filters.filter.SlimFaceTool;
import com.sina.weibocamera.camerakit.process.filters.filter.WhiteningTool;
import com.sina.weibocamera.common.manager.StatisticsManager;

public class BeautyAdjusterPopupWindow extends PopupWindow {
    /**
     * Tab ids only need to differ from one another; they are compared in switches, and
     * mCurrentType starts on the whitening tab.
     */
    private static final int TAB_WHITE = 10001;
    private static final int TAB_BUFFING = TAB_WHITE + 1;
    private static final int TAB_FACE = TAB_BUFFING + 1;
    private static final int TAB_EYE = TAB_FACE + 1;
    private TextView mWhiteTab;
    private TextView mBuffingTab;
    private TextView mShapeFaceTab;
    private TextView mEyeTab;
    private BuffingTool mBuffingTool;
    private WhiteningTool mWhiteningTool;
    private SlimFaceTool mSlimFaceTool;
    private EnlargeEyeTool mEnlargeEyeTool;
    private RadioGroup mBeautifyGroup;
    private int mCurrentType = TAB_WHITE;
    /**
     * Levels picked during the current showing, from 0 to 5, one for each tool; a level of 0
     * cancels that tool.
     */
    private int mSelectWhiteLevel;
    private int mSelectBuffingLevel;
    private int mSelectFaceLevel;
    private int mSelectEyeLevel;
    /**
     * Levels saved by the last committing tap. showAtLocation copies them back into the selected
     * levels, so a choice that was not committed is dropped the next time the popup is shown.
     */
    private int mLastWhiteLevel;
    private int mLastBuffingLevel;
    private int mLastFaceLevel;
    private int mLastEyeLevel;
    private ImageProcessExt mProcessing;
    private Context mContext;
    public static interface IBeautyAdjustedListener {
        public void onClickOk();
        public void onClickCancel();
    }
    public BeautyAdjusterPopupWindow(Context context, final ImageProcessExt processing, IBeautyAdjustedListener listener) {
        this.mContext = context;
        this.mProcessing = processing;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.vw_beauty_adjuster_popup, null);
        mWhiteTab = (TextView) root.findViewById(R.id.white_btn);
        mWhiteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group then checks the radio button for this tab's stored level; when that
                // changes the checked button, the group listener applies the level to this tab's
                // tool.
                mCurrentType = TAB_WHITE;
                updateUI();
                // Reports the tab switch as a statistics event.
                StatisticsManager.onEvent(mContext, "862");
            }
        });
        mBuffingTab = (TextView) root.findViewById(R.id.buffing_btn);
        mBuffingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TAB_BUFFING;
                updateUI();
                StatisticsManager.onEvent(mContext, "863");
            }
        });
        mShapeFaceTab = (TextView) root.findViewById(R.id.shape_face_btn);
        mShapeFaceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TAB_FACE;
                updateUI();
                StatisticsManager.onEvent(mContext, "865");
            }
        });
        mEyeTab = (TextView) root.findViewById(R.id.eye_btn);
        mEyeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentType = TAB_EYE;
                updateUI();
                StatisticsManager.onEvent(mContext, "866");
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    // DOWN clears the flag and returns false, so the view's own long-press
                    // detection still runs.
                    case MotionEvent.ACTION_DOWN:
                        mIsLongClick = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release that ends a long press only calls refreshAllFilters and
                        // returns false, so the popup stays open.
                        if(mIsLongClick){
                            mProcessing.refreshAllFilters();
                            break;
                        }
                        if(!mIsLongClick){
                            ret = true;
                            // A plain release commits the selection: the selected levels become
                            // the last levels, all four tools are applied or cancelled from them,
                            // then the popup closes and onClickOk runs. ACTION_CANCEL takes this
                            // path as well.
                            mLastFaceLevel = mSelectFaceLevel;
                            mLastBuffingLevel = mSelectBuffingLevel;
                            mLastEyeLevel = mSelectEyeLevel;
                            mLastWhiteLevel = mSelectWhiteLevel;
                            useSlimFace();
                            useBuffing();
                            useEnlargeEye();
                            useWhitening();
                            dismiss();
                            listener.onClickOk();
                            break;
                        }

                }
                return ret;
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // All filters on the processing object stay disabled while the press lasts; the
                // release branch of the touch listener calls refreshAllFilters.
                mIsLongClick = true;
                processing.disableAllFilters();
                return true;
            }
        });
        // Tools come from ToolFilterManager.getInstance(), and the use methods below set their
        // adjusters in place.
        mBuffingTool = ToolFilterManager.getInstance().getBuffingTool();
        mWhiteningTool = ToolFilterManager.getInstance().getWhiteningTool();
        mSlimFaceTool = ToolFilterManager.getInstance().getSlimFaceTool();
        mEnlargeEyeTool = ToolFilterManager.getInstance().getEnlargeEyeTool();

        mBeautifyGroup = (RadioGroup) root.findViewById(R.id.beauty_level_group);
        mBeautifyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to a level from 0 to 5, which is stored for the current tab
                // and applied at once as a preview; an unknown id does nothing.
                if (checkedId == R.id.level_0) {
                    useTools(0);
                    updateGroupCheck(0);
                } else if (checkedId == R.id.level_1) {
                    useTools(1);
                    updateGroupCheck(1);
                } else if (checkedId == R.id.level_2) {
                    useTools(2);
                    updateGroupCheck(2);
                } else if (checkedId == R.id.level_3) {
                    useTools(3);
                    updateGroupCheck(3);
                } else if (checkedId == R.id.level_4) {
                    useTools(4);
                    updateGroupCheck(4);
                } else if (checkedId == R.id.level_5) {
                    useTools(5);
                    updateGroupCheck(5);
                }
            }
        });

        clearTabSelectState();
        updateUI();
    }
    private boolean mIsLongClick = false;
    /**
     * Deselects all four tabs, then selects the one matching mCurrentType; an unknown type leaves
     * none selected.
     */
    private void clearTabSelectState() {
        mBuffingTab.setSelected(false);
        mShapeFaceTab.setSelected(false);
        mWhiteTab.setSelected(false);
        mEyeTab.setSelected(false);
        switch (mCurrentType) {
            case TAB_WHITE:
                mWhiteTab.setSelected(true);
                break;
            case TAB_BUFFING:
                mBuffingTab.setSelected(true);
                break;
            case TAB_FACE:
                mShapeFaceTab.setSelected(true);
                break;
            case TAB_EYE:
                mEyeTab.setSelected(true);
                break;
        }
    }
    /**
     * A level outside 0 to 5 leaves the group's checked button as it is.
     */
    private void updateGroupCheck(int level){
        switch (level) {
            case 0:
                mBeautifyGroup.check(R.id.level_0);
                break;
            case 1:
                mBeautifyGroup.check(R.id.level_1);
                break;
            case 2:
                mBeautifyGroup.check(R.id.level_2);
                break;
            case 3:
                mBeautifyGroup.check(R.id.level_3);
                break;
            case 4:
                mBeautifyGroup.check(R.id.level_4);
                break;
            case 5:
                mBeautifyGroup.check(R.id.level_5);
                break;
        }
    }
    /**
     * The tab highlight is set first, then the radio button for that tab's level is checked, which
     * may fire the group listener.
     */
    private void updateUI() {
        clearTabSelectState();
        if (mCurrentType == TAB_EYE) {
            updateGroupCheck(mSelectEyeLevel);
        } else if (mCurrentType == TAB_BUFFING) {
            updateGroupCheck(mSelectBuffingLevel);
        } else if (mCurrentType == TAB_FACE) {
            updateGroupCheck(mSelectFaceLevel);
        } else if (mCurrentType == TAB_WHITE) {
            updateGroupCheck(mSelectWhiteLevel);
        }
    }

    /**
     * Level 0 removes the tool from processing. Any other level is written to the tool's adjuster
     * before useTool, so the tool carries that level when it is used; for example, buffing level 3
     * calls adjust(3) and then useTool. The other three use methods follow the same pattern.
     */
    private void useBuffing() {
        if (mSelectBuffingLevel != 0) {
            mBuffingTool.getAdjuster().adjust(mSelectBuffingLevel);
            mProcessing.useTool(mBuffingTool);
        } else {
            mProcessing.cancelTool(mBuffingTool);
        }
    }

    private void useEnlargeEye() {
        if (mSelectEyeLevel != 0) {
            mEnlargeEyeTool.getAdjuster().adjust(mSelectEyeLevel);
            mProcessing.useTool(mEnlargeEyeTool);
        } else {
            mProcessing.cancelTool(mEnlargeEyeTool);
        }
    }

    private void useSlimFace() {
        if (mSelectFaceLevel != 0) {
            mSlimFaceTool.getAdjuster().adjust(mSelectFaceLevel);
            mProcessing.useTool(mSlimFaceTool);
        } else {
            mProcessing.cancelTool(mSlimFaceTool);
        }
    }

    /**
     * Stores the level only for the current tab's tool and applies only that tool; the other
     * selected levels are left unchanged.
     */
    private void useTools(int level) {
        switch (mCurrentType) {
            case TAB_WHITE:
                mSelectWhiteLevel = level;
                useWhitening();
                break;
            case TAB_BUFFING:
                mSelectBuffingLevel = level;
                useBuffing();
                break;
            case TAB_FACE:
                mSelectFaceLevel = level;
                useSlimFace();
                break;
            case TAB_EYE:
                mSelectEyeLevel = level;
                useEnlargeEye();
                break;
        }
    }

    private void useWhitening() {
        if (mSelectWhiteLevel != 0) {
            mWhiteningTool.getAdjuster().adjust(mSelectWhiteLevel);
            mProcessing.useTool(mWhiteningTool);
        } else {
            mProcessing.cancelTool(mWhiteningTool);
        }
    }

    /**
     * The popup is shown first, then reset to the whitening tab with the levels restored from the
     * last commit, so reopening it shows the committed choice rather than the last preview.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        mCurrentType = TAB_WHITE;
        mSelectWhiteLevel = mLastWhiteLevel;
        mSelectEyeLevel = mLastEyeLevel;
        mSelectFaceLevel = mLastFaceLevel;
        mSelectBuffingLevel = mLastBuffingLevel;
        clearTabSelectState();
        updateUI();
    }

}
