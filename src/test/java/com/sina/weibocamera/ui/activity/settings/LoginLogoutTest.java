package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.LoginRequiredAction;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job: a guarded action asks for login; the sign-in token becomes a server session and the action runs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LoginLogoutTest {

    private BaseActivity mHost;
    private final boolean[] mOpened = new boolean[1];

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        UserSession.logout();
        mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(SsoHandler.TOKEN_PROPERTY);
    }

    /** What the Message and Me tabs do before they open. */
    private Dialog openGuarded() {
        TaskScheduler.getInstance().reset()
                .enqueue(new LoginRequiredAction(mHost)).setCallback(() -> mOpened[0] = true).dispatch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void loginOpensTheGuardedScreen() {
        Dialog dialog = openGuarded();
        dialog.findViewById(R.id.login).performClick();
        Backend.waitFor(() -> mOpened[0]);
        assertEquals("1001", UserSession.getCurrentUserId());
        assertEquals("1001", Backend.state().sessions.get(UserSession.getSessionId()));
        Backend.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void refusedTokenLeavesTheScreenClosed() {
        System.setProperty(SsoHandler.TOKEN_PROPERTY, "stolen-token");
        Dialog dialog = openGuarded();
        dialog.findViewById(R.id.login).performClick();
        Backend.waitFor(() -> !dialog.isShowing());
        assertFalse(mOpened[0]);
        assertFalse(UserSession.isLoggedIn());
        assertTrue(Backend.state().sessions.isEmpty());
    }
}
