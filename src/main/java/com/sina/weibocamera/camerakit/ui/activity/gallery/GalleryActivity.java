/*
 * Shows the device's photos and videos in a four-column grid, grouped by folder, and sends the
 * tapped item to the right editor. loadMedia queries the media store on a background thread,
 * merges photo and video rows, sorts them newest first and builds the folder list. The main thread
 * then gives that list to the folder adapter and shows the first folder. Picking a folder from the
 * drop-down swaps the grid's items through showFolder. The mDurations map, filled by the same
 * load, is read both when a cell is bound and in onPick: it decides whether a cell shows a
 * duration badge and which screen a tap opens.
 */
package com.sina.weibocamera.camerakit.ui.activity.gallery;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garlavik.library.image.ImageLoader2;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.GalleryFolder;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoCropActivity;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.camerakit.ui.adapter.FolderAdapter;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Picks one photo or video from the phone's media, newest first, by folder. A photo opens in the
 * picture editor, a video in the video editor, or first in the crop screen when it is longer than
 * the editor takes.
 */
public class GalleryActivity extends BaseActivity {
    /**
     * Number of grid columns; it also divides the screen width to size each square cell, so
     * changing it resizes the cells too.
     */
    private static final int SPAN_COUNT = 4;

    RecyclerView mRecyclerView;
    ListView mFolderList;
    TextView mBack;
    TextView mGalleryTitle;
    RelativeLayout mTopBar;
    ImageView mFolderBg;

    private FolderAdapter mFolderAdapter;
    private MediaAdapter mMediaAdapter;
    /**
     * Folders in the order the drop-down lists them; index 0 is the all-media folder, and a list
     * click position indexes straight into this list.
     */
    private List<GalleryFolder> mFolders = new ArrayList<>();
    /** Video durations in milliseconds by path; a path missing here is a photo. */
    private Map<String, Long> mDurations = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        mBack.setOnClickListener(v -> finish());
        mMediaAdapter = new MediaAdapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mRecyclerView.setAdapter(mMediaAdapter);

