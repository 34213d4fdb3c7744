/*
 * Full-screen pager for browsing a list of image files and choosing some of them, up to a limit.
 * onCreate reads from the intent extras the paths, the already chosen paths, the start page and
 * the limit. setupPager then shows the start page and keeps the counter text and select icon in
 * step with the page. OnViewClick toggles the current image in selectedPaths, or ends the screen:
 * back returns the selection with result code 11, and next returns file URIs with result code 12.
 * imagePaths is not changed after loading, while selectedPaths is the state every handler reads
 * and changes.
 */
package com.sina.weibocamera.ui.activity.camera.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.R;
import com.sina.weibocamera.model.event.CameraOverEvent;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.ui.widget.photoview.PhotoView;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PreviewGalleryActivity extends BaseActivity {

    /**
     * Paths shown by the pager, one per page in page order, so pager positions index straight into
     * it.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Chosen paths in the order they were added; a toggle adds a path only if it is absent, and
     * the list size drives the badge.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private int startIndex;
    /**
     * Upper bound on selectedPaths, checked only when adding; defaults to 9 when extras exist but
     * lack the key.
     */
    private int maxSelectable;

    @BindView(R.id.preview_pager)
    ViewPager mPager;
    @BindView(R.id.preview_select_icon)
    ImageView mSelectIcon;
    @BindView(R.id.preview_select_num)
    TextView mSelectNum;
    @BindView(R.id.preview_bottom_bar)
    RelativeLayout mBottomBar;
    @BindView(R.id.preview_total_num)
    TextView mTotalNum;
    @BindView(R.id.next_layout)
    RelativeLayout mNextLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_gallery_preview);
        // Binding must follow setContentView so the ids can be found, and precede setupPager,
        // which uses the bound views.
        ButterKnife.bind(this);

        loadIntentData();
        setupPager();
    }

    /**
     * Missing lists leave the fields empty rather than null; with no extras at all, startIndex and
     * maxSelectable stay 0.
     */
    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            ArrayList<String> paths = bundle.getStringArrayList("intent_images");
            if (null != paths) {
                imagePaths.addAll(paths);
            }

            ArrayList<String> selects = bundle.getStringArrayList("intent_selected_images");
            if (null != selects) {
                selectedPaths.addAll(selects);
            }

            startIndex = bundle.getInt("intent_preview_start_index", 0);
            maxSelectable = bundle.getInt("KEY_TOTAL_NUM", 9);
        }
    }

    private void setupPager() {
        PagerAdapter adapter = new PreviewAdapter();
        mPager.setAdapter(adapter);

        // The page listener is added only after setCurrentItem, so the start page's icon and
        // counter are set here by hand. Example: startIndex 2 of 5 paths opens the third page and
        // shows 3/5.
        if (imagePaths.size() > 0) {
            mPager.setCurrentItem(startIndex);
            mSelectIcon.setSelected(selectedPaths.contains(imagePaths.get(startIndex)));
            mTotalNum.setText((startIndex + 1) + "/" + imagePaths.size());
        }

        // The badge shows the selection count and is hidden entirely at zero.
        if (selectedPaths.size() > 0) {
            mSelectNum.setVisibility(View.VISIBLE);
            mSelectNum.setText("" + selectedPaths.size());
        } else {
            mSelectNum.setVisibility(View.GONE);
        }

        // Only page selection matters here: each new page refreshes the icon from selectedPaths
        // and the counter, using the same rules as the start page.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSelectIcon.setSelected(selectedPaths.contains(imagePaths.get(position)));
                mTotalNum.setText((position + 1) + "/" + imagePaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Handles clicks on the back, select and next views; any other id does nothing.
     */
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.preview_back: {
                Intent intent = new Intent();
                // The whole selection, including changes made on this screen, goes back under the
                // same key it arrived with.
                intent.putStringArrayListExtra("intent_selected_images", selectedPaths);
                setResult(11, intent);
                finish();
            }
            break;
            case R.id.preview_select_icon: {
                // The limit only blocks adding. With maxSelectable 9 and nine paths chosen,
                // tapping an unselected page shows the toast and changes nothing, while tapping a
                // selected page still removes it.
                if (!mSelectIcon.isSelected() && selectedPaths.size() >= maxSelectable) {
                    ToastUtils.showShortTextToastCenterWindow(String.format(getString(R.string.gallery_max_num), maxSelectable));
                    break;
                }
                int index = mPager.getCurrentItem();
                // The icon state is flipped first and then decides whether the current path is
                // added or removed.
                mSelectIcon.setSelected(!mSelectIcon.isSelected());
                if (mSelectIcon.isSelected()) {
                    if (!selectedPaths.contains(imagePaths.get(index))) {
                        selectedPaths.add(imagePaths.get(index));
                    }
                } else {
                    selectedPaths.remove(imagePaths.get(index));
                }
                if (selectedPaths.size() > 0) {
                    mSelectNum.setVisibility(View.VISIBLE);
                    mSelectNum.setText("" + selectedPaths.size());
                } else {
                    mSelectNum.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.next_layout:
                // The event is posted before the file checks, so it is sent even when the error
                // toast is shown and the screen stays open.
                EventBus.getDefault().post(new CameraOverEvent());
                Intent intent = new Intent(PreviewGalleryActivity.this, PictureEditActivity.class);
                // With nothing chosen, the page on screen becomes the selection; this path stays
                // in selectedPaths even if no URI results.
                if (selectedPaths.isEmpty()) {
                    int index = mPager.getCurrentItem();
                    selectedPaths.add(imagePaths.get(index));
                }

                ArrayList<Uri> imageUris = new ArrayList<>();
                for (String path : selectedPaths) {
                    File file = new File(path);
                    // Missing or unreadable files are dropped; if every path is dropped, a toast
                    // is shown and the screen stays open.
                    if (file.exists() && file.canRead()) {
                        imageUris.add(Uri.fromFile(file));
                    }
                }

                if (imageUris.size() > 0) {
                    // The first readable file goes under URI and the full list under URI_ARRAY,
                    // both in selection order.
                    intent.putExtra("URI", imageUris.get(0));
                    intent.putParcelableArrayListExtra("URI_ARRAY", imageUris);
                    setResult(12, intent);
                    finish();
                } else {
                    ToastUtils.showShortTextToast("选择的文件读取错误");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Performs a click on preview_back, so Back runs that view's click listener instead of the
        // default finish.
        findViewById(R.id.preview_back).performClick();
    }

    /**
     * Builds one zoomable PhotoView per page on demand and loads the file into it through
     * Universal Image Loader; the pager decides when pages are created and destroyed.
     */
    class PreviewAdapter extends PagerAdapter {

        private DisplayImageOptions mOptions;

        public PreviewAdapter() {
            // Shared by all pages: one placeholder covers loading, empty and failed loads, and
            // images are cached in memory and on disk. They are downsampled by a whole-number
            // factor, rotated by EXIF, and decoded as RGB_565, which uses 2 bytes per pixel
            // against 4 for ARGB_8888.
            mOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.camera_paster_default)
                    .showImageForEmptyUri(R.drawable.camera_paster_default)
                    .showImageOnFail(R.drawable.camera_paster_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view returned by instantiateItem is the page key, so removing it is all the
            // cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String imagePath = imagePaths.get(position);
            PhotoView imageView = new PhotoView(PreviewGalleryActivity.this);

            imageView.setBackgroundColor(0xfff2f2f2);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The path is wrapped as a file URI because the loader picks its source by scheme.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(imagePath), imageView, mOptions);
            container.addView(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the view itself as the page key.
            return view == object;
        }
    }
}
