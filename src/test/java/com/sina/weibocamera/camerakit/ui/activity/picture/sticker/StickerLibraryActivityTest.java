package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the sticker library lists the server's categories and packages; a picked sticker goes onto the picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class StickerLibraryActivityTest {

    @Before
    public void setUp() {
        CameraKitTesting.start();
    }

    @Test
    public void stickerPickedInTheLibraryIsPlacedOnThePicture() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/camera/picture_edit")
                .withSerializable("key_pic_info", new JsonPublishPhoto(Uri.fromFile(CameraKitTesting.picture("lib.jpg")).toString()))
                .navigation(from);
        PictureEditActivity editor = CameraKitTesting.opened(from, PictureEditActivity.class);
        ((View) CameraKitTesting.withText(editor.findViewById(R.id.edit_menu), "贴纸").getParent()).performClick();
        editor.findViewById(R.id.sticker_shop_layout).performClick();

        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        StickerLibraryActivity library = Robolectric.buildActivity(StickerLibraryActivity.class, request.intent).setup().get();
        ViewGroup tabs = library.findViewById(R.id.lay);
        Backend.waitFor(() -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 2);
        assertTrue(CameraKitTesting.withText(tabs, "Stickers") != null);
        assertTrue(CameraKitTesting.withText(tabs, "Frames") != null);

        ListView packages = library.findViewById(R.id.sticker_library_list);
        Backend.waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 0 && packages.getChildCount() > 0);
        assertTrue(CameraKitTesting.withText(packages, "Shapes") != null);
        GridView stickers = packages.getChildAt(0).findViewById(R.id.gallery_list_item_content);
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        assertTrue(library.isFinishing());
        Intent picked = shadowOf(library).getResultIntent();
        assertEquals(401, ((JsonSticker) picked.getSerializableExtra("sticker")).getId());

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, picked);
        ViewGroup layer = editor.findViewById(R.id.sticker_layout);
        Backend.waitFor(() -> layer.getChildCount() > 0);
        assertTrue(layer.getChildAt(layer.getChildCount() - 1) instanceof StickerView);
    }
}
