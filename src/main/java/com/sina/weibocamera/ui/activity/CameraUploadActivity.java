/*
 * Lets the user finish a post of edited photos: write text, add @-mentions, topics, emotions and a
 * location, reorder the photos, pick share platforms, and then either save the photos to the
 * gallery or publish them. Photos come from the shared PhotoManager singleton. The per-platform
 * choices live in three boolean preferences: initViews seeds them, the share buttons toggle them
 * and restoreShareStates copies them back onto the buttons. Submitting goes through onSubmit and
 * uploadPhotos, which work in the background and continue through handler messages 10001 (save)
 * and 10002 (publish through PublishController). PublishController then reports through the
 * PublishCallback methods, which drive a progress dialog, a share dialog and finally finishFlow.
 * Until published is set, a draft is written on create, pause and destroy, and on any uncaught
 * exception.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.api.ApiException;
import com.sina.weibocamera.controller.EventLogger;
import com.sina.weibocamera.controller.PhotoManager;
import com.sina.weibocamera.controller.publish.DraftManager;
import com.sina.weibocamera.controller.publish.PublishCallback;
import com.sina.weibocamera.controller.publish.PublishController;
import com.sina.weibocamera.model.DestPic;
import com.sina.weibocamera.model.LocationModel;
import com.sina.weibocamera.model.ShareState;
import com.sina.weibocamera.model.event.CloseCameraEvent;
import com.sina.weibocamera.model.event.EditPicEvent;
import com.sina.weibocamera.model.event.ShareControlEvent;
import com.sina.weibocamera.model.event.UploadEvent;
import com.sina.weibocamera.model.event.WeiBoEvent;
import com.sina.weibocamera.model.json.JsonPoi;
import com.sina.weibocamera.model.json.JsonPublishPhoto;
import com.sina.weibocamera.ui.activity.camera.gallery.GalleryActivity;
import com.sina.weibocamera.ui.activity.camera.tagpoint.TagData;
import com.sina.weibocamera.ui.activity.search.AtTopicSearchActivity;
import com.sina.weibocamera.ui.activity.search.SearchActivity;
import com.sina.weibocamera.ui.adapter.PicturesAdapter;
import com.sina.weibocamera.ui.view.DragGridViewInScrollView;
import com.sina.weibocamera.ui.view.EmotionView;
import com.sina.weibocamera.ui.view.ListenedScrollView;
import com.sina.weibocamera.ui.view.ThirdViewItem;
import com.sina.weibocamera.ui.view.dialog.ConfirmDialog;
import com.sina.weibocamera.ui.view.dialog.ProgressDialog;
import com.sina.weibocamera.ui.view.dialog.ShareDialog;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.ChannelUtils;
import com.sina.weibocamera.utils.CommonUtils;
import com.sina.weibocamera.utils.CrashHandler;
import com.sina.weibocamera.utils.DelayedHandler;
import com.sina.weibocamera.utils.FileUtils;
import com.sina.weibocamera.utils.KeyboardUtils;
import com.sina.weibocamera.utils.PageNameUtils;
import com.sina.weibocamera.utils.PreferenceUtils;
import com.sina.weibocamera.utils.bitmap.BitmapCache;
import com.sina.weibocamera.utils.bitmap.BitmapFileUtils;
import com.sina.weibocamera.utils.task.BackgroundTask;
import com.sina.weibocamera.utils.task.TaskExecutor;
import com.sina.weibocamera.utils.span.Emotion;
import com.sina.weibocamera.utils.span.LocalEmotionRepo;
import com.sina.weibocamera.utils.span.SpanUtils;
import com.sina.weibocamera.utils.speeder.ToastUtils;
import com.sina.weibocamera.wxapi.QQManager;
import com.sina.weibocamera.wxapi.WeiXinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * Implements TextWatcher for the length counter, OnLayoutChangeListener to detect the soft
 * keyboard and OnItemClickListener for the photo grid. It also implements PublishCallback for
 * share progress, and UncaughtExceptionHandler so that a crash still saves a draft before
 * CrashHandler takes over.
 */
