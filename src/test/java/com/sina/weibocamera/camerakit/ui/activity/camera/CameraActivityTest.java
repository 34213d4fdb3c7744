package com.sina.weibocamera.camerakit.ui.activity.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.ToolFilterManager;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.camerakit.util.CameraHolder;
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.testing.Backend;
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
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

import cn.garlavik.ezpermission.PermissionRequestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the camera opens from the main screen's Camera tab and the takephoto deep link, behind the permission check; filters, beauty, stickers, zoom; the shot goes to the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class CameraActivityTest {
    private Application app;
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
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void cameraAsksForPermissionsThenTakesAFilteredBeautifiedStickeredZoomedShotToTheEditor() {
        // the main screen (its own permissions granted) opens the camera from its Camera tab
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity tab = main.get();
        CameraKitTesting.idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started on its own
        }
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabWidget tabs = ((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildAt(MainFragment.INDEX_CAMERA).performClick();
        Intent[] asked = new Intent[1];
        Backend.waitFor(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PermissionRequestActivity.class.getName(), asked[0].getComponent().getClassName());

        shadowOf(CameraHolder.openCamera(0).getParameters()).addSupportedPreviewSize(1280, 720);
        CameraHolder.getInstance().stopCamera();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the deep link weibocamera://takephoto?stickerids=7001 (a topic's join and a sticker bubble build the same)
        assertTrue(SchemeRouter.handleSchemeUri(tab, SchemeUtils.buildTakePhotoUri(null, "7001")));
        CameraActivity camera = CameraKitTesting.opened(tab, CameraActivity.class);
        Backend.waitFor(() -> camera.getCameraFastImageProcessing().isUsedDynamicSticker());
        assertEquals("7001", camera.getUseDynamicStickerID());

        // a swipe to the left moves to the next filter
        View preview = camera.findViewById(R.id.camera_preview_container);
        TextView filterName = camera.findViewById(R.id.current_filter_name);
        touch(preview, MotionEvent.ACTION_DOWN, 300, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 250, 200);
        touch(preview, MotionEvent.ACTION_MOVE, 100, 200);
        touch(preview, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ToolFilterManager.getInstance().getCameraFilters().get(1).getName(), filterName.getText().toString());

        // whitening at level 3
        camera.findViewById(R.id.camera_filter).performClick();
        camera.findViewById(R.id.white_btn).performClick();
        camera.findViewById(R.id.level_3).performClick();
        assertTrue(camera.getCameraFastImageProcessing().isUsedTool(ToolFilterManager.getInstance().getCameraWhiteningTool()));

        // two fingers spreading 40 px zoom in by 4 steps
        Camera.Parameters parameters = CameraHolder.openCamera(0).getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        parameters.set("zoom", "0");
        touch(preview, MotionEvent.ACTION_DOWN, 200, 200);
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200, 200, 300);
        touch(preview, MotionEvent.ACTION_MOVE, 200, 180, 200, 320);
        assertEquals("x 4", ((TextView) camera.findViewById(R.id.zoom_value)).getText().toString());
        assertEquals(4, parameters.getZoom());

        camera.findViewById(R.id.camera_shutter).performClick();
        PictureEditActivity editor = CameraKitTesting.opened(camera, PictureEditActivity.class);
        assertTrue(((JsonPublishPhoto) editor.getIntent().getSerializableExtra("key_pic_info")).getImageUri().startsWith("file:"));
        assertEquals("7001", editor.getIntent().getStringExtra("key_used_dynamic_sticker"));
        assertNotEquals(-1, editor.getIntent().getIntExtra("key_camera_filter_id", -1));
    }
}
