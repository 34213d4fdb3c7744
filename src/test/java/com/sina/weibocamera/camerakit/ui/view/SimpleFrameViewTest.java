package com.sina.weibocamera.camerakit.ui.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job: a simple frame is cut from its frame picture by the frame's cap insets and drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleFrameViewTest {
    private static final Bitmap FRAME = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);

    private static JsonSticker frame(String capInsets) {
        JsonSticker.SimpleFrameInfo info = new JsonSticker.SimpleFrameInfo();
        info.setCapInset(capInsets);
        JsonSticker sticker = new JsonSticker();
        sticker.setSimpleFrameInfo(info);
        return sticker;
    }

    /** Adds frames with no, two and four cap insets; only the last is drawn. */
    private static void addedOnlyWithFourCapInsets(ImageView view, Consumer<JsonSticker> add) {
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        add.accept(frame(null));
        add.accept(frame("10,10"));
        assertNull(view.getDrawable());
        add.accept(frame("10,10,10,10"));
        assertNotNull(view.getDrawable());
    }

    /** A frame without four cap insets is not added; one with them is drawn. */
    @Test
    public void frameIsAddedOnlyWithFourCapInsets() {
        SimpleFrameView view = new SimpleFrameView(RuntimeEnvironment.getApplication());
        addedOnlyWithFourCapInsets(view, sticker -> view.addSimpleFrame(sticker, FRAME, null, 1080, 1600, 0.75f, null));
    }

    /** The same for the frame view the photo editor shows. */
    @Test
    public void editorFrameIsAddedOnlyWithFourCapInsets() {
        com.sina.weibocamera.camerakit.ui.view.frame.SimpleFrameView view =
                new com.sina.weibocamera.camerakit.ui.view.frame.SimpleFrameView(RuntimeEnvironment.getApplication());
        addedOnlyWithFourCapInsets(view, sticker -> view.addSimpleFrame(sticker, FRAME, null, 1080, 1600, 0.75f, null));
    }

    /** The same for the older frame view, which keeps earlier insets for a malformed string. */
    @Test
    public void olderFrameIsSetOnlyWithFourCapInsets() {
        com.sina.weibocamera.ui.view.SimpleFrameView view =
                new com.sina.weibocamera.ui.view.SimpleFrameView(RuntimeEnvironment.getApplication());
        com.sina.weibocamera.model.json.sticker.JsonSticker sticker = new com.sina.weibocamera.model.json.sticker.JsonSticker();
        sticker.setSimpleFrameInfo(new com.sina.weibocamera.model.json.sticker.JsonSticker.SimpleFrameInfo());
        view.setFrame(sticker, FRAME, null, 1080, 1600, 0.75f, null);
        sticker.getSimpleFrameInfo().setCapInset("10,10");
        view.setFrame(sticker, FRAME, null, 1080, 1600, 0.75f, null);
        assertNull(view.getDrawable());
        sticker.getSimpleFrameInfo().setCapInset("10,10,10,10");
        view.setFrame(sticker, FRAME, null, 1080, 1600, 0.75f, null);
        assertNotNull(view.getDrawable());
    }
}
