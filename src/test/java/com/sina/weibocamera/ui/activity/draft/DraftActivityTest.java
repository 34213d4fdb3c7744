package com.sina.weibocamera.ui.activity.draft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job: the drafts saved in the database are listed; one is deleted, one reopens in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class DraftActivityTest {

    @Before
    public void saveDrafts() {
        Media.resetDatabase();
        Media.inBackground(() -> {
            for (String message : new String[]{"at the beach", "in the park"}) {
                VideoDraft draft = new VideoDraft();
                draft.message = message;
                draft.videoPath = Media.clip();
                draft.updateTime = System.currentTimeMillis();
                VideoDraftStore.saveDraft(draft);
            }
        });
    }

    @Test
    public void draftsAreListedDeletedAndReopened() {
        DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Backend.waitFor(() -> rows(list) == 2);
        // Newest first.
        assertEquals("in the park", ((TextView) list.getChildAt(0).findViewById(R.id.draft_content)).getText().toString());

        list.getChildAt(1).findViewById(R.id.delete_draft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
        Backend.waitFor(() -> rows(list) == 1);
        assertEquals(1, Media.inBackground(VideoDraftStore::countDrafts).intValue());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        VideoDraft reopened = JsonUtils.fromJson(next.getStringExtra(VideoEditActivity.KEY_DRAFT), VideoDraft.class);
        assertEquals("in the park", reopened.message);
    }

    /** The draft rows shown, leaving out the list's footer. */
    private static int rows(RecyclerView list) {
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
