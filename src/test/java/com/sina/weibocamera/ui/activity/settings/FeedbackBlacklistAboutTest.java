/*
 * Each test signs in as user 1001, builds the settings screen and opens a sub-screen by tapping
 * its row, checking that the tap started that screen. Feedback is typed and sent, the blacklist is
 * loaded from a block put straight into the server state, and the about screen's version line is
 * read.
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonBlock;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.ui.view.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerState;

/** Job: feedback reaches the server; the blacklist lists blocked users and unblocks one; about shows the version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class FeedbackBlacklistAboutTest {

    /**
     * The settings screen built before each test; every sub-screen is opened from it.
     */
    private SettingsActivity mSettings;

    @Before
    public void logIn() {
        SignedIn.as("1001");
        mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Taps the row, checks that the started intent names the expected screen, then builds and sets
     * up that screen from the same intent so it gets the extras settings passed.
     */
    private <T extends Activity> T open(int row, Class<T> screen) {
        mSettings.findViewById(row).performClick();
        Intent intent = shadowOf(mSettings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void feedbackIsSent() {
        FeedBackActivity screen = open(R.id.feedback, FeedBackActivity.class);
        TextView send = screen.findViewById(R.id.toolbar_commit);
        // The send button stays disabled while the feedback box is empty.
        assertFalse(send.isEnabled());
        ((EditText) screen.findViewById(R.id.feedback_edit_text)).setText("The timer skips a beat");
        // The 22 characters of the text leave 278, so the counter counts down from 300.
        assertEquals("278 characters left", ((TextView) screen.findViewById(R.id.feedback_counter)).getText().toString());
        send.performClick();
        // The screen finishes once the server has taken the feedback, so the server state can be
        // read right after.
        Backend.waitFor(screen::isFinishing);
        // The reset backend holds no other feedback, so this one is at index 0.
        assertEquals("The timer skips a beat", Backend.state().feedbacks.get(0).get("content"));
        assertEquals("1001", Backend.state().feedbacks.get(0).get("uid"));
    }

    /** The signed-in user has blocked Ben, and the blacklist shows its rows. */
    private SettingsBlackListActivity blacklistWithBen() {
        // A relation from 1001 to 1002 is how the server state records that Ann has blocked Ben.
        ServerState.Relation block = new ServerState.Relation();
        block.from = "1001";
        block.to = "1002";
        Backend.state().blocks.add(block);
        SettingsBlackListActivity screen = open(R.id.blacklist, SettingsBlackListActivity.class);
        ListView list = screen.findViewById(R.id.listview);
        // The list loads asynchronously; waiting for a first item means Ben's row can be read.
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        return screen;
    }

    @Test
    public void blockedUserIsListedAndUnblocked() {
        SettingsBlackListActivity screen = blacklistWithBen();
        assertEquals("Blacklist", ((ActionBar) screen.findViewById(R.id.actionbar)).mTitle.getText().toString());
        ListView list = screen.findViewById(R.id.listview);
        // populateItems makes the ListView create its child views so the row can be read and
        // clicked.
        shadowOf(list).populateItems();
        assertEquals("Ben", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());

        // Unblocked, the row stays and offers to block the user again.
        list.getChildAt(0).findViewById(R.id.unblack).performClick();
        // The row stays after unblocking; its button now reads "Block".
        Backend.waitFor(() -> "Block".equals(((TextView) list.getChildAt(0).findViewById(R.id.unblack)).getText().toString()));
        assertFalse(Backend.state().isBlocking("1001", "1002"));
    }

    @Test
    public void aBlockWithoutItsUserIsLeftAlone() {
        SettingsBlackListActivity screen = blacklistWithBen();
        ListView list = screen.findViewById(R.id.listview);
        SettingsBlackListActivity.BlackListAdapter rows = (SettingsBlackListActivity.BlackListAdapter) list.getAdapter();
        // A JsonBlock with no user is added as the second item, after Ben's.
        rows.getList().add(new JsonBlock());

        // Its button does nothing, in a new row or in Ben's row reused for it.
        rows.getView(1, null, list).findViewById(R.id.unblack).performClick();
        rows.getView(1, rows.getView(0, null, list), list).findViewById(R.id.unblack).performClick();
        // The wait runs a fixed 500 ms so that any request the clicks sent would have reached the
        // server.
        long end = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > end);
        // Ben is still blocked, so neither click on the userless item unblocked him.
        assertTrue(Backend.state().isBlocking("1001", "1002"));
    }

    @Test
    public void aboutShowsVersionAndChannel() {
        SettingsAboutActivity screen = open(R.id.about, SettingsAboutActivity.class);
        // The about screen shows the version followed by a number in parentheses.
        assertEquals("Version 4.2.2(0)", ((TextView) screen.findViewById(R.id.version)).getText().toString());
    }
}
