/*
 * Walks a picture post's detail screen: liking it, writing a comment that mentions a friend picked
 * in the @ picker, then opening the picture full screen to save it and to start the camera with
 * the picture's sticker. The server and the signed-in user come from the test backend, and the
 * permissions are granted up front so no step waits on a permission request. Intents started by
 * the screens are collected with a helper that polls until one is recorded.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.entity.Feed;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.search.AtSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class PictureWeiboDetailActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
        // Camera, audio, storage and location are all granted so that saving to the album and
        // starting the camera can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Polls until the activity records a started intent and returns it, taking it off
     * Robolectric's queue; the one-element array lets the lambda hand back the intent it found.
     */
    private static Intent started(Activity from) {
        Intent[] intent = new Intent[1];
        Backend.waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return intent[0];
    }

    @Test
    public void likesCommentsWithAMentionSavesThePictureAndUsesItsSticker() {
        // The feed is fetched through the app's own API service, and blockingFirst waits for the
        // reply, so the screen gets the same Feed it would in the app.
        Feed cat = ApiProvider.getService().getFeedDetail(3002).blockingFirst().data;
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        PictureWeiboDetailActivity.launch(from, cat);
        PictureWeiboDetailActivity screen = Screens.opened(from, PictureWeiboDetailActivity.class);
        // The first row of the list holds the post itself with its like button and count.
        RecyclerView comments = Screens.rows(screen.findViewById(R.id.recycler_view), 1);
        TextView likes = comments.findViewById(R.id.like_btn_text);
        // The like count loads asynchronously and starts at 0 for this post.
        Backend.waitFor(() -> "0".equals(likes.getText().toString()));

        comments.findViewById(R.id.feed_btn_like).performClick();
        Backend.waitFor(() -> "1".equals(likes.getText().toString()));
        // The click reaches the server as well as the counter: post 3002 is now liked by user
        // 1001.
        assertTrue(Backend.state().isLiked("3002", "1001"));

        // @ opens the friend picker; picking Ben puts the mention into the comment
        screen.findViewById(R.id.at_btn).performClick();
        Intent pick = started(screen);
        // The picker is built from the intent the @ button started, so it sees the caller's
        // extras.
        AtSearchActivity picker = Robolectric.buildActivity(AtSearchActivity.class, pick).setup().get();
        RecyclerView friends = Screens.rows(picker.findViewById(R.id.recycler_view), 1);
        ((View) Screens.withText(friends, "Ben").getParent().getParent()).performClick();
        // Picking a friend finishes the picker with its result set.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        EditText input = screen.findViewById(R.id.reply_edit);
        input.append("nice cat");
        // The picked name goes in as "@Ben " before the typed text, so appending "nice cat" gives
        // "@Ben nice cat".
        assertEquals("@Ben nice cat", input.getText().toString());
        screen.findViewById(R.id.send_btn).performClick();
        // The sent comment appears as a second row under the post once the server has answered.
        Backend.waitFor(() -> Screens.withText(Screens.rows(comments, 2), "@Ben nice cat") != null);
        ServerState.Comment sent = Backend.state().comments.get(Backend.state().comments.size() - 1);
        assertEquals("3002", sent.mid);
        assertEquals("1001", sent.uid);
        // the mention reaches Ben as an @ notice
        assertEquals(3, Backend.state().notices.get(Backend.state().notices.size() - 1).type);

        // the picture opens full screen, where it is saved and its sticker used in the camera
        comments.findViewById(R.id.img0).performClick();
        PictureFullScreenListActivity full = Screens.opened(screen, PictureFullScreenListActivity.class);
        full.findViewById(R.id.detail_save).performClick();
        Backend.waitFor(() -> "Saved to the album".equals(Screens.toast()));
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The public pictures folder is expected to hold exactly one file, the saved picture.
        assertEquals(1, album.listFiles().length);
        full.findViewById(R.id.detail_get).performClick();
        Intent camera = started(full);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera receives a URI in the "key_uri" extra whose stickerids parameter carries the
        // sticker of this picture, 7001.
        assertEquals("7001", ((Uri) camera.getParcelableExtra("key_uri")).getQueryParameter("stickerids"));
    }
}
