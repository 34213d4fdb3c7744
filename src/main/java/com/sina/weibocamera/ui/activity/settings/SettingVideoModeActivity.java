/*
 * Lets the user choose between a list mode and a fullscreen mode for watching videos, shown as two
 * buttons of which only one is selected. At creation the mode read from AppSettings selects one
 * button. Clicking the other button stores the new mode and posts event_change_recommend_layout.
 * When the activity is destroyed, a statistics event is sent that records the mode at opening
 * together with the last mode picked.
 */
package com.sina.weibocamera.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.EventBusUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingVideoModeActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_HAD_INIT_VIDEO_MODE = "key_had_init_video_mode";

    public static final int LIST_MODE = 0;
    public static final int FULLSCREEN_MODE = 1;

    @BindView(R.id.list_mode)
    TextView mListMode;
    @BindView(R.id.list_mode_btn)
    ImageView mListModeBtn;
    @BindView(R.id.fullscreen_mode)
    TextView mFullscreenMode;
    @BindView(R.id.fullscreen_mode_btn)
    ImageView mFullscreenModeBtn;
    /**
     * The mode read when the screen opened. Clicks never change it, so the statistics always
     * compare against the starting mode.
     */
    private boolean mIsListMode;
    /**
     * Holds at most the one key recommend_mode. Each mode change overwrites it, and onDestroy
     * fills it when no change was made.
     */
    private Map<String, String> mStatisticsMap = new HashMap<>(1);

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public String getPageId() {
        return "30000006";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_video_mode);
        ButterKnife.bind(this);
        setTitle(R.string.video_mode);

        mListMode.setOnClickListener(this);
        mFullscreenMode.setOnClickListener(this);
        getLocalMode();
    }

    private void getLocalMode(){
        // A stored value other than 0 or 1 selects neither button and leaves mIsListMode false.
        switch (AppSettings.getVideoWatchMode()){
            case LIST_MODE:
                mIsListMode = true;
                mListModeBtn.setSelected(true);
                break;
            case FULLSCREEN_MODE:
                mIsListMode = false;
                mFullscreenModeBtn.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.list_mode:
                // Clicking the mode that is already selected does nothing, so no event is posted
                // and the statistic stays as it was.
                if (!mListModeBtn.isSelected()){
                    mListModeBtn.setSelected(true);
                    mFullscreenModeBtn.setSelected(false);
                    AppSettings.setVideoWatchMode(LIST_MODE);
                    EventBusUtils.postEvent("event_change_recommend_layout");

                    // The value is "ll" when the screen opened in list mode and "sl" otherwise.
                    // The fullscreen branch uses "ls" and "ss" in the same way.
                    if (mIsListMode) {
                        mStatisticsMap.put("recommend_mode", "ll");
                    } else {
                        mStatisticsMap.put("recommend_mode", "sl");
                    }
                }
                break;
            case R.id.fullscreen_mode:
                if (!mFullscreenModeBtn.isSelected()){
                    mListModeBtn.setSelected(false);
                    mFullscreenModeBtn.setSelected(true);
                    AppSettings.setVideoWatchMode(FULLSCREEN_MODE);
                    EventBusUtils.postEvent("event_change_recommend_layout");

                    if (mIsListMode) {
                        mStatisticsMap.put("recommend_mode", "ls");
                    } else {
                        mStatisticsMap.put("recommend_mode", "ss");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // An empty map means no change was made, so the opening mode is recorded: "ll" for list
        // mode and "ss" otherwise.
        if (mStatisticsMap.size() == 0) {
            if (mIsListMode) {
                mStatisticsMap.put("recommend_mode", "ll");
            } else {
                mStatisticsMap.put("recommend_mode", "ss");
            }
        }
        DataCollectionManager.onEventWithParams(getPageId(), "2251", mStatisticsMap);

        super.onDestroy();
    }
}
