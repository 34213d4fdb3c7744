/*
 * Opens topic 11 from a bare BaseActivity after granting the permissions the camera path checks.
 * It checks the three-column grid: a header row holding the topic text and the topic's two videos.
 * It then checks that the join button starts CameraActivity with the topic's name and a URI that
 * carries its sticker id. Unlike the other tests here, this one signs no user in.
 */
package com.sina.weibocamera.ui.activity.topic;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class TopicActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
        // The permissions are granted to the application before any screen opens, so the camera
        // launch below finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void showsTheHeaderAndGridAndJoinOpensTheCameraWithTheTopicsSticker() {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        TopicActivity.launch(from, 11);
        TopicActivity topic = Screens.opened(from, TopicActivity.class);

        RecyclerView grid = Screens.rows(topic.findViewById(R.id.recycler_view), 3);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // the header row and the topic's two videos
        assertEquals(2, grid.getAdapter().getItemCount() - 2);
        assertEquals("The sky at the end of the day",
                ((TextView) grid.findViewById(R.id.topic_text)).getText().toString());

        topic.findViewById(R.id.topic_play).performClick();
        Intent[] camera = new Intent[1];
        // A lambda can't assign to a local variable, so a one-element array holds the intent. The
        // wait ends on the first started activity that is not null.
        Backend.waitFor(() -> (camera[0] = shadowOf(topic).getNextStartedActivity()) != null);
        assertEquals(CameraActivity.class.getName(), camera[0].getComponent().getClassName());
        assertEquals("Sunset", camera[0].getStringExtra("key_topic_name"));
        Uri uri = camera[0].getParcelableExtra("key_uri");
        // The sticker id travels as the "stickerids" query parameter of the URI extra, and it must
        // be 7001.
        assertEquals("7001", uri.getQueryParameter("stickerids"));
    }
}
