/*
 * The topic host settings screen. The two blocked-list rows open the blocked-users and
 * blocked-images screens. The type and sort labels each open a SortPopDialog with two options.
 * Every tap on a label builds a new option list and a new dialog. The selection goes to
 * TypeSelectListener or SortSelectListener, each given this activity.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.ui.view.popup.SortOption;
import com.sina.weibocamera.ui.view.popup.SortPopDialog;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.Injector;

import java.util.ArrayList;

public class TopicPersonSettingActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.actionbar)
    private ActionBar actionBar;

    @InjectView(R.id.shield_person_layout)
    private RelativeLayout shieldPersonLayout;

    @InjectView(R.id.shield_image_layout)
    private RelativeLayout shieldImageLayout;

    @InjectView(R.id.type_text)
    private TextView typeText;

    @InjectView(R.id.sort_text)
    private TextView sortText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_person_setting_layout);
        // Fills the @InjectView fields. The click listeners below depend on these fields being
        // set, so this must come first.
        Injector.get(this, this).inject();

        actionBar.setTitle("主持人配置");
        actionBar.setLeftBtn(R.drawable.topbar_back);

        shieldPersonLayout.setOnClickListener(this);
        shieldImageLayout.setOnClickListener(this);
        typeText.setOnClickListener(this);
        sortText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by object identity with the injected fields, not by id, so only these
        // four views lead anywhere.
        if (v == shieldPersonLayout) {
            ShieldPersonActivity.start(this);
        } else if (v == shieldImageLayout) {
            ShieldImagesActivity.start(this);
        } else if (v == typeText) {
            ArrayList<SortOption> options = new ArrayList<>();

            // Only titles are set on the type options. Any value is left at whatever SortOption
            // holds by default.
            SortOption sort1 = new SortOption();
            sort1.setTitle("全部图片");
            options.add(sort1);

            SortOption sort2 = new SortOption();
            sort2.setTitle("精选");
            options.add(sort2);

            SortPopDialog dialog = new SortPopDialog(this);
            dialog.setOptions(options);
            dialog.setOnOptionSelectedListener(new TypeSelectListener(this));
            dialog.show();

        } else if (v == sortText) {
            ArrayList<SortOption> options = new ArrayList<>();

            SortOption sort1 = new SortOption();
            sort1.setTitle("互动序");
            options.add(sort1);

            SortOption sort2 = new SortOption();
            sort2.setTitle("热门序");
            // Only the second sort option gets an explicit value. The first keeps whatever
            // SortOption holds by default.
            sort2.setValue(1892062);
            options.add(sort2);

            SortPopDialog dialog = new SortPopDialog(this);
            dialog.setOptions(options);
            dialog.setOnOptionSelectedListener(new SortSelectListener(this));
            dialog.show();
        }
    }
}
