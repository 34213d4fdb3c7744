/*
 * Drives the message tab fragment against the test backend: its list puts a likes summary row and
 * a fans summary row above the notices, and each part of a row leads to its own screen. The first
 * test follows a reply from a comment notice through the composer to the server, then taps the
 * picture, the name and both summary rows. The second adds a notice with no text at runtime and
 * checks that a refresh does not show another notice's text in its row.
 */
package com.sina.weibocamera.ui.activity.main.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.comment.PostCommentActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.activity.user.UserListActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class MessageFragmentTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
    }

    @Test
    public void showsLikesFansAndNoticesRepliesAndOpensTheVideoAndTheUser() {
        // Screens.host puts the fragment in an activity, which then starts each screen the
        // fragment opens.
        BaseActivity host = Screens.host(new MessageFragment());
        // Ben liked the harbour video, Cleo follows Ann, and Ben's comment is a notice below them
        RecyclerView list = Screens.rows(host.findViewById(R.id.recycler_view), 3);
        // The summary rows carry counts, here one like and one follower.
        View likes = Screens.withText(list, "1 likes on your posts");
        View fans = Screens.withText(list, "1 people follow you");
        View comment = Screens.withText(list, "Where is this?");
        assertNotNull(likes);
        assertNotNull(fans);
        assertNotNull(Screens.withText(list, "commented"));
        // Loading the list marks Ben's notice as read on the server, so exactly one notice is
        // read.
        assertEquals(1, Backend.state().notices.stream().filter(n -> n.is_read == 1).count());

        // the notice opens the reply composer; what it returns goes to the server as a reply
        View row = (View) comment.getParent().getParent();
        row.performClick();
        PostCommentActivity composer = Screens.opened(host, PostCommentActivity.class);
        ((EditText) composer.findViewById(R.id.reply_edit)).setText("By the harbour");
        composer.findViewById(R.id.send_btn).performClick();
        // Robolectric does not deliver activity results by itself, so the composer's result intent
        // is handed to the host by hand, with the composer's own start intent as the request.
        shadowOf(host).receiveResult(composer.getIntent(), Activity.RESULT_OK, shadowOf(composer).getResultIntent());
        // Sending the reply is asynchronous, so the test waits for the toast before reading the
        // server.
        Backend.waitFor(() -> "Comment sent".equals(Screens.toast()));
        // The newest comment in the server state is the reply just sent.
        ServerState.Comment reply = Backend.state().comments.get(Backend.state().comments.size() - 1);
        assertEquals("3003", reply.mid);
        // The reply points at post 3003 and at Ben's comment 5002, the one the notice was about.
        assertEquals("5002", reply.reply_cid);
        assertEquals("By the harbour", reply.text);

        // the picture opens the video, the name the user
        row.findViewById(R.id.msg_image_view).performClick();
        // The picture opens the video list for the notice's post.
        Intent video = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), video.getComponent().getClassName());
        row.findViewById(R.id.msg_name).performClick();
        assertNotNull(Screens.opened(host, UserActivity.class));

        // the header rows open the fans and the likes lists
        ((View) fans.getParent().getParent()).performClick();
        // The fans summary opens the user list, and the likes summary opens the likes screen
        // below.
        assertNotNull(Screens.opened(host, UserListActivity.class));
        ((View) likes.getParent().getParent()).performClick();
        assertNotNull(Screens.opened(host, LikeMessageActivity.class));
    }

    @Test
    public void aNoticeWithoutTextShowsNoOtherNoticesText() {
        // The fragment is kept so the test can call onRefresh on it directly.
        MessageFragment fragment = new MessageFragment();
        BaseActivity host = Screens.host(fragment);
        RecyclerView list = Screens.rows(host.findViewById(R.id.recycler_view), 3);
        // a notice of a kind this version doesn't know arrives, and a refresh puts it above Ben's
        ServerState.Notice notice = new ServerState.Notice();
        // Only id, type, sender, receiver, post and time are set; the notice has no text.
        notice.id = 900;
        // The fragment has no layout for this type number, which is the case under test.
        notice.type = 7;
        notice.to = "1001";
        notice.from = "1002";
        notice.mid = "3003";
        notice.create_time = "2017-05-04 09:00:00";
        Backend.state().notices.add(notice);
        // The refresh reloads the notices, so the list grows from three rows to four.
        fragment.onRefresh();
        Screens.rows(list, 4);
        // Rows are counted one child at a time because withText on the whole list would stop at
        // the first match.
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            shown += Screens.withText(list.getChildAt(i), "Where is this?") != null ? 1 : 0;
        }
        // Only Ben's row may show his text; a count of two would mean the new notice's row kept
        // text from a reused row.
        assertEquals(1, shown);
    }
}
