/*
 * Saves the current video draft: a click on the save-draft view calls setMuted(true), which copies
 * the draft's media files into a new directory named by the current time, points the draft at
 * those copies and writes it to the draft store. The file work runs in a BackgroundTask.
 * Afterwards a SaveDraftEvent is posted, and when the argument is true a statistics event is
 * recorded, a toast is shown and an activity-close event is posted. The isSaving flag is shared
 * between the caller and the task, so only one save runs at a time. release and restore only show
 * or hide the save button.
 */
package com.sina.weibocamera.camerakit.ui.activity.video.segment;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.event.SaveDraftEvent;
import com.sina.weibocamera.camerakit.ui.activity.video.segment.control.SegmentAudioControl;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.base.presenter.BasePresenter2;
import com.sina.weibocamera.common.util.task.BackgroundTask;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.ToastUtils;

import java.io.File;
import java.util.Map;

public class VideoDraftSegment extends BasePresenter2<VideoSegmentModel> implements SegmentAudioControl {

    @BindView(R.id.save_draft)
    LinearLayout mSaveDraft;
    /**
     * Set before a save starts and cleared in onPostExecute; it is read and written by the UI-side
     * calls.
     */
    private boolean isSaving;

    public VideoDraftSegment(BaseActivity activity, VideoSegmentModel model) {
        super(activity, model);
        ButterKnife.bind(this, activity);
        // A click always passes true, which is the path that records statistics, shows the toast
        // and closes the activity.
        mSaveDraft.setOnClickListener(view -> setMuted(true));
    }

    /**
     * 存草稿和后台存草稿
     */
    @Override
    public void setMuted(final boolean muted) {
        // A call made while a save is still running is dropped, not queued.
        if (isSaving) {
            return;
        }
        isSaving = true;

        new BackgroundTask() {
            @Override
            protected void doInBackground() {
                // One timestamp both names the new directory and becomes the draft's updateTime.
                long timeStamp = System.currentTimeMillis();
                File file = new File(BitmapUtils2.getDirectory(6) + timeStamp);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
                VideoDraft draft = VideoDraftSegment.this.model.getDraft();
                // For videoPath "/x/clip.mp4" the copy goes to file.getPath() + "/clip.mp4",
                // inside the new timestamped directory.
                String newPath = file.getPath() + "/" + getFileName(draft.videoPath);
                FileUtils.copyFile(draft.videoPath, newPath);
                // The model's draft object is changed in place, so from here on it refers to the
                // copied file, not the source.
                draft.videoPath = newPath;

                // Music and reversed video are optional and are copied only when their paths are
                // non-empty.
                if (!TextUtils.isEmpty(draft.musicPath)) {
                    newPath = file.getPath() + "/" + getFileName(draft.musicPath);
                    FileUtils.copyFile(draft.musicPath, newPath);
                    draft.musicPath = newPath;
                }

                if (!TextUtils.isEmpty(draft.videoReversePath)) {
                    newPath = file.getPath() + "/" + getFileName(draft.videoReversePath);
                    FileUtils.copyFile(draft.videoReversePath, newPath);
                    draft.videoReversePath = newPath;
                }
                draft.uid = UserSession.getCurrentUserId();
                draft.updateTime = timeStamp;

                // A positive id marks a draft that already has a stored row, which is updated. Any
                // other id inserts a new draft.
                if (draft.id > 0) {
                    VideoDraftStore.updateDraft(draft);
                } else {
                    VideoDraftStore.saveDraft(draft);
                }

                EventBusUtils.postEvent(new SaveDraftEvent(draft));

                // The count is read after the save, so it already includes this draft.
                if (muted) {
                    // 手动保存草包
                    Map<String, String> map = new ArrayMap<>();
                    map.put("entry", "click");
                    map.put("count", String.valueOf(VideoDraftStore.countDrafts()));
                    DataCollectionManager.onEventWithParams("30000013", "1157", map);
                }
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                // The toast and the close event run only for the true argument. A false call saves
                // silently and leaves the activity open.
                if (muted) {
                    ToastUtils.showToast(R.string.had_saved_draft);
                    EventBusUtils.postEvent("event_weibo_close_activity");
                }
                isSaving = false;
            }
        }.execute();
    }

    /**
     * The result is the text after the last "/": "/a/b/v.mp4" gives "v.mp4", a path without "/" is
     * returned whole, and a null or empty path gives "".
     */
    private String getFileName(String videoPath) {
        String fileName = "";
        if (!TextUtils.isEmpty(videoPath)) {
            fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.length());
        }
        return fileName;
    }

    @Override
    public void release() {
        // Makes the save-draft view visible again.
        mSaveDraft.setVisibility(View.VISIBLE);
    }

    @Override
    public void restore() {
        // Hides the save-draft view completely, so it also takes no layout space.
        mSaveDraft.setVisibility(View.GONE);
    }
}
