/*
 * Panel for choosing a beauty level from 0 to 5 with a radio group; it shows the number in a text
 * view and marks an image selected whenever the level is above 0. Construction inflates and binds
 * the views, applies a default of 2 and then installs the group listener. That listener updates
 * the display and reports each change to an optional level listener. The back button hides the
 * panel and tells an optional hide listener.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;

/**
 * 美颜工具界面
 */

public class BeautyToolLayout extends RelativeLayout implements View.OnClickListener {
    @BindView(R.id.beauty_level_group)
    RadioGroup mRadioGroup;
    @BindView(R.id.beauty_tool_back)
    ImageView mBack;
    @BindView(R.id.beautify_tool_image)
    RelativeLayout mBeautifyImage;
    @BindView(R.id.beautify_tool_level)
    TextView mBeautifyLevelTv;

    /**
     * Current level, 0 to 5, read back through getBeautifyLevel.
     */
    private int beautifyLevel;
    private BeautyHideListener hideListener;
    private BeautyLevelListener levelListener;

    public BeautyToolLayout(Context context) {
        super(context);
        init();
    }

    public BeautyToolLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflation and binding must come first, because every later line uses the bound views.
        LayoutInflater.from(getContext()).inflate(R.layout.vw_beauty_tool_layout, this);
        ButterKnife.bind(this);
        // Fills the parent in both directions over a mostly transparent dark background (alpha
        // 0x33 of 0xFF).
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setBackgroundColor(0x332C2D32);
        mBack.setOnClickListener(this);
        beautifyLevel = 2;
        // Checking level_2 before the listener is set fires no change callback for the default, so
        // the text and image are set by hand below.
        mRadioGroup.check(R.id.level_2);
        mBeautifyLevelTv.setText(String.valueOf(beautifyLevel));
        mBeautifyImage.setSelected(beautifyLevel != 0);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside level_0 to level_5, such as the -1 a cleared group reports, keeps
                // the previous level but still refreshes the display and notifies.
                switch (checkedId) {
                    case R.id.level_0:
                        beautifyLevel = 0;
                        break;
                    case R.id.level_1:
                        beautifyLevel = 1;
                        break;
                    case R.id.level_2:
                        beautifyLevel = 2;
                        break;
                    case R.id.level_3:
                        beautifyLevel = 3;
                        break;
                    case R.id.level_4:
                        beautifyLevel = 4;
                        break;
                    case R.id.level_5:
                        beautifyLevel = 5;
                        break;
                }
                mBeautifyLevelTv.setText(String.valueOf(beautifyLevel));
                mBeautifyImage.setSelected(beautifyLevel != 0);
                if (levelListener != null) {
                    levelListener.onLevelChanged(beautifyLevel);
                }
            }
        });
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; the panel is set GONE before the callback, so
        // the hide listener sees it already hidden.
        switch (v.getId()) {
            case R.id.beauty_tool_back:
                setVisibility(GONE);
                if (hideListener != null) {
                    hideListener.onHide(true);
                }
                break;
        }
    }

    public void setIBeautyHide(BeautyHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setIBeautyLevel(BeautyLevelListener levelListener) {
        this.levelListener = levelListener;
    }

    public interface BeautyHideListener {
        void onHide(boolean hide);
    }

    public interface BeautyLevelListener {
        void onLevelChanged(int level);
    }
}
