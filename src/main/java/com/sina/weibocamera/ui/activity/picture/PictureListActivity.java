/*
 * Shows a full-screen, swipeable browser over a list of pictures passed in the launch intent, with
 * a page counter and a bottom bar offering save and a camera shortcut. launch packs the list, the
 * start index and the image type into extras. onCreate reads them, builds PicPagerAdapter and
 * moves to the start page, or finishes when the list is empty. Each page change updates the
 * counter, rebinds the bottom bar to the current Pic and resets the matrix of cached neighbour
 * pages. Saving loads the best available URL through ImageLoader and remembers saved pictures, so
 * a repeat tap only shows the success toast.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.launcher.ARouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.Storage;
import com.sina.weibocamera.common.utils.ToastUtils;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.ui.view.ControlViewPager;
import com.sina.weibocamera.ui.view.feed.DetailPicItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the pager's page listener; only onPageSelected does any work.
 */
public class PictureListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String KEY_PICS = "key_pics";
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_IMAGE_TYPE = "key_image_type";

    @BindView(R.id.pics)
    ControlViewPager mViewPager;
    @BindView(R.id.pic_num)
    TextView numText;
    @BindView(R.id.detail_get)
    ImageView mGet;
    @BindView(R.id.detail_save)
    ImageView mSave;
    @BindView(R.id.detail_tip)
    TextView mPlayAgainTip;
    @BindView(R.id.detail_bottom_bar)
    RelativeLayout mBottom;

    /**
     * Read once from the intent; the current index into this list drives the pager, the counter
     * and the bottom bar.
     */
    private List<Pic> mPics;
    private PicPagerAdapter mAdapter;
    /**
     * Index of the page now shown. It starts from the launch extra and then follows
     * onPageSelected.
     */
    private int mPosition = 0;
    /**
     * Passed to every DetailPicItemView the adapter creates; getStringExtra yields null when the
     * extra is absent.
     */
    private String mImageType = "";

    /**
     * Pictures already saved while this screen is open. They are checked with List.contains, which
     * relies on Pic's equals, so a second tap skips the download.
     */
    private List<Pic> mSavePicList = new ArrayList<>();

    /**
     * The list travels as a Serializable extra. position must be a valid index into pics, because
     * onCreate passes it to List.get through showGetSave.
     */
    public static void launch(Activity activity, ArrayList<Pic> pics, int position, String imageType) {
        Intent intent = new Intent(activity, PictureListActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_IMAGE_TYPE, imageType);
        intent.putExtra(KEY_PICS, pics);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pics);
        ButterKnife.bind(this);
        setFullscreenSwipeBackEnable(false);

        // Read before the adapter is created, because instantiateItem compares each page index
        // with mPosition.
        mPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        mImageType = getIntent().getStringExtra(KEY_IMAGE_TYPE);
        mPics = (List<Pic>) getIntent().getSerializableExtra(KEY_PICS);
        // An absent or empty list leaves nothing to show, so the screen closes at once.
        if (mPics != null && mPics.size() > 0) {

            mAdapter = new PicPagerAdapter(mPics);
            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(this);

            // The counter appears only with two or more pictures; for example, 3 pictures give
            // "1/3".
            if (mPics != null && mPics.size() > 1) {
                numText.setVisibility(View.VISIBLE);
                numText.setText((1) + "/" + mPics.size());
            } else {
                numText.setVisibility(View.GONE);
            }

            mViewPager.setCurrentItem(mPosition);
            showGetSave(mPosition);
        } else {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The counter is 1-based: with 5 pictures, selecting index 2 shows "3/5".
     */
    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        if (mPics != null && mPics.size() > 1) {
            numText.setText((position + 1) + "/" + mPics.size());
            numText.invalidate();
        }
        if (mAdapter != null) {
            showGetSave(position);
            //重置上一张和下一张未展示的图片
            DetailPicItemView prePic = mAdapter.getItemView(position - 1);
            if (position - 1 >= 0 && prePic != null) {
                prePic.resetMatrix();
            }
            DetailPicItemView nextPic = mAdapter.getItemView(position + 1);
            if (position + 1 < (mPics.size()) && nextPic != null) {
                nextPic.resetMatrix();
            }
        }
    }

    /**
     * A null entry hides the bottom bar but keeps its space (INVISIBLE). Otherwise both buttons
     * are rebound to the current Pic, replacing the listeners set for the previous page.
     */
    private void showGetSave(int position) {
        final Pic pic = mPics.get(position);
        if (pic == null) {
            mBottom.setVisibility(View.INVISIBLE);
        } else {
            mBottom.setVisibility(View.VISIBLE);
            showGet(pic);
            showSave(pic);
        }
    }

    /**
     * The camera shortcut appears only when the picture has a filter id or a sticker id; a null or
     * empty string counts as absent for both.
     */
    private void showGet(final Pic pic) {
        if (TextUtils.isEmpty(pic.filterId) && TextUtils.isEmpty(pic.stickerId)) {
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
    }

    /**
     * Save is offered for every non-null picture; whether a URL exists is checked only when the
     * button is tapped.
     */
    private void showSave(final Pic pic) {
        mSave.setVisibility(View.VISIBLE);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(pic);
            }
        });
    }

    /**
     * Picks the first non-empty of originalPic, bmiddlePic and smallPic; for example, with only
     * smallPic set, that URL is loaded. If none is set, a failure toast is shown and no load
     * starts. Called from a click on the main thread, runOnUiThread runs the body immediately.
     */
    private void saveImage(final Pic pic) {
        if (mSavePicList != null && mSavePicList.contains(pic)) {
            ToastUtils.showToast(getString(R.string.image_save_success));
        } else {
            StatisticsManager.onEvent(PictureListActivity.this, StatisticsManager.WBCPhotoBrowserSaveClick);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String imageUrl = null;
                    if (!TextUtils.isEmpty(pic.originalPic)) {
                        imageUrl = pic.originalPic;
                    } else if (!TextUtils.isEmpty(pic.bmiddlePic)) {
                        imageUrl = pic.bmiddlePic;
                    } else if (!TextUtils.isEmpty(pic.smallPic)) {
                        imageUrl = pic.smallPic;
                    } else {
                        ToastUtils.showToast(getString(R.string.image_save_failed));
                    }
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ImageLoader.getInstance().loadImage(
                                imageUrl,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        ToastUtils.showToast(getString(R.string.image_save_failed));
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // A completed load without a bitmap is treated as a
                                        // failure.
                                        if (loadedImage == null) {
                                            ToastUtils.showToast(getString(R.string.image_save_failed));
                                        } else {
                                            if (mSavePicList == null) {
                                                mSavePicList = new ArrayList<Pic>();
                                            }
                                            Storage.saveImage(loadedImage);
                                            // The Pic is remembered only after a bitmap arrives,
                                            // so a failed or cancelled load can be retried by
                                            // tapping again.
                                            mSavePicList.add(pic);
                                            ToastUtils.showToast(getString(R.string.image_save_success));
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }
                                }
                        );
                    }
                }
            });
        }
    }

    private void useSticker(Pic pic) {
        String stickerId = pic.stickerId;
        String filterId = pic.filterId;
        if (TextUtils.isEmpty(filterId) && TextUtils.isEmpty(stickerId)) {
            ARouter.getInstance().build("/camera/camera").navigation(PictureListActivity.this);
        } else {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("weibocamera");
            builder.authority("takephoto");
            builder.appendQueryParameter("filterid", filterId == null ? "" : filterId);
            builder.appendQueryParameter("stickerids", stickerId == null ? "" : stickerId);
            ARouter.getInstance().build("/camera/camera").withParcelable("key_uri", builder.build()).navigation(PictureListActivity.this);
        }
        // Sets the statistics type: both ids set give "both", an empty sticker id gives "filter",
        // and otherwise "sticker". If both ids are empty, the second branch records "filter".
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(stickerId) && !TextUtils.isEmpty(filterId)) {
            params.put("type", "both");
        } else if (TextUtils.isEmpty(stickerId)) {
            params.put("type", "filter");
        } else if (TextUtils.isEmpty(filterId)) {
            params.put("type", "sticker");
        }
        StatisticsManager.onEvent(PictureListActivity.this, StatisticsManager.WBCPhotoBrowserGetButtonClick, params);
    }


    /**
     * Creates one DetailPicItemView per page and caches live views by position, so the activity
     * can reach neighbour pages through getItemView.
     */
    class PicPagerAdapter extends PagerAdapter {

        private List<?> mList;
        /**
         * Holds only the pages the pager keeps alive. destroyItem removes an entry, so lookups for
         * other positions return null.
         */
        private SparseArray<DetailPicItemView> mViews;

        public PicPagerAdapter(List<?> listitem) {
            mList = listitem;
            mViews = new SparseArray<>(mList.size());
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        private Object getItem(int position) {
            return mList.get(position);
        }

        public DetailPicItemView getItemView(int position) {
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mViews.remove(position);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = null;

            Object object = getItem(position);

            // Items that are not Pic produce no view and a null key.
            if (object instanceof Pic) {
                view = new DetailPicItemView(container.getContext(), true, mImageType);
                ((DetailPicItemView) view).update((Pic) object, position == mPosition ? true : false);
                mViews.put(position, (DetailPicItemView) view);
                // Passing -1 for width and height means MATCH_PARENT, so each picture fills the
                // pager.
                container.addView(view, -1, -1);
                // Tapping a picture closes the browser.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            return view;
        }
    }
}
