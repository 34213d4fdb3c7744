/*
 * Lists blocked users in a vertical RecyclerView with dividers. Each row is backed by one entry of
 * sampleValues. A row's shield button reaches ShieldItemClickListener through the adapter.
 * showBottomDialog builds a bottom sheet with cancel and shield actions.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.topic.views.RecyclerViewDivider;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.Injector;

public class ShieldPersonActivity extends BaseActivity {

    @InjectView(R.id.actionbar)
    private ActionBar actionBar;

    @InjectView(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * The array length, 10, sets how many rows the adapter reports. Each row displays its number.
     */
    int[] sampleValues = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0};

    /**
     * 显示底部弹出框
     */
    final void showBottomDialog() {
        // The style handles the slide-up animation. The width is set to full screen after
        // setContentView, because a Dialog window otherwise keeps its default width.
        final Dialog dialog = new Dialog(this, R.style.dialog_style_animation_frombottom);
        dialog.setContentView(R.layout.topic_shield_person_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView cancelText = (TextView) dialog.findViewById(R.id.cancel_text);
        TextView shieldText = (TextView) dialog.findViewById(R.id.shield_text);

        // The cancel listener gets the dialog itself so that it can close it. The shield listener
        // gets only the activity.
        cancelText.setOnClickListener(new DialogCancelListener(this, dialog));
        shieldText.setOnClickListener(new ShieldClickListener(this));
        dialog.show();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ShieldPersonActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_shield_person_layout);
        // Must run after setContentView, because injection looks up the views in the layout just
        // set.
        Injector.get(this, this).inject();

        actionBar.setTitle("屏蔽的用户");
        actionBar.setLeftBtn(R.drawable.topbar_back);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL));

        adapter = new ShieldPersonAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // The adapter checks for a listener only while binding a row, so a row bound before this
        // call gets no shield click handler.
        adapter.setItemListener(new ShieldItemClickListener(this));
    }

    ShieldPersonAdapter adapter;
}
