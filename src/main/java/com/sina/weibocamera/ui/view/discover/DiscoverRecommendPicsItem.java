/*
 * Builds one cell of a two-column picture grid. On construction it inflates its layout, binds the
 * child views and sizes the picture as a square half the screen width. bindFeed then fills the
 * cell from a feed item: author, post time, first picture, like count, pin badge and like state,
 * plus click listeners for the author area and the like button. The like state lives in isLiked,
 * which updateLikeBackground reads. requestLikeStatus sends a like or unlike request, built from
 * the post id, through a LikeRequestTask.
 */
package com.sina.weibocamera.ui.view.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.feed.JsonFeed;
import com.sina.weibocamera.ui.view.UserHeadRoundedImageView;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.utils.ApiConstants;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.ScreenUtil;
import com.sina.weibocamera.common.util.TimeFormatter;
import com.sina.weibocamera.controller.api.RequestBuilder;
import com.sina.weibocamera.utils.speeder.ViewBinders;

import java.util.ArrayList;
import java.util.List;

public class DiscoverRecommendPicsItem extends LinearLayout {
    /**
     * user info
     **/
    @BindView(R.id.user_portrait)
    UserHeadRoundedImageView mPortrait;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.user_release_time)
    TextView mUserReleaseTime;
    @BindView(R.id.top_image)
    ImageView topImage;
    @BindView(R.id.user_info)
    RelativeLayout mUserInfo;
    /**
     * pic content
     **/
    @BindView(R.id.pic_content)
    ImageView mPicContent;
    @BindView(R.id.like_pic)
    ImageView mLikePic;
    @BindView(R.id.like_num)
    TextView mLikeNum;
    @BindView(R.id.like_btn)
    LinearLayout mLikeBtn;

    @BindView(R.id.feed_container)
    LinearLayout mFeedContainer;


    /**
     * Set from the constructor's context in initView, and also passed to TimeFormatter when the
     * post time is formatted.
     */
    Activity activity;
    private LayoutInflater inflater;
    /**
     * Pixel width of one grid column. It is computed once in initView and reused for both the
     * container width and the square picture size.
     */
    private int itemWidth;

    /**
     * True when the bound status reports is_like as "1"; updateLikeBackground picks the button
     * shape from this value.
     */
    boolean isLiked;

    Boolean flag = false;

    /**
     * The same default drawable stands in while loading, for an empty URI and on failure. RGB_565
     * stores 2 bytes per pixel instead of 4, and images are cached both in memory and on disk.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.discover_hot_pics_double_default)
            .showImageForEmptyUri(R.drawable.discover_hot_pics_double_default)
            .showImageOnFail(R.drawable.discover_hot_pics_double_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public DiscoverRecommendPicsItem(Context context) {
        super(context);
        initView(context);
    }

    public DiscoverRecommendPicsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DiscoverRecommendPicsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the cell and binds the given feed in one step; a null feed leaves the cell hidden.
     */
    public DiscoverRecommendPicsItem(Context context, JsonFeed data) {
        super(context);
        initView(context);
        bindFeed(data);
    }

    /**
     * Without a feed or a status there is no post id, so nothing is sent. The same mid and type
     * parameters go to both endpoints: status true picks the like URL and false picks the unlike
     * URL. The task receives the target status and the feed.
     */
    final void requestLikeStatus(boolean status, JsonFeed bean) {
        com.garlavik.library.network.request.params.RequestParams param;
        if (bean == null || bean.getStatus() == null) {
            return;
        }
        param = new com.garlavik.library.network.request.params.RequestParams();
        param.put("mid", bean.getStatus().getId());
        param.put("type", "1");
        String url;
        if (status) {
            url = RequestBuilder.buildUrl(ApiConstants.LIKE_URL, param);
        } else {
            url = RequestBuilder.buildUrl(ApiConstants.UNLIKE_URL, param);
        }
        new LikeRequestTask(this, url, status, bean).execute(this);
    }

    /**
     * Callers must set isLiked first, because this only reflects the current value of that field.
     */
    final void updateLikeBackground() {
        if (this.isLiked) {
            mLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.feed_item_btn_red_shape));
        } else {
            mLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.recommend_pic_item_like_btn_shape));
        }
    }

    public void resetPicContent() {
        // Replaces the picture with the white color resource, so any previously loaded image is no
        // longer shown.
        mPicContent.setImageResource(R.color.white);
    }

    public void initView(Context context) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        // Example of the column width: on a 1080px screen where 5dp is 15px, (1080 - 15) / 2 =
        // 532px, with integer division dropping the half pixel.
        this.activity = (Activity) context;
        // two columns separated by a 5dp gap
        this.itemWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(5.0F)) / 2;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as a child of this view, so the
        // returned view is this item.
        View layout = inflater.inflate(R.layout.discover_recommended_pics_item, this);
        // Binding must happen before the lines below, which use the bound fields.
        ViewBinders.bind(layout);
        LayoutParams ll = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.width = this.itemWidth;

        mFeedContainer.setLayoutParams(ll);
        // The picture is square, with both sides equal to the column width. CENTER_CROP fills that
        // square without distortion by cropping the overflow.
        mPicContent.setLayoutParams(new RelativeLayout.LayoutParams(
                this.itemWidth, this.itemWidth));
        mPicContent.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }

    /**
     * A null feed hides the cell. A feed without a status gets the empty-URI placeholder and no
     * like button, but it still reaches the listener setup at the end.
     */
    public void bindFeed(JsonFeed data) {
        if (data == null) {
            setVisibility(View.GONE);
        } else {
            JsonStatus status = data.getStatus();
            JsonUser user = null;
            if (status != null) {
                user = status.getUser();
                // Any is_like value other than "1" counts as not liked.
                isLiked = status.getIs_like().equals("1") ? true : false;
                updateLikeBackground();
                /**user info**/
                if (user != null) {
                    mUserReleaseTime.setText(TimeFormatter.formatDateString(activity, status.getCreated_at()));
                    mUserName.setText(user.getScreen_name());
                    mPortrait.setUser(user);
                }
                // Only the first picture of the list is shown, using its bmiddle URL. The like
                // button is shown only when there is a picture.
                if (status.getPic_list() != null && status.getPic_list().size() > 0) {
                    mLikeBtn.setVisibility(View.VISIBLE);
                    List<JsonPic> picList = new ArrayList<JsonPic>(status.getPic_list());
                    if (picList.size() > 0) {
                        JsonPic pic = picList.get(0);
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(pic.getBmiddle_pic(), mPicContent, displayOptions);
                    }
                } else {
                    // A null URI makes the image loader show the empty-URI placeholder from
                    // displayOptions.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(null, mPicContent, displayOptions);
                    mLikeBtn.setVisibility(View.GONE);
                }

                if (status.getLike_count() != null) {
                    mLikeNum.setText(NumberUtil2.formatCount(status.getLike_count()));
                }

                // An is_top value of "1" shows the pin badge; any other value hides it.
                if (data.is_top.equals("1")) {
                    topImage.setVisibility(View.VISIBLE);
                } else {
                    topImage.setVisibility(View.GONE);
                }
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(null, mPicContent, displayOptions);
                mLikeBtn.setVisibility(View.GONE);
            }

            /**user info**/
            mUserInfo.setOnClickListener(new UserInfoClickListener(this, user));
            /**like status**/
            mLikeBtn.setEnabled(true);
            // The button is re-enabled on every bind, and its listener receives the whole feed
            // rather than just the status.
            mLikeBtn.setOnClickListener(new LikeClickListener(this, data));

        }

    }

}
