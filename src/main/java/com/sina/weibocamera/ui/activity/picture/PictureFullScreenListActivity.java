/*
 * Shows a list of Pic full screen in a pager. launch passes the list, the start position and an
 * image type as extras. onCreate reads them and closes at once when the list is missing or empty.
 * Each page change updates the "n/total" counter and the bottom bar for that Pic, and resets the
 * zoom of the neighbouring pages held by PicPagerAdapter. The get button opens the camera route
 * with the Pic's filter and sticker ids. The save button loads the largest available URL and saves
 * the bitmap, and mSavePicList records saved Pics so a repeat tap only shows the success toast.
 */
package com.sina.weibocamera.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.sina.weibocamera.common.scheme.SchemeUtils;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.ui.view.picture.PictureItem;
import com.sina.weibocamera.ui.widget.ControlViewPager;

import java.util.ArrayList;
import java.util.List;

public class PictureFullScreenListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Extra keys shared by launch and onCreate.
     */
    private static final String KEY_POSITION = "key_position";
    private static final String KEY_IMAGE_TYPE = "key_image_type";
    private static final String KEY_PICS = "key_pics";

    /**
     * Start position at first, then the current page. instantiateItem compares it with each page's
     * position when binding that page.
     */
    private int mPosition = 0;
    private String mImageType = "";
    private PicPagerAdapter mAdapter;
    private List<Pic> mPics;
    /**
     * Pics already saved. Matching uses List.contains, that is Pic.equals.
     */
    private List<Pic> mSavePicList = new ArrayList<>();

    /**
     * The ArrayList goes in as a Serializable extra and is read back with getSerializableExtra.
     * position is not checked against the list size.
     */
    public static void launch(Activity activity, ArrayList<Pic> pics, int position, String imageType) {
        Intent intent = new Intent(activity, PictureFullScreenListActivity.class);
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_IMAGE_TYPE, imageType);
        intent.putExtra(KEY_PICS, pics);
        activity.startActivity(intent);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pics);
        ButterKnife.bind(this);
        mPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        mImageType = getIntent().getStringExtra(KEY_IMAGE_TYPE);
        mPics = (List<Pic>) getIntent().getSerializableExtra(KEY_PICS);
        if (mPics != null && mPics.size() > 0) {
            mAdapter = new PicPagerAdapter(mPics);
            mViewPager.setAdapter(mAdapter);
            mViewPager.addOnPageChangeListener(this);
            // The counter starts at 1/N. The page-change listener is already added, so
            // setCurrentItem with a non-zero start fires onPageSelected and corrects it; for
            // example, position 2 of 5 gives 3/5.
            if (mPics != null && mPics.size() > 1) {
                numText.setVisibility(View.VISIBLE);
                numText.setText("1/" + mPics.size());
            } else {
                numText.setVisibility(View.GONE);
            }
            mViewPager.setCurrentItem(mPosition);
            // Called directly because onPageSelected does not fire when the start position is 0.
            showGetSave(mPosition);
        } else {
            finish();
        }
    }

    @Override
    public String getPageId() {
        return "30000125";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        if (mPics != null && mPics.size() > 1) {
            // For example, position 0 of 3 shows "1/3".
            numText.setText((position + 1) + "/" + mPics.size());
            numText.invalidate();
        }
        if (mAdapter != null) {
            showGetSave(position);
            // The neighbours' zoom is reset so swiping back shows them unscaled. getItemView
            // returns null for positions not created or destroyed, including -1.
            PictureItem pictureItem = mAdapter.getItemView(position - 1);
            if (position - 1 >= 0 && pictureItem != null) {
                pictureItem.resetScale();
            }
            pictureItem = mAdapter.getItemView(position + 1);
            // The upper bound is checked against mPics. The last page has no right neighbour.
            if (position + 1 < mPics.size() && pictureItem != null) {
                pictureItem.resetScale();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 初始化GetSave
    private void showGetSave(int pos) {
        // pos must lie within mPics, or get throws.
        Pic pic = mPics.get(pos);
        if (pic == null) {
            // INVISIBLE keeps the bar's space, so the pager layout does not shift for a null
            // entry.
            mBottom.setVisibility(View.INVISIBLE);
        } else {
            mBottom.setVisibility(View.VISIBLE);
            showGet(pic);
            showSave(pic);
        }
    }

    private void showGet(Pic pic) {
        // The get button is offered only when the Pic has a filter id or a sticker id. The
        // listener is replaced on each page so it captures the current Pic.
        if (TextUtils.isEmpty(pic.filterId) && TextUtils.isEmpty(pic.stickerId)) {
            mGet.setVisibility(View.INVISIBLE);
        } else {
            mGet.setVisibility(View.VISIBLE);
            mGet.setOnClickListener(v -> useSticker(pic));
        }
    }

    private void showSave(Pic pic) {
        mSave.setVisibility(View.VISIBLE);
        mSave.setOnClickListener(v -> saveImage(pic));
    }

    private void useSticker(Pic pic) {
        String stickerId = pic.stickerId;
        String filterId = pic.filterId;
        // This branch opens the camera with no data. The get button is only shown when at least
        // one id is set, so a tap on it always takes the else path.
        if (TextUtils.isEmpty(filterId) && TextUtils.isEmpty(stickerId)) {
            // 出错没有可用数据，直接打开相机
            ARouter.getInstance().build("/camera/camera").navigation(this);
        } else {
            Uri schemeUri = SchemeUtils.buildTakePhotoUri(filterId, stickerId);
            ARouter.getInstance().build("/camera/camera")
                    .withParcelable("key_uri", schemeUri)
                    .navigation(this);
        }
    }

    /**
     * 保存单张图片
     *
     * @param pic
     */
    private void saveImage(Pic pic) {
        // A Pic already saved is not downloaded again; the success toast is shown anyway.
        if (mSavePicList != null && mSavePicList.contains(pic)) {
            ToastUtils.showToast(getString(R.string.image_save_success));
        } else {
            // Clicks already arrive on the UI thread, so this block runs immediately.
            runOnUiThread(() -> {
                // Takes the first non-empty URL in the order originalPic, bmiddlePic, smallPic.
                // With only smallPic set, that is used; with none set, the failure toast is shown
                // and nothing is loaded.
                String bigImgUrl = null;
                if (!TextUtils.isEmpty(pic.originalPic)) {
                    bigImgUrl = pic.originalPic;
                } else if (!TextUtils.isEmpty(pic.bmiddlePic)) {
                    bigImgUrl = pic.bmiddlePic;
                } else if (!TextUtils.isEmpty(pic.smallPic)) {
                    bigImgUrl = pic.smallPic;
                } else {
                    ToastUtils.showToast(getString(R.string.image_save_failed));
                }

                if (!TextUtils.isEmpty(bigImgUrl)) {
                    // The load is asynchronous. Only a failure or a completed load gives feedback;
                    // a cancelled load shows no toast.
                    ImageLoader.getInstance().loadImage(bigImgUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            ToastUtils.showToast(getString(R.string.image_save_failed));
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (bitmap == null) {
                                ToastUtils.showToast(getString(R.string.image_save_failed));
                            } else {
                                if (mSavePicList == null) {
                                    mSavePicList = new ArrayList<>();
                                }
                                BitmapUtils2.saveBitmap(bitmap);
                                // The Pic is recorded after saveBitmap returns, so later taps skip
                                // the download.
                                mSavePicList.add(pic);


                                ToastUtils.showToast(getString(R.string.image_save_success));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Each created PictureItem is kept by position so onPageSelected can reach the neighbouring
     * pages. destroyItem removes the view from the container and its entry here.
     */
    class PicPagerAdapter extends PagerAdapter {
        /**
         * Items that are not Pic get no page: instantiateItem adds nothing and returns null for
         * them.
         */
        private List<?> mList;
        private SparseArray<PictureItem> mViews;

        public PicPagerAdapter(List<?> list) {
            mList = list;
            mViews = new SparseArray<>(mList.size());
        }

        private Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Object item = getItem(position);
            PictureItem view = null;
            if (item instanceof Pic) {
                view = new PictureItem(container.getContext(), true, mImageType);
                // The second argument is true only for the page whose position equals mPosition
                // when the page is created.
                view.bindPic((Pic) item, mPosition == position);
                mViews.put(position, view);
                // The two -1 values are MATCH_PARENT for width and height.
                container.addView(view, -1, -1);
                // A tap on any picture closes the screen.
                view.setOnClickListener(v -> {
                    PictureFullScreenListActivity.this.finish();
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removing the entry keeps getItemView from returning views that are no longer
            // attached.
            mViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is enough here.
            return view == object;
        }

        public PictureItem getItemView(int position) {
            // Returns null for any position with no live page, including negative ones.
            return mViews.get(position);
        }
    }
}
