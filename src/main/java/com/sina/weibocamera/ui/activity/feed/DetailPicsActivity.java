/*
 * Shows a list of pictures full-screen in a pager, with a page counter and a bottom bar to save
 * the current picture or open the gallery with its sticker and filter. Callers pass the list,
 * start index and image type to jumpToThis, which stores them in static fields, starts this
 * activity and records a behaviour row. onCreate then reads those statics, so jumpToThis must run
 * first. PicPagerAdapter builds one DetailPicItemView per page and keeps it by position, so
 * onPageSelected can release the pages beside the selected one. showGetSave rewires the bottom
 * bar's buttons to the selected picture each time a page is chosen.
 */
package com.sina.weibocamera.ui.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.model.database.UserBehaviorDBProvider;
import com.sina.weibocamera.model.json.JsonPic;
import com.sina.weibocamera.model.json.JsonStatus;
import com.sina.weibocamera.model.json.JsonUserBehavior;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.camera.gallery.GalleryActivity;
import com.sina.weibocamera.ui.view.ControlViewPager;
import com.sina.weibocamera.ui.view.feed.DetailPicItemView;
import com.sina.weibocamera.utils.image.BitmapFileUtils;
import com.sina.weibocamera.utils.speeder.JumpUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailPicsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.pics)
    ControlViewPager mViewPager;
    @BindView(R.id.pic_num)
    TextView numText;
    @BindView(R.id.detail_get)
    ImageView mGet;
    @BindView(R.id.detail_save)
    ImageView mSave;
    @BindView(R.id.detail_bottom_bar)
    RelativeLayout mBottom;

    /**
     * Stays null when onCreate finishes early for a missing or empty list, which is why
     * onPageSelected checks it.
     */
    private PicPagerAdapter adapter;

    /**
     * Pictures saved so far by this instance; saveImage tests membership with contains, so
     * matching depends on JsonPic's equals.
     */
    private List<JsonPic> mSavePicList = new ArrayList<>();
    /**
     * Static so jumpToThis can hand over the list without putting it in the Intent; it is shared
     * by every instance of this activity, and onDestroy clears it.
     */
    private static List<JsonPic> pics;
    /**
     * Start page set by jumpToThis; unlike pics, onDestroy leaves it and curOriginalImageType
     * unchanged.
     */
    private static int currPosition = 0;

    /**
     * Passed to each DetailPicItemView the adapter builds.
     */
    private static String curOriginalImageType = "";

    /**
     * The fields are set before the activity starts because onCreate reads them back from the
     * statics. position must be a valid index: pics.get runs outside the SQLException case, so an
     * out-of-range index throws from here.
     */
    public static void jumpToThis(Activity activity, Fragment from, List<JsonPic> pics,
                                  int position, String originalImageType) {
        DetailPicsActivity.pics = pics;
        currPosition = position;
        curOriginalImageType = originalImageType;

        JumpUtils.jumpTo(activity, from, DetailPicsActivity.class, new Bundle());

        try {
            JsonPic pic = pics.get(position);
            JsonStatus status = pic.status;
            JsonUserBehavior jsonUserBehavior = new JsonUserBehavior();
            jsonUserBehavior.setEvent_id("1459");
            jsonUserBehavior.setPage_id("30000125");
            jsonUserBehavior.setPid(pic.getId());
            // Feed log type and mid are added only when the picture carries a status.
            if (status != null) {
                jsonUserBehavior.setFeed_log_type(status.getFeed_log_type());
                jsonUserBehavior.setMid(status.getMid());
            }
            UserBehaviorDBProvider.getInstance(activity).insert(jsonUserBehavior);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pics);
        ButterKnife.bind(this);
        mIsGestureBackEnable = false;

        // With no list, for example after onDestroy cleared it, or with an empty one, the activity
        // finishes at once and no adapter is bound.
        if (pics != null && pics.size() > 0) {
            adapter = new PicPagerAdapter(pics);
            mViewPager.setAdapter(adapter);
            mViewPager.setOnPageChangeListener(this);
            // The counter shows only for two or more pictures; three pictures give "1/3".
            if (pics != null && pics.size() > 1) {
                numText.setVisibility(View.VISIBLE);
                numText.setText("1/" + pics.size());
            } else {
                numText.setVisibility(View.GONE);
            }
            // showGetSave indexes pics directly, so currPosition must lie inside the list here.
            mViewPager.setCurrentItem(currPosition);
            showGetSave(currPosition);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static list once this activity is gone; a later jumpToThis must set it again.
        pics = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the counter, so position 2 of 5 shows "3/5". It then releases the views on either
     * side of the selected page and rebinds the bottom bar to the new picture.
     */
    @Override
    public void onPageSelected(int position) {
        if (pics != null && pics.size() > 1) {
            numText.setText((position + 1) + "/" + pics.size());
            numText.invalidate();
        }

        if (adapter != null) {
            // A neighbour may already have been destroyed by the adapter, so each getItemView
            // result is null-checked before release.
            if (position - 1 >= 0 && adapter.getItemView(position - 1) != null) {
                adapter.getItemView(position - 1).release();
            }
            if (position + 1 < pics.size() && adapter.getItemView(position + 1) != null) {
                adapter.getItemView(position + 1).release();
            }
        }

        showGetSave(position);
    }

    /**
     * Reads pics at position with no bounds check. A null entry hides the whole bar. The get
     * button shows only when the picture has a sticker id or a filter id. Listeners are replaced
     * on each call so the buttons act on the picture now shown.
     */
    private void showGetSave(int position) {
        JsonPic pic = pics.get(position);
        if (pic == null) {
            mBottom.setVisibility(View.INVISIBLE);
        } else {
            mBottom.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(pic.getStickerId()) && TextUtils.isEmpty(pic.getFilterId())) {
                mGet.setVisibility(View.INVISIBLE);
            } else {
                mGet.setVisibility(View.VISIBLE);
                mGet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useSticker(pic);
                    }
                });
            }
            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveImage(pic);
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps the item view for each position so that onPageSelected can reach neighbouring pages.
     * destroyItem drops the entry, and a later instantiateItem puts a new one.
     */
    class PicPagerAdapter extends PagerAdapter {
        /**
         * Holds the caller's list object itself, the same one stored in pics.
         */
        private List<?> mList;
        /**
         * Maps a page position to its live view; filled in instantiateItem and emptied in
         * destroyItem.
         */
        private SparseArray<DetailPicItemView> mViews;

        public PicPagerAdapter(List<?> mList) {
            this.mList = mList;
            this.mViews = new SparseArray<>(this.mList.size());
        }

        private Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object from instantiateItem is the view itself, so it can be removed directly.
            container.removeView((View) object);
            mViews.remove(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public DetailPicItemView getItemView(int pos) {
            return mViews.get(pos);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity match works because instantiateItem returns the page view as its key
            // object.
            return arg0 == arg1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Object obj = getItem(position);
            DetailPicItemView view = null;
            // An item that is not a JsonPic gets no view, and null is returned for that page.
            if (obj instanceof JsonPic) {
                view = new DetailPicItemView(container.getContext(), true, curOriginalImageType);
                view.setPic((JsonPic) obj);
                mViews.put(position, view);
                container.addView(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                // Tapping a photo closes the activity.
                view.setOnPhotoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
            }
            return view;
        }
    }

    /**
     * Opens GalleryActivity with the picture's sticker and filter ids as extras, then logs which
     * kind of id was present.
     */
    private void useSticker(JsonPic jsonPic) {
        String stickerIds = jsonPic.getStickerId();
        String filterIds = jsonPic.getFilterId();

        Intent intent = new Intent();
        intent.setClass(this, GalleryActivity.class);
        intent.putExtra("KEY_SHOW_CAMERA", true);
        intent.putExtra("FROM", 3);
        intent.putExtra("KEY_STICKER_ID",stickerIds);
        intent.putExtra("KEY_FILTER_ID",filterIds);
        startActivity(intent);

        //记录点击
        Map<String,String> map = new HashMap<>();
        // "both" when both ids are set; otherwise "filter" when the sticker id is empty, and
        // "sticker" when only the filter id is empty.
        if(!TextUtils.isEmpty(stickerIds) && !TextUtils.isEmpty(filterIds)){
            map.put("type", "both");
        }else if(TextUtils.isEmpty(stickerIds)){
            map.put("type","filter");
        }else if(TextUtils.isEmpty(filterIds)){
            map.put("type","sticker");
        }

        EventLogger.logEvent(this, EventLogger.EVENT_USE_STICKER, map);
    }

    /**
     * A picture already in mSavePicList only gets a toast and nothing else happens. Otherwise the
     * save is logged, the first non-empty URL is loaded through ImageLoader, and the bitmap is
     * written to the gallery.
     */
    private void saveImage(final JsonPic pic) {
        if (mSavePicList != null && mSavePicList.contains(pic)) {
            ToastUtils.showShortTextToast("图片已经保存,不会再次保存");
            return;
        }else {
            EventLogger.logEvent(this, EventLogger.EVENT_SAVE_PIC);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = null;
                    // URLs are tried in order: original, then bmiddle, then small. When all are
                    // empty only a failure toast shows and no load starts.
                    if (!TextUtils.isEmpty(pic.getOriginal_pic())) {
                        url = pic.getOriginal_pic();
                    } else if (!TextUtils.isEmpty(pic.getBmiddle_pic())) {
                        url = pic.getBmiddle_pic();
                    } else if (!TextUtils.isEmpty(pic.getSmall_pic())) {
                        url = pic.getSmall_pic();
                    } else {
                        ToastUtils.showShortTextToast("保存图片失败");
                    }

                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                ToastUtils.showShortTextToast("保存图片失败");
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // A null bitmap shows the failure toast and returns before the
                                // picture is recorded.
                                if (bitmap == null) {
                                    ToastUtils.showShortTextToast("保存图片失败");
                                    return;
                                }

                                BitmapFileUtils.saveBitmapToGallery(getContentResolver(), bitmap);
                                ToastUtils.showShortTextToast("图片已保存");

                                if (mSavePicList == null) {
                                    mSavePicList = new ArrayList<>();
                                }
                                // Recorded only after the gallery write, so a failed or cancelled
                                // load leaves the picture open to another save attempt.
                                mSavePicList.add(pic);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    }
                }
            });
        }
    }
}
