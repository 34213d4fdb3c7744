/*
 * Drives VideoEditActivity end to end under Robolectric. Each test builds a VideoDraft, lets
 * launchByDraft start the screen, and builds the activity from the intent it recorded. The first
 * test saves the clip to the album and then changes voice, text and whitening through the screen's
 * buttons and a faked TextInputActivity result. It then saves a draft and reads it back from
 * VideoDraftStore. The second test registers a three-picture AVC track with ShadowMediaExtractor,
 * runs the effect screen's time tab, hands its result back to the editor and compares the reversed
 * file byte for byte.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoSegmentModel;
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
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Job: a clip opens in the editor; voice, text and beauty change it; it is saved to the album, and
 * the draft is saved to the database. Job: the effect screen's time tab plays the clip backwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class VideoEditActivityTest {

    @Before
    public void freshDatabase() {
        // The database is reset before every test, so a draft left by an earlier test cannot break
        // the exact count of one in editedClipIsSavedAsDraft.
        Media.resetDatabase();
    }

    @Test
    public void editedClipIsSavedAsDraft() {
        VideoDraft draft = new VideoDraft();
        // This path is the picked file; the last assertions expect the saved draft to point to a
        // copy under a /draft/ folder instead.
        draft.videoPath = Media.exportable(Media.clip());
        // Voice starts on, so the single sound_btn click below turns it off, and the later
        // isKeepVoice assertion depends on that.
        draft.isKeepVoice = true;
        VideoEditActivity.launchByDraft(RuntimeEnvironment.getApplication(), draft);
        // launchByDraft only starts the activity; the shadow application records the intent, and
        // buildActivity gets exactly the extras launchByDraft wrote.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoEditActivity screen = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);

        // Saved to the album as a finished video.
        screen.findViewById(R.id.save_btn).performClick();
        // The save finishes asynchronously, so the directory is listed only after the toast has
        // become visible.
        Backend.waitFor(() -> screen.findViewById(R.id.save_toast).getVisibility() == View.VISIBLE);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        // The Movies folder must hold exactly one non-empty file after this single save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        // Original voice off.
        screen.findViewById(R.id.sound_btn).performClick();

        // A text over the clip, typed in the text input.
        screen.findViewById(R.id.text_btn).performClick();
        // The text button starts the input for a result; checking the target class makes sure the
        // right screen is asked.
        Intent input = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextInputActivity.class.getName(), input.getComponent().getClassName());
        // receiveResult delivers this answer to onActivityResult with the request code the
        // activity used; the text goes under KEY_WORDS and an opaque red ARGB int goes under
        // KEY_COLOR.
        shadow.receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra("KEY_WORDS", "Hello").putExtra("KEY_COLOR", 0xFFFF0000));
        ViewGroup texts = screen.findViewById(R.id.text_container_layout);
        assertEquals("Hello", ((TextView) texts.getChildAt(0)).getText().toString());
        // A tap on the text, the finger trembling a pixel or two, opens it again in the input.
        View hello = texts.getChildAt(0);
        // The finger goes down at (20,20), moves to (22,21) and lifts there, a shift of 2 and 1
        // pixels; the text view must still treat this as a tap rather than a drag.
        hello.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        hello.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 22, 21, 0));
        hello.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 22, 21, 0));
        // The reopened input receives the current words back under KEY_WORDS.
        assertEquals("Hello", shadow.getNextStartedActivityForResult().intent.getStringExtra("KEY_WORDS"));

        // Whitening at level 3.
        screen.findViewById(R.id.beauty_btn).performClick();
        screen.findViewById(R.id.white_btn).performClick();
        ((RadioGroup) screen.findViewById(R.id.beauty_level_group)).check(R.id.level_3);

        // Saving the draft finishes the screen, so isFinishing is the cue that the store can be
        // queried.
        screen.findViewById(R.id.save_draft).performClick();
        Backend.waitFor(screen::isFinishing);
        // Reads the first page of at most ten drafts through Media.inBackground; with a fresh
        // database, exactly one is expected.
        List<VideoDraft> drafts = Media.inBackground(() -> VideoDraftStore.listDrafts(0, 10));
        assertEquals(1, drafts.size());
        // Both values come from the steps above: the sound toggle turned voice off, and the
        // level_3 radio button set whiteLevel to 3.
        assertFalse(drafts.get(0).isKeepVoice);
        assertEquals(3, drafts.get(0).whiteLevel);
        // The clip is kept with the draft, apart from the picked file.
        assertTrue(drafts.get(0).videoPath.contains("/draft/"));
        // The draft copy must exist on disk, not only be named in the draft.
        assertTrue(new File(drafts.get(0).videoPath).exists());
    }

    @Test
    public void reversePlaysTheReversedClip() throws IOException {
        // A clip of three pictures, each one codec buffer (64 x 64 x 4 bytes) filled with its number.
        String clip = Media.exportable(Media.clip());
        // One picture is a 64 x 64 buffer at 4 bytes per pixel, 16384 bytes, so three pictures
        // make 49152 bytes.
        int size = 64 * 64 * 4;
        byte[] pictures = new byte[3 * size];
        for (int i = 0; i < 3; i++) {
            // Picture i is filled with the byte i + 1, so the blocks hold 1s, 2s and 3s, and a
            // correctly reversed file starts with the block of 3s.
            Arrays.fill(pictures, i * size, (i + 1) * size, (byte) (i + 1));
        }
        // reset clears tracks from earlier tests; addTrack then ties this clip's data source to an
        // AVC format and the raw bytes the extractor will hand out.
        ShadowMediaExtractor.reset();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64), pictures);
        VideoDraft draft = new VideoDraft();
        draft.videoPath = clip;
        VideoEditActivity.launchByDraft(RuntimeEnvironment.getApplication(), draft);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VideoEditActivity screen = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();

        // The effect button opens VideoEffectActivity for a result; its intent is captured and
        // used to build that screen directly.
        screen.findViewById(R.id.effect_btn).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        VideoEffectActivity effects = Robolectric.buildActivity(VideoEffectActivity.class, open).setup().get();
        effects.findViewById(R.id.effect_time).performClick();
        TextView tip = effects.findViewById(R.id.tip);
        // The tip changing to the reverse text is the signal that the reversed clip has been made.
        Backend.waitFor(() -> tip.getText().toString().equals(effects.getString(R.string.video_effect_reverse_tip)));
        // The toolbar menu confirms the choice and sets the result intent, which is then passed
        // back to the editor.
        effects.findViewById(R.id.toolbar_menu_layout).performClick();
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(effects).getResultIntent());

        // mModel is private, so it is read through reflection; renaming that field breaks this
        // test.
        VideoSegmentModel model = ReflectionHelpers.getField(screen, "mModel");
        assertTrue(model.isReverse());
        // The player must be switched to the reversed file, not only flagged as reversed.
        assertEquals(model.getVideoReversePath(), model.player.getSource().getPath());
        // The pictures last to first.
        byte[] reversed = new byte[pictures.length];
        for (int i = 0; i < 3; i++) {
            // Block i of the expected output is block 2 - i of the input; for i = 0, bytes 32768
            // to 49151 (the 3s) go to the front.
            System.arraycopy(pictures, (2 - i) * size, reversed, i * size, size);
        }
        // The whole file is compared, so the reversed output must hold exactly the picture bytes
        // in reverse order and nothing else.
        assertArrayEquals(reversed, Files.readAllBytes(new File(model.getVideoReversePath()).toPath()));
    }
}
