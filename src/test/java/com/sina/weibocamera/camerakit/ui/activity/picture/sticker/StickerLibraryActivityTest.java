/*
 * Drives the sticker library and its side screens with the backend's camera JSON changed before
 * they load. One test picks a sticker in the library, delivers it to the photo editor as the
 * library's result, then taps the placed sticker and delivers typed text back onto it. Another
 * marks a sticker as an event, so a pick opens StickerMaskActivity, which returns the sticker
 * under its own key. The last sends back on a category screen and checks that the library is
 * started exactly once.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyle;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the sticker library lists the server's categories and packages; a picked sticker goes onto the picture and takes the text typed for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class StickerLibraryActivityTest {

    @Before
    public void setUp() {
        CameraKitTesting.start();
    }

    @Test
    public void stickerPickedInTheLibraryIsPlacedOnThePictureAndTakesItsText() throws Exception {
        // the server's first sticker carries a text the user may edit
        JsonObject heart = Backend.state().camera.getAsJsonArray("stickers").get(0).getAsJsonObject();
        heart.addProperty("style", "4");
        heart.addProperty("can_edit_text", "1");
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
        // The tabs count as loaded once the first child of the tab row holds two children,
        // "Stickers" and "Frames".
        Backend.waitFor(() -> tabs.getChildCount() > 0 && ((ViewGroup) tabs.getChildAt(0)).getChildCount() == 2);
        assertTrue(CameraKitTesting.withText(tabs, "Stickers") != null);
        assertTrue(CameraKitTesting.withText(tabs, "Frames") != null);

        ListView packages = library.findViewById(R.id.sticker_library_list);
        // The list is ready only with an adapter, at least one item and at least one laid-out row.
        Backend.waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 0 && packages.getChildCount() > 0);
        assertTrue(CameraKitTesting.withText(packages, "Shapes") != null);
        GridView stickers = packages.getChildAt(0).findViewById(R.id.gallery_list_item_content);
        // The first sticker of the first package is picked; in this setup that is sticker 401.
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        assertTrue(library.isFinishing());
        Intent picked = shadowOf(library).getResultIntent();
        assertEquals(401, ((JsonSticker) picked.getSerializableExtra("sticker")).getId());

        // The result is delivered against the same request intent, as the editor's forResult call
        // expects.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, picked);
        ViewGroup layer = editor.findViewById(R.id.sticker_layout);
        Backend.waitFor(() -> layer.getChildCount() > 0);
        // The newest sticker is the layer's last child.
        StickerView placed = (StickerView) layer.getChildAt(layer.getChildCount() - 1);

        // a tap on the placed sticker opens the text input; the typed text comes back onto it
        PointF center = placed.getCenterPoint();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the sticker's centre with the same timestamp form a tap, which opens
        // the text input for result.
        placed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center.x, center.y, 0));
        placed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, center.x, center.y, 0));
        ShadowActivity.IntentForResult input = shadowOf(editor).getNextStartedActivityForResult();
        StickerTextInputActivity text = Robolectric.buildActivity(StickerTextInputActivity.class, input.intent).setup().get();
        ((EditText) text.findViewById(R.id.edit)).setText("Happy day");
        text.finish();
        // The typed text comes back through the result intent and is set on the placed sticker.
        shadowOf(editor).receiveResult(input.intent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        assertEquals("Happy day", placed.getText());
    }

    @Test
    public void anEventStickerShowsItsPreviewBeforeItIsUsed() throws Exception {
        // The second sticker becomes an event sticker with pop_info giving the preview's title and
        // description.
        JsonObject star = Backend.state().camera.getAsJsonArray("stickers").get(1).getAsJsonObject();
        star.addProperty("is_activity", "1");
        JsonObject pop = new JsonObject();
        pop.addProperty("title", "Star of the week");
        pop.addProperty("desc", "Shine on");
        star.add("pop_info", pop);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StickerLibraryActivity.class);
        StickerLibraryActivity library = Robolectric.buildActivity(StickerLibraryActivity.class, open).setup().get();
        Backend.waitFor(() -> library.findViewById(R.id.sticker_library_list) != null
                && ((ListView) library.findViewById(R.id.sticker_library_list)).getChildCount() > 0);
        ListView packages = library.findViewById(R.id.sticker_library_list);
        GridView stickers = packages.getChildAt(0).findViewById(R.id.gallery_list_item_content);
        // Position 1 picks the second sticker in the first package's grid.
        stickers.performItemClick(stickers.getChildAt(1), 1, 1);

        Intent preview = shadowOf(library).getNextStartedActivity();
        // An event sticker opens StickerMaskActivity instead of returning straight away.
        assertEquals(StickerMaskActivity.class.getName(), preview.getComponent().getClassName());
        StickerMaskActivity mask = Robolectric.buildActivity(StickerMaskActivity.class, preview).setup().get();
        // The shown title is cut with an ellipsis: "Star of the week" becomes "Star of th…".
        assertEquals("Star of th…", ((TextView) mask.findViewById(R.id.name)).getText().toString());
        mask.findViewById(R.id.use).performClick();
        // The preview returns sticker 402 under "EXTRA_STICKER", a key other than the library's
        // "sticker".
        assertEquals(402, ((JsonSticker) shadowOf(mask).getResultIntent().getSerializableExtra("EXTRA_STICKER")).getId());
    }

    @Test
    public void backFromACategoryReopensTheLibraryOnce() {
        Bundle bundle = new Bundle();
        // The category's data is a StickerPackageStyle parsed from JSON and passed in a Bundle
        // under TAG_BUNDLE.
        bundle.putSerializable(StickerPackageStyleActivity.TAG_DATA,
                JsonUtils.gson.fromJson("{\"cid\":\"1\",\"title\":\"Stickers\"}", StickerPackageStyle.class));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StickerPackageStyleActivity.class)
                .putExtra(StickerPackageStyleActivity.TAG_BUNDLE, bundle);
        StickerPackageStyleActivity category = Robolectric.buildActivity(StickerPackageStyleActivity.class, open).setup().get();

        // Back is sent as a down event followed by an up event, the full press a key handler may
        // wait for.
        category.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        category.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(category.isFinishing());
        assertEquals(StickerLibraryActivity.class.getName(),
                shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        // A second started intent would mean the library was opened twice, so there must be none.
        assertNull(shadowOf(category).getNextStartedActivity());
    }
}
