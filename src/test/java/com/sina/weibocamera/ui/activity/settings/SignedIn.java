package com.sina.weibocamera.ui.activity.settings;

import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.testing.Backend;

/** Test set-up: a fresh stand-in server with a session for the user, saved as a login saves it. */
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
        UserSession.saveSession(info, null);
        return session;
    }
}
