package com.sina.weibocamera.camerakit.ui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/**
 * Job: a clip opens in the editor; voice, text and beauty change it; it is saved to the album, and
 * the draft is saved to the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class VideoEditActivityTest {

    @Before
    public void freshDatabase() {
        Media.resetDatabase();
    }

    @Test
    public void editedClipIsSavedAsDraft() {
        VideoDraft draft = new VideoDraft();
        draft.videoPath = Media.exportable(Media.clip());
        draft.isKeepVoice = true;
        VideoEditActivity.launchByDraft(RuntimeEnvironment.getApplication(), draft);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoEditActivity screen = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // Saved to the album as a finished video.
        screen.findViewById(R.id.save_btn).performClick();
        Backend.waitFor(() -> screen.findViewById(R.id.save_toast).getVisibility() == View.VISIBLE);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Original voice off.
        screen.findViewById(R.id.sound_btn).performClick();

        // A text over the clip, typed in the text input.
        screen.findViewById(R.id.text_btn).performClick();
        Intent input = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextInputActivity.class.getName(), input.getComponent().getClassName());
        shadow.receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra("KEY_WORDS", "Hello").putExtra("KEY_COLOR", 0xFFFF0000));
        ViewGroup texts = screen.findViewById(R.id.text_container_layout);
        assertEquals("Hello", ((TextView) texts.getChildAt(0)).getText().toString());

        // Whitening at level 3.
        screen.findViewById(R.id.beauty_btn).performClick();
        screen.findViewById(R.id.white_btn).performClick();
        ((RadioGroup) screen.findViewById(R.id.beauty_level_group)).check(R.id.level_3);

        screen.findViewById(R.id.save_draft).performClick();
        Backend.waitFor(screen::isFinishing);
        List<VideoDraft> drafts = Media.inBackground(() -> VideoDraftStore.listDrafts(0, 10));
        assertEquals(1, drafts.size());
        assertFalse(drafts.get(0).isKeepVoice);
        assertEquals(3, drafts.get(0).whiteLevel);
        // The clip is kept with the draft, apart from the picked file.
        assertTrue(drafts.get(0).videoPath.contains("/draft/"));
        assertTrue(new File(drafts.get(0).videoPath).exists());
    }
}
