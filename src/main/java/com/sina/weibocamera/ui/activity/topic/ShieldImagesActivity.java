/*
 * Shows a grid of blocked images under a titled action bar with a back button. The grid adapter
 * receives this activity both as the owner and as the context. The grid length comes from
 * sampleValues.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.GridView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.utils.speeder.InjectView;
import com.sina.weibocamera.utils.speeder.Injector;

public class ShieldImagesActivity extends BaseActivity {

    @InjectView(R.id.actionbar)
    private ActionBar actionBar;

    @InjectView(R.id.gridview)
    private GridView gridView;

    /**
     * Holds 19 entries, which set how many cells the grid shows.
     */
    int[] sampleValues = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    private int screenWidth = 0;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ShieldImagesActivity.class));
    }

    /**
     * Measures the default display's current width in pixels through DisplayMetrics.
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_shield_images_layout);
        // Fills the @InjectView fields from the layout. It has to come after setContentView and
        // before actionBar or gridView are used.
        Injector.get(this, this).inject();

        screenWidth = getScreenWidth();

        actionBar.setTitle("屏蔽的图片");
        actionBar.setLeftBtn(R.drawable.topbar_back);

        ShieldImagesAdapter adapter = new ShieldImagesAdapter(this, this);
        gridView.setAdapter(adapter);
    }
}
