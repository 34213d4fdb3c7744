/*
 * Lists the main screen's five bottom tabs in display order, each with its position, title string,
 * icon drawable and the fragment class it shows.
 */
package com.sina.weibocamera.ui.activity.main;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.activity.main.discover.DiscoverFragment;
import com.sina.weibocamera.ui.activity.main.home.HomeFragment;
import com.sina.weibocamera.ui.activity.main.message.MessageFragment;

enum MainTab {
    //@formatter:off
    HOME        (0, 0, R.drawable.selector_tab_home, HomeFragment.class),
    DISCOVER    (1, 0, R.drawable.selector_tab_discover, DiscoverFragment.class),
    /**
     * Only the camera tab has a title, and it has no fragment class (null), so code that builds
     * tabs from this enum meets a null here.
     */
    CAMERA      (2, R.string.app_name, R.drawable.tab_camera, null),
    MESSAGE     (3, 0, R.drawable.selector_tab_message, MessageFragment.class),
    ME          (4, 0, R.drawable.selector_tab_mine, MeFragment.class);
    //@formatter:on
    MainTab(int index, int titleResId, int iconResId, Class<?> fragmentClass) {
        this.index = index;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.fragmentClass = fragmentClass;
    }

    /**
     * index follows declaration order from 0 to 4, and tab click handlers compare against it, for
     * example 1 for DISCOVER and 4 for ME.
     */
    int index;
    int titleResId;
    int iconResId;
    Class<?> fragmentClass;
}
