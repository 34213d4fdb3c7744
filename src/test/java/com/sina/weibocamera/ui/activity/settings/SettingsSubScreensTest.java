/*
 * Each test signs in as user 1001 and sets up the settings screen through a kept controller, then
 * opens a sub-screen from its row. Watch mode is changed locally and read back by settings after
 * pause and resume; the privacy and push screens first show values put into the server state, then
 * send the user's change back to it.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.testing.Backend;
import com.weibo.common.widget.toggle.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job: watch mode kept and shown; who may comment and the push switches read from and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingsSubScreensTest {

    /**
     * The controller is kept so that settings can be paused and resumed to reread the mode.
     */
    private ActivityController<SettingsActivity> mController;
    private SettingsActivity mSettings;

    @Before
    public void logIn() {
        SignedIn.as("1001");
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        mSettings = mController.get();
    }

    /** Opens the screen that a tap on the settings row starts. */
    private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        mSettings.findViewById(row).performClick();
        Intent intent = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void watchModeIsKept() {
        TextView mode = mSettings.findViewById(R.id.mode_text);
        // "Full screen" is what settings shows before the user picks a mode.
        assertEquals("Full screen", mode.getText().toString());
        SettingVideoModeActivity screen = open(R.id.video_mode, SettingVideoModeActivity.class).get();
        screen.findViewById(R.id.list_mode).performClick();
        // Only the chosen mode's button is selected.
        assertTrue(screen.findViewById(R.id.list_mode_btn).isSelected());
        assertFalse(screen.findViewById(R.id.fullscreen_mode_btn).isSelected());
        // Settings shows the new mode only after it resumes.
        mController.pause().resume();
        assertEquals("List", mode.getText().toString());
    }

    @Test
    public void whoMayCommentIsReadAndSent() {
        Backend.state().privacy.put("1001", "1");
        SettingPrivacyActivity screen = open(R.id.privacy, SettingPrivacyActivity.class).get();
        TextView details = screen.findViewById(R.id.details);
        Backend.waitFor(() -> "People I follow".contentEquals(details.getText()));

        details.performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The first dialog item, "Everyone", is stored as "0" on the server and then shown on the
        // screen.
        shadowOf(items).performItemClick(0);
        Backend.waitFor(() -> "0".equals(Backend.state().privacy.get("1001")));
        Backend.waitFor(() -> "Everyone".contentEquals(details.getText()));
    }

    @Test
    public void pushSwitchesAreReadAndSent() {
        // re_praise false, re_comment true and re_remind true give a known starting point.
        JsonObject set = new JsonObject();
        set.addProperty("re_praise", false);
        set.addProperty("re_comment", true);
        set.addProperty("re_remind", true);
        Backend.state().pushSettings.put("1001", set);
        ActivityController<SettingPushActivity> controller = open(R.id.push_setting, SettingPushActivity.class);
        SwitchButton like = controller.get().findViewById(R.id.like_checkbox);
        // The like switch follows re_praise, so it turns off once the settings have loaded.
        Backend.waitFor(() -> !like.isChecked());

        ((SwitchButton) controller.get().findViewById(R.id.comment_checkbox)).performClick();
        // Pausing and stopping the screen is what sends the switches; before that the server keeps
        // the old values.
        controller.pause().stop();
        JsonObject sent = Backend.state().pushSettings.get("1001");
        // Only re_comment changes, from true to false; the other two keep their values.
        Backend.waitFor(() -> !sent.get("re_comment").getAsBoolean());
        assertFalse(sent.get("re_praise").getAsBoolean());
        assertTrue(sent.get("re_remind").getAsBoolean());
    }
}