        mFolderAdapter = new FolderAdapter(this);
        mFolderList.setAdapter(mFolderAdapter);
        // The click position maps directly into mFolders, so the folder adapter must list the same
        // folders in the same order as loadMedia builds them.
        mFolderList.setOnItemClickListener((parent, view, position, id) -> {
            showFolder(mFolders.get(position));
            showFolderList(false);
        });
        // Tapping the title toggles the drop-down, and tapping the dimmed background behind it
        // closes it.
        mGalleryTitle.setOnClickListener(v -> showFolderList(mFolderList.getVisibility() != View.VISIBLE));
        mFolderBg.setOnClickListener(v -> showFolderList(false));
        // The list starts hidden, so only the grid shows until the title is tapped.
        showFolderList(false);
        loadMedia();
    }

    /**
     * The list and its background are shown or hidden together, so the background catches taps
     * only while the list is open.
     */
    private void showFolderList(boolean show) {
        mFolderList.setVisibility(show ? View.VISIBLE : View.GONE);
        mFolderBg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The title, the adapter's highlight and the grid contents all follow the chosen folder; the
     * grid gets that folder's filtered image list.
     */
    private void showFolder(GalleryFolder folder) {
        mGalleryTitle.setText(folder.getName());
        mFolderAdapter.onFolderChanged(folder);
        mMediaAdapter.setItems(folder.getFilteredImages());
    }

    /**
     * Reads photos and videos from the media store off the main thread. The first folder holds
     * everything, the others one directory each.
     */
    private void loadMedia() {
        // Everything inside create runs on the io scheduler set by ioToMain; only the subscriber
        // below runs on the main thread.
        Flowable.<List<GalleryFolder>>create(emitter -> {
            // Each entry is {path, date added as a decimal string}; the string is parsed back to a
            // long for sorting.
            List<String[]> media = new ArrayList<>();
            Map<String, Long> durations = new HashMap<>();
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, media, durations);
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, media, durations);
            // Newest first across photos and videos.
            media.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
            // The all folder is filled in sorted order, so it lists everything newest first: a
            // video dated 300 and a photo dated 200 appear in that order even though photos are
            // queried first.
            GalleryFolder all = new GalleryFolder();
            all.setName(getString(R.string.gallery_all));
            // A LinkedHashMap keeps folders in the order their first, and so newest, item is met,
            // so the folder holding the most recent item comes right after the all folder.
            Map<String, GalleryFolder> folders = new LinkedHashMap<>();
            for (String[] item : media) {
                all.addImage(item[0]);
                // The grouping key is the file's parent directory, so /a/b/x.jpg and /a/b/y.mp4
                // land in one folder whose path is /a/b.
                String dir = new File(item[0]).getParent();
                GalleryFolder folder = folders.get(dir);
                if (folder == null) {
                    folder = new GalleryFolder();
                    folder.setPath(dir);
                    folders.put(dir, folder);
                }
                folder.addImage(item[0]);
            }
            List<GalleryFolder> list = new ArrayList<>();
            list.add(all);
            list.addAll(folders.values());
            // Durations are assigned here, before the folder list is emitted, so the subscriber's
            // showFolder binds cells with the new map in place.
            mDurations = durations;
            emitter.onNext(list);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).compose(SchedulerTransformers.ioToMain())
                .subscribe(folders -> {
                    mFolders = folders;
                    mFolderAdapter.setFolders(folders);
                    // Index 0 is always the all folder added above, so the grid opens on
                    // everything.
                    showFolder(folders.get(0));
                }, Throwable::printStackTrace);
    }

    /**
     * Appends one entry per row whose path is non-null and whose file exists on disk, and records
     * each video's duration column. Skipping missing files keeps dead entries out of the grid.
     */
    private void query(Uri uri, boolean video, List<String[]> media, Map<String, Long> durations) {
        // Column order matters: the reads below take index 0 as the path, 1 as the date added and
        // 2 as the duration.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // A null cursor means the provider returned nothing, so this source adds no items.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    media.add(new String[]{path, String.valueOf(cursor.getLong(1))});
                    if (video) {
                        durations.put(path, cursor.getLong(2));
                    }
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
    }

    /**
     * A path absent from mDurations is treated as a photo. A 90 000 ms video exceeds MAX_DURATION
     * (60 000) and goes to crop; a 45 000 ms one, or exactly 60 000 since the test is strictly
     * greater, goes straight to the editor.
     */
    private void onPick(String path) {
        Long duration = mDurations.get(path);
        if (duration == null) {
            // The picture editor route gets the path wrapped in a uri, as its urls query parameter
            // with urlindex 0.
            Uri uri = new Uri.Builder().scheme("weibocamera").authority("takephoto")
                    .appendQueryParameter("urls", path).appendQueryParameter("urlindex", "0").build();
            ARouter.getInstance().build("/camera/picture_edit").withParcelable("key_uri", uri).navigation(this);
        } else if (duration > VideoCropActivity.MAX_DURATION) {
            VideoCropActivity.launch(this, path);
        } else {
            VideoDraft draft = new VideoDraft();
            draft.videoPath = path;
            draft.isKeepVoice = true;
            VideoEditActivity.launch(this, draft, null);
        }
        // The gallery closes after opening whichever screen was chosen.
        finish();
    }

    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> mItems = new ArrayList<>();

        /**
         * Keeps the given list itself instead of a copy and redraws the whole grid.
         */
        void setItems(List<String> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtils.inflate(GalleryActivity.this, R.layout.item_gallery_media);
            // Cells are square with side screen width divided by SPAN_COUNT; on a 1080-pixel-wide
            // screen each is 270 by 270.
            int size = ScreenUtil.getScreenWidth() / SPAN_COUNT;
            view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            String path = mItems.get(position);
            ImageView image = holder.itemView.findViewById(R.id.image);
            TextView duration = holder.itemView.findViewById(R.id.duration);
            // The path is wrapped as a file-scheme uri for the image loader.
            ImageLoader2.load(ImageDownloader.Scheme.FILE.wrap(path)).into(image);
            // Only videos have a duration, so only they show the badge; photos hide it and blank
            // the text, because recycled views would otherwise keep an old value.
            Long millis = mDurations.get(path);
            duration.setVisibility(millis != null ? View.VISIBLE : View.GONE);
            duration.setText(millis != null ? ListUtils.formatDuration(millis) : "");
            // The listener captures this cell's path, so a recycled view always picks what it now
            // shows.
            holder.itemView.setOnClickListener(v -> onPick(path));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
