/*
 * Binds one video card in a list to a VideoPlayer that other cards can share. bindVideo sizes the
 * card from the video's ratio, skips work when the same video is already bound, resets the mini
 * controller with a random placeholder cover and wires the click that opens VideoActivity.
 * VideoHolder is the ItemBinder that moves the player view into this card, unbinding whichever
 * holder owned it (found through the player's tag), then prepares it and plays on Wi-Fi or from
 * cache. openVideo adds a one-shot EventBus subscriber that seeks, pauses or resets the player on
 * the next VideoPositionEvent. Setters read by the holder constructor must run before initHolder.
 */
package com.sina.weibocamera.ui.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.event.VideoPositionEvent;
import com.sina.weibocamera.model.json.JsonVideo;
import com.sina.weibocamera.ui.activity.VideoActivity;
import com.sina.weibocamera.ui.adapter.base.BaseItem;
import com.sina.weibocamera.ui.view.video.DownloadManager;
import com.sina.weibocamera.ui.view.video.ScalableTextureView;
import com.sina.weibocamera.ui.view.video.VideoControllerMini;
import com.sina.weibocamera.ui.view.video.VideoPlayer;
import com.sina.weibocamera.ui.view.video.list.binder.ItemBinder;
import com.sina.weibocamera.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoItem extends BaseItem<JsonVideo> {
    /**
     * Player given by the caller; bindView moves its view into this card, pulling it out of any
     * other container first.
     */
    private VideoPlayer player;
    private VideoHolder holder;
    private Context context;
    private JsonVideo video;
    private View itemView;
    private boolean sizeAdjust = true;
    private int width;  // 0 means use the view's measured width
    private boolean clickEnabled = true;
    /**
     * Read only in the VideoHolder constructor to toggle the gif indicator, so setAutoPlay must
     * come before initHolder.
     */
    private boolean autoPlayEnabled = true;
    /**
     * Passed to setDataSource when bindView attaches the player.
     */
    private boolean loopEnabled = false;
    /**
     * 0 keeps the controller's default; like autoPlayEnabled it is read only when the holder is
     * constructed.
     */
    private int playButtonWidth;

    /**
     * Placeholders, one picked at random on each bind while the cover image loads.
     */
    private final int[] coverImages = new int[] {
            R.drawable.a_home_card_video_default_1,
            R.drawable.a_home_card_video_default_2,
            R.drawable.a_home_card_video_default_3
    };

    public VideoItem(Context context, VideoPlayer player) {
        this.context = context;
        this.player = player;
        this.player.setScaleType(ScalableTextureView.ScaleType.CENTER_CROP);
    }

    /**
     * Sets card height to width times the video's ratio, e.g. width 720 and ratio 0.5625 give
     * (int) 405.0 = 405. With no fixed width it posts to run after layout, when getWidth returns
     * the measured width, and keeps width MATCH_PARENT.
     */
    private void adjustCoverSize(final JsonVideo video) {
        if (sizeAdjust) {
            if (width != 0) {
                ViewGroup.LayoutParams params = this.holder.itemView.getLayoutParams();
                params.width = width;
                params.height = (int) (width * video.getRatioHw());
                this.holder.itemView.setLayoutParams(params);
            } else {
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        TimeUtils.setViewSize(holder.itemView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) (holder.itemView.getWidth() * video.getRatioHw()));
                    }
                });
            }
        }
    }

    public VideoHolder getHolder() {
        return holder;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Must run before bindVideo, which dereferences holder.
     */
    public void initHolder(View view) {
        holder = new VideoHolder(view);
    }

    /**
     * If this video is the one loaded in the player, VideoActivity starts from the player's
     * current position, otherwise from 0.
     */
    public void openVideo(JsonVideo video) {
        if (video != null) {
            int position = 0;
            if (video.objectId.equals(player.getFileId())) {
                position = player.getCurrentPosition();
            }

            // handles a single VideoPositionEvent, then unregisters itself
            Object subscriber = new Object() {
                @Subscribe
                public void onEvent(VideoPositionEvent event) {
                    EventBus.getDefault().unregister(this);
                    // The player keeps running (seeking if a position is given) only when the
                    // event asks to play and Wi-Fi is up. Otherwise it pauses at the given
                    // position with the time display forced to it, or pauses and resets when the
                    // position is 0 or less.
                    if (event.play && NetworkUtils.isWifiConnected(context)) {
                        if (event.position > 0) {
                            player.seekTo(event.position);
                        }
                    } else {
                        if (event.position > 0) {
                            player.seekTo(event.position);
                            player.setPlayTimeChangeForce(event.position);
                            player.pause();
                        } else {
                            player.pause();
                            player.reset();
                        }
                    }
                }
            };
            // Registered before the activity starts, so an event posted from then on reaches it.
            EventBus.getDefault().register(subscriber);

            VideoActivity.start(context, video, position);
        }
    }

    public void bindVideo(JsonVideo video, int position) {
        if (video != null) {
            adjustCoverSize(video);

            // On the first bind, skip if the player already holds this video (same id and url) so
            // its playback is left alone; on later binds, skip if the same video with the same url
            // is bound.
            if (this.video == null) {
                String fileId = player.getFileId();
                String dataSource = player.getDataSource();
                if (video.objectId.equals(fileId) && video.getVideoUrl().equals(dataSource)) {
                    return;
                }
            } else if (video.equals(this.video) && video.getVideoUrl().equals(this.video.getVideoUrl())) {
                return;
            }

            this.video = video;
            holder.setVideo(video.getVideoUrl(), this.video);

            VideoControllerMini videoController;
            // A view given through setItemView takes precedence over the holder's bound
            // controller.
            if (itemView == null) {
                videoController = holder.videoController;
            } else {
                videoController = (VideoControllerMini) itemView.findViewById(R.id.video_controller);
            }
            // clear old player if not clear in binder holder
            if (video.objectId.equals(player.getFileId())) {
                player.release();
            }
            videoController.reset();
            // The duration is scaled by 1000 for the controller, e.g. 15 becomes 15000.
            videoController.setDefaultTotalTime(video.videoDuration * 1000);
            // Math.random() is in [0,1), so with three covers the index is 0, 1 or 2 and stays in
            // range.
            int i = (int) (Math.random() * (coverImages.length));
            ImageLoader2.load(video.imageUrl).placeholder(coverImages[i]).animate(true).into(videoController.getCoverView());

            if (clickEnabled) {
                holder.videoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openVideo(VideoItem.this.video);
                    }
                });
            }
        }
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public void setPlayButtonWidth(int playButtonWidth) {
        this.playButtonWidth = playButtonWidth;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlayEnabled = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loopEnabled = loop;
    }

    /**
     * Holds the card's bound views and implements ItemBinder, attaching and detaching the shared
     * player.
     */
    public class VideoHolder implements ItemBinder {
        public String videoUrl;

        @BindView(R.id.video_container)
        public ViewGroup videoContainer;
        @BindView(R.id.video_corner_left)
        public ImageView cornerLeft;
        @BindView(R.id.video_corner_right)
        public ImageView cornerRight;
        @BindView(R.id.video_controller)
        VideoControllerMini videoController;

        /**
         * Root view, used when another holder unbinds this one through the player's tag.
         */
        View itemView;
        /**
         * Start position passed to setDataSource; set through setPosition, not the bindView
         * argument.
         */
        private int position;
        private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (player != null) {
                    ViewGroup parent = (ViewGroup) player.getParent();

                    if (parent != null) {
                    }
                }
            }
        };

        VideoHolder(View root) {
            // ButterKnife fills the annotated fields from root before they are used below.
            ButterKnife.bind(this, root);

            itemView = root;
            videoController.setGifVisible(autoPlayEnabled);
            if (playButtonWidth != 0) {
                videoController.setPlayButtonWidth(playButtonWidth);
            }
        }

        /**
         * Starts on Wi-Fi, or off Wi-Fi only if the download cache has this video; otherwise the
         * player stays prepared but idle.
         */
        private void playIfAllowed() {
            if (NetworkUtils.isWifiConnected(context)) {
                player.start();
            } else {
                if (DownloadManager.getInstance().getCache().isCached(video.objectId)) {
                    player.start();
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void bindView(View root, int position) {
            // Does nothing until setVideo has supplied a non-empty url.
            if (!TextUtils.isEmpty(videoUrl)) {
                if (root != null) {
                    // Ui
                    ViewGroup videoContainer = (ViewGroup) root.findViewById(R.id.video_container);
                    VideoControllerMini videoController = (VideoControllerMini) root.findViewById(R.id.video_controller);

                    // Data
                    setVideo(video.getVideoUrl(), video);
                    videoController.setDefaultTotalTime(video.videoDuration * 1000);
                    videoController.reset();
                    int i = (int) (Math.random() * (coverImages.length));
                    ImageLoader2.load(video.imageUrl).placeholder(coverImages[i]).animate(true).
                            into(videoController.getCoverView());
                    if (clickEnabled) {
                        videoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openVideo(video);
                            }
                        });
                    }

                    // Player
                    videoContainer.removeAllViews();
                    // The player view can have one parent only, so the holder in its tag is
                    // unbound first, releasing the player and its scroll listener there.
                    ViewGroup oldParent = (ViewGroup) player.getParent();
                    if (oldParent != null) {
                        Object tag = player.getTag();
                        if (tag instanceof VideoHolder) {
                            ((VideoHolder) tag).unbindView(((VideoHolder) tag).itemView, 0);
                        }
                        oldParent.removeAllViews();
                    }
                    videoContainer.addView(player);
                    // Added here and removed in unbindView, so only the owning holder's listener
                    // stays on the player.
                    player.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    player.setController(videoController);
                    // Records this holder as owner, so the next bindView or setVideo can unbind
                    // it.
                    player.setTag(this);
                    // The holder's own position field goes here, not the position parameter.
                    player.setDataSource(videoUrl, this.position, video.objectId, loopEnabled);
                    player.prepare();
                    playIfAllowed();
                }
            }
        }

        public void setVideo(String videoUrl, JsonVideo video) {
            this.videoUrl = videoUrl;
            VideoItem.this.video = video;
            // Clearing the url while the player sits in this card's container unbinds the player's
            // owning holder, releasing it.
            if (videoContainer.indexOfChild(player) >= 0 && TextUtils.isEmpty(this.videoUrl)) {
                Object tag = player.getTag();
                if (tag instanceof VideoHolder) {
                    ((VideoHolder) tag).unbindView(((VideoHolder) tag).itemView, 0);
                }
            }
        }

        public boolean isPlaying() {
            return player != null && player.isPlaying();
        }

        @Override
        public void unbindView(View root, int position) {
            if (root != null) {
                // Ui
                ViewGroup videoContainer = (ViewGroup) root.findViewById(R.id.video_container);
                VideoControllerMini videoController = (VideoControllerMini) root.findViewById(R.id.video_controller);

                // Player
                if (videoContainer.indexOfChild(player) >= 0) {
                    player.release();
                    player.setController(null);
                    player.setTag(null);
                    videoContainer.removeAllViews();
                    player.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }

                // Data
                videoController.reset();
            }
        }
    }
}
