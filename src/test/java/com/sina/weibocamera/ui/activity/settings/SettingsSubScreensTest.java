package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.testing.Backend;
import com.weibo.common.widget.toggle.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job: watch mode kept and shown; who may comment and the push switches read from and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class SettingsSubScreensTest {

    @Before
    public void logIn() {
        Backend.start();
        Backend.reset();
        Backend.state().sessions.put("session-1001", "1001");
        LoginInfo info = new LoginInfo();
        info.sessionId = "session-1001";
        info.user = new User();
        info.user.id = "1001";
        UserSession.saveSession(info, null);
    }

    private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        return Robolectric.buildActivity(screen).setup();
    }

    @Test
    public void watchModeIsKept() {
        SettingVideoModeActivity screen = open(R.id.video_mode, SettingVideoModeActivity.class).get();
        assertTrue(screen.findViewById(R.id.fullscreen_mode_btn).isSelected());
        screen.findViewById(R.id.list_mode).performClick();
        SettingVideoModeActivity reopened = open(R.id.video_mode, SettingVideoModeActivity.class).get();
        assertTrue(reopened.findViewById(R.id.list_mode_btn).isSelected());
        assertFalse(reopened.findViewById(R.id.fullscreen_mode_btn).isSelected());
    }

    @Test
    public void whoMayCommentIsReadAndSent() {
        Backend.state().privacy.put("1001", "1");
        SettingPrivacyActivity screen = open(R.id.privacy, SettingPrivacyActivity.class).get();
        TextView details = screen.findViewById(R.id.details);
        Backend.waitFor(() -> "People I follow".contentEquals(details.getText()));

        details.performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        shadowOf(items).performItemClick(0);
        Backend.waitFor(() -> "0".equals(Backend.state().privacy.get("1001")));
        Backend.waitFor(() -> "Everyone".contentEquals(details.getText()));
    }

    @Test
    public void pushSwitchesAreReadAndSent() {
        JsonObject set = new JsonObject();
        set.addProperty("re_praise", false);
        set.addProperty("re_comment", true);
        set.addProperty("re_remind", true);
        Backend.state().pushSettings.put("1001", set);
        ActivityController<SettingPushActivity> controller = open(R.id.push_setting, SettingPushActivity.class);
        SwitchButton like = controller.get().findViewById(R.id.like_checkbox);
        Backend.waitFor(() -> !like.isChecked());

        ((SwitchButton) controller.get().findViewById(R.id.comment_checkbox)).performClick();
        controller.pause().stop();
        JsonObject sent = Backend.state().pushSettings.get("1001");
        Backend.waitFor(() -> !sent.get("re_comment").getAsBoolean());
        assertFalse(sent.get("re_praise").getAsBoolean());
        assertTrue(sent.get("re_remind").getAsBoolean());
    }
}
