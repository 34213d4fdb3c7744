package com.sina.weibocamera.ui.activity.topic;

import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.popup.SortOption;
import com.sina.weibocamera.ui.view.popup.SortPopDialog;

/**
 * The sort choice of the host settings: the chosen option's title is shown on the sort row.
 */
class SortSelectListener implements SortPopDialog.OnOptionSelectedListener {

    private final TopicPersonSettingActivity activity;

    SortSelectListener(TopicPersonSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(SortOption option) {
        ((TextView) activity.findViewById(R.id.sort_text)).setText(option.getTitle());
    }
}
