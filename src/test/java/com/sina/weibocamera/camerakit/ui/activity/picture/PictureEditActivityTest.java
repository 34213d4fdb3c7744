/*
 * Runs the photo editor under Robolectric with the camera kit test setup and user 1001 signed in,
 * opening it through its ARouter route with a picture file. Each test opens a fresh editor with
 * open and drives its bottom menu with tapMenu, then waits on the backend for results that arrive
 * asynchronously. renderThreads finds threads named ProcessTextureView, so the first test can
 * single out the render thread one editor starts and check that it ends once the surface-destroyed
 * callback fires. The other tests check that the chosen tools show on screen and that a save
 * writes exactly one file to the public pictures directory.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.sina.weibocamera.camerakit.ui.activity.video.TextInputActivity;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.weibo.image.core.view.ProcessTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the photo editor opens on its route; its tools (filter, built-in preset, sticker, template, smart filter, frame, text, crop, tag) apply, and the edit is saved to the album. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class PictureEditActivityTest {

    /**
     * Every test starts the camera kit test setup and signs in as user 1001 before any editor
     * opens.
     */
    @Before
    public void setUp() {
        CameraKitTesting.start();
        Screens.signIn("1001");
    }

    /**
     * ARouter navigation needs a context to start from, so a plain Activity launches the route and
     * opened builds the editor that it started.
     */
    private PictureEditActivity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = CameraKitTesting.picture("edit.jpg");
        ARouter.getInstance().build("/camera/picture_edit")
                .withSerializable("key_pic_info", new JsonPublishPhoto(Uri.fromFile(picture).toString()))
                .navigation(from);
        return CameraKitTesting.opened(from, PictureEditActivity.class);
    }

    /**
     * The menu label's parent is what gets clicked, and the idle lets the panel the tap opens
     * settle before the test reads it.
     */
    private static void tapMenu(Activity editor, String title) {
        ((View) CameraKitTesting.withText(editor.findViewById(R.id.edit_menu), title).getParent()).performClick();
        CameraKitTesting.idle();
    }

    /**
     * Thread.getAllStackTraces covers every live thread in the process; only those named
     * ProcessTextureView are kept.
     */
    private static Set<Thread> renderThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ProcessTextureView".equals(thread.getName())) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void theEditorsRenderThreadEndsWithItsSurface() throws Exception {
        Set<Thread> before = renderThreads();
        PictureEditActivity editor = open();
        Set<Thread> started = renderThreads();
        // Removing the threads that existed before isolates the ones this editor started, and
        // exactly one must be new.
        started.removeAll(before);
        assertEquals(1, started.size());

        // the screen closes: the system tells the view's listener that its surface is gone
        ProcessTextureView view = editor.findViewById(R.id.processing_view);
        // The listener is called directly with null, as the closing screen would, since
        // Robolectric draws no real surface.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
        Thread thread = started.iterator().next();
        // The 5000 ms join limit makes a thread that never ends fail the assertion instead of
        // hanging the run.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void filterAndStickerAreAppliedAndTheEditIsSavedToTheAlbum() throws Exception {
        PictureEditActivity editor = open();

        tapMenu(editor, "滤镜");
        RecyclerView filters = editor.findViewById(R.id.tools_gallery);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tools_gallery_layout).getVisibility());
        // The gallery item at index 1 is opened before the preset is picked by its label.
        filters.getChildAt(1).performClick();
        // the server's filter 102 is the built-in preset 浅白, which reads its lookup table from the app's assets
        ((View) CameraKitTesting.withText(filters, "浅白").getParent()).performClick();

        // Cancel closes the filter panel so the sticker panel can open.
        editor.findViewById(R.id.edit_pic_cancel).performClick();
        tapMenu(editor, "贴纸");
        RecyclerView stickers = editor.findViewById(R.id.sticker_gallery);
        stickers.getChildAt(0).performClick();

        ViewGroup layer = editor.findViewById(R.id.sticker_layout);
        // The sticker is added to the layer asynchronously, so the check waits until the layer has
        // a child.
        Backend.waitFor(() -> layer.getChildCount() > 0);
        assertTrue(layer.getChildAt(0) instanceof StickerView);

        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        editor.findViewById(R.id.pic_save).performClick();
        // The wait counts exactly one file, so the album must be empty before this save.
        Backend.waitFor(() -> album.list() != null && album.list().length == 1);
        // After the save the preset's lookup image is in the memory cache under its asset URL,
        // with its width and height checked.
        Bitmap lookup = BitmapMemoryCache.getInstance().get("file:///android_asset/filter/localFilter/201/hb1.png");
        assertEquals(256, lookup.getWidth());
        assertEquals(128, lookup.getHeight());

        // a tag (last: its point pulses forever, which Robolectric would run without end while idling);
        // the @ picker answers with a friend
        editor.findViewById(R.id.edit_pic_cancel).performClick();
        tapMenu(editor, "标签");
        Intent friend = new Intent();
        friend.putExtra("key_result_type", "user");
        friend.putExtra("key_result_name", "Ben");
        friend.putExtra("key_result_id", "1002");
        // The friend picker's answer is delivered directly with request code 4 and RESULT_OK; its
        // user type, name and id become a tag labelled "@Ben".
        editor.onActivityResult(4, Activity.RESULT_OK, friend);
        ViewGroup tags = editor.findViewById(R.id.tag_layout);
        assertTrue(CameraKitTesting.withText(tags, "@Ben") != null);
    }

    @Test
    public void templateSmartFilterFrameTextAndCrop() throws Exception {
        PictureEditActivity editor = open();

        // a template from the server's list
        tapMenu(editor, "魔法");
        RecyclerView templates = editor.findViewById(R.id.tools_gallery);
        templates.getChildAt(1).performClick();
        // A template counts as applied once item 1 shows its filter_mask.
        Backend.waitFor(() -> templates.getChildAt(1).findViewById(R.id.filter_mask) != null
                && templates.getChildAt(1).findViewById(R.id.filter_mask).getVisibility() == View.VISIBLE);
        editor.findViewById(R.id.edit_pic_cancel).performClick();

        // the smart filter uploads the picture and applies the first filter the server picks
        tapMenu(editor, "滤镜");
        TextView smart = editor.findViewById(R.id.intelligence_filter_textview);
        // The label's text before the tap is kept, so the wait ends only when the smart filter's
        // result has changed it.
        String before = smart.getText().toString();
        editor.findViewById(R.id.intelligence_filter_layout).performClick();
        Backend.waitFor(() -> !before.contentEquals(smart.getText()));
        editor.findViewById(R.id.edit_pic_cancel).performClick();

        tapMenu(editor, "相框");
        ((ViewGroup) editor.findViewById(R.id.frame_gallery)).getChildAt(1).performClick();
        // The frame is applied once the frame view shows, and foot_nav_done then confirms it.
        Backend.waitFor(() -> editor.findViewById(R.id.frame_view).getVisibility() == View.VISIBLE);
        editor.findViewById(R.id.foot_nav_done).performClick();
        CameraKitTesting.idle();

        // text watermark: typed on the text screen, it comes back as a text sticker
        tapMenu(editor, "文字");
        // The text tool starts TextInputActivity; its intent is used both to build that screen and
        // to route the result back.
        Intent input = shadowOf(editor).getNextStartedActivity();
        TextInputActivity text = Robolectric.buildActivity(TextInputActivity.class, input).setup().get();
        ((EditText) text.findViewById(R.id.edit_text)).setText("Hello");
        text.finish();
        // receiveResult hands the typed text back as if the input screen had returned it.
        shadowOf(editor).receiveResult(input, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        ViewGroup layer = editor.findViewById(R.id.sticker_layout);
        // Only the text sticker is on this editor's layer, so the count is exactly 1.
        assertEquals(1, layer.getChildCount());

        // a square crop: the saved picture is square
        tapMenu(editor, "裁剪");
        // the crop panel opens once the pipeline hands back its output
        Backend.waitFor(() -> shadowOf(editor.getApplication()).getLatestPopupWindow() != null
                && shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ratio_1_1) != null);
        // The crop panel is a popup window, found through the application's latest popup.
        View crop = shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView();
        crop.findViewById(R.id.ratio_1_1).performClick();
        crop.findViewById(R.id.ok).performClick();
        CameraKitTesting.idle();
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        editor.findViewById(R.id.pic_save).performClick();
        Backend.waitFor(() -> album.list() != null && album.list().length == 1);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the saved image's size, without decoding its pixels.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(album.listFiles()[0].getPath(), saved);
        // A 1:1 crop must produce a picture of equal width and height.
        assertEquals(saved.outWidth, saved.outHeight);
    }
}
