/*
 * Drives WeiboLoginHelper against the stub backend and checks both outcomes. A good sign-in stores
 * the server's user and session locally, and a logout clears both sides. A token the server
 * refuses ends in the failure callback with no session kept.
 */
package com.sina.weibocamera.common.manager;

import android.app.Activity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.testing.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginHelperTest {
    /**
     * A one-slot array, so the anonymous callback can record which of its three methods ran; null
     * means none has run yet.
     */
    private final String[] outcome = new String[1];
    private WeiboLoginHelper helper;

    @Before
    public void setUp() {
        Backend.reset();
        helper = new WeiboLoginHelper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // System properties are shared across the JVM, so a token set by one test must not reach
        // the next.
        System.clearProperty(SsoHandler.TOKEN_PROPERTY);
    }

    private void login() {
        helper.login(new WeiboLoginHelper.LoginCallback() {
            @Override
            public void onLoginSucceeded() {
                outcome[0] = "succeeded";
            }

            @Override
            public void onLoginCancelled() {
                outcome[0] = "cancelled";
            }

            @Override
            public void onLoginFailed() {
                outcome[0] = "failed";
            }
        });
        // Idles the main looper until one of the callbacks has written the slot.
        Backend.waitFor(() -> outcome[0] != null);
    }

    @Test
    public void loginHoldsTheServersUserAndLogoutClearsIt() {
        login();
        assertEquals("succeeded", outcome[0]);
        assertEquals("Ann", UserSession.getCurrentUser().screenName);
        assertEquals("1001", Backend.state().sessions.get(UserSession.getSessionId()));

        // The server-side logout runs first; the assertion below expects the server's session map
        // to be empty afterwards.
        UserApiHolder.getService().logout().blockingFirst();
        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0, Backend.state().sessions.size());
    }

    @Test
    public void aTokenTheServerRefusesFailsTheLogin() {
        System.setProperty(SsoHandler.TOKEN_PROPERTY, "not-a-token");
        login();
        assertEquals("failed", outcome[0]);
        assertFalse(UserSession.isLoggedIn());
        assertNull(UserSession.getAccessToken());
    }
}
