/*
 * Drives the comment screens under Robolectric against an in-process backend that is reset before
 * each test. One test walks from a video page into its comment list, posts a comment with a
 * mention, replies to an existing comment and deletes its own. Each step is checked both in the
 * backend's stored comments and in the list's rows. The list hands composing to
 * PostCommentActivity through a started intent. compose builds that composer from the intent,
 * types, sends and feeds the result back to the list with receiveResult, so the list must have
 * started the composer before compose runs. Two more tests build the composer alone and check that
 * a cancelled friend pick leaves later typing alone and that empty or overlong text is refused
 * while the composer stays open.
 */
package com.sina.weibocamera.ui.activity.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.model.entity.Status;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.search.AtSearchActivity;
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemAdapter;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.widget.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class CommentListActivityTest {

    @Before
    public void setUp() {
        // The reset comes before the sign-in so that every test starts from the same stored
        // comments: one on post 3003, then two and three as the test posts.
        Backend.reset();
        Screens.signIn("1001");
    }

    /** Types into the composer that the list opened, sends, and hands its answer back. */
    private static void compose(CommentListActivity list, String text, String friend) {
        // This takes the oldest started intent that has not been read yet, so the caller must have
        // made the list start the composer, or the class check below fails.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), intent.getComponent().getClassName());
        PostCommentActivity composer = Robolectric.buildActivity(PostCommentActivity.class, intent).setup().get();
        EditText edit = composer.findViewById(R.id.reply_edit);
        // type inserts at the selection start, so the cursor goes to the end first and the typed
        // text is appended after whatever the composer opened with.
        edit.setSelection(edit.length());
        type(edit, text);
        if (friend != null) {
            // the typed '@' opens the friend picker, which answers with the name picked
            type(edit, "@");
            // The picker is started asynchronously after the '@' is inserted, so the test waits
            // until an intent is queued before taking it.
            Backend.waitFor(() -> shadowOf(composer).peekNextStartedActivity() != null);
            Intent picker = shadowOf(composer).getNextStartedActivity();
            assertEquals(AtSearchActivity.class.getName(), picker.getComponent().getClassName());
            // With friend "Cleo" and text "Come see ", the composer turns "Come see @" into "Come
            // see @Cleo ", which the test asserts after sending.
            shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, new Intent()
                    .putExtra("key_result_name", friend).putExtra("key_result_type", "user"));
        }
        composer.findViewById(R.id.send_btn).performClick();
        // Sending must finish the composer. Its result code and data are then delivered to the
        // list under the same request intent, as Android would when the composer closes.
        assertTrue(composer.isFinishing());
        shadowOf(list).receiveResult(intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
    }

    /** Types at the cursor, as the keyboard does. */
    private static void type(EditText edit, String text) {
        // Inserting into the Editable at the selection start fires the EditText's text watchers as
        // real input would, which is how a typed '@' reaches the composer's picker logic.
        edit.getText().insert(edit.getSelectionStart(), text);
    }

    @Test
    public void listsPostsWithAMentionRepliesAndDeletesTheOwn() {
        // ann's harbour video through its link, then its comment count opens the list
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // A plain BaseActivity is enough as the starting screen; Screens.opened then takes the
        // video screen it started.
        VideoListActivity.launch(from, "3003");
        VideoListActivity video = Screens.opened(from, VideoListActivity.class);
        VerticalViewPager pager = video.findViewById(R.id.video_vertical_recycler);
        // The adapter, its current fragment and that fragment's view each stay null until the page
        // has loaded, so all three are checked before the page is used.
        Backend.waitFor(() -> pager.getAdapter() != null
                && ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment() != null
                && ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment().getView() != null);
        View page = ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment().getView();
        page.findViewById(R.id.video_home_comment_text).performClick();
        CommentListActivity list = Screens.opened(video, CommentListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The list already holds one comment, "Where is this?", which the reply step below looks
        // up again.
        Backend.waitFor(() -> Screens.withText(Screens.rows(rows, 1), "Where is this?") != null);

        list.findViewById(R.id.reply_edit).performClick();
        compose(list, "Come see ", "Cleo");
        // The count rising from one to two shows that the post reached the backend. Index 0 is
        // read as the comment just posted.
        Backend.waitFor(() -> Backend.state().commentsOf("3003").size() == 2);
        ServerState.Comment posted = Backend.state().commentsOf("3003").get(0);
        assertEquals("Come see @Cleo ", posted.text);
        // the list takes the new comment in after its panel's relayout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Backend.waitFor(() -> Screens.withText(Screens.rows(rows, 2), "Come see @Cleo ") != null);

        // a tap on ben's comment replies to it
        RecyclerView.ViewHolder bens = null;
        // The loop stops at the first bound row that shows the text. Positions whose holder is not
        // bound give null and are skipped.
        for (int i = 0; i < rows.getAdapter().getItemCount() && bens == null; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            bens = row != null && Screens.withText(row.itemView, "Where is this?") != null ? row : null;
        }
        assertNotNull(bens);
        bens.itemView.performClick();
        // The reply setup started by the click runs on the main looper before compose takes the
        // intent the list started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        compose(list, "The harbour", null);
        Backend.waitFor(() -> Backend.state().commentsOf("3003").size() == 3);
        // The newest stored comment must carry a reply_cid, which shows it was posted as a reply
        // to the tapped comment rather than as a new thread.
        assertEquals("5002", Backend.state().commentsOf("3003").get(0).reply_cid);

        // a long press on the own first comment deletes it
        Screens.rows(rows, 3);
        // Before the search, rows(rows, 3) brings three rows up so that the own comment's holder
        // is bound.
        RecyclerView.ViewHolder own = null;
        for (int i = 0; i < rows.getAdapter().getItemCount() && own == null; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            own = row != null && Screens.withText(row.itemView, "Come see @Cleo ") != null ? row : null;
        }
        // A long press opens a confirm dialog. "Yes" deletes the comment, the count drops back to
        // two, and the row disappears from the list.
        own.itemView.performLongClick();
        Screens.tapInDialog("Yes");
        Backend.waitFor(() -> Backend.state().commentsOf("3003").size() == 2);
        Backend.waitFor(() -> Screens.withText(Screens.rows(rows, 1), "Come see @Cleo ") == null);
    }

    /** The comment composer opened on post 3003 alone. */
    private static PostCommentActivity openComposer() {
        // A Feed whose status carries only mid is all this composer needs to address its comment
        // to post 3003.
        Feed feed = new Feed();
        feed.status = new Status();
        feed.status.mid = "3003";
        return Robolectric.buildActivity(PostCommentActivity.class,
                new Intent().putExtra(PostCommentActivity.TAG_FEED, feed)).setup().get();
    }

    @Test
    public void aCancelledPickLeavesTypingElsewhereAlone() {
        PostCommentActivity composer = openComposer();
        EditText edit = composer.findViewById(R.id.reply_edit);
        type(edit, "See @");
        Backend.waitFor(() -> shadowOf(composer).peekNextStartedActivity() != null);
        Intent picker = shadowOf(composer).getNextStartedActivity();
        assertEquals(AtSearchActivity.class.getName(), picker.getComponent().getClassName());
        // A cancelled result with null data stands for the user backing out of the picker without
        // choosing anyone.
        shadowOf(composer).receiveResult(picker, Activity.RESULT_CANCELED, null);

        // the text still ends with '@'; a word typed at its start opens no picker
        edit.setSelection(0);
        type(edit, "Look");
        assertEquals("LookSee @", edit.getText().toString());
        // the picker opens through the router's worker, so it is given time to show up
        long until = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null next intent means the word typed before the '@' opened no second picker.
        assertEquals(null, shadowOf(composer).getNextStartedActivity());
    }

    @Test
    public void theComposerKeepsAnEmptyOrOverlongComment() {
        PostCommentActivity composer = openComposer();
        EditText edit = composer.findViewById(R.id.reply_edit);
        // Whitespace-only text counts as empty: the toast appears and the composer does not
        // finish.
        edit.setText("   ");
        composer.findViewById(R.id.send_btn).performClick();
        assertEquals("Write a comment first", Screens.toast());
        assertFalse(composer.isFinishing());

        // 141 two-unit characters count 282, over the limit of 280
        edit.setText(new String(new char[141]).replace('\0', '\u96e8'));
        composer.findViewById(R.id.send_btn).performClick();
        assertEquals("The text is too long", Screens.toast());
        assertFalse(composer.isFinishing());
    }
}
