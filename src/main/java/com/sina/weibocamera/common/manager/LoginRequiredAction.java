/*
 * Runs a task step that needs the user to be logged in. It counts as finished once UserSession
 * reports a login; otherwise it shows a LoginDialog on the given activity. A successful login
 * calls notifyFinished. Cancel or failure hides the dialog and calls onCancelled, a no-op hook for
 * subclasses to override.
 */
package com.sina.weibocamera.common.manager;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.task.BaseTask;
import com.sina.weibocamera.common.view.dialog.LoginDialog;

public class LoginRequiredAction extends BaseTask {
    private BaseActivity activity;

    public LoginRequiredAction(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isFinished() {
        return UserSession.isLoggedIn();
    }

    @Override
    public void run() {
        // With no activity there is nowhere to show the dialog, so the task ends as cancelled at
        // once.
        if (activity == null) {
            onCancelled();
        } else {
            final LoginDialog dialog = new LoginDialog(activity);
            dialog.setListener(new WeiboLoginHelper.LoginCallback() {
                @Override
                public void onLoginSucceeded() {
                    dialog.hide();
                    notifyFinished();
                }

                @Override
                public void onLoginCancelled() {
                    dialog.hide();
                    onCancelled();
                }

                @Override
                public void onLoginFailed() {
                    dialog.hide();
                    onCancelled();
                }
            });
            dialog.show();
        }
    }

    protected void onCancelled() {

    }
}
