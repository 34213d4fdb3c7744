/*
 * A full-screen popup (MATCH_PARENT both ways) lets the user pick a level from 0 to 5 for four
 * beauty effects: whitening, buffing, face shaping and eyes. Each pick is applied to the shared
 * FilterManager at once, so the preview changes while the popup is open. The mode buttons choose
 * which effect the radio group edits, and refreshUi re-checks the group to that effect's stored
 * level. A release that did not follow a long press commits the working levels into the saved
 * fields, reapplies all four filters, dismisses the popup and calls the AdjustDoneListener. A long
 * press turns all filters off until the finger lifts. Each showAtLocation reloads the working
 * levels from the saved ones and returns to whitening mode.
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
import com.sina.weibocamera.camerakit.manager.FilterManager2;
import com.sina.weibocamera.camerakit.process.FilterManager;
import com.sina.weibocamera.camerakit.process.filter.preset.BigEyeFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SkinSmoothingFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.SlimFaceFilter;
import com.sina.weibocamera.camerakit.process.filter.preset.WhiteningFilter;
import com.sina.weibocamera.common.manager.DataCollectionManager;

/**
 * 美颜调节弹窗
 */
public class BeautyAdjusterPopup extends PopupWindow {
    /**
     * when adjust done,call this listener
     */
    public interface AdjustDoneListener {
        /**
         * Called only from the touch handler, after the levels are committed and the popup has
         * been dismissed.
         */
        void onAdjustDone();
    }

    /**
     * These values only pick which effect the level group edits. They are compared only in switch
     * and if statements, so only their being distinct matters.
     */
    private static final int MODE_WHITENING = 10001;
    private static final int MODE_BUFFING = 10002;
    private static final int MODE_SHAPE_FACE = 10003;
    private static final int MODE_EYE = 10004;

    private Context context;
    private String filterTag;
    /**
     * The filter chain that the apply methods add to or remove from. The long-press handling also
     * turns it off and back on.
     */
    private FilterManager filterController;

    // 美颜调节
    private TextView buffingButton;
    private TextView shapeFaceButton;
    private TextView whiteningButton;
    private TextView eyeButton;
    private RadioGroup levelGroup;

    /**
     * Obtained from FilterManager2 in the constructor. Each apply method sets the level on one of
     * these and adds or removes it.
     */
    private SkinSmoothingFilter buffingAdjustable;
    private WhiteningFilter whiteningAdjustable;
    private SlimFaceFilter shapeFaceAdjustable;
    private BigEyeFilter eyeAdjustable;

    /**
     * Starts at whitening and is reset to whitening on every show.
     */
    private int currentMode = MODE_WHITENING;
    /**
     * Working levels, 0 to 5, set from the radio group. A level of 0 removes that effect's filter
     * instead of adjusting it.
     */
    private int whiteningLevel;
    private int buffingLevel;
    private int shapeFaceLevel;
    private int eyeLevel;

    /**
     * The last committed levels. They are written only by a committing release and copied back
     * into the working levels in showAtLocation, so the next show starts from them and not from
     * any uncommitted pick.
     */
    private int savedWhiteLevel;
    private int savedBuffingLevel;
    private int savedShapeFaceLevel;
    private int savedEyeLevel;
    /**
     * Tells a release after a long press (filters restored, popup stays open) apart from a plain
     * tap (commit and close). It is cleared on every ACTION_DOWN.
     */
    private boolean longPressing = false;

