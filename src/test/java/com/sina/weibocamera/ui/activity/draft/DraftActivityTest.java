/*
 * Robolectric tests of the drafts screen and of the video editor's draft round trip. Drafts are
 * read and written through VideoDraftStore on a database that Media resets before each test. The
 * list must show the two saved drafts newest first, delete one through its confirm dialog and open
 * the other in VideoEditActivity, with the draft passed as JSON in an extra. The second test adds
 * a coloured, dragged text and a held effect in the editor, saves, and reopens the newest draft to
 * compare text, colour, offset and the effect's span. rows counts draft rows after a layout pass
 * and leaves the footer out.
 */
package com.sina.weibocamera.ui.activity.draft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEffectActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.VideoSegmentModel;
import com.sina.weibocamera.camerakit.ui.view.SequenceSeekBar;
import com.sina.weibocamera.common.util.json.JsonUtils;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Job: the drafts saved in the database are listed; one is deleted, one reopens in the editor.
 * Job: a draft saved with a text and an effect reopens with both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class DraftActivityTest {

    @Before
    public void saveDrafts() {
        // The database is reset first so that each test starts with exactly the two drafts saved
        // below. The saves run through Media.inBackground.
        Media.resetDatabase();
        Media.inBackground(() -> {
            for (String message : new String[]{"at the beach", "in the park"}) {
                VideoDraft draft = new VideoDraft();
                draft.message = message;
                draft.videoPath = Media.clip();
                // The second draft, "in the park", takes its time after the first one, which the
                // newest-first check relies on.
                draft.updateTime = System.currentTimeMillis();
                VideoDraftStore.saveDraft(draft);
            }
        });
    }

    @Test
    public void draftsAreListedDeletedAndReopened() {
        DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits until two draft rows are laid out.
        Backend.waitFor(() -> rows(list) == 2);
        // Newest first.
        assertEquals("in the park", ((TextView) list.getChildAt(0).findViewById(R.id.draft_content)).getText().toString());

        // This deletes the second row, "at the beach"; the dialog's right button confirms the
        // delete.
        list.getChildAt(1).findViewById(R.id.delete_draft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
        Backend.waitFor(() -> rows(list) == 1);
        // The store's own count confirms the delete reached the database and not just the list.
        assertEquals(1, Media.inBackground(VideoDraftStore::countDrafts).intValue());

        // Tapping the remaining row starts the editor with the draft as JSON under KEY_DRAFT,
        // which is decoded back here to check its message.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        VideoDraft reopened = JsonUtils.fromJson(next.getStringExtra(VideoEditActivity.KEY_DRAFT), VideoDraft.class);
        assertEquals("in the park", reopened.message);
    }

    @Test
    public void draftReopensWithItsTextAndEffect() {
        VideoDraft draft = new VideoDraft();
        // The draft needs a clip the editor can actually load, so Media.playable supplies one.
        draft.videoPath = Media.playable(Media.clip(), 3000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra(VideoEditActivity.KEY_DRAFT, JsonUtils.toJson(draft));
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(editor);

        // A red text, dragged up a little.
        editor.findViewById(R.id.text_btn).performClick();
        // The text button starts an input screen for result. The reply carries the words and the
        // colour under KEY_WORDS and KEY_COLOR.
        Intent input = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra("KEY_WORDS", "Hello").putExtra("KEY_COLOR", 0xFFFF0000));
        View text = ((ViewGroup) editor.findViewById(R.id.text_container_layout)).getChildAt(0);
        // The touch goes down at y 100, moves to 40 and is released at 40. That 60-pixel upward
        // drag is why the reopened text must show translationY -60.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 40, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 40, 0));

        // The Soul effect held for half a second.
        editor.findViewById(R.id.effect_btn).performClick();
        Intent open = shadow.getNextStartedActivityForResult().intent;
        // The effect screen is built from the intent the editor started, so its result can go back
        // to the editor under that same intent.
        VideoEffectActivity effects = Robolectric.buildActivity(VideoEffectActivity.class, open).setup().get();
        View soul = Media.layout((RecyclerView) effects.findViewById(R.id.filter_list)).getChildAt(0);
        soul.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling the main looper for 500 ms between down and up holds the effect for that long of
        // playback, which becomes the first segment in the player's sequences.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        soul.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        effects.findViewById(R.id.toolbar_menu_layout).performClick();
        shadow.receiveResult(open, Activity.RESULT_OK, shadowOf(effects).getResultIntent());
        // The segment recorded before saving is kept so its start and end can be compared after
        // the draft reopens.
        SequenceSeekBar.Segment held = (SequenceSeekBar.Segment) model(editor).player.getSequences().get(0);

        editor.findViewById(R.id.save_draft).performClick();
        // Saving finishes the editor once the draft is written, so the test waits for isFinishing
        // before opening the list again.
        Backend.waitFor(editor::isFinishing);

        DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // There must be three rows: the two from saveDrafts plus this one, which sits at child 0
        // as the newest.
        Backend.waitFor(() -> rows(list) == 3);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        VideoEditActivity reopened = Robolectric.buildActivity(VideoEditActivity.class, next).setup().get();

        TextView shown = (TextView) ((ViewGroup) reopened.findViewById(R.id.text_container_layout)).getChildAt(0);
        assertEquals("Hello", shown.getText().toString());
        assertEquals(0xFFFF0000, shown.getCurrentTextColor());
        assertEquals(-60f, shown.getTranslationY(), 0f);
        assertEquals(1, model(reopened).player.getSequences().size());
        SequenceSeekBar.Segment effect = (SequenceSeekBar.Segment) model(reopened).player.getSequences().get(0);
        assertEquals("Soul", ((FilterExt) effect.filters.get(0)).getName());
        assertEquals(held.start, effect.start);
        assertEquals(held.end, effect.end);
    }

    private static VideoSegmentModel model(VideoEditActivity editor) {
        // This reads the editor's private field mModel by reflection to reach its player's
        // sequences.
        return ReflectionHelpers.getField(editor, "mModel");
    }

    /** The draft rows shown, leaving out the list's footer. */
    private static int rows(RecyclerView list) {
        // The list is laid out first so that getChildCount reflects the bound rows. Only children
        // holding draft_content are counted, which leaves the footer row out.
        Media.layout(list);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.draft_content) != null) {
                rows++;
            }
        }
        return rows;
    }
}
