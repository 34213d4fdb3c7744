/*
 * Tests LoginRequiredAction through TaskScheduler: runGuarded enqueues the action for the
 * activity, sets a callback that counts runs, and dispatches. Logged out, the action shows a
 * LoginDialog and the callback waits; tapping login signs in against Backend and then runs the
 * callback once. Tapping cancel closes the dialog with no run and no session. Logged in, the
 * callback runs during dispatch and no dialog appears. setUp clears the backend, the session and
 * the scheduler before each test, so no queued action or login carries over.
 */
package com.sina.weibocamera.common.manager;

import android.app.Dialog;
import android.os.Looper;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.task.TaskScheduler;
import com.sina.weibocamera.common.view.dialog.LoginDialog;
import com.sina.weibocamera.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login gate: an action behind LoginRequiredAction runs at once for a logged-in user, and
 * otherwise only after a login through the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class LoginRequiredActionTest {
    private BaseActivity activity;
    /**
     * A one-element array lets the callback lambda count runs.
     */
    private final int[] runs = new int[1];

    @Before
    public void setUp() {
        Backend.reset();
        UserSession.logout();
        TaskScheduler.getInstance().reset();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void runGuarded() {
        TaskScheduler.getInstance().enqueue(new LoginRequiredAction(activity))
                .setCallback(() -> runs[0]++).dispatch();
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // waitFor gets a condition that is already true, and then a second of main-looper time
        // passes, so work posted by the click gets to run.
        Backend.waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loggedOutTheActionWaitsForTheLoginDialog() {
        runGuarded();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog);
        assertTrue(dialog.isShowing());
        // Dispatch alone does not run the action while the user is logged out.
        assertEquals(0, runs[0]);

        tap(dialog, R.id.login);
        Backend.waitFor(() -> runs[0] == 1);
        assertTrue(UserSession.isLoggedIn());
        // The session id saved locally must be one the backend maps to user 1001.
        assertEquals("1001", Backend.state().sessions.get(UserSession.getSessionId()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancellingTheLoginDropsTheAction() {
        runGuarded();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, R.id.cancel);
        assertFalse(dialog.isShowing());
        assertEquals(0, runs[0]);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void loggedInTheActionRunsWithoutADialog() {
        LoginInfo info = new LoginInfo();
        info.user = new User();
        info.user.id = "1001";
        // A session saved without a token still counts as logged in for the action.
        UserSession.saveSession(info, null);

        runGuarded();
        // The count is already 1 right after dispatch, without any waiting, so the action runs
        // synchronously for a logged-in user.
        assertEquals(1, runs[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
