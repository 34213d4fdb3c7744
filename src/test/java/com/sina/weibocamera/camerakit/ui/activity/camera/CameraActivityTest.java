/*
 * Drives the camera screen in Robolectric through the main screen's tab, the takephoto deep link,
 * direct launch and the permission prompt. setUp registers a back camera at orientation 90 and a
 * front camera at 270. openMain builds the main screen with its own permissions granted and drains
 * the started activities, so later getNextStartedActivity checks see only what the test causes.
 * touch builds multi-pointer MotionEvents from flat x,y pairs. recordingPhone fakes preview sizes,
 * an AVC encoder and a paced silent microphone, and holdShutter records one part and registers it
 * with ShadowMediaExtractor so that it can be read back.
 */
package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.ui.activity.gallery.GalleryActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.camerakit.util.CameraHolder;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.main.MainFragment;
import com.sina.weibocamera.utils.SchemeRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.garlavik.ezpermission.PermissionRequestActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the camera opens from the main screen's Camera tab and the takephoto deep link, behind the
 * permission check; filters, beauty, stickers, zoom; the shot goes to the editor. Holding the
 * shutter records parts of a video, undo drops the last, done joins them into the video editor;
 * the album opens the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class CameraActivityTest {
    private Application app;
    /**
     * Set by openMain; closeMain destroys it after each test that opened it.
     */
    private ActivityController<MainActivity> main;

    /** Closes the main screen, so that its feed takes no later test's events. */
    @After
    public void closeMain() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() {
        app = CameraKitTesting.start();
        // Camera 0 faces back and camera 1 faces front; openCamera(0) below relies on that
        // numbering.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    private static void touch(View view, int action, float... xy) {
        // Pointer count is half the number of coordinates, so (200,200,200,300) makes two pointers
        // with ids 0 and 1; with an odd count, the last value is ignored.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and precision is 1 on each axis.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The main screen, its own permissions granted, with what it started on its own taken off. */
    private MainActivity openMain() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        CameraKitTesting.idle();
        // The loop body is empty: each call takes one started intent off the queue until none is
        // left.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        return main.get();
    }

    @Test
    public void cameraAsksForPermissionsThenTakesAFilteredBeautifiedStickeredZoomedShotToTheEditor() {
        // the main screen (its own permissions granted) opens the camera from its Camera tab
        MainActivity tab = openMain();
        // Denying this permission after the main screen is up makes the Camera tab go through the
        // permission prompt first.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabWidget tabs = ((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildAt(MainFragment.INDEX_CAMERA).performClick();
        Intent[] asked = new Intent[1];
        Backend.waitFor(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Robolectric records started intents without launching them, so the test reads the intent
        // and checks that it targets the prompt.
        assertEquals(PermissionRequestActivity.class.getName(), asked[0].getComponent().getClassName());

        // A 1280 x 720 preview size is added on the shadow camera's parameters, and stopCamera
        // then releases the camera so the camera screen can open it itself.
        shadowOf(CameraHolder.openCamera(0).getParameters()).addSupportedPreviewSize(1280, 720);
        CameraHolder.getInstance().stopCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the deep link weibocamera://takephoto?stickerids=7001 (a topic's join and a sticker bubble build the same)
        assertTrue(SchemeRouter.handleSchemeUri(tab, SchemeUtils.buildTakePhotoUri(null, "7001")));
        CameraActivity camera = CameraKitTesting.opened(tab, CameraActivity.class);
        // The sticker from the deep link is applied asynchronously, so the test waits until it is
        // in use before reading its id.
        Backend.waitFor(() -> camera.getCameraFastImageProcessing().isUsedDynamicSticker());
        assertEquals("7001", camera.getUseDynamicStickerID());

        // a swipe to the left moves to the next filter
        View preview = camera.findViewById(R.id.camera_preview_container);
        TextView filterName = camera.findViewById(R.id.current_filter_name);
        // A swipe from x 300 to x 100, which is 200 px to the left, made of two moves between down
        // and up.
        touch(preview, MotionEvent.ACTION_DOWN, 300, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 250, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 100, 200);
        touch(preview, MotionEvent.ACTION_UP, 100, 200);
        // Advances the main looper by 400 ms so that the filter switch and its name display run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Index 1 is the filter that follows the first one in the camera's list.
        assertEquals(ToolFilterManager.getInstance().getCameraFilters().get(1).getName(), filterName.getText().toString());

        // whitening at level 3
        camera.findViewById(R.id.camera_filter).performClick();
        camera.findViewById(R.id.white_btn).performClick();
        camera.findViewById(R.id.level_3).performClick();
        assertTrue(camera.getCameraFastImageProcessing().isUsedTool(ToolFilterManager.getInstance().getCameraWhiteningTool()));

        // two fingers spreading 40 px zoom in by 4 steps
        Camera.Parameters parameters = CameraHolder.openCamera(0).getParameters();
        // Zoom values are set on this same parameters object: zoom is supported, the maximum is 10
        // and the start is 0.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        parameters.set("zoom", "0");
        touch(preview, MotionEvent.ACTION_DOWN, 200, 200);
        // The second pointer's index is shifted into the action's pointer-index bits, marking
        // pointer 1 as the one going down.
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200, 200, 300);
        // The two fingers move from 100 px apart to 140 px apart, a 40 px spread, which is
        // expected to show as x 4 and set zoom 4.
        touch(preview, MotionEvent.ACTION_MOVE, 200, 180, 200, 320);
        assertEquals("x 4", ((TextView) camera.findViewById(R.id.zoom_value)).getText().toString());
        assertEquals(4, parameters.getZoom());

        camera.findViewById(R.id.camera_shutter).performClick();
        PictureEditActivity editor = CameraKitTesting.opened(camera, PictureEditActivity.class);
        // The photo is handed over as a file: URI, together with the sticker id and a filter id
        // other than the -1 default.
        assertTrue(((JsonPublishPhoto) editor.getIntent().getSerializableExtra("key_pic_info")).getImageUri().startsWith("file:"));
        assertEquals("7001", editor.getIntent().getStringExtra("key_used_dynamic_sticker"));
        assertNotEquals(-1, editor.getIntent().getIntExtra("key_camera_filter_id", -1));
    }

    @Test
    public void cameraOpensWhenThePhoneTurnsWhileThePermissionPromptShows() {
        MainActivity tab = openMain();
        TabWidget tabs = ((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildAt(MainFragment.INDEX_CAMERA).performClick();
        Intent[] asked = new Intent[1];
        Backend.waitFor(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The prompt is built by hand from the captured intent, because started activities are not
        // launched.
        ActivityController<PermissionRequestActivity> prompt = Robolectric.buildActivity(PermissionRequestActivity.class, asked[0]).setup();
        // Drains what the prompt itself started, so that only later starts are left in the queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the system prompt
        }

        // the screen under the prompt is made again, then the user allows all
        prompt.recreate();
        // Prepares the camera as in the first test, after the recreate and before the grant.
        shadowOf(CameraHolder.openCamera(0).getParameters()).addSupportedPreviewSize(1280, 720);
        CameraHolder.getInstance().stopCamera();
        String[] names = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).grantPermissions(names);
        // Delivers the result directly to the recreated prompt; a fresh int array holds only 0,
        // which is PackageManager.PERMISSION_GRANTED, for every name.
        prompt.get().onRequestPermissionsResult(0x7e01, names, new int[names.length]);
        // The camera must still be started from the main screen, even though the prompt was
        // recreated before the result arrived.
        CameraKitTesting.opened(tab, CameraActivity.class);
    }

    /**
     * WIDTH * HEIGHT * 3 / 2 = 180 * 320 * 1.5 = 86400 bytes, the size of one 4:2:0 YUV frame,
     * used both for the encoder and as the minimum size of a recorded part.
     */
    private static final int WIDTH = 180;
    private static final int HEIGHT = 320;

    /**
     * A phone that records: a 320 x 180 preview, an AVC encoder that copies its input and a
     * microphone that gives silence at the pace it is spoken.
     */
    private void recordingPhone() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the camera an earlier test's screen still holds is let go first
        CameraHolder.openCamera(0);
        CameraHolder.getInstance().stopCamera();
        // A 320 x 180 preview size is added, and the camera is released again so the camera screen
        // opens it itself.
        shadowOf(CameraHolder.openCamera(0).getParameters()).addSupportedPreviewSize(320, 180);
        CameraHolder.getInstance().stopCamera();
        Media.avcEncoder(WIDTH, HEIGHT, WIDTH * HEIGHT * 3 / 2);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // 44.1 kHz, two 16-bit channels
                try {
                    // Sleeps as long as real audio would take to arrive: 4096 bytes at 44100 * 4
                    // bytes per second gives 4096000 / 176400 = 23 ms.
                    Thread.sleep(sizeInBytes * 1000L / (44100 * 4));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
                // Reports every requested byte as read; the buffer is left untouched.
                return sizeInBytes;
            }
        });
    }

    private static Set<String> videoFiles() {
        // Lists only .mp4 names and turns them into full paths, so that holdShutter can diff the
        // sets before and after a press.
        String[] names = new File(BitmapUtils2.getDirectory(3)).list((dir, name) -> name.endsWith(".mp4"));
        Set<String> paths = new HashSet<>();
        for (String name : names) {
            paths.add(BitmapUtils2.getDirectory(3) + name);
        }
        return paths;
    }

    /**
     * Holds the shutter for half a second of the camera's time and lets go once frames are in the
     * part; returns the part's file, which the phone's media reader then reads as one video track.
     */
    private static String holdShutter(CameraActivity camera) throws Exception {
        View shutter = camera.findViewById(R.id.camera_shutter);
        // Snapshot taken before the press, so that the new part can be told apart from earlier
        // ones.
        Set<String> before = videoFiles();
        touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        // Idling past the long-press timeout makes the press count as a hold, which starts
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        List<String> part = new ArrayList<>();
        // Polls until exactly one new mp4 exists and it holds at least one frame's 86400 bytes;
        // part is refilled on every poll, so it keeps the latest result.
        Backend.waitFor(() -> {
            Set<String> now = videoFiles();
            now.removeAll(before);
            part.clear();
            part.addAll(now);
            return part.size() == 1 && new File(part.get(0)).length() >= WIDTH * HEIGHT * 3 / 2;
        });
        // Half a second of main-looper time passes while the shutter is held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        // The undo button becoming visible marks the part as finished after release.
        Backend.waitFor(() -> camera.findViewById(R.id.camera_undo).getVisibility() == View.VISIBLE);
        String path = part.get(0);
        // Registers the part's bytes as a single AVC track for its path, so the media reader can
        // open it later.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT), Files.readAllBytes(new File(path).toPath()));
        return path;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void holdingTheShutterRecordsPartsUndoDropsTheLastAndDoneOpensTheVideoEditor() throws Exception {
        recordingPhone();
        // Launched directly rather than through the main screen, with the recording phone already
        // set up.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        List<FilterExt> filters = ToolFilterManager.getInstance().getCameraFilters();
        // The first two filters must differ, so that the sticker info can show which filter a part
        // was shot with.
        assertNotEquals(filters.get(0).getId(), filters.get(1).getId());

        // a part with the first filter, then one with the next (a swipe to the left)
        String first = holdShutter(camera);
        View preview = camera.findViewById(R.id.camera_preview_container);
        touch(preview, MotionEvent.ACTION_DOWN, 300, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 250, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 100, 200);
        touch(preview, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String second = holdShutter(camera);
        assertTrue(((ProgressBar) camera.findViewById(R.id.record_progress)).getProgress() >= 1000);

        // undo drops the second part
        camera.findViewById(R.id.camera_undo).performClick();
        assertTrue(new File(first).exists());
        assertTrue(!new File(second).exists());

        // done joins what is left and opens the editor with it and what it was shot with
        camera.findViewById(R.id.camera_done).performClick();
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(camera).getNextStartedActivity()) != null);
        assertEquals(VideoEditActivity.class.getName(), next[0].getComponent().getClassName());
        VideoDraft draft = JsonUtils.fromJson(next[0].getStringExtra(VideoEditActivity.KEY_DRAFT), VideoDraft.class);
        // Done writes a new file even with one part left, and its bytes are expected to equal that
        // part's bytes.
        assertNotEquals(first, draft.videoPath);
        assertArrayEquals(Files.readAllBytes(new File(first).toPath()), Files.readAllBytes(new File(draft.videoPath).toPath()));
        List<CameraActivity.StickerInfo> stickers =
                (List<CameraActivity.StickerInfo>) next[0].getSerializableExtra(VideoEditActivity.KEY_STICKERS);
        // One StickerInfo is expected per remaining part; it carries the first filter's id,
        // because the part with the next filter was undone.
        assertEquals(1, stickers.size());
        assertEquals(filters.get(0).getId(), stickers.get(0).filterId);
        Media.playable(draft.videoPath, 1500);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, next[0]).setup().get();
        // The editor is expected to accept the draft rather than finish at once.
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void albumOpensTheGallery() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.camera_album).performClick();
        GalleryActivity gallery = CameraKitTesting.opened(camera, GalleryActivity.class);
        TextView title = gallery.findViewById(R.id.gallery_title);
        // The title is awaited because the gallery fills it in asynchronously.
        Backend.waitFor(() -> gallery.getString(R.string.gallery_all).contentEquals(title.getText()));
    }
}
