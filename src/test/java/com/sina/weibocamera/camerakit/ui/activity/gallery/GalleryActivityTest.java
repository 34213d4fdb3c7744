/*
 * Serves a fake media store through MediaStoreProvider, registered under the media authority, and
 * opens GalleryActivity over it. The provider builds its rows from the static path fields, so the
 * test fills them from Media.clip before any gallery opens. Picking the 3 s video should open
 * VideoEditActivity with a draft of that file. Picking the 90 s one should open VideoCropActivity,
 * which, given a fake extractor track for that path, writes a _crop.mp4 copy and passes it on to
 * the editor in a new draft.
 */
package com.sina.weibocamera.camerakit.ui.activity.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoCropActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Job: the gallery lists the phone's photos and videos; a short video opens in the editor, a long
 * one is trimmed first and the trimmed copy opens in the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class GalleryActivityTest {
    /**
     * Static, because Robolectric creates the provider from its class, so these fields are how the
     * paths reach it.
     */
    static String photo;
    static String shortVideo;
    static String longVideo;

    /** The phone's media store: one photo and two videos of 3 s and 90 s. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Values are positional, so they must follow the column order of the gallery's
            // projection; the second values 300, 200 and 100 match the newest-first order the test
            // expects: photo, short video, long video.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The images URI gets the one photo row; any other URI gets the two video rows, with
            // durations 3000 ms and 90000 ms.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{photo, 300L});
            } else {
                cursor.addRow(new Object[]{shortVideo, 200L, 3000L});
                cursor.addRow(new Object[]{longVideo, 100L, 90000L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is served; the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private GalleryActivity openGallery() {
        // Registered again on each open, under the authority that the MediaStore URIs use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.list);
        // Three children means the one photo and both videos are laid out.
        Backend.waitFor(() -> Media.layout(grid).getChildCount() == 3);
        return gallery;
    }

    @Test
    public void pickedVideoOpensInTheEditorOrIsTrimmedFirst() {
        // The photo is a clip file renamed with a .jpg extension.
        photo = Media.clip().replace(".mp4", ".jpg");
        new File(Media.clip()).renameTo(new File(photo));
        shortVideo = Media.clip();
        longVideo = Media.clip();

        GalleryActivity gallery = openGallery();
        RecyclerView grid = gallery.findViewById(R.id.list);
        // Newest first: the photo, then the short video.
        assertEquals("00:03", ((TextView) grid.getChildAt(1).findViewById(R.id.duration)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        VideoDraft draft = JsonUtils.fromJson(edit.getStringExtra(VideoEditActivity.KEY_DRAFT), VideoDraft.class);
        assertEquals(shortVideo, draft.videoPath);
        assertTrue(draft.isKeepVoice);

        // A fresh gallery is opened, because the first one has already started the editor.
        gallery = openGallery();
        grid = gallery.findViewById(R.id.list);
        // Child 2 is the 90 s video, which goes to the cropper instead of the editor.
        grid.getChildAt(2).performClick();
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64);
        // A 64 x 64 AVC track of 4096 zero bytes is registered under the long video's path, so the
        // cropper can read it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(longVideo), format, new byte[4096]);
        Media.playable(longVideo, 90000);
        VideoCropActivity cropper = Robolectric.buildActivity(VideoCropActivity.class, crop).setup().get();
        assertEquals("60 s chosen", ((TextView) cropper.findViewById(R.id.crop_tip)).getText().toString());
        cropper.findViewById(R.id.crop_done).performClick();
        // The cropper finishes once trimming is done, and only then holds the started editor
        // intent.
        Backend.waitFor(cropper::isFinishing);
        Intent trimmed = shadowOf(cropper).getNextStartedActivity();
        draft = JsonUtils.fromJson(trimmed.getStringExtra(VideoEditActivity.KEY_DRAFT), VideoDraft.class);
        // The trimmed copy is a new file whose name ends in _crop.mp4, and the draft points to it.
        assertTrue(draft.videoPath.endsWith("_crop.mp4"));
        assertTrue(new File(draft.videoPath).exists());
    }
}