public class CameraUploadActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnLayoutChangeListener, AdapterView.OnItemClickListener, PublishCallback,
        Thread.UncaughtExceptionHandler {

    /**
     * The annotated view fields below are filled by ButterKnife.bind in onCreate and are null
     * before that call.
     */
    @BindView(R.id.back)
    TextView mBackView;

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.next)
    TextView mNextView;

    @BindView(R.id.top_bar)
    RelativeLayout mTopBar;

    @BindView(R.id.emotion_view)
    EmotionView mEmotionView;

    @BindView(R.id.at_btn)
    ImageView mAtButton;

    @BindView(R.id.tag_btn)
    ImageView mTagButton;

    @BindView(R.id.emotion_btn)
    ImageView mEmotionButton;

    @BindView(R.id.bottom_layout)
    LinearLayout mBottomLayout;

    @BindView(R.id.input_background)
    View mEditBgView;

    @BindView(R.id.edittext)
    EditText mEditText;

    @BindView(R.id.edit_counter)
    TextView mCounterView;

    /**
     * Photo grid with drag reordering. A drag swaps entries in photoManager.getDestPics() and then
     * refreshes the adapter built on that list.
     */
    @BindView(R.id.add_pic)
    DragGridViewInScrollView mPicturesView;

    @BindView(R.id.location_view)
    TextView mLocationTextView;

    /**
     * The three ThirdViewItem entries match platform codes 1, 2 and 3 in getSelectedPlatforms.
     * They also match the isPublishedToWeiBo_1, isPublishedToWeiXin_1 and isPublishedToQQ_1
     * preferences.
     */
    @BindView(R.id.share_to_weibo)
    ThirdViewItem mWeiBoView;

    @BindView(R.id.share_to_weixin)
    ThirdViewItem mWeiXinView;

    @BindView(R.id.share_to_qq)
    ThirdViewItem mQQZoneView;

    @BindView(R.id.scroll_layout)
    RelativeLayout mScrollContentLayout;

    @BindView(R.id.scroll_view)
    ListenedScrollView mScrollView;

    @BindView(R.id.root_layout)
    RelativeLayout mRootLayout;

    /**
     * True while the emotion panel is wanted instead of the keyboard. onLayoutChange reads it to
     * decide which of the two to show when the keyboard closes.
     */
    private boolean emotionVisible = false;

    /**
     * Pixel threshold for a change in layout height to count as the keyboard opening or closing.
     * onCreate sets it to a third of the screen height.
     */
    private int keyboardHeight = 0;

    private PicturesAdapter picAdapter;

    /**
     * Counter text carried in from the intent or the saved state. It is shown only when
     * uploadMessage is non-empty.
     */
    private String messageCount;

    /**
     * When false, initViews appends the photo tags to the text and recomputes the platform
     * preferences from the channel.
     */
    private boolean fromUpload;
    /**
     * Entry code from the FROM extra, where a missing value or 0 becomes 3. It chooses the exit
     * behaviour in finishFlow, in the save message handler and in onItemClick.
     */
    private int fromType;
    private LocationModel location;
    /**
     * Pixel height used to size emotion spans so they match one text line; computed in initViews.
     */
    private int lineHeight;
    private PublishController publishController;
    /**
     * Set from the key_draft extra. When true, appendTags builds the tags but leaves the text
     * unchanged.
     */
    private boolean isDraft = false;

    /**
     * Once true, the draft store has been cleared and no further drafts are saved.
     */
    private boolean published = false;

    /**
     * Platforms carried in from the intent or the restored state. uploadPhotos replaces them with
     * the current selection when publishing starts, and the share callbacks read them.
     */
    private ArrayList<ShareState> shareStates;

    private PhotoManager photoManager;

    private File cacheDir;

    /**
     * Refers to this activity and is used where an inner class needs it as a Context.
     */
    private CameraUploadActivity activity;

    private String uploadMessage;

    private ShareDialog shareDialog;

    private ProgressDialog progressDialog;

    /**
     * Receives the 0x2711 (10001) and 0x2712 (10002) messages that uploadPhotos sends from its
     * background task, and other posted runnables.
     */
    private DelayedHandler handler = new DelayedHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 10001:
                    // Save finished: published is set and the draft cleared first, so onPause and
                    // onDestroy do not write it back. The temp and cache files are then deleted
                    // without saving again, because saveBitmaps already ran before this message
                    // was sent.
                    published = true;
                    DraftManager.clear();
                    cleanupAfterSave(false);
                    // Entry code 1 gets the exit dialog. Every other code shows a toast, then
                    // after one second posts WeiBoEvent and closes.
                    if (fromType == 1) {
                        showExitDialog(R.string.pic_save, true);
                    } else {
                        ToastUtils.showShortIconToast(R.string.pic_save, R.drawable.pulish_toset_icon_save);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new WeiBoEvent());
                                finishActivity(true);
                            }
                        }, 1000);
                    }
                    break;
                case 10002:
                    // With no location, the post is published with a null POI.
                    JsonPoi poi = null;
                    if (location != null) {
                        poi = location.getJsonPoi();
                    }
                    publishController.publish(photoManager.getPublishPhotos(), shareStates,
                            poi, mEditText.getText().toString());
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * true also empties BitmapCache and PhotoManager, which ends the photo session. false keeps
     * them, so the next screen can keep working on the same photos.
     */
    private void finishActivity(boolean deletePhotoManager) {
        if (deletePhotoManager) {
            BitmapCache.getInstance().clear();
            photoManager.clear();
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsGestureBackEnable = false;
        setContentView(R.layout.camera_upload_act);
        ButterKnife.bind(this);
        // Registered before anything posts events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        publishController = new PublishController(this, this);
        photoManager = PhotoManager.getInstance();
        activity = this;
        // The cache directory is created up front. A failure only prints the stack trace, and
        // onCreate carries on.
        cacheDir = new File(ApiConfig.CACHE_DIR);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            try {
                cacheDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On a fresh start every photo is registered with the publish controller. On a restore
        // only the text, counter, entry code, location and share states come back from the bundle.
        if (savedInstanceState == null) {
            readIntentExtras(getIntent());
            // Must come after readIntentExtras, which loads the photos into photoManager through
            // setPics.
            for (int i = 0; i < photoManager.getCount(); i++) {
                publishController.addPhoto(photoManager.getPic(i).getPhotoInfo());
            }
        } else {
            uploadMessage = savedInstanceState.getString("PIC_UPLOAD_MESSAGE");
            messageCount = savedInstanceState.getString("PIC_MESSAGE_NUM");
            fromUpload = savedInstanceState.getBoolean("PIC_FROM_UPLOAD");
            // The default of 3 matches the default used in readIntentExtras.
            fromType = savedInstanceState.getInt("FROM", 3);
            location = (LocationModel) savedInstanceState.getSerializable("PIC_LOCATION");
            shareStates = (ArrayList<ShareState>) savedInstanceState.getSerializable("PIC_PLATFORM");
        }
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Example: a display 1920 pixels high gives a 640-pixel threshold for onLayoutChange.
        keyboardHeight = metric.heightPixels / 3;
        initViews();
        EventBus.getDefault().post(new CloseCameraEvent());

        // From here until onDestroy, a crash saves the draft before CrashHandler runs.
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (!published) {
            // A first draft is written straight away, so the post survives even if the process
            // dies before onPause.
            DraftManager.save(photoManager.getPublishPhotos(), location, mEditText.getText().toString(), getSelectedPlatforms());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled search leaves the text and the
        // location unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // location is replaced even when the result has no POI. In that case the
                        // label and its selected state stay as they were.
                        location = (LocationModel) bundle.getSerializable("location");
                        if (location != null && location.getJsonPoi() != null) {
                            if (!TextUtils.isEmpty(location.getJsonPoi().getCity())) {
                                // Example: city Beijing and title Park show as Beijing･Park. The
                                // view is selected unless the title equals one of the two
                                // placeholder strings.
                                mLocationTextView.setText(location.getJsonPoi().getCity() + "･" + location.getJsonPoi().getTitle());
                            } else {
                                mLocationTextView.setText(location.getJsonPoi().getTitle());
                            }
                            if (getString(R.string.add_location).equals(location.getJsonPoi().getTitle())
                                    || getString(R.string.no_address).equals(location.getJsonPoi().getTitle())) {
                                mLocationTextView.setSelected(false);
                            } else {
                                mLocationTextView.setSelected(true);
                            }
                        }
                    }
                    break;
                case 1:
                    if (data != null) {
                        // Results from AtTopicSearchActivity, which both the user and the topic
                        // button start with request code 1; the returned tagType chooses the
                        // format.
                        String tagName = data.getStringExtra("TAGNAME");
                        String tagType = data.getStringExtra("TAGTYPE");
                        String text = mEditText.getText().toString();
                        if (TagData.TagType.user.toString().equals(tagType)) {
                            // Users are appended as '@name ' and topics as '#name#'. The whole
                            // text is replaced, and the cursor then moves to the end.
                            mEditText.setText(text + "@" + tagName + " ");
                        } else if (TagData.TagType.topic.toString().equals(tagType)) {
                            mEditText.setText(text + "#" + tagName + "#");
                        }
                        mEditText.setSelection(mEditText.getText().length());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds an entry only for buttons that are both visible and selected, so a platform whose app
     * is hidden never counts. The codes are 1, 2 and 3, and the third argument is 1 for all of
     * them.
     */
    private ArrayList<ShareState> getSelectedPlatforms() {
        ArrayList<ShareState> platforms = new ArrayList<>();
        if (mWeiBoView.isVisible() && mWeiBoView.isSelected()) {
            platforms.add(new ShareState(getString(R.string.value_camera_upload_sysn_to_sina_weibo), 1, 1));
        }
        if (mWeiXinView.isVisible() && mWeiXinView.isSelected()) {
            platforms.add(new ShareState(getString(R.string.value_camera_upload_sysn_to_weixin_friendcircle), 2, 1));
        }
        if (mQQZoneView.isVisible() && mQQZoneView.isSelected()) {
            platforms.add(new ShareState(getString(R.string.value_camera_upload_sysn_to_qqzone), 3, 1));
        }

        return platforms;
    }

    private void initViews() {

        // lineHeight is descent minus top (top is negative), rounded up, plus 2 pixels. For
        // example, top -38.2 and descent 9.5 give ceil(47.7) + 2 = 50.
        Paint pt = mEditText.getPaint();
        Paint.FontMetrics fm = pt.getFontMetrics();
        lineHeight = (int) Math.ceil((fm.descent - fm.top)) + 2;

        mBackView.setOnClickListener(this);
        mNextView.setOnClickListener(this);
        // Starts at 140, the same value afterTextChanged shows for empty text: (280 - 0) / 2.
        mCounterView.setText(String.format(getString(R.string.format_camera_upload_edit_words), 140));
        mEditText.addTextChangedListener(this);
        // Tapping the field while the emotion panel is open closes the panel and resets its icon
        // and flag.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmotionView.getVisibility() == View.VISIBLE) {
                    emotionVisible = false;
                    mEmotionView.setVisibility(View.GONE);
                    mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
                }
            }
        });

        // Restored text is passed through SpanUtils.faceableContent with lineHeight before it is
        // shown, and the saved counter text replaces the default counter.
        if (!TextUtils.isEmpty(uploadMessage)) {
            SpannableString content = new SpannableString(uploadMessage);
            SpanUtils.faceableContent(this, content, lineHeight);
            mEditText.setText(content);
            mCounterView.setText(messageCount);
        }
        mBottomLayout.setVisibility(View.GONE);

        mAtButton.setOnClickListener(this);
        mTagButton.setOnClickListener(this);
        mEmotionButton.setOnClickListener(this);

        // Tags come from the photos' tag points and sticker tags and are appended after any
        // restored text.
        if (!fromUpload) {
            appendTags();
        }

        mScrollView.setOnScrollListener(new ListenedScrollView.OnScrollListener() {
            @Override
            public void onScrolled(int dx, int dy, int oldX, int oldY) {
                // When oldY - dy is at most 5, the keyboard, the bottom bar and the emotion panel
                // are all hidden.
                if (oldY - dy <= 5.0F) {
                    KeyboardUtils.hideKeyboard(CameraUploadActivity.this);
                    if (mBottomLayout.getVisibility() == View.VISIBLE) {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                    if (mEmotionView.getVisibility() == View.VISIBLE) {
                        mEmotionView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(ListenedScrollView listenedScrollView, int newState) {
                // Any change of scroll state cancels a photo drag that is in progress.
                mPicturesView.cancelDrag();
            }

            @Override
            public void onReachBottom() {

            }
        });

        picAdapter = new PicturesAdapter(this, mPicturesView, photoManager.getDestPics());
        mPicturesView.setAdapter(picAdapter);
        mPicturesView.setOnItemClickListener(this);

        mPicturesView.setListener(new DragGridViewInScrollView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int fromPos, int toPos) {
                List<DestPic> data = photoManager.getDestPics();
                // A drop onto the trailing add slot, whose index equals the list size, is ignored.
                if (picAdapter.hasAddItem() && toPos == data.size()) {
                    return;
                }

                // Moves the item by successive swaps. From 0 to 2 swaps 0 with 1, then 1 with 2,
                // so [A,B,C] becomes [B,C,A]. Moving backwards shifts the other items right
                // instead.
                DestPic item = data.get(fromPos);
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(data, i, i + 1);
                    }
                } else if (fromPos > toPos) {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(data, i, i - 1);
                    }
                }
                data.set(toPos, item);
                picAdapter.notifyDataSetChanged();
            }
        });

        mLocationTextView.setOnClickListener(this);

        // Platform defaults are recomputed only on a fresh entry. Entry code 1 or the first
        // channel value preselects Weibo. The second channel value writes the stored choices back
        // unchanged, and any other channel clears them.
        if (!fromUpload) {
            String channel = ChannelUtils.getChannel(this);
            if (fromType == 1 || "vivo&19002_0008".equals(channel)) {
                PreferenceUtils.putBoolean("isPublishedToWeiBo_1", true);
            } else if ("新浪应用中心&44906-0001".equals(channel)) {
                PreferenceUtils.putBoolean("isPublishedToWeiBo_1", PreferenceUtils.getBoolean("isPublishedToWeiBo_1"));
            } else {
                PreferenceUtils.putBoolean("isPublishedToWeiBo_1", false);
            }

            if ("新浪应用中心&44906-0001".equals(channel)) {
                PreferenceUtils.putBoolean("isPublishedToWeiXin_1", PreferenceUtils.getBoolean("isPublishedToWeiXin_1"));
            } else {
                PreferenceUtils.putBoolean("isPublishedToWeiXin_1", false);
            }

            if ("新浪应用中心&44906-0001".equals(channel)) {
                PreferenceUtils.putBoolean("isPublishedToQQ_1", PreferenceUtils.getBoolean("isPublishedToQQ_1"));
            } else {
                PreferenceUtils.putBoolean("isPublishedToQQ_1", false);
            }

            // With more than one photo, WeiXin and QQ always start deselected.
            if (photoManager.getCount() > 1) {
                PreferenceUtils.putBoolean("isPublishedToWeiXin_1", false);
                PreferenceUtils.putBoolean("isPublishedToQQ_1", false);
            }
        }

        // Platforms carried in with the entry are switched back on, overriding the defaults above.
        if (shareStates != null && shareStates.size() > 0) {
            for (ShareState shareState : shareStates) {
                if (shareState != null) {
                    switch (shareState.getSharePlatformCode()) {
                        case 1:
                            PreferenceUtils.putBoolean("isPublishedToWeiBo_1", true);
                            break;
                        case 2:
                            PreferenceUtils.putBoolean("isPublishedToWeiXin_1", true);
                            break;
                        case 3:
                            PreferenceUtils.putBoolean("isPublishedToQQ_1", true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // When no platform is chosen the screen enters save-only mode, which hides the text field
        // and the counter.
        if (!PreferenceUtils.getBoolean("isPublishedToWeiBo_1")
                && !PreferenceUtils.getBoolean("isPublishedToWeiXin_1")
                && !PreferenceUtils.getBoolean("isPublishedToQQ_1")) {
            showSaveOnly();
        } else {
            showSubmitMode();
        }

        // The WeiXin and QQ items are hidden when their apps are missing. getSelectedPlatforms
        // skips hidden items even if their preference is true.
        if (!WeiXinManager.getInstance().isInstalled()) {
            mWeiXinView.setVisibility(View.GONE);
        }
        if (!QQManager.getInstance().isInstalled(this)) {
            mQQZoneView.setVisibility(View.GONE);
        }

        mWeiBoView.setOnClickListener(this);
        mWeiXinView.setOnClickListener(this);
        mQQZoneView.setOnClickListener(this);
        // Copies the preferences onto the buttons after all the steps above have settled them.
        restoreShareStates();
        mEmotionView.setListener(new EmotionView.EmotionListener() {
            @Override
            public void onDelete() {
                // Deleting sends a DEL key-down event, so the EditText applies its normal
                // backspace handling.
                mEditText.dispatchKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }

            @Override
            public void onEmotionClick(Emotion emotion) {
                int index = mEditText.getSelectionStart();
                SpannableString spannableString = LocalEmotionRepo.addEmotion(CameraUploadActivity.this, emotion, lineHeight);
                Editable edittable = mEditText.getText();
                // A negative selection, or one at or past the end, appends the emotion; otherwise
                // the emotion is inserted at the cursor.
                if (index < 0 || index >= edittable.length()) {
                    edittable.append(spannableString);
                } else {
                    edittable.insert(index, spannableString);
                }
            }
        });

        // Applies the same label and selected rule as the location result in onActivityResult,
        // here to a location carried in with the entry.
        if (location != null && location.getJsonPoi() != null) {
            if (!TextUtils.isEmpty(location.getJsonPoi().getCity())) {
                mLocationTextView.setText(location.getJsonPoi().getCity() + "･" + location.getJsonPoi().getTitle());
            } else {
                mLocationTextView.setText(location.getJsonPoi().getTitle());
            }
            if (getString(R.string.add_location).equals(location.getJsonPoi().getTitle())
                    || getString(R.string.no_address).equals(location.getJsonPoi().getTitle())) {
                mLocationTextView.setSelected(false);
            } else {
                mLocationTextView.setSelected(true);
            }
        }

    }

    // Characters from U+0391 to U+FFE5 count as two, other characters up to U+00FF as one.
    public static int getWeiboLength(String content) {
        // Example: "ab中" gives 1 + 1 + 2 = 4. Characters outside both ranges add nothing.
        int length = 0;
        for (char tempString : content.toCharArray()) {
            if (tempString >= '\u0391' && tempString <= '\uffe5') {
                length += 2;
            } else if (tempString >= 0 && tempString <= 255) {
                length += 1;
            }
        }
        return length;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int length = getWeiboLength(editable.toString());
        // The limit is 280 units, which is 140 wide characters. Over the limit, Next is greyed out
        // and disabled, and a toast is shown after every edit.
        if (length > 280) {
            mCounterView.setTextColor(ContextCompat.getColor(this, R.color.camera_red));
            mNextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_grey_FF999999));
            mNextView.setEnabled(false);
            ToastUtils.showShortTextToast(R.string.delete_content_to_limit_number);
        } else {
            mNextView.setTextColor(ContextCompat.getColor(this, R.color.camera_red));
            mNextView.setEnabled(true);
            mCounterView.setTextColor(Color.parseColor("#cbcbcb"));
        }
        // Shows the remaining units halved and rounded away from zero. Length 5 leaves 275, and
        // 275 / 2 = 137 with remainder 1, so 138 is shown. Length 283 leaves -3, and -3 / 2 = -1
        // with remainder -1, so -2 is shown.
        int counter = (280 - length) / 2;
        int dushit = (280 - length) % 2;
        if (dushit == 1) {
            counter += 1;
        } else if (dushit == -1) {
            counter -= 1;
        }
        mCounterView.setText(String.format(getResources().getString(R.string.format_camera_upload_edit_words), counter + ""));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onClick(View view) {
        // The page name is computed for every click, but only the at and tag branches pass it to
        // the page event.
        String pageName = PageNameUtils.getPageName(activity);
        Intent i;
        switch (view.getId()) {
            case R.id.back:
                EventLogger.onEvent(this, EventLogger.BACK_CLICK);
                showCancelDialog();
                break;
            case R.id.next:
                onSubmit();
                break;
            case R.id.at_btn:
                // isFastClick filters out rapid repeat taps before the search screen opens.
                if (!CommonUtils.isFastClick()) {
                    EventLogger.onEvent(this, EventLogger.AT_CLICK);
                    EventLogger.onPageEvent(pageName, "1141");
                    i = new Intent(this, AtTopicSearchActivity.class);
                    // Both the at and the tag button use request code 1. onActivityResult tells
                    // users and topics apart by the returned TAGTYPE.
                    i.putExtra("keyutils_cmd", SearchActivity.SearchMode.USER);
                    startActivityForResult(i, 1);
                }
                break;
            case R.id.tag_btn:
                if (!CommonUtils.isFastClick()) {
                    EventLogger.onEvent(this, EventLogger.TOPIC_CLICK);
                    EventLogger.onPageEvent(pageName, "1140");
                    i = new Intent(this, AtTopicSearchActivity.class);
                    i.putExtra("keyutils_cmd", SearchActivity.SearchMode.TOPIC);
                    startActivityForResult(i, 1);
                }
                break;
            case R.id.emotion_btn:
                EventLogger.onEvent(this, EventLogger.EMOTION_CLICK);
                // Showing the panel only hides the keyboard and swaps the icon. The panel itself
                // becomes visible in onLayoutChange, once the layout grows back by more than
                // keyboardHeight.
                emotionVisible = !emotionVisible;
                if (emotionVisible) {
                    KeyboardUtils.hideKeyboard(this);
                    mEmotionButton.setImageResource(R.drawable.keyboard_normal);
                } else {
                    KeyboardUtils.showKeyboard(mEditText);
                    mEmotionView.setVisibility(View.GONE);
                    mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
                }
                break;
            case R.id.location_view:
                EventLogger.onEvent(this, "1530");
                i = new Intent(this, SearchLocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_location", location);
                i.putExtras(bundle);
                // Request code 2 comes back as a LocationModel, which onActivityResult handles.
                startActivityForResult(i, 2);
                break;
            case R.id.share_to_weibo:
                // Flips the stored preference and the button together, then switches between save
                // and submit mode.
                boolean publishedToWeiBo = PreferenceUtils.getBoolean("isPublishedToWeiBo_1");
                PreferenceUtils.putBoolean("isPublishedToWeiBo_1", !publishedToWeiBo);
                mWeiBoView.setSelected(!publishedToWeiBo);
                refreshSubmitState();
                break;
            case R.id.share_to_weixin:
                boolean publishedToWeixin = PreferenceUtils.getBoolean("isPublishedToWeiXin_1");
                // Turning WeiXin on with more than two grid items (the add slot counts when
                // present) is refused with the limit dialog. Turning it off always goes through.
                if (picAdapter.getCount() > 2 && !publishedToWeixin) {
                    showShareLimitDialog(false);
                    break;
                }
                PreferenceUtils.putBoolean("isPublishedToWeiXin_1", !publishedToWeixin);
                mWeiXinView.setSelected(!publishedToWeixin);
                refreshSubmitState();
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("target", "moments");
                EventLogger.onEvent(this, "1536", eventInfo);
                break;
            case R.id.share_to_qq:
                boolean publishedToQQ = PreferenceUtils.getBoolean("isPublishedToQQ_1");
                if (picAdapter.getCount() > 2 && !publishedToQQ) {
                    showShareLimitDialog(false);
                    break;
                }
                PreferenceUtils.putBoolean("isPublishedToQQ_1", !publishedToQQ);
                mQQZoneView.setSelected(!publishedToQQ);
                refreshSubmitState();
                Map<String, String> eventInfo1 = new HashMap<>();
                eventInfo1.put("target", "QQzone");
                EventLogger.onEvent(this, "1536", eventInfo1);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the three platform preferences onto the button selection states.
     */
    private void restoreShareStates() {
        mWeiBoView.setSelected(PreferenceUtils.getBoolean("isPublishedToWeiBo_1"));
        mWeiXinView.setSelected(PreferenceUtils.getBoolean("isPublishedToWeiXin_1"));
        mQQZoneView.setSelected(PreferenceUtils.getBoolean("isPublishedToQQ_1"));
    }

    /**
     * Reads the selection from the buttons rather than from the preferences; any selected button
     * means submit mode.
     */
    private void refreshSubmitState() {
        if (!mWeiBoView.isSelected() && !mWeiXinView.isSelected() && !mQQZoneView.isSelected()) {
            showSaveOnly();
        } else {
            showSubmitMode();
        }
    }

    /**
     * Writes to the gallery only the photos flagged as changed, using each one's cached bitmap.
     * Callers run it inside background tasks.
     */
    private void saveBitmaps() {
        ArrayList<JsonPublishPhoto> photoInfos = photoManager.getPublishPhotos();

        JsonPublishPhoto photo;
        Bitmap bitmap;
        for (int i = 0; i < photoInfos.size(); i++) {
            photo = photoInfos.get(i);
            if (photo == null || !photo.isPicChanged())
                continue;

            bitmap = BitmapCache.getInstance().getBitmap(photo);
            BitmapFileUtils.saveToGallery(getContentResolver(), bitmap);
        }
    }

    /**
     * The mode is decided by the Next button's text. The submit label publishes (0x2712 = 10002),
     * and any other text saves only (0x2711 = 10001).
     */
    private void onSubmit() {
        KeyboardUtils.hideKeyboard(this);
        if (mEmotionView.getVisibility() == View.VISIBLE) {
            mEmotionView.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        }
        ArrayList<JsonPublishPhoto> photoInfos = photoManager.getPublishPhotos();
        // Nothing is uploaded unless there is at least one photo.
        if (photoInfos == null || photoInfos.size() == 0) {
            ToastUtils.showShortTextToast(R.string.select_one_pic_please);
            return;
        }
        String btnText = mNextView.getText() == null ? "" : mNextView.getText().toString();
        if (getString(R.string.value_camera_upload_submit).equals(btnText)) {
            // Resets the cancel flag that a ShareControlEvent with state 1 sets on the controller.
            publishController.setCanceled(false);

            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showShortIconToast(R.string.network_connect_fail, R.drawable.toest_img_network);
                return;
            }

            // Several photos may go only to Weibo. A single selection of code 2 or 3, or two or
            // more selections, stops here with the limit dialog. For example, two photos with
            // Weibo and QQ selected give selectedNum 2 and are refused.
            if (photoInfos.size() > 1) {
                List<ShareState> states = getSelectedPlatforms();
                if (states != null) {
                    int selectedNum = states.size();
                    if ((selectedNum == 1 && (states.get(0).getSharePlatformCode() == 2
                            || states.get(0).getSharePlatformCode() == 3)) || selectedNum > 1) {
                        showShareLimitDialog(true);
                        return;
                    }
                }
            }
            uploadPhotos(photoInfos, 0x2712);
        } else {
            uploadPhotos(photoInfos, 0x2711);
        }
        // The sticker ids and the photo count are logged for both the save and the publish path.
        uploadTrackInfo(photoInfos);


        Map<String, String> eventIfo = new HashMap<>();
        eventIfo.put("pic", photoInfos.size() + "");
        EventLogger.onEvent(this, "1453", eventIfo);
    }

    /**
     * The background task either saves the changed bitmaps and signals 10001, or copies the
     * selected platforms into shareStates and signals 10002. The handler then carries the work on.
     */
    private void uploadPhotos(final ArrayList<JsonPublishPhoto> photos, final int action) {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) throws IOException, ApiException {
                if (action == 0x2711) {
                    saveBitmaps();

                    if (photos.size() > 0) {
                        handler.sendEmptyMessage(0x2711);
                    }
                } else {
                    shareStates = getSelectedPlatforms();
                    handler.sendEmptyMessage(0x2712);
                    EventLogger.onEvent(CameraUploadActivity.this, EventLogger.HOME_PAGE_SHARE_TO_WEBO);
                }
                return null;
            }

        });
    }

    /**
     * Builds '#name# ' for each distinct tag across all photos, first from tag points and then
     * from sticker tags; a name containing '@' adds only a space. Example: tag points cat, cat and
     * sticker dog give '#cat# #dog# '.
     */
    private void appendTags() {
        StringBuilder stickerBuilder = new StringBuilder();
        if (photoManager != null && photoManager.getPublishPhotos() != null) {
            List<String> tagNames = new ArrayList<>();
            for (JsonPublishPhoto photo : photoManager.getPublishPhotos()) {

                // A parse error skips the rest of that photo's tags but keeps what was already
                // appended, then moves on to the next photo.
                try {
                    if (!TextUtils.isEmpty(photo.getTagPoints())) {
                        JSONArray array = new JSONArray(photo.getTagPoints());
                        for (int i = 0; i < array.length(); i++) {
                            String name = array.optJSONObject(i).optString("name");
                            if (name.contains("@")) {
                                stickerBuilder.append(" ");
                                continue;
                            }

                            int k = 0;
                            // Linear search over the names already used; k reaching the size means
                            // the name is new.
                            for (; k < tagNames.size(); k++) {
                                if (name.equals(tagNames.get(k))) break;
                            }

                            if (k >= tagNames.size()) {
                                tagNames.add(name);
                                stickerBuilder.append("#").append(name).append("# ");
                            }
                        }
                    }
                    if (photo.getStickerTags() != null) {
                        for (String name : photo.getStickerTags()) {
                            if (TextUtils.isEmpty(name)) continue;

                            int k = 0;
                            for (; k < tagNames.size(); k++) {
                                if (name.equals(tagNames.get(k))) break;
                            }

                            if (k >= tagNames.size()) {
                                tagNames.add(name);
                                stickerBuilder.append("#").append(name).append("# ");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A draft keeps its saved text, so the tags are computed but not appended.
        if (!isDraft) {
            String tagText = mEditText.getText().toString() + stickerBuilder.toString();
            mEditText.setText(tagText);
            Editable editable = mEditText.getText();
            if (editable != null) {
                // Moves the cursor to the end of the combined text.
                Selection.setSelection((Spannable) mEditText.getText(), editable.length());
            }
        }
    }

    /**
     * Joins every photo's sticker id string with commas, so 'a' and 'b' give 'a,b'. Null photos
     * are skipped, and nothing is logged when the result is empty.
     */
    private void uploadTrackInfo(ArrayList<JsonPublishPhoto> items) {
        StringBuilder builder = new StringBuilder();
        for (JsonPublishPhoto photo : items) {
            if (photo == null) continue;
            builder.append(photo.getStickIds()).append(",");
        }

        // The loop leaves a trailing comma, which is removed here.
        if (builder.toString().endsWith(",")) {
            builder.deleteCharAt(builder.length() - 1);
        }

        if (!TextUtils.isEmpty(builder.toString())) {
            EventLogger.logStickerIds(builder.toString());
        }
    }

    /**
     * Only a false flag opens the share dialog, using the states passed in.
     */
    @Override
    public void onShareStart(boolean event, List<ShareState> shareStates) {
        if (!event) {
            showShareDialog(shareStates);
        }
    }

    @Override
    public void onSharing(boolean event, List<ShareState> shareStates) {
        // Shows an indeterminate progress dialog, in the horizontal style when the first platform
        // has code 2.
        if (event) {
            if (shareStates.get(0).getSharePlatformCode() == 2) {
                showProgress(R.string.sharing, -1, true, true);
            } else {
                showProgress(R.string.sharing, -1, true, false);
            }
        } else {
            // With a false flag, the dialog shows this activity's own shareStates rather than the
            // list passed in.
            showShareDialog(this.shareStates);
        }
    }

    @Override
    public void onShareCancelled(boolean event) {
        if (event) {
            onShareResult(5);
        }
    }

    @Override
    public void onShareFailed(boolean event) {
        if (event) {
            onShareResult(4);
        } else {
            // Sets every entry in shareStates to state 4 in place, the same value that the failure
            // and error callbacks pass to onShareResult, then refreshes the dialog.
            List<ShareState> states = new ArrayList();
            for (ShareState state : shareStates) {
                state.setState(4);
                states.add(state);
            }
            showShareDialog(states);
        }
    }

    @Override
    public void onShareError(boolean event) {
        if (event) {
            onShareResult(4);
        }
    }

    @Override
    public void onShareSuccess(boolean event) {
        if (event) {
            onShareResult(3);
        }
    }

    /**
     * The callbacks above pass 3 for success, 4 for failure or error and 5 for cancel. Entry code
     * 1 gets no result dialog. After 500 ms the progress dialog closes, and only success goes on
     * to finishFlow.
     */
    private void onShareResult(final int state) {
        if (1 != fromType) {
            switch (state) {
                case 3:
                    showProgress(R.string.share_success, R.drawable.publish_toast_icon_success, false, false);
                    break;
                case 4:
                    showProgress(R.string.share_failed, -1, false, false);
                    break;
                case 5:
                    showProgress(R.string.share_canceled, -1, false, false);
                    break;
                default:
                    break;
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == 3) {
                    finishFlow(false);
                }
                dismissProgress();
            }
        }, 500);
    }

    /**
     * Builds one non-cancelable dialog the first time and reuses it afterwards. A negative icon id
     * selects the text-only form, which also takes the horizontal flag.
     */
    private void showProgress(int resId, int progressIcon, boolean indeterminate, boolean horizontal) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (progressIcon < 0) {
            progressDialog.setText(resId, indeterminate, horizontal);
        } else {
            progressDialog.setTextWithIcon(resId, progressIcon, indeterminate);
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only the first call builds the dialog, and later calls swap in new states. Each call checks
     * again whether sharing has ended.
     */
    private void showShareDialog(List<ShareState> states) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, states);
            shareDialog.setCancelable(false);
        } else {
            shareDialog.setShareStates(states);
        }
        shareDialog.show();

        checkShareResult(states);
    }

    /**
     * A null or empty list leaves the dialog message unchanged.
     */
    private void checkShareResult(List<ShareState> states) {
        if (states == null || states.size() <= 0) {
            return;
        }

        // look for a platform whose state is still 1 or 2
        int pos = 0;
        for (; pos < states.size(); pos++) {
            ShareState state = states.get(pos);
            if (2 == state.getState()
                    || 1 == state.getState()) {
                break;
            }
        }

        // With no platform left in state 1 or 2, the post is marked published and the draft
        // cleared. Entry code 1 wires the dialog buttons to return to Weibo or open the home tab;
        // other codes only set the done message.
        if (pos >= states.size()) {
            published = true;
            DraftManager.clear();
            if (1 == fromType) {
                shareDialog.setListener(new ShareDialog.ShareDialogListener() {
                    @Override
                    public void onLeftClick() {
                        CommonUtils.backToWeibo(CameraUploadActivity.this);
                        EventBus.getDefault().post(new EditPicEvent(3, null));
                        finishActivity(true);
                    }

                    @Override
                    public void onRightClick() {
                        MainTabActivity.start(CameraUploadActivity.this, MainTabActivity.TabIndex.HOME);
                        finishActivity(true);
                    }
                });
            } else {
                shareDialog.setMessage(getString(R.string.share_ok));
            }
        } else {
            shareDialog.setMessage(getString(R.string.share_cancel));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell counts as the add slot only when the adapter reports that it has one.
        if (picAdapter.hasAddItem() && position == picAdapter.getCount() - 1) {
            // Adding photos is refused while WeiXin or QQ is selected and the grid has at least
            // two items.
            if (picAdapter.getCount() >= 2 && isSocialSelected()) {
                showShareLimitDialog(false);
            } else {
                // The text, counter, platforms, location and entry code travel in a nested bundle,
                // under the same keys that readIntentExtras and onSaveInstanceState use.
                Bundle bundle = new Bundle();
                bundle.putInt("PIC_POSITION", position);
                bundle.putString("PIC_UPLOAD_MESSAGE", mEditText.getText().toString());
                bundle.putString("PIC_MESSAGE_NUM", mCounterView.getText().toString());
                bundle.putSerializable("PIC_PLATFORM", getSelectedPlatforms());
                bundle.putSerializable("PIC_LOCATION", location);
                bundle.putInt("FROM", fromType);
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra("KEY_SHOW_CAMERA", true);
                intent.putExtra("bundle", bundle);
                intent.putExtra("FROM", 4);
                // Remaining slots out of 9. The count includes the add slot, so 4 photos give a
                // count of 5, and 9 - 5 + 1 = 5 more photos may be added.
                intent.putExtra("KEY_TOTAL_NUM", 9 - picAdapter.getCount() + 1);
                startActivity(intent);
            }
        } else {
            EventLogger.onEvent(this, EventLogger.EDIT_BUTTON_GO_EDIT);
            Bundle bundle = new Bundle();
            bundle.putInt("PIC_POSITION", position);
            bundle.putString("PIC_UPLOAD_MESSAGE", mEditText.getText().toString());
            bundle.putString("PIC_MESSAGE_NUM", mCounterView.getText().toString());
            bundle.putSerializable("PIC_LOCATION", location);
            bundle.putSerializable("PIC_PLATFORM", getSelectedPlatforms());
            // Entry code 8 opens ImageProcessingActivity directly and becomes 3; other codes post
            // an EditPicEvent with state 1 and the bundle.
            if (fromType != 8) {
                bundle.putInt("FROM", fromType);
                EventBus.getDefault().post(new EditPicEvent(1, bundle));
            } else {
                fromType = 3;
                Intent it = new Intent(this, ImageProcessingActivity.class);
                it.putExtra("bundle", bundle);
                it.putExtra("FROM", fromType);
                it.putExtra("PIC_POSITION", position);
                startActivity(it);
            }
            // The photo session is kept for the edit screen, so PhotoManager is not cleared.
            finishActivity(false);
        }
    }

    private boolean isSocialSelected() {
        return mWeiXinView.isSelected() || mQQZoneView.isSelected();
    }

    /**
     * Only the right button is shown. Confirming logs an event; when the dialog came from a
     * multi-photo submit, it also deselects WeiXin and QQ and falls back to save-only if no
     * platform remains.
     */
    private void showShareLimitDialog(final boolean multiImageShare) {
        ConfirmDialog dialog = new ConfirmDialog(activity,
                activity.getString(R.string.share_only_weibo), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                Map<String, String> eventInfo = new HashMap<>();
                eventInfo.put("name", "iamgeshare");
                EventLogger.onEvent(CameraUploadActivity.this, EventLogger.WEBO_SHARD, eventInfo);
                if (multiImageShare) {
                    if (mQQZoneView.isVisible() && mQQZoneView.isSelected()) {
                        mQQZoneView.setSelected(false);
                        PreferenceUtils.putBoolean("isPublishedToQQ_1", false);
                    }
                    if (mWeiXinView.isVisible() && mWeiXinView.isSelected()) {
                        mWeiXinView.setSelected(false);
                        PreferenceUtils.putBoolean("isPublishedToWeiXin_1", false);
                    }

                    if (getSelectedPlatforms().size() == 0) {
                        showSaveOnly();
                    }
                }
            }
        });
        dialog.setCancelable(false);
        dialog.setLeftButtonVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Save-only mode hides the text input and counter, and sets the save label, which onSubmit
     * treats as the save path.
     */
    private void showSaveOnly() {
        mEditBgView.setVisibility(View.GONE);
        mEditText.setVisibility(View.GONE);
        mCounterView.setVisibility(View.GONE);

        mNextView.setText(R.string.value_camera_upload_save);
        mTitleView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the text input and counter again and sets the submit label that onSubmit checks for.
     */
    private void showSubmitMode() {
        mNextView.setText(R.string.value_camera_upload_submit);
        mEditBgView.setVisibility(View.VISIBLE);
        mEditText.setVisibility(View.VISIBLE);
        mCounterView.setVisibility(View.VISIBLE);
        mNextView.setEnabled(true);
        mNextView.setTextColor(ContextCompat.getColor(this, R.color.camera_red));
        mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it first closes an open emotion panel, and otherwise asks
        // whether to cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyboardUtils.hideKeyboard(this);
            if (mEmotionView.getVisibility() == View.VISIBLE) {
                mEmotionView.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                return true;
            }
            showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCancelDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.cancel_share), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // Cancelling deletes the temp and cache files without saving any bitmaps, then
                // leaves according to the entry code.
                clearTempFiles();
                cleanupAfterSave(false);
                finishFlow(true);
            }
        });
        dialog.setLeftText(getString(R.string.notice_no));
        dialog.setRightText(getString(R.string.notice_ok));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void clearTempFiles() {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) throws IOException, ApiException {
                FileUtils.deleteFiles(FileUtils.TEMP_DIR);
                return null;
            }
        });
    }

    /**
     * Optionally saves changed bitmaps first, then empties the temp and cache directories. This
     * runs in the background, so the screen can finish before the deletion is done.
     */
    private void cleanupAfterSave(final boolean savePhotos) {
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) throws IOException, ApiException {
                if (savePhotos) {
                    saveBitmaps();
                }

                FileUtils.deleteFiles(FileUtils.TEMP_DIR);
                FileUtils.deleteFiles(ApiConfig.CACHE_DIR);
                return null;
            }
        });
    }

    /**
     * Marks the post published and clears the draft before leaving, so later lifecycle calls save
     * nothing. Entry code 1 returns to Weibo on cancel; on success it shows the exit dialog unless
     * the share dialog is showing. Code 2 posts WeiBoEvent, and other codes open the main tab. All
     * paths except the code-1 success path end the photo session here.
     */
    private void finishFlow(boolean cancel) {
        published = true;
        DraftManager.clear();
        if (!cancel) {
            cleanupAfterSave(true);
        }
        switch (fromType) {
            case 1:
                if (cancel) {
                    CommonUtils.backToWeibo(this);
                    EventBus.getDefault().post(new EditPicEvent(3, null));
                    finishActivity(true);
                } else {
                    if (shareDialog == null || !shareDialog.isShowing()) {
                        showExitDialog(R.string.upload_pic_success, false);
                    }
                }
                break;
            case 2:
                EventBus.getDefault().post(new WeiBoEvent());
                finishActivity(true);
                break;
            case 3:
                MainTabActivity.start(this);
                finishActivity(true);
                break;
            default:
                MainTabActivity.start(this);
                finishActivity(true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditPicEvent event) {
        // State 4 refreshes the scroll view after 50 ms, and enables Next only while at least one
        // photo remains.
        if (event.getState() == 4) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.postInvalidate();
                }
            }, 50);
            if (picAdapter == null || photoManager.getCount() < 1) {
                mNextView.setEnabled(false);
                mNextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_grey_FF999999));
            } else {
                mNextView.setEnabled(true);
                mNextView.setTextColor(ContextCompat.getColor(this, R.color.camera_red));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareControlEvent event) {
        if (event == null) return;
        // State 1 cancels publishing. State 3 leaves selected only the platforms whose result was
        // 4. Any other state posts UploadEvent and finishes after one second.
        if (event.getState() == 1) {
            publishController.setCanceled(true);
        } else if (event.getState() == 3) { // refresh platform results
            List<ShareState> results = event.getPlatformStates();
            if (results != null) {
                for (ShareState state : results) {
                    if (state == null) continue;
                    switch (state.getSharePlatformCode()) {
                        case 1:
                            PreferenceUtils.putBoolean("isPublishedToWeiBo_1",
                                    state.getState() == 4);
                            break;
                        case 2:
                            PreferenceUtils.putBoolean("isPublishedToWeiXin_1",
                                    state.getState() == 4);
                            break;
                        case 3:
                            PreferenceUtils.putBoolean("isPublishedToQQ_1",
                                    state.getState() == 4);
                            break;
                        default:
                            break;
                    }
                }
            }
            restoreShareStates();
        } else {
            EventBus.getDefault().post(new UploadEvent());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishFlow(false);
                }
            }, 1000);
        }
    }

    /**
     * Any WeiBoEvent closes this screen and ends the photo session, including the one it posts
     * itself after a save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeiBoEvent event) {
        finishActivity(true);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The root's bottom shrinking by more than keyboardHeight means the keyboard opened: the
        // emotion panel is hidden, the bottom bar shown, and the icon and flag reset. With a 640
        // threshold, a bottom going from 1920 to 1100 is a drop of 820, which qualifies.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardHeight)) {
            if (emotionVisible) {
                mEmotionView.setVisibility(View.GONE);
            }
            if (mBottomLayout.getVisibility() != View.VISIBLE) {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            mEmotionButton.setImageResource(R.drawable.input_icon_emotion);
            emotionVisible = false;
        } else {
            // Growing by the same margin means the keyboard closed. The emotion panel is shown if
            // it was requested; otherwise both bars are hidden and a new layout is requested on
            // the next message loop.
            if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardHeight)) {
                if (emotionVisible) {
                    mEmotionView.setVisibility(View.VISIBLE);
                    mEmotionButton.setImageResource(R.drawable.keyboard_normal);
                    if (mBottomLayout.getVisibility() != View.VISIBLE) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBottomLayout.setVisibility(View.GONE);
                    mEmotionView.setVisibility(View.GONE);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mRootLayout.requestLayout();
                        }
                    }, 0);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A final draft save for a post that was never published.
        if (!published) {
            DraftManager.save(photoManager.getPublishPhotos(), location, mEditText.getText().toString(), getSelectedPlatforms());
        }
        if (publishController != null) {
            publishController.release();
        }
        EventBus.getDefault().unregister(this);
        // Hands crashes back to CrashHandler, replacing the handler set in onCreate.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!published) {
            DraftManager.save(photoManager.getPublishPhotos(), location, mEditText.getText().toString(), getSelectedPlatforms());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard detection in onLayoutChange starts receiving layout changes from here.
        mRootLayout.addOnLayoutChangeListener(this);
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads when it restores state.
        outState.putString("PIC_UPLOAD_MESSAGE", mEditText.getText().toString());
        outState.putString("PIC_MESSAGE_NUM", mCounterView.getText().toString());
        outState.putBoolean("PIC_FROM_UPLOAD", fromUpload);
        outState.putInt("FROM", fromType);
        outState.putSerializable("PIC_LOCATION", location);
        // Saves the shareStates carried in with the entry, not the buttons' current selection.
        outState.putSerializable("PIC_PLATFORM", shareStates);
        super.onSaveInstanceState(outState);
    }

    /**
     * The left button returns to Weibo and the right opens the home tab. Both log whether the
     * dialog came from a save or a publish, and both end the photo session.
     */
    private void showExitDialog(int msgId, final boolean fromSave) {
        ConfirmDialog dialog = new ConfirmDialog(this, getString(msgId), new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onLeftClick() {
                CommonUtils.backToWeibo(CameraUploadActivity.this);
                EventBus.getDefault().post(new EditPicEvent(3, null));

                Map<String, String> map = new HashMap<>();
                map.put("local", fromSave ? "save" : "release");
                EventLogger.onEvent(CameraUploadActivity.this, "1526", map);
                finishActivity(true);
            }

            @Override
            public void onRightClick() {
                MainTabActivity.start(CameraUploadActivity.this, MainTabActivity.TabIndex.HOME);
                Map<String, String> map = new HashMap<>();
                map.put("local", fromSave ? "save" : "release");
                EventLogger.onEvent(CameraUploadActivity.this, "1531", map);
                finishActivity(true);
            }
        });
        dialog.setLeftText(getString(R.string.back_weibo));
        dialog.setRightText(getString(R.string.stay_weibo_camera));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // A missing FROM becomes 3, and an explicit 0 is also mapped to 3.
        fromType = intent.getIntExtra("FROM", 3);
        if (fromType == 0) {
            fromType = 3;
        }
        // Photos from the intent replace PhotoManager's list before onCreate registers them with
        // the controller.
        ArrayList<DestPic> photos = (ArrayList<DestPic>) bundle.getSerializable("PIC_INFO");
        photoManager.setPics(photos);
        uploadMessage = bundle.getString("PIC_UPLOAD_MESSAGE");
        messageCount = bundle.getString("PIC_MESSAGE_NUM");
        fromUpload = bundle.getBoolean("PIC_FROM_UPLOAD");
        location = (LocationModel) bundle.getSerializable("PIC_LOCATION");
        isDraft = bundle.getBoolean("key_draft", false);
        shareStates = (ArrayList<ShareState>) bundle.getSerializable("PIC_PLATFORM");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saves the draft before passing the crash on to CrashHandler.
        if (!published) {
            DraftManager.save(photoManager.getPublishPhotos(), location, mEditText.getText().toString(), getSelectedPlatforms());
        }
        CrashHandler.getInstance().uncaughtException(thread, ex);
    }
}
