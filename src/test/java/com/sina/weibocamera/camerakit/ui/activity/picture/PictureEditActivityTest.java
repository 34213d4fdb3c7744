package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the photo editor opens on its route, applies a filter and a sticker, saves to the album, and takes a friend tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class PictureEditActivityTest {

    @Before
    public void setUp() {
        CameraKitTesting.start();
        CameraKitTesting.signIn("1001");
    }

    private PictureEditActivity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = CameraKitTesting.picture("edit.jpg");
        ARouter.getInstance().build("/camera/picture_edit")
                .withSerializable("key_pic_info", new JsonPublishPhoto(Uri.fromFile(picture).toString()))
                .navigation(from);
        return CameraKitTesting.opened(from, PictureEditActivity.class);
    }

    private static void tapMenu(Activity editor, String title) {
        ((View) CameraKitTesting.withText(editor.findViewById(R.id.edit_menu), title).getParent()).performClick();
        CameraKitTesting.idle();
    }

    @Test
    public void filterAndStickerAreAppliedAndTheEditIsSavedToTheAlbum() throws Exception {
        PictureEditActivity editor = open();

        tapMenu(editor, "滤镜");
        RecyclerView filters = editor.findViewById(R.id.tools_gallery);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tools_gallery_layout).getVisibility());
        filters.getChildAt(1).performClick();

        editor.findViewById(R.id.edit_pic_cancel).performClick();
        tapMenu(editor, "贴纸");
        RecyclerView stickers = editor.findViewById(R.id.sticker_gallery);
        stickers.getChildAt(0).performClick();

        ViewGroup layer = editor.findViewById(R.id.sticker_layout);
        Backend.waitFor(() -> layer.getChildCount() > 0);
        assertTrue(layer.getChildAt(0) instanceof StickerView);

        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        editor.findViewById(R.id.pic_save).performClick();
        Backend.waitFor(() -> album.list() != null && album.list().length == 1);

        // a tag (last: its point pulses forever, which Robolectric would run without end while idling);
        // the @ picker answers with a friend
        editor.findViewById(R.id.edit_pic_cancel).performClick();
        tapMenu(editor, "标签");
        Intent friend = new Intent();
        friend.putExtra("key_result_type", "user");
        friend.putExtra("key_result_name", "Ben");
        friend.putExtra("key_result_id", "1002");
        editor.onActivityResult(4, Activity.RESULT_OK, friend);
        ViewGroup tags = editor.findViewById(R.id.tag_layout);
        assertTrue(CameraKitTesting.withText(tags, "@Ben") != null);
    }
}