    public BeautyAdjusterPopup(Context context, String filterTag, FilterManager filterController, final AdjustDoneListener listener) {
        this.context = context;
        this.filterTag = filterTag;
        this.filterController = filterController;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.vw_beauty_adjuster_popup, null);
        whiteningButton = (TextView) contentView.findViewById(R.id.white_btn);
        // Switching mode only changes which level is shown and edited, then logs an event code
        // under the filter tag. Any filter reapply comes from the radio group's listener if the
        // checked button changes.
        whiteningButton.setOnClickListener(view -> {
            currentMode = MODE_WHITENING;
            refreshUi();
            DataCollectionManager.onEvent(this.filterTag, "862");
        });
        buffingButton = (TextView) contentView.findViewById(R.id.buffing_btn);
        buffingButton.setOnClickListener(view -> {
            currentMode = MODE_BUFFING;
            refreshUi();
            DataCollectionManager.onEvent(this.filterTag, "863");
        });
        shapeFaceButton = (TextView) contentView.findViewById(R.id.shape_face_btn);
        shapeFaceButton.setOnClickListener(view -> {
            currentMode = MODE_SHAPE_FACE;
            refreshUi();
            DataCollectionManager.onEvent(this.filterTag, "865");
        });
        eyeButton = (TextView) contentView.findViewById(R.id.eye_btn);
        eyeButton.setOnClickListener(view -> {
            currentMode = MODE_EYE;
            refreshUi();
            DataCollectionManager.onEvent(this.filterTag, "866");
        });

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning false for ACTION_DOWN leaves the event to the view's own touch handling. That
        // handling is what detects the long click registered below.
        contentView.setOnTouchListener((v, event) -> {
            boolean needHandle = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longPressing = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (longPressing) {
                        // The release ends a long-press comparison. needHandle stays false, so
                        // nothing is committed and the popup stays open.
                        filterController.refreshAllFilters();
                    } else {
                        needHandle = true;
                    }

                    if (needHandle) {
                        // The working levels are copied before applying, so the next
                        // showAtLocation restores exactly these values.
                        savedShapeFaceLevel = shapeFaceLevel;
                        savedBuffingLevel = buffingLevel;
                        savedEyeLevel = eyeLevel;
                        savedWhiteLevel = whiteningLevel;

                        // All four effects are reapplied in this fixed order. Each nonzero level
                        // re-adds its filter with that level, and each zero level removes its
                        // filter.
                        applyShapeFace();
                        applyBuffing();
                        applyEye();
                        applyWhitening();

                        // The popup is dismissed before the listener runs, so the listener sees it
                        // already closed.
                        dismiss();
                        listener.onAdjustDone();
                    }
                    break;
            }
            return needHandle;
        });

        contentView.setOnLongClickListener(v -> {
            longPressing = true;
            // All filters stay off while the finger is held, to show the unprocessed preview.
            // Returning true consumes the long click.
            filterController.disableAllFilters();
            return true;
        });
        // init filter
        buffingAdjustable = FilterManager2.getInstance().getCameraPreview();
        whiteningAdjustable = FilterManager2.getInstance().getCameraWhitening();
        shapeFaceAdjustable = FilterManager2.getInstance().getCameraSlimFace();
        eyeAdjustable = FilterManager2.getInstance().getCameraBigEye();

        levelGroup = (RadioGroup) contentView.findViewById(R.id.beauty_level_group);
        // Each radio id maps to a level from 0 to 5. That level is applied to the current mode's
        // effect at once. An unknown id changes nothing.
        levelGroup.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.level_0) {
                setLevelForCurrentMode(0);
                checkLevelButton(0);
            } else if (id == R.id.level_1) {
                setLevelForCurrentMode(1);
                checkLevelButton(1);
            } else if (id == R.id.level_2) {
                setLevelForCurrentMode(2);
                checkLevelButton(2);
            } else if (id == R.id.level_3) {
                setLevelForCurrentMode(3);
                checkLevelButton(3);
            } else if (id == R.id.level_4) {
                setLevelForCurrentMode(4);
                checkLevelButton(4);
            } else if (id == R.id.level_5) {
                setLevelForCurrentMode(5);
                checkLevelButton(5);
            }
        });

        // At construction every level is still 0, so the group starts on level 0 for whitening.
        updateModeButtons();
        refreshUi();
    }

    /**
     * The other three apply methods follow the same rule. For example, a level of 3 calls
     * adjust(3) and then adds the filter, while a level of 0 only removes it.
     */
    private void applyWhitening() {
        if (whiteningLevel != 0) {
            whiteningAdjustable.getAdjuster().adjust(whiteningLevel);
            filterController.addFilter(whiteningAdjustable);
        } else {
            filterController.removeFilter(whiteningAdjustable);
        }
    }

    private void applyBuffing() {
        if (buffingLevel != 0) {
            buffingAdjustable.getAdjuster().adjust(buffingLevel);
            filterController.addFilter(buffingAdjustable);
        } else {
            filterController.removeFilter(buffingAdjustable);
        }
    }

    private void applyShapeFace() {
        if (shapeFaceLevel != 0) {
            shapeFaceAdjustable.getAdjuster().adjust(shapeFaceLevel);
            filterController.addFilter(shapeFaceAdjustable);
        } else {
            filterController.removeFilter(shapeFaceAdjustable);
        }
    }

    private void applyEye() {
        if (eyeLevel != 0) {
            eyeAdjustable.getAdjuster().adjust(eyeLevel);
            filterController.addFilter(eyeAdjustable);
        } else {
            filterController.removeFilter(eyeAdjustable);
        }
    }

    /**
     * Only the effect of the current mode is stored and reapplied. An unknown mode changes
     * nothing.
     */
    private void setLevelForCurrentMode(int level) {
        switch (currentMode) {
            case MODE_WHITENING:
                whiteningLevel = level;
                applyWhitening();
                break;
            case MODE_BUFFING:
                buffingLevel = level;
                applyBuffing();
                break;
            case MODE_SHAPE_FACE:
                shapeFaceLevel = level;
                applyShapeFace();
                break;
            case MODE_EYE:
                eyeLevel = level;
                applyEye();
                break;
        }
    }

    /**
     * All four buttons are cleared first, so for a known mode exactly one stays selected.
     */
    private void updateModeButtons() {
        buffingButton.setSelected(false);
        shapeFaceButton.setSelected(false);
        whiteningButton.setSelected(false);
        eyeButton.setSelected(false);
        switch (currentMode) {
            case MODE_WHITENING:
                whiteningButton.setSelected(true);
                break;
            case MODE_EYE:
                eyeButton.setSelected(true);
                break;
            case MODE_SHAPE_FACE:
                shapeFaceButton.setSelected(true);
                break;
            case MODE_BUFFING:
                buffingButton.setSelected(true);
                break;
        }
    }

    /**
     * Levels outside 0 to 5 leave the checked button unchanged.
     */
    private void checkLevelButton(int level) {
        switch (level) {
            case 0:
                levelGroup.check(R.id.level_0);
                break;
            case 1:
                levelGroup.check(R.id.level_1);
                break;
            case 2:
                levelGroup.check(R.id.level_2);
                break;
            case 3:
                levelGroup.check(R.id.level_3);
                break;
            case 4:
                levelGroup.check(R.id.level_4);
                break;
            case 5:
                levelGroup.check(R.id.level_5);
                break;
        }
    }

    /**
     * When the checked button changes, the group listener fires and writes the same level back,
     * which reapplies that effect's filter.
     */
    private void refreshUi() {
        updateModeButtons();
        if (currentMode == MODE_EYE) {
            checkLevelButton(eyeLevel);
        } else if (currentMode == MODE_BUFFING) {
            checkLevelButton(buffingLevel);
        } else if (currentMode == MODE_SHAPE_FACE) {
            checkLevelButton(shapeFaceLevel);
        } else if (currentMode == MODE_WHITENING) {
            checkLevelButton(whiteningLevel);
        }
    }

    /**
     * The reset runs after the window is shown. refreshUi then checks whitening's restored level
     * in the group.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        currentMode = MODE_WHITENING;

        whiteningLevel = savedWhiteLevel;
        eyeLevel = savedEyeLevel;
        shapeFaceLevel = savedShapeFaceLevel;
        buffingLevel = savedBuffingLevel;
        updateModeButtons();
        refreshUi();
    }
}
