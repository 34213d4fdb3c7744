/*
 * End-to-end tests of the video page's share sheet against a test backend. setUp resets the
 * backend, signs in user 1001 and adds an installed package record under the QQ app's package
 * name. video opens a post's page from a bare activity; share waits until the pager's current page
 * shows one of the two known captions, opens the sheet from the page's more button and clicks the
 * entry whose text matches the label. Each test then waits on backend state, toasts or started
 * intents to check where the chosen action ended up.
 */
package com.sina.weibocamera.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.testing.WeChat;
import com.sina.weibocamera.ui.activity.video.VideoFeedShareWBActivity;
import com.sina.weibocamera.ui.activity.video.VideoFullScreenItemAdapter;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.widget.VerticalViewPager;
import com.sina.weibocamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class ShareDialogTest {

    @Before
    public void setUp() {
        Backend.reset();
        // Signing in as 1001 sets the viewer: after Follow on post 3004 the backend must show 1001
        // following 1003, while post 3003 offers Delete and no Follow.
        Screens.signIn("1001");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }

    /** The video page of this post, opened through its link. */
    private static VideoListActivity video(String mid) {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        VideoListActivity.launch(from, mid);
        return Screens.opened(from, VideoListActivity.class);
    }

    /** Opens the page's share sheet and taps its entry with this label. */
    private static void share(VideoListActivity screen, String label) {
        VerticalViewPager pager = screen.findViewById(R.id.video_vertical_recycler);
        // The adapter, its current fragment and that fragment's view appear one after another, so
        // each is checked for null before the next is read.
        Backend.waitFor(() -> pager.getAdapter() != null
                && ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment() != null
                && ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment().getView() != null);
        View page = ((VideoFullScreenItemAdapter) pager.getAdapter()).getCurrentFragment().getView();
        // Either caption will do, so the helper works whichever of the two videos the page is
        // showing.
        Backend.waitFor(() -> Screens.withText(page, "Rainy street ") != null || Screens.withText(page, "Harbour lights ") != null);
        page.findViewById(R.id.video_home_more_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A null label leaves the sheet open without clicking anything, so the caller can inspect
        // it through getLatestDialog.
        if (label == null) {
            return;
        }
        RecyclerView items = Screens.rows(sheet.findViewById(R.id.share_recycler_view), 1);
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Relies on every item having a bound holder, since a position with no holder gives
            // null here.
            View item = items.findViewHolderForAdapterPosition(i).itemView;
            if (Screens.withText(item, label) != null) {
                item.performClick();
                return;
            }
        }
        // Reached only when no item's text matched the label, so the test fails and names the
        // missing label.
        throw new AssertionError("no " + label + " in the share sheet");
    }

    @Test
    public void followReportQqAndRepostOfAnothersPostReachTheirEnds() {
        VideoListActivity screen = video("3004");

        share(screen, "Follow");
        Backend.waitFor(() -> Backend.state().isFollowing("1001", "1003"));

        share(screen, "Report");
        Backend.waitFor(() -> "Reported. Thanks for letting us know".equals(Screens.toast()));
        // accusedBy holds the ids of reporters, and the report must record the signed-in 1001
        // against post 3004.
        assertTrue(Backend.state().status("3004").accusedBy.contains("1001"));

        // QQ's stand-in hands the share to the QQ app by its link; QQ's answer comes back as a result
        share(screen, "QQ");
        Intent[] sent = new Intent[1];
        // The assignment inside the condition keeps the intent from the passing check, because
        // getNextStartedActivity removes each intent it returns.
        Backend.waitFor(() -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("mqqapi", sent[0].getData().getScheme());
        // The result is handed straight back to the page, as an app that answers through
        // onActivityResult would, and the page turns it into a toast.
        shadowOf(screen).receiveResult(sent[0], Activity.RESULT_OK, new Intent());
        assertEquals("Shared", Screens.toast());
        share(screen, "Qzone");
        Backend.waitFor(() -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // For Qzone only the path is checked, which is what tells this intent apart from the plain
        // QQ share.
        assertEquals("/to_qzone", sent[0].getData().getPath());
        shadowOf(screen).receiveResult(sent[0], Activity.RESULT_CANCELED, null);
        assertEquals("Sharing canceled", Screens.toast());

        // repost with a text of one's own
        share(screen, "Repost");
        // Repost opens its own screen, found as the activity started from the video page.
        VideoFeedShareWBActivity repost = Screens.opened(screen, VideoFeedShareWBActivity.class);
        ((EditText) repost.findViewById(R.id.share_edit)).setText("Look at this rain");
        repost.findViewById(R.id.send_btn).performClick();
        Backend.waitFor(() -> Backend.state().reposts.size() == 1);
        Map<String, String> sentRepost = Backend.state().reposts.get(0);
        assertEquals("3004", sentRepost.get("mid"));
        assertEquals("Look at this rain", sentRepost.get("status"));
        assertEquals("1001", sentRepost.get("uid"));
        // Moves the main looper on by 500 ms so that a delayed close after sending has run before
        // isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(repost.isFinishing());
    }

    @Test
    public void weChatShareGoesThroughTheSdkAndItsAnswerShows() throws Exception {
        // Must run before the page opens: the own-post test shows the sheet leaves WeChat out when
        // the SDK finds no app.
        WeChat.install();
        VideoListActivity screen = video("3004");

        share(screen, "WeChat");
        Intent[] sent = new Intent[1];
        // Intents started from the application are read here, and any that do not target the
        // com.tencent.mm package are consumed and skipped.
        Backend.waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(sent[0].getComponent().getPackageName()));
        Bundle request = sent[0].getExtras();
        // The SDK's request extras must carry the session scene, the single-chat scene rather than
        // Moments.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.getInt("_wxapi_sendmessagetowx_req_scene"));

        // WeChat answers through the SDK's channel, at this app's WXEntryActivity
        Intent reply = WeChat.answer(request);
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building the entry activity on the reply runs its whole setup, after which it must
        // already be finishing with the toast shown.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
        assertEquals("Shared", Screens.toast());
    }

    @Test
    public void theOwnPostOffersDeleteAndNoFollow() {
        VideoListActivity screen = video("3003");
        share(screen, null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView items = Screens.rows(sheet.findViewById(R.id.share_recycler_view), 1);
        assertNull(Screens.withText(items, "Follow"));
        // the WeChat SDK finds no WeChat app here, so the sheet leaves WeChat and Moments out
        assertNull(Screens.withText(items, "WeChat"));
        sheet.findViewById(R.id.share_delete).performClick();
        Backend.waitFor(() -> "Deleted".equals(Screens.toast()));
        // status gives null once the post is gone from the backend.
        assertNull(Backend.state().status("3003"));
        // its only video gone, the video page closes
        assertTrue(screen.isFinishing());
    }
}
