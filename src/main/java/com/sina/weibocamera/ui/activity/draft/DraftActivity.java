/*
 * Shows the saved video drafts as a paged list that the user can open in the video editor, delete
 * one at a time, or clear all at once. Each read or write of VideoDraftStore runs inside a
 * Flowable on the io scheduler, and its result is handled on the main thread through ioToMain. A
 * refresh first counts the drafts, then getDraftsCount calls getDrafts(false) to load the first
 * page, and load-more calls getDrafts(true) to append the next page. mOffset, mDraftCount and
 * mHasMore carry the paging state between these calls. EventBus events keep the list current: the
 * draft being published is removed, and a saved draft is moved or inserted at the top.
 */
package com.sina.weibocamera.ui.activity.draft;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.VideoDraftStore;
import com.sina.weibocamera.camerakit.manager.publish.PublishDraftManager;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.event.SaveDraftEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.base.BaseRecycleActivity;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.EventBusUtils;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.view.ErrorView;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.sina.weibocamera.common.view.recycler.ListItemDecoration;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DraftActivity extends BaseRecycleActivity {
    /**
     * Store offset for the next listDrafts call. It grows by each loaded page size, and it is
     * reset to the adapter's size after local removals and inserts.
     */
    private int mOffset;
    /**
     * Total from countDrafts at the last refresh. getDrafts compares it with mOffset to decide
     * whether more pages remain, and clearDrafts sets it to 0.
     */
    private int mDraftCount;
    /**
     * Result of the last page load (mOffset < mDraftCount). When the list becomes empty, it
     * decides between reloading and closing.
     */
    private boolean mHasMore;
    private BaseRecyclerCommonAdapter<VideoDraft> mAdapter;
    private ImageView mClear;

    @Override
    public String getPageId() {
        return "30000015";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Needed for the UploadEvent and SaveDraftEvent handlers below. It is undone in onDestroy.
        EventBusUtils.registerSafely(this);
        onRefresh();
    }

    private void initView() {
        // createItem ignores its argument, so every row is a fresh DraftItem with the delete
        // confirmation already wired in.
        mAdapter = new BaseRecyclerCommonAdapter<VideoDraft>(mRecyclerView) {
            @Override
            public AdapterItem<VideoDraft> createItem(Object o) {
                return getDraftItem();
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(this);
        // Stays off until getDrafts finds that mOffset is still below mDraftCount.
        mAdapter.setLoadMoreEnable(false);

        mRecyclerView.addItemDecoration(new ListItemDecoration(
                new ColorDrawable(ContextCompat.getColor(this, R.color.background)),
                2));

        mRecyclerView.setOnItemClickListener((view, position, itemView) -> {
            // Only positions that map to a loaded draft open the editor.
            if (position >= 0 && position < mAdapter.getDataSize()) {
                VideoEditActivity.launchByDraft(this, mAdapter.getItem(position));
            }
        });

        setTitle(R.string.video_draft);
        mClear = addImageMenu(R.drawable.clear_icon);
        mClear.setOnClickListener(v -> onClearClick());
    }

    private DraftItem getDraftItem() {
        DraftItem item = new DraftItem();
        // position is the row position captured in DraftItem.bindItem. deleteDraft reads the draft
        // at that position only after the user confirms.
        item.setDeleteListener((view, position) -> {
            CommonDialog.builder(DraftActivity.this)
                    .setMessage(R.string.delete_draft_dialog_message, Gravity.CENTER)
                    .setCancelable(true)
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setPositiveButton(R.string.dialog_ok,
                            (dialog, which) -> {
                                deleteDraft(position);
                                dialog.dismiss();
                            })
                    .build()
                    .show();
        });
        return item;
    }

    private void onClearClick() {
        CommonDialog.builder(DraftActivity.this)
                .setMessage(R.string.clear_draft_dialog_message, Gravity.CENTER)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_ok,
                        (dialog, which) -> {
                            clearDrafts();
                            dialog.dismiss();
                        })
                .build()
                .show();
    }

    private void deleteDraft(final int position) {
        // Runs on the io scheduler. It removes the store entry and the video, reversed video and
        // music files. onNext is emitted only for a non-null draft, so for a null item the
        // subscriber never runs and the list stays unchanged.
        Flowable.create((FlowableOnSubscribe<String>) e -> {
            VideoDraft draft = mAdapter.getItem(position);
            if (draft != null) {
                VideoDraftStore.deleteDraftEntity(draft);
                FileUtils.deleteFile(draft.videoPath);
                FileUtils.deleteFile(draft.videoReversePath);
                FileUtils.deleteFile(draft.musicPath);
                e.onNext("");
            }
        }, BackpressureStrategy.DROP).compose(SchedulerTransformers.ioToMain())
                .subscribe(s -> {
                    DataCollectionManager.onEvent("30000015", "1098");
                    mAdapter.removeItem(position);
                    // The store shrank by one, so the offset is set to the remaining row count.
                    // For example, with 20 shown and one deleted, mOffset becomes 19, and
                    // listDrafts(19, 20) then begins with the first draft not yet shown.
                    mOffset = mAdapter.getDataSize();

                    // When the last visible row is deleted and the store still has more drafts,
                    // the list reloads from the start. Otherwise the empty state is shown and the
                    // screen closes.
                    if (mAdapter.isEmpty()) {
                        if (mHasMore) {
                            onRefresh();
                        } else {
                            mErrorView.setState(ErrorView.STATE_EMPTY);
                            finish();
                        }
                    }
                });
    }

    private void clearDrafts() {
        // Empties the store and deletes the directory returned by BitmapUtils2.getDirectory(6).
        // The subscriber then resets the count, empties the list, and closes the screen.
        Flowable.create((FlowableOnSubscribe<String>) e -> {
            VideoDraftStore.clearDrafts();
            FileUtils.deleteDirectory(BitmapUtils2.getDirectory(6));
            e.onNext("");
        }, BackpressureStrategy.DROP).compose(SchedulerTransformers.ioToMain())
                .subscribe(s -> {
                    DataCollectionManager.onEvent("30000015", "1155");
                    mDraftCount = 0;
                    mAdapter.clear();
                    mErrorView.setState(ErrorView.STATE_EMPTY);
                    finish();
                });
    }

    /**
     * First step of every refresh. A count above 0 shows the clear menu and loads the first page,
     * and that page load stops the refresh spinner. A count of 0 hides the clear menu, stops the
     * spinner here, and shows the empty state.
     */
    public void getDraftsCount() {
        Flowable.create((FlowableOnSubscribe<Integer>) e -> {
            e.onNext(VideoDraftStore.countDrafts());
            e.onComplete();
        }, BackpressureStrategy.DROP).compose(SchedulerTransformers.ioToMain())
                .subscribe(integer -> {
                    mDraftCount = integer;
                    if (mDraftCount > 0) {
                        mClear.setVisibility(View.VISIBLE);
                        getDrafts(false);
                    } else {
                        mClear.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);
                        mErrorView.setState(ErrorView.STATE_EMPTY);
                    }
                });
    }

    /**
     * With loadMore false, the offset resets to 0 and the page replaces the list. With loadMore
     * true, the page is appended. Pages are 20 drafts long.
     */
    public void getDrafts(final boolean loadMore) {
        if (!loadMore) {
            mOffset = 0;
        }

        Flowable.create((FlowableOnSubscribe<List<VideoDraft>>) e -> {
            e.onNext(VideoDraftStore.listDrafts(mOffset, 20));
            e.onComplete();
        }, BackpressureStrategy.DROP).compose(SchedulerTransformers.ioToMain())
                .subscribe(data -> {
                    // 计算分页值
                    mOffset += data.size();
                    // The draft held by PublishDraftManager is removed only after mOffset has
                    // counted the whole page, so the store still treats it as consumed. For
                    // example, if a page of 20 contains it, mOffset grows by 20 but only 19 rows
                    // are shown. Only the first match is removed.
                    if (PublishDraftManager.getInstance().hasDraft()) {
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).id == (PublishDraftManager.getInstance().getDraft().id)) {
                                data.remove(i);
                                break;
                            }
                        }
                    }
                    // 更新界面
                    if (loadMore) {
                        mAdapter.addList(data);
                        mAdapter.setLoadMoreComplete();
                    } else {
                        mAdapter.setList(data);
                        mRefreshLayout.setRefreshing(false);
                    }
                    // For example, with mDraftCount 45, mOffset goes 20, 40, 45 across three
                    // loads, and load-more is disabled after the third.
                    mHasMore = mOffset < mDraftCount;
                    mAdapter.setLoadMoreEnable(mHasMore);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadEvent event) {
        // Only STATE_START removes the draft being published from the list. Every UploadEvent,
        // whatever its state, then resyncs mOffset to the row count.
        if (event.state == UploadEvent.STATE_START) {
            if (PublishDraftManager.getInstance().hasDraft()) {
                for (int i = 0; i < mAdapter.getDataSize(); i++) {
                    VideoDraft draft = mAdapter.getItem(i);
                    if (draft.id == (PublishDraftManager.getInstance().getDraft().id)) {
                        mAdapter.removeItem(i);
                        break;
                    }
                }
            }
        }
        mOffset = mAdapter.getDataSize();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SaveDraftEvent event) {
        // If the saved draft's id is already in the list, that row is replaced by the event's
        // draft and moved to the top. The size is unchanged, so mOffset is left alone. A new id is
        // inserted at the top and the offset is resynced.
        boolean isUpdate = false;
        for (int i = 0; i < mAdapter.getDataSize(); i++) {
            VideoDraft draft = mAdapter.getItem(i);
            if (draft.id == (event.draft.id)) {
                mAdapter.removeItem(i);
                mAdapter.addItem(0, event.draft);
                isUpdate = true;
                break;
            }
        }
        if (!isUpdate) {
            mAdapter.addItem(0, event.draft);
            mOffset = mAdapter.getDataSize();
        }
    }

    @Override
    public void onLoadMore() {
        getDrafts(true);
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared either in getDraftsCount (no drafts) or in getDrafts(false).
        mRefreshLayout.setRefreshing(true);
        getDraftsCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregisterSafely(this);
    }
}
