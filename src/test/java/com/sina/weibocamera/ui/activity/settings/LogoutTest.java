/*
 * Signs in as user 1001, opens settings and chooses the first item of the dialog the exit row
 * shows, then checks that the server dropped the session, that the local session is cleared and
 * that main is started again.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job: logging out from settings ends the server session, clears the local one and restarts main. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LogoutTest {

    @Test
    public void logoutEndsTheSession() {
        SignedIn.as("1001");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.exit).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The first item of the dialog's list starts the logout.
        shadowOf(items).performItemClick(0);
        // Settings finishes once logout is done, so the checks below run after it.
        Backend.waitFor(settings::isFinishing);
        // The server keyed the session as "session-1001" for this user.
        assertFalse(Backend.state().sessions.containsKey("session-1001"));
        assertFalse(UserSession.isLoggedIn());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}
