package com.sina.weibocamera.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run under Robolectric. Robolectric's default TabHost shadow keeps
 * tabs in a list of its own (no indicators in the TabWidget, getTabWidget() only through the
 * activity, tab specs that keep their indicator to themselves), which the main screen's
 * fragment tab host can't work with. These shadows implement nothing, so every
 * TabHost and TabSpec method runs as on a device. Set for all tests in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab spec likewise: its indicator and content go to the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
