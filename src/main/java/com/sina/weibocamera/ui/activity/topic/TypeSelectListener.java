package com.sina.weibocamera.ui.activity.topic;

import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.view.popup.SortOption;
import com.sina.weibocamera.ui.view.popup.SortPopDialog;

/**
 * The type choice of the host settings: the chosen option's title is shown on the type row.
 */
class TypeSelectListener implements SortPopDialog.OnOptionSelectedListener {

    private final TopicPersonSettingActivity activity;

    TypeSelectListener(TopicPersonSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOptionSelected(SortOption option) {
        ((TextView) activity.findViewById(R.id.type_text)).setText(option.getTitle());
    }
}
