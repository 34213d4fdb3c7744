/*
 * Implements an image picker screen. It reads its launch settings from intent extras, then loads
 * JPEG and PNG images from MediaStore on a worker thread. It shows them newest first in a
 * four-column grid with an optional camera tile, and groups them by parent directory into a folder
 * dropdown. The user can select up to maxNum images, preview them, or open the camera. Every exit
 * toward editing goes through openProcessing, which builds the processing intent, posts
 * CameraOverEvent and finishes. Results from the preview and the camera come back through
 * onActivityResult and are told apart by result code. onCreate must call readIntentExtras before
 * initViews, because the adapter is built from showCamera and maxNum.
 */
package com.sina.weibocamera.ui.activity.camera.gallery;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.model.event.CameraOverEvent;
import com.sina.weibocamera.model.event.WeiBoEvent;
import com.sina.weibocamera.ui.activity.BaseActivity;
import com.sina.weibocamera.ui.activity.ImageProcessingActivity;
import com.sina.weibocamera.ui.activity.MainTabActivity;
import com.sina.weibocamera.ui.activity.camera.CameraActivity;
import com.sina.weibocamera.ui.adapter.ItemClickListener;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.DensityUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends BaseActivity {

    /**
     * Launch origin from the FROM extra, 3 by default. openProcessing, returnToMain and openCamera
     * branch on this value.
     */
    private int source;
    /**
     * When true, grid position 0 is the camera tile, so image indexes are one less than grid
     * positions.
     */
    private boolean showCamera;//显示拍照
    private String schema;
    private String filterId;
    private String stickerId;
    /**
     * Opaque bundle from the caller. It is forwarded to the next screen only when source is 4.
     */
    private Bundle bundle;
    private String topicId;
    private String topicTag;

    /**
     * Set first thing in onDestroy. The loader thread checks it, together with isFinishing, to
     * stop reading the cursor early.
     */
    private boolean destroyed;

    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private RelativeLayout bottomBar;
    private TextView selectNum;

    private ListView folderList;
    private FolderAdapter folderAdapter;
    /**
     * Insertion-ordered, so the camera roll entry put first in buildFolders stays at the top of
     * the list. Its size also sets the folder list's height and its slide offset.
     */
    private Map<String, ImageFolder> folderMap = new LinkedHashMap<>();
    private TextView titleView;
    private ImageView fBg;

    /**
     * Every existing image path from the MediaStore query, newest modified first. Folders are
     * grouped from this list.
     */
    private List<String> allImages = new ArrayList<>();
    /**
     * The images currently shown in the grid: all of them at first, then the chosen folder's
     * images.
     */
    private List<String> displayImages = new ArrayList<>();

    /**
     * Selection cap, overridden by KEY_TOTAL_NUM. It goes to the adapter and to the preview, and
     * the camera receives only the remaining slots.
     */
    private int maxNum = 9;

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            showCamera = intent.getBooleanExtra("KEY_SHOW_CAMERA", true);
            source = intent.getIntExtra("FROM", 3);
            schema = intent.getStringExtra("KEY_SCHEMA");
            filterId = intent.getStringExtra("KEY_FILTER_ID");
            stickerId = intent.getStringExtra("KEY_STICKER_ID");
            bundle = intent.getBundleExtra("bundle");
            topicId = intent.getStringExtra("KEY_TOPIC_ID");
            topicTag = intent.getStringExtra("KEY_TOPIC_TAG");
            maxNum = intent.getIntExtra("KEY_TOTAL_NUM", 9);
        }
    }

    /**
     * Shared end point for the Next button and for the preview and camera results. It stamps FROM
     * and targets ImageProcessingActivity. For sources 5 and 7 it hands the intent back as this
     * screen's result instead of starting anything. Every path posts CameraOverEvent and closes
     * this screen.
     */
    private void openProcessing(Intent intent) {
        EventLogger.log(this, "1597");
        intent.putExtra("FROM", source);
        intent.setClass(this, ImageProcessingActivity.class);
        switch (source) {
            case 1:
                startActivity(intent);
                break;
            case 2:
                startActivity(intent);
                break;
            case 3:
                startActivity(intent);
                break;
            case 4:
                // Only source 4 forwards the caller's bundle to processing.
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case 5:
            case 7:
                // These callers receive the built intent as RESULT_OK data, and no processing
                // screen is started here.
                setResult(RESULT_OK, intent);
                break;
            default:
                startActivity(intent);
        }
        EventBus.getDefault().post(new CameraOverEvent());
        finish();
    }

    /**
     * Starts the preview with request code 1. index counts within images, not grid positions. The
     * reply is handled in onActivityResult by result code.
     */
    private void openPreview(final ArrayList<String> images, final int index, final ArrayList<String> selectedImages) {
        EventLogger.log(this, "1570");
        Intent intent = new Intent(this, PreviewGalleryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("intent_images", images);
        bundle.putStringArrayList("intent_selected_images", selectedImages);
        bundle.putInt("intent_preview_start_index", index);
        bundle.putInt("KEY_TOTAL_NUM", maxNum);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    private void initViews() {
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        selectNum = (TextView) findViewById(R.id.preview_select_num);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // The span of 4 must match the GridLayoutManager below, because the adapter also divides
        // the screen width by it to size square cells.
        adapter = new GalleryAdapter(this, 4, maxNum, new ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position, Object data) {
                // With the camera tile shown, image k sits at grid position k+1. A tap on position
                // 3 therefore previews image index 2 of the adapter's live image list.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    openPreview(adapter.getImages(),
                            showCamera ? position - 1 : position,
                            adapter.getSelectedImages());
                }
            }
        }, new GalleryAdapter.ImageSelectedListener() {
            @Override
            public void onSelectedCountChanged(int count) {
                EventLogger.log(GalleryActivity.this, "1568");
                // INVISIBLE rather than GONE keeps the bar's layout space reserved when the count
                // drops to 0.
                if (count > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.INVISIBLE);
                }
                selectNum.setText(count + "");
            }
        });
        adapter.setShowCamera(showCamera);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Image loading is paused during both drag and fling, and resumed only once the
                // list is idle.
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_IDLE://停止滚动
                        com.garlavik.library.image.ImageLoader2.resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://手指拖动
                        com.garlavik.library.image.ImageLoader2.pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://惯性滚动
                        com.garlavik.library.image.ImageLoader2.pause();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {

            }
        });

        fBg = (ImageView) findViewById(R.id.folder_bg);
        fBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The backdrop's alpha doubles as the open flag for the folder list, where 0 means
                // closed. A press on the dimmed backdrop closes the list and consumes the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN && fBg.getAlpha() != 0) {
                    hideFolderList();
                    return true;
                }
                return false;
            }
        });
        folderList = (ListView) findViewById(R.id.folder_list);
        titleView = (TextView) findViewById(R.id.gallery_title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same alpha flag to toggle the list. Only opening is logged.
                if (fBg.getAlpha() == 0) {
                    showFolderList();
                    EventLogger.log(GalleryActivity.this, "1569");
                } else {
                    hideFolderList();
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnToMain does something only when source is 1. This screen finishes in every
                // case.
                returnToMain();
                finish();
            }
        });
        findViewById(R.id.next_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected paths that no longer exist or cannot be read are dropped. The first
                // remaining URI also goes alone under URI. If none remain, a toast is shown and
                // nothing opens.
                Intent intent = new Intent(GalleryActivity.this, ImageProcessingActivity.class);
                List<Uri> uris = new ArrayList<>();
                for (String s : adapter.getSelectedImages()) {
                    File file = new File(s);
                    if (file.exists() && file.canRead()) {
                        uris.add(Uri.fromFile(file));
                    }
                }
                if (uris.size() > 0) {
                    intent.putExtra("URI", uris.get(0));
                    // uris was created as an ArrayList above, so this cast holds.
                    intent.putParcelableArrayListExtra("URI_ARRAY", (ArrayList<? extends Parcelable>) uris);
                    intent.putExtra("KEY_STICKER_IDS", stickerId);
                    intent.putExtra("KEY_FILTER_ID", CommonUtils.formatFilterId(filterId));
                    intent.putExtra("KEY_TOPIC_ID", topicId);
                    intent.putExtra("KEY_TOPIC_TAG", topicTag);
                    if (!TextUtils.isEmpty(schema)) {
                        // A non-empty schema travels as the intent data for the processing screen.
                        intent.setData(Uri.parse(schema));
                    }
                    openProcessing(intent);
                } else {
                    ToastUtils.showShortTextToast("选择的文件读取错误");
                }
            }
        });
        findViewById(R.id.preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previews only the selected images, starting from the first one.
                openPreview(adapter.getSelectedImages(), 0, adapter.getSelectedImages());
            }
        });
        // The empty listener makes the bar clickable, so taps on it are consumed instead of
        // reaching the grid behind it.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs last because the loader's main-thread callback uses the adapter and the folder
        // list, which are set up above.
        loadImages();
    }

    /**
     * Acts only for source 1: it starts the main tab screen if it is not running, then returns to
     * it. Other sources simply finish.
     */
    private void returnToMain() {
        if (source == 1) {
            if (!CommonUtils.isMainTabRunning(this)) {
                MainTabActivity.start(this);
            }
            CommonUtils.returnToMainTab(GalleryActivity.this);
        }
    }

    /**
     * Fades the backdrop to 0.8 and slides the list in 100 ms from fully above the top to 41 dp
     * down. The start offset is 55 dp per row, capped at 5 rows; with 3 folders the list starts at
     * -165 dp.
     */
    private void showFolderList() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(fBg, "alpha", 0.0f, 0.8f);
        alpha.setDuration(100);
        alpha.start();

        ObjectAnimator translation = ObjectAnimator.ofFloat(folderList, "y", -Math.round(Math.min(MAX_FOLDER, folderMap.size()) * DensityUtils.dpToPx(55f)), DensityUtils.dpToPx(41f));
        translation.setDuration(100);
        translation.start();

        titleView.setSelected(true);
    }

    /**
     * Most rows the folder list shows at full height. With more folders, the list keeps the height
     * from its layout.
     */
    private final static int MAX_FOLDER = 5;

    /**
     * Reverse of showFolderList. Bringing the alpha back to 0 is what marks the list closed for
     * the touch and title handlers.
     */
    private void hideFolderList() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(fBg, "alpha", 0.8f, 0.0f);
        alpha.setDuration(100);
        alpha.start();

        ObjectAnimator translation = ObjectAnimator.ofFloat(folderList, "y", DensityUtils.dpToPx(41f), -Math.round(Math.min(MAX_FOLDER, folderMap.size()) * DensityUtils.dpToPx(55f)));
        translation.setDuration(100);
        translation.start();

        titleView.setSelected(false);
    }

    /**
     * Queries off the main thread for JPEG or PNG images wider or taller than 100 px, ordered by
     * modification time descending. Only paths whose file exists are kept. If the cursor is null,
     * the method returns, the grid stays empty and no folders are built.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imageType = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?)";
                String imageSize = "(" + MediaStore.Images.Media.WIDTH + ">? or " + MediaStore.Images.Media.HEIGHT + ">?)";
                String selection = imageType + "and" + imageSize;
                // Arguments bind in order: the two MIME types, then the width threshold, then the
                // height threshold.
                String[] selectionArgs = {"image/jpeg", "image/png", "100", "100"};
                String[] IMAGE_PROJECTION = {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_MODIFIED};

                android.content.ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

                if (cursor != null) {
                    int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Reading stops once the activity is finishing or destroyed. What was read so
                    // far is still published.
                    while (cursor.moveToNext() && !isFinishing() && !destroyed) {
                        String path = cursor.getString(dataIdx);
                        if (path != null && new File(path).exists()) {
                            allImages.add(path);
                        }
                    }
                    cursor.close();
                } else {
                    return;
                }

                displayImages.clear();
                displayImages.addAll(allImages);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setImages copies into the adapter's own list. Later changes to
                        // displayImages reach the grid only through another setImages call.
                        adapter.setImages(displayImages);
                        // Runs after the grid is filled, because the camera roll entry is built
                        // from displayImages.
                        buildFolders();
                    }
                });
            }
        }).start();
    }

    /**
     * Puts a synthetic camera roll folder holding every image first and binds the folder list. It
     * then groups allImages by parent directory on a worker thread and appends those folders on
     * the main thread.
     */
    private void buildFolders() {
        ImageFolder allFolder = new ImageFolder();
        allFolder.setPath("/相机胶卷");
        allFolder.setCount(displayImages.size());
        // A copy, so that clearing displayImages on a folder switch does not empty this folder.
        allFolder.setImages(new ArrayList<>(displayImages));
        if (!displayImages.isEmpty()) {
            allFolder.setCover(displayImages.get(0));
        }
        folderMap.put("/相机胶卷", allFolder);
        folderAdapter = new FolderAdapter(this);
        folderAdapter.setSelectedFolder(allFolder);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching folders replaces the grid contents but leaves the selection alone, so
                // images picked in other folders stay selected.
                ImageFolder folder = folderAdapter.getFolder(position);

                displayImages.clear();
                displayImages.addAll(folder.getImages());
                adapter.setImages(displayImages);

                folderAdapter.setSelectedFolder(folder);

                titleView.setText(folder.getName());

                hideFolderList();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, ImageFolder> folders = new LinkedHashMap<>();
                for (String imagePath : allImages) {
                    File imageFile = new File(imagePath);
                    // The key is the absolute parent directory; /a/b/c.jpg goes under /a/b.
                    // Folders appear in the order their first image is met in the newest-first
                    // list.
                    String folderPath = imageFile.getParentFile().getAbsolutePath();
                    if (!new File(folderPath).isDirectory()) {
                        continue;
                    }
                    if (folders.containsKey(folderPath)) {
                        ImageFolder folder = folders.get(folderPath);
                        folder.addImage(imagePath);
                    } else {
                        ImageFolder folder = new ImageFolder();
                        folder.setPath(folderPath);
                        folder.addImage(imagePath);
                        folders.put(folderPath, folder);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Merged on the main thread, after the camera roll entry, which keeps its
                        // first position.
                        folderMap.putAll(folders);
                        // With 5 or fewer entries, including the camera roll, the list is sized to
                        // exactly its rows at 55 dp each; 3 entries give 165 dp.
                        if (folderMap.size() <= MAX_FOLDER) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) folderList.getLayoutParams();
                            layoutParams.height = Math.round(Math.min(MAX_FOLDER, folderMap.size()) * DensityUtils.dpToPx(55f));
                            folderList.requestLayout();
                        }
                        folderAdapter.setFolders(new ArrayList<>(folderMap.values()));
                    }
                });
            }
        }).start();
    }


    /**
     * Starts the camera with request code 2. A non-empty schema is passed unchanged. Otherwise a
     * filter or sticker id builds a takephoto URI, with an empty string for a missing id. The
     * camera gets the remaining slots: with maxNum 9 and 4 selected, it receives 5.
     */
    private void openCamera() {
        EventBus.getDefault().post(new CameraOverEvent());
        EventLogger.log(this, "871");
        Intent intent = new Intent(this, CameraActivity.class);
        if (source == 4) {
            intent.putExtra("bundle", bundle);
        }
        if (!TextUtils.isEmpty(schema)) {
            intent.setData(Uri.parse(schema));
        } else if (!TextUtils.isEmpty(filterId) || !TextUtils.isEmpty(stickerId)) {
            Uri.Builder uriBuilder = new Uri.Builder();
            uriBuilder.scheme("weibocamera");
            uriBuilder.authority("takephoto");
            uriBuilder.appendQueryParameter("filterid", filterId == null ? "" : filterId);
            uriBuilder.appendQueryParameter("stickerids", stickerId == null ? "" : stickerId);
            intent.setData(uriBuilder.build());
        }
        intent.putExtra("KEY_TOPIC_ID", topicId);
        intent.putExtra("KEY_TOPIC_TAG", topicTag);
        intent.putExtra("KEY_TOTAL_NUM", maxNum - adapter.getSelectedImages().size());
        intent.putExtra("FROM", 6);
        startActivityForResult(intent, 2);
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the image loader's memory cache on every finish path, including openProcessing
        // and the event handler.
        com.garlavik.library.image.ImageLoader2.clearMemoryCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case 11://更新选中的图片
                ArrayList<String> selectedImages = data.getStringArrayListExtra("intent_selected_images");
                // setSelectedImages does not call the count listener, so the bar and counter are
                // updated here.
                adapter.setSelectedImages(selectedImages);
                int num = selectedImages.size();
                if (num > 0) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.INVISIBLE);
                }
                selectNum.setText(num + "");
                break;
            case 12://加上滤镜和贴纸的ID
                // The returned intent is reused as the processing intent, with this screen's
                // sticker, filter and schema added.
                data.putExtra("KEY_STICKER_IDS", stickerId);
                data.putExtra("KEY_FILTER_ID", CommonUtils.formatFilterId(filterId));
                if (!TextUtils.isEmpty(schema)) {
                    data.setData(Uri.parse(schema));
                }
                openProcessing(data);
                break;
            case 13://把已选的图片加到拍照结果后面
                // Camera URIs come first, then readable selected gallery images. One photo plus 2
                // selected images gives 3 URIs, with the photo first. A lone URI extra becomes a
                // one-item list.
                List<Uri> uris = new ArrayList<>();
                List<String> selectedImgs = adapter.getSelectedImages();
                for (String s : selectedImgs) {
                    File file = new File(s);
                    if (file.exists() && file.canRead()) {
                        uris.add(Uri.fromFile(file));
                    }
                }
                ArrayList<Uri> uriArray = data.getParcelableArrayListExtra("URI_ARRAY");
                if (uriArray == null) {
                    uriArray = new ArrayList<>();
                    Uri uri = data.getParcelableExtra("URI");
                    uriArray.add(uri);
                }
                uriArray.addAll(uris);
                data.putExtra("URI_ARRAY", uriArray);
                data.putExtra("KEY_PIC_ADD_BY_CAMERA", true);
                openProcessing(data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        returnToMain();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gallery);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        readIntentExtras();
        initViews();
    }

    @Override
    public void onDestroy() {
        // Set before teardown so the loader thread sees it as early as possible.
        destroyed = true;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiBoEvent event) {
        finish();
    }
}
