/*
 * Drives a RecyclerView list of music tracks whose header row stands for "no music", letting the
 * user download tracks and pick one. Clicks on rows and download buttons go through two shared
 * listeners. They read the row's data index from the view tag, start downloads through the
 * MusicManager singleton and log the ids of downloaded or downloading tracks. Download progress
 * and state changes come back through notifyItemProgress and notifyItemState, which redraw the
 * matching row. A track clicked before it is downloaded is held in mSelectingMusic and becomes the
 * selection once a later state update finds it downloaded. Selection changes are reported to the
 * registered MusicClickListener.
 */
package com.sina.weibocamera.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.ActionLogger;
import com.sina.weibocamera.controller.MusicManager;
import com.sina.weibocamera.model.json.JsonMusic;
import com.sina.weibocamera.ui.adapter.base.BaseRecyclerLoadMoreAdapter;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoMusicAdapter extends BaseRecyclerLoadMoreAdapter<JsonMusic, VideoMusicAdapter.MusicItemViewHolder> {

    /**
     * Tag stored on the header's root view so the shared click listener can tell it apart from
     * data rows, whose tags are non-negative mData indices.
     */
    private final int HEADER_TAG = -1;

    /**
     * Screen callbacks: onMusicSelected gets the chosen track, or null when the header is chosen;
     * onMusicClick fires for every click on a data row, downloaded or not.
     */
    public interface MusicClickListener {
        public void onMusicSelected(JsonMusic music);

        public void onMusicClick(JsonMusic music);
    }

    private MusicManager mMusicManager;
    /**
     * Currently chosen track; null means the header ("music off") row is the selection.
     */
    private JsonMusic mSelectedMusic;
    private MusicClickListener mUserSetClickListener;
    /**
     * Track clicked while not yet downloaded; notifyItemState promotes it to mSelectedMusic once
     * it reports downloaded. A download-button press or picking a downloaded track clears it.
     */
    private JsonMusic mSelectingMusic;

    public VideoMusicAdapter(Context context, RecyclerView view) {
        super(context, view);

        // The header inflates the same row layout as data rows; onBindHeaderHolder turns it into
        // the "music off" entry.
        View header = LayoutInflater.from(context).inflate(R.layout.item_video_music, null);
        setHeaderView(new MusicItemViewHolder(header));
        mMusicManager = MusicManager.getInstance();
    }

    /**
     * Joins the ids of every track in the manager's list that is downloaded or downloading, e.g.
     * "4,9" when only ids 4 and 9 qualify, and sends them to ActionLogger under key "mload".
     */
    private void statistics() {
        Map<String, String> dataMap = new HashMap<String, String>();
        StringBuilder idsBuilder = new StringBuilder();
        JsonMusic music;
        for (int i = 0; i < mMusicManager.getMusicList().size(); i++) {
            music = mMusicManager.getMusicList().get(i);
            if (music.isDownloaded() || mMusicManager.isDownloading(music)) {
                // The separator goes only between ids, so there is no leading comma and the string
                // is empty when nothing qualifies.
                if (idsBuilder.length() > 0) {
                    idsBuilder.append(",");
                }
                idsBuilder.append(music.id);
            }
        }
        dataMap.put("mload", idsBuilder.toString());
        ActionLogger.log(mContext, "850", dataMap);
    }

    public JsonMusic getSelectedMusic() {
        return mSelectedMusic;
    }

    public void setOnItemClickListener(MusicClickListener l) {
        mUserSetClickListener = l;
    }

    public void setSelectedMusic(JsonMusic music) {
        mSelectedMusic = music;
    }

    /**
     * Stores the new progress on the matching data item and redraws that row; the adapter position
     * adds the header count because mData indices exclude the header.
     */
    public void notifyItemProgress(JsonMusic music, int progres) {
        if (music != null) {
            int position = mData.indexOf(music);
            JsonMusic item = mData.get(position);
            // A jump of more than 50 in one update flags the item for animation unless one is
            // already running, e.g. 10 to 70 sets mNeedAnimation, 10 to 40 does not.
            if (progres - item.mProgress > 50 && !item.mAnimating) {
                item.mNeedAnimation = true;
            }
            item.mProgress = progres;
            notifyItemChanged(getHeaderViewCount() + position);
        }
    }

    public void notifyItemState(JsonMusic music, int state) {
        if (music != null) {
            int position = mData.indexOf(music);
            // 3: download failed
            if (state == 3) {
                ToastUtils.showShortTextToast(R.string.live_music_download_error);
            }

            // If the pending track (not necessarily the one in this update) is now downloaded, it
            // becomes the selection and the listener is told. The whole list redraws because the
            // selection mark moves between rows; otherwise only this track's row is redrawn.
            if (mSelectingMusic != null && mSelectingMusic.isDownloaded() && mUserSetClickListener != null) {
                mSelectedMusic = mSelectingMusic;
                mSelectingMusic = null;

                mUserSetClickListener.onMusicSelected(mSelectedMusic);
                this.notifyDataSetChanged();
            } else {
                this.notifyItemChanged(position + getHeaderViewCount());
            }
        }
    }

    @Override
    public VideoMusicAdapter.MusicItemViewHolder onCreateHolder(ViewGroup parent) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_music, null);
        return new MusicItemViewHolder(header);
    }

    @Override
    public void onBindHeaderHolder(RecyclerView.ViewHolder holder) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        vh.mMusicOff.setVisibility(View.VISIBLE);
        vh.mDownloadComplete.setVisibility(View.GONE);
        vh.mDownloadProgress.setVisibility(View.GONE);
        vh.mDownloadBtn.setVisibility(View.GONE);
        vh.mName.setText("");
        vh.mStyle.setText(mContext.getString(R.string.live_music_off));
        vh.mRoot.setTag(HEADER_TAG);
        vh.mRoot.setOnClickListener(mItemClickListener);//holder的根内容点击事件
        if (mSelectedMusic == null) {
            vh.mIcon.setVisibility(View.VISIBLE);
            vh.mRoot.setSelected(true);
        } else {
            vh.mIcon.setVisibility(View.INVISIBLE);
            vh.mRoot.setSelected(false);
        }
    }

    @Override
    public void onBindHolder(RecyclerView.ViewHolder holder, int position) {
        MusicItemViewHolder vh = (MusicItemViewHolder) holder;
        JsonMusic music = mData.get(position);
        vh.mMusicOff.setVisibility(View.GONE);
        // Only the row equal to mSelectedMusic gets the selection mark and selected state.
        if (music.equals(mSelectedMusic)) {
            vh.mIcon.setVisibility(View.VISIBLE);
            vh.mRoot.setSelected(true);
        } else {
            vh.mIcon.setVisibility(View.INVISIBLE);
            vh.mRoot.setSelected(false);
        }

        // The three download views are exclusive: complete label when downloaded, progress bar
        // while the manager reports downloading, otherwise the download button.
        if (music.isDownloaded()) {
            vh.mDownloadComplete.setVisibility(View.VISIBLE);
            vh.mDownloadProgress.setVisibility(View.INVISIBLE);
            vh.mDownloadBtn.setVisibility(View.INVISIBLE);
            // Zeroing progress means the jump check in notifyItemProgress starts from 0 if this
            // item is downloaded again.
            music.mProgress = 0;
        } else {
            vh.mDownloadComplete.setVisibility(View.INVISIBLE);
            if (mMusicManager.isDownloading(music)) {
                vh.mDownloadBtn.setVisibility(View.INVISIBLE);
                vh.mDownloadProgress.setVisibility(View.VISIBLE);
            } else {
                vh.mDownloadBtn.setVisibility(View.VISIBLE);
                vh.mDownloadProgress.setVisibility(View.INVISIBLE);
            }
            vh.mDownloadProgress.setProgress(music.mProgress);
        }
        vh.mName.setText(music.name);
        // An empty or null tag shows the "unknown style" string instead.
        if (TextUtils.isEmpty(music.tag)) {
            vh.mStyle.setText(mContext.getString(R.string.image_style_unknown));
        } else {
            vh.mStyle.setText(music.tag);
        }

        vh.mDownloadBtn.setTag(position);//这个position是点击下载按钮的数据的下标
        vh.mDownloadBtn.setOnClickListener(mDownLoadClickListener);//音乐item下载按钮的点击事件
        // Both tags hold the mData index, which is what the click listeners bounds-check against
        // mData.
        vh.mRoot.setTag(position);//item根布局点击事件
        vh.mRoot.setOnClickListener(mItemClickListener);
    }

    /**
     * Download button handler. It ignores out-of-range tags and tracks already downloading, and
     * clears any pending selection so finishing this download selects nothing. Without a network
     * it shows a toast and returns before logging or redrawing.
     */
    private View.OnClickListener mDownLoadClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if (pos >= 0 && pos < mData.size()) {
                if (mMusicManager.isDownloading(mData.get(pos))) {
                    return;
                }

                mSelectingMusic = null;
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastUtils.showShortIconToast(R.string.network_connect_fail,
                            R.drawable.toest_img_network);
                    return;
                } else {
                    mMusicManager.download(mData.get(pos));
                }
                statistics();
                // Full redraw so the row swaps its button for the progress bar now that the
                // manager reports it downloading.
                notifyDataSetChanged();
            }
        }
    };

    //item根布局点击事件
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is an mData index or HEADER_TAG (-1); -1 fails the range check and falls to
            // the header branch.
            int tag = (Integer) v.getTag();
            if (tag >= 0 && tag < mData.size()) {
                JsonMusic music = mData.get(tag);
                // A downloaded track is selected at once. onMusicSelected fires even when
                // re-clicking the current selection, but the list redraws only when the selection
                // changes.
                if (music.isDownloaded()) {
                    if (mUserSetClickListener != null) {
                        mUserSetClickListener.onMusicSelected(music);
                    }
                    if (music != mSelectedMusic) {
                        mSelectedMusic = music;
                        notifyDataSetChanged();
                    }

                    mSelectingMusic = null;

                } else {
                    // An undownloaded track starts downloading unless already running, and is
                    // remembered so notifyItemState can select it when done; the current selection
                    // stays meanwhile.
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        ToastUtils.showShortIconToast(R.string.network_connect_fail,
                                R.drawable.toest_img_network);
                    } else if (!mMusicManager.isDownloading(music)) {
                        mMusicManager.download(mData.get(tag));
                        statistics();
                        mSelectingMusic = music;
                    }
                }
                // Runs for any data-row click after the selection logic, including when the
                // network is down.
                if (mUserSetClickListener != null) {
                    mUserSetClickListener.onMusicClick(music);
                }
            } else if (tag == HEADER_TAG) {
                // Clicking the header clears the selection and reports null; clicking it while
                // already off does nothing.
                if (mSelectedMusic != null) {
                    mSelectedMusic = null;
                    notifyDataSetChanged();
                    if (mUserSetClickListener != null) {
                        mUserSetClickListener.onMusicSelected(mSelectedMusic);
                    }
                }
            }
        }
    };

    /**
     * Looks up each row view once per holder so binding avoids repeated findViewById; mRoot
     * carries the row's selected state, tag and click listener.
     */
    public class MusicItemViewHolder extends RecyclerView.ViewHolder {
        public View mRoot;
        public ImageView mIcon;
        public TextView mStyle;
        public TextView mName;
        public ImageView mDownloadBtn;
        public TextView mDownloadComplete;
        public ImageView mMusicOff;
        public ProgressBar mDownloadProgress;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            mRoot = itemView;
            mIcon = (ImageView) itemView.findViewById(R.id.item_music_selected);
            mStyle = (TextView) itemView.findViewById(R.id.item_music_style);
            mName = (TextView) itemView.findViewById(R.id.item_music_name);
            mDownloadComplete = (TextView) itemView.findViewById(R.id.item_music_download_complete);
            mMusicOff = (ImageView) itemView.findViewById(R.id.item_music_off);
            mDownloadProgress = (ProgressBar) itemView.findViewById(R.id.item_music_download_seekbar);
            mDownloadBtn = (ImageView) itemView.findViewById(R.id.item_music_download_btn);
        }
    }

}
