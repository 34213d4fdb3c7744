package com.sina.weibocamera.ui.activity.settings;

import android.view.Menu;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.utils.ApiConfig;

import server.ServerState;

/**
 * Test set-up: a fresh stand-in server with a session for the user and the user's sign-in token,
 * saved as a login saves them.
 */
final class SignedIn {

    private SignedIn() {
    }

    static String as(String uid) {
        Backend.start();
        Backend.reset();
        String session = "session-" + uid;
        Backend.state().sessions.put(session, uid);
        LoginInfo info = new LoginInfo();
        info.sessionId = session;
        info.user = new User();
        info.user.id = uid;
        String token = null;
        for (ServerState.User user : Backend.state().users) {
            token = user.id.equals(uid) ? user.access_token : token;
        }
        UserSession.saveSession(info, new Oauth2AccessToken(uid, token, Long.MAX_VALUE));
        // The older request layer read the host setting when first used; it reads it again here.
        ApiConfig.switchApiHost(Menu.FIRST);
        return session;
    }
}
