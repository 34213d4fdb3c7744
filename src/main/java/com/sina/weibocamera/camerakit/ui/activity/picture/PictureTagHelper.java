/*
 * Manages the tag markers laid over a picture being edited. It wires the tag layout's close-button
 * clicks and the "tag person" button, and turns sticker tags, a topic and picker results into
 * TagItems on the TagLayout. When saving, it renders those tags onto a canvas. mTempTagList
 * records the tag names handed out by getStickerTags and getTopicTag, so repeats are skipped and
 * close clicks can drop them. tagViewIndex is a five-slot table of placed items that sets the
 * vertical offset of new default-placed tags. init looks up the activity's views in the
 * constructor, and setProcessStickerHelper must be called before addTags.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.entity.DestPic;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.ui.view.StickerView;
import com.sina.weibocamera.camerakit.ui.view.editmenu.EditMenuItem;
import com.sina.weibocamera.camerakit.ui.view.tagview.Picture;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagLayout;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagView;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.NumberUtil;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.view.dialog.SimpleAlertDialog;
import com.weibo.image.core.view.ProcessRelativeContainer;

import java.util.ArrayList;
import java.util.List;

public class PictureTagHelper {

    private Activity mContext;
    private LinearLayout mAddTagLayout;
    private TagLayout mTagLayout;
    private PictureStickerHelper mStickerHelper;
    private ITagHelperCallback mCallback;
    /**
     * Number of tags placed at the default spot by addTags; each one is pushed 40dp lower than the
     * last, and a close click lowers it again, never below zero.
     */
    private int mFixItemPosition;
    private Picture mPicture;
    /**
     * Tags produced by getStickerTags and getTopicTag, searched by name in isTagExist and in the
     * close handler.
     */
    private ArrayList<JsonPicTag> mTempTagList;
    /**
     * Five slots of placed items; addTagItemIndex fills the first empty one, and
     * handleActivityResult uses the first empty index to stagger a new tag.
     */
    private TagItem[] tagViewIndex;
    private String mTopicTag;

    public PictureTagHelper(Activity context, ITagHelperCallback callback) {
        mPicture = new Picture();
        mTempTagList = new ArrayList<>();
        tagViewIndex = new TagItem[]{
                null, null, null, null, null
        };
        mContext = context;
        mCallback = callback;
        init();
    }

    /**
     * Creates a placeholder tag at the layout's last click point with type unknown and a
     * single-space name; handleActivityResult later replaces it with a real item.
     */
    private TagView addNewTagPointUnknown() {
        TagItem item = new TagItem(
                mTagLayout.getWidth(),
                mTagLayout.getHeight(),
                mTagLayout.getLastClickX(),
                mTagLayout.getLastClickY());
        item.setCoordPos(mTagLayout.getLastClickCoordPos());
        item.setType(TagItem.TagType.unknown);
        item.setName(" ");//临时的name，客户端本地
        return mTagLayout.addTagItem(item, true);
    }

    /**
     * Takes the first null slot; when all five are filled the item is simply not recorded.
     */
    private void addTagItemIndex(TagItem item) {
        for (int i = 0; i < tagViewIndex.length; i++) {
            if (tagViewIndex[i] == null) {
                tagViewIndex[i] = item;
                break;
            }
        }
    }

    private void init() {
        mAddTagLayout = (LinearLayout) mContext.findViewById(R.id.add_tag_layout);
        ViewGroup.LayoutParams params = mAddTagLayout.getLayoutParams();
        // Height is screen width * 3 / 16 in integer math plus 28dp, e.g. width 1080 gives 3240 /
        // 16 = 202 px plus 28dp.
        params.height = Math.round((mContext.getResources().getDisplayMetrics().widthPixels * 3 / 16)
                + PixelUtil.dp2px(28f, mContext));
        mAddTagLayout.setLayoutParams(params);

        mTagLayout = (TagLayout) mContext.findViewById(R.id.tag_layout);
        mTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击了关闭button
                if (mTagLayout.isClickedOnClose()) {
                    TagView tagView = mTagLayout.getTagView(v);
                    JsonPicTag removeTag = null;
                    for (JsonPicTag tag : mTempTagList) {
                        String name = tag.getName();
                        if (tagView.getItem().getName().equals(name)) {
                            removeTag = tag;
                        }
                    }
                    if (removeTag != null) {
                        mTempTagList.remove(removeTag);
                    }
                    if (mFixItemPosition > 0) {
                        mFixItemPosition--;
                    }
                    removeTagItemIndex(tagView.getItem());
                    mTagLayout.delDraggedView();
                }
            }
        });

        mContext.findViewById(R.id.tag_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend picker opens only below the tag limit; its result comes back through
                // handleActivityResult.
                if (!showUptoMaxTagsTip()) {
                    ARouter.getInstance().build("/main/at_friends").navigation(mContext, 4);
                }
            }
        });
    }

    private boolean isTagExist(String tagStr) {
        if (mTempTagList != null && !mTempTagList.isEmpty()) {
            for (JsonPicTag tag : mTempTagList) {
                if (tagStr.equals(tag.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeTagItemIndex(TagItem item) {
        for (int i = 0; i < tagViewIndex.length; i++) {
            // Compares by reference, so only the exact item object placed earlier frees its slot.
            if (tagViewIndex[i] != null && tagViewIndex[i] == item) {
                tagViewIndex[i] = null;
                break;
            }
        }
    }

    /**
     * Positions "0","0" mean "no position": the tag goes 60dp left of centre and mFixItemPosition
     * * 40dp below centre, so the third such tag sits at height / 2 + 80dp. Any other position is
     * parsed as floats, and an x above 0.5 puts the label on the right side.
     */
    public void addTags(List<JsonPicTag> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        RelativeLayout layout = mStickerHelper.getStickerLayout();
        for (JsonPicTag pt : list) {
            TagItem tagItem;
            if (pt.getPos_x().equals("0") && pt.getPos_y().equals("0")) {
                tagItem = new TagItem(layout.getWidth(), layout.getHeight(),
                        layout.getWidth() / 2 - PixelUtil.dp2px(60f),//x相同
                        layout.getHeight() / 2 + mFixItemPosition * PixelUtil.dp2px(40f));//y 错开
                mFixItemPosition++;
                tagItem.setCoordPos(TagItem.TagCoordPos.left);
                tagItem.setName(pt.getName());
                tagItem.setType(TagItem.TagType.topic);
                mTagLayout.addTagItem(tagItem, true);
                addTagItemIndex(tagItem);
                // Removes any pending unknown placeholder after each real tag is added.
                mTagLayout.delViewTypeUnknown();
                continue;
            }
            tagItem = new TagItem(layout.getWidth(), layout.getHeight(),
                    NumberUtil.parseFloat(pt.getPos_x()),
                    NumberUtil.parseFloat(pt.getPos_y()));
            tagItem.setCoordPos(NumberUtil.parseFloat(pt.getPos_x()) > 0.5 ? TagItem.TagCoordPos.right
                    : TagItem.TagCoordPos.left);
            tagItem.setName(pt.getName());
            tagItem.setType(TagItem.TagType.topic);
            mTagLayout.addTagItem(tagItem, true);
            addTagItemIndex(tagItem);
            mTagLayout.delViewTypeUnknown();
        }
    }

    /**
     * Tag views whose bounds miss the preview frame are hidden when editing is allowed and removed
     * from the layout otherwise; views that overlap it are made visible again.
     */
    public void clipTag(boolean canEdit) {
        List<View> clipTagViewList = new ArrayList<>();
        RectF controlRectF = new RectF(0, 0, mCallback.getPreviewFrameLayout().getWidth(),
                mCallback.getPreviewFrameLayout().getHeight());
        for (int i = 0; i < mTagLayout.getChildCount(); i++) {
            View view = mTagLayout.getChildAt(i);
            RectF tagRectF = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            // intersect changes tagRectF in place, which is harmless because a fresh rect is built
            // for each child.
            if (!tagRectF.intersect(controlRectF)) {
                clipTagViewList.add(view);
            } else {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        if (canEdit) {
            for (int i = 0; i < clipTagViewList.size(); i++) {
                clipTagViewList.get(i).setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < clipTagViewList.size(); i++) {
                mTagLayout.removeView(clipTagViewList.get(i));
            }
        }
    }

    /**
     * Works only when the layout serializes to non-empty JSON. It stores that JSON in mPicture and
     * turns edit mode and close buttons off so the bitmap leaves them out. It then draws the
     * bitmap at 0,0 and restores editing unless the FRAME tab is active. Returns whether tags were
     * drawn.
     */
    public boolean drawTag(Canvas canvas, int surfaceWidth, int SurfaceHeight) {
        String jsonStr = mTagLayout.getTagsJasonString();
        if (!TextUtils.isEmpty(jsonStr)) {
            mPicture.tag_points = jsonStr;
            mTagLayout.setEditMode(false);
            mTagLayout.setShowCloseBtn(false);
            Bitmap tagBitmap = mTagLayout.getThumbBitmap(surfaceWidth, SurfaceHeight);
            if (tagBitmap != null && !tagBitmap.isRecycled()) {
                canvas.drawBitmap(tagBitmap, 0, 0, null);
            }
            if (mCallback.getCurrentTab() != EditMenuItem.FRAME) {
                mTagLayout.setEditMode(true);
                mTagLayout.setShowCloseBtn(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Refreshes tag_points from the layout before handing back the shared Picture.
     */
    public Picture getRUPictureGypsii() {
        mPicture.tag_points = mTagLayout.getTagsJasonString();
        return mPicture;
    }

    /**
     * Adds tags until the layout holds five in total; e.g. with 3 present, at most 2 are added.
     * Blank and already-recorded names are skipped. Each tag sits at the sticker's centre, shifted
     * down 40dp times its index in the sticker's list, so skipped entries leave gaps. The view's
     * R.id.sticker tag must hold a JsonSticker.
     */
    public ArrayList<JsonPicTag> getStickerTags(StickerView view) {
        ArrayList<JsonPicTag> tags = new ArrayList<>();

        int currentCount = mTagLayout.countTags();
        PointF centerPoint = view.getCenterPoint();
        JsonSticker sticker = (JsonSticker) view.getTag(R.id.sticker);
        if (currentCount >= 5) {
            return tags;
        }
        ArrayList<String> tagItems = sticker.getTag();
        if (tagItems != null) {
            for (int i = 0; i < tagItems.size() && i < 5; i++) {
                if (TextUtils.isEmpty(tagItems.get(i))) {
                    continue;
                }
                if (isTagExist(tagItems.get(i))) {
                    continue;
                }
                JsonPicTag tag = new JsonPicTag();
                tag.setName(tagItems.get(i));
                tag.setPos_x(Math.round(centerPoint.x) + "");// 位置在中间
                tag.setPos_y(Math.round(centerPoint.y + PixelUtil.dp2px(40f) * i) + "");
                tags.add(tag);
                mTempTagList.add(tag);
                currentCount++;
                if (currentCount == 5) {
                    break;
                }
            }
        }
        return tags;
    }

    public int getTagHeight() {
        return mAddTagLayout.getHeight();
    }

    /**
     * Collects items of visible children whose view tag is a TagView; a ClassCastException ends
     * the scan and returns what was gathered so far.
     */
    public ArrayList<TagItem> getTagItems() {
        ArrayList<TagItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < mTagLayout.getChildCount(); i++) {
                View child = mTagLayout.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                TagView tagView = (TagView) child.getTag();
                if (tagView != null) {
                    list.add(tagView.getItem());
                }
            }
        } catch (ClassCastException e) {

        }
        return list;
    }

    /**
     * Needs both a topic name and an id, and the name must not already be recorded. The "0","0"
     * position makes addTags place it at the default spot. Recording it makes later calls return
     * an empty list.
     */
    public ArrayList<JsonPicTag> getTopicTag() {
        ArrayList<JsonPicTag> topics = new ArrayList<>();
        if (!TextUtils.isEmpty(mTopicId) && !TextUtils.isEmpty(mTopicTag)) {
            if (!isTagExist(mTopicTag)) {
                JsonPicTag tag = new JsonPicTag();
                tag.setName(mTopicTag);
                tag.setId(mTopicId);
                tag.setPos_x("0");
                tag.setPos_y("0");
                topics.add(tag);
                mTempTagList.add(tag);
            }
        }
        return topics;
    }

    /**
     * The second parameter is the one checked against RESULT_OK. With no placeholder pending, the
     * click point is set to the centre, lowered by the first free slot index * 40dp, and a
     * placeholder is created; e.g. slots 0 and 1 taken gives height / 2 + 80dp.
     */
    public void handleActivityResult(int resultCode, int operatingCode, Intent data) {
        if (operatingCode == Activity.RESULT_OK) {
            TagView tagViewSelected = mTagLayout.getTagViewTypeUnknown();
            if (tagViewSelected == null) {
                int pos = 0;
                for (int i = 0; i < tagViewIndex.length; i++) {
                    if (tagViewIndex[i] == null) {
                        pos = i;
                        break;
                    }
                }
                mTagLayout.updateListClick(mTagLayout.getWidth() / 2,
                        mTagLayout.getHeight() / 2 + pos * PixelUtil.dp2px(40f));
                tagViewSelected = addNewTagPointUnknown();
            }
            TagItem tagItemSelected = tagViewSelected.getItem();
            // The new item copies the placeholder's absolute position and side, so the real tag
            // lands where the placeholder was.
            TagItem itemTemp = new TagItem(mTagLayout.getWidth(),
                    mTagLayout.getHeight(),
                    tagItemSelected.getAbsoluteX(),
                    tagItemSelected.getAbsoluteY());
            itemTemp.setCoordPos(tagItemSelected.getCoordPos());
            if (data != null) {
                String type = data.getStringExtra("key_result_type");
                String name = data.getStringExtra("key_result_name");
                if ("user".equals(type)) {
                    StatisticsManager.onEvent(mContext, "1139");
                    // User names are prefixed with "@" unless they already start with it.
                    if (name == null || !name.startsWith("@")) {
                        name = "@" + name;
                    }
                } else if ("topic".equals(type)) {
                    StatisticsManager.onEvent(mContext, "1138");
                }
                itemTemp.setName(name);
                itemTemp.setType(type);
                itemTemp.setId(data.getStringExtra("key_result_id"));
            }
            // The item is added and indexed, then the placeholder is deleted; any other result
            // code only deletes the placeholder.
            mTagLayout.addTagItem(itemTemp, true);
            addTagItemIndex(itemTemp);
            mTagLayout.delViewTypeUnknown();
        } else {
            // 取消添加标记
            mTagLayout.delViewTypeUnknown();
        }
    }

    public void hideAddTagLayout() {
        mAddTagLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes every child visible, undoing clipTag's hiding in edit mode; views clipTag removed are
     * not brought back.
     */
    public void recoverClipTag() {
        for (int i = 0; i < mTagLayout.getChildCount(); i++) {
            View tagView = mTagLayout.getChildAt(i);
            if (tagView != null && tagView.getVisibility() != View.VISIBLE) {
                tagView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setProcessStickerHelper(PictureStickerHelper stickerHelper) {
        mStickerHelper = stickerHelper;
    }

    private String mTopicId;

    /**
     * Stored for getTopicTag, which emits a tag only when both values are non-empty.
     */
    public void setTopicTag(String topicName, String topicId) {
        mTopicTag = topicName;
        mTopicId = topicId;
    }

    public void showAddTagLayout() {
        mAddTagLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Edit mode and close buttons follow canEdit when showing; hiding leaves both settings
     * unchanged.
     */
    public void showTagLayout(boolean visible, boolean canEdit) {
        if (visible) {
            mTagLayout.setVisibility(View.VISIBLE);
            mTagLayout.setEditMode(canEdit);
            mTagLayout.setShowCloseBtn(canEdit);
        } else {
            mTagLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when the limit is reached and the notice was shown, so callers can skip adding
     * a tag.
     */
    public boolean showUptoMaxTagsTip() {
        if (mTagLayout.isUptoMaxTags()) {
            SimpleAlertDialog.create(mContext)
                    .setMessage(R.string.camera_tagpoint_editor_max, Gravity.CENTER)
                    .setLeftButton(R.string.i_know)
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Replaces every tag view with the picture's saved items; tagViewIndex and mTempTagList are
     * left as they are.
     */
    public void useTagsWithPic(DestPic pic) {
        if (pic != null) {
            mTagLayout.removeAllViews();
            ArrayList<TagItem> tagItems = pic.getTagList();
            if (tagItems != null) {
                for (int i = 0; i < tagItems.size(); i++) {
                    TagItem item = tagItems.get(i);
                    mTagLayout.addTagItem(item, true);
                }
            }
        }
    }

    /**
     * Supplies the preview frame bounds used by clipTag and the current edit tab checked by
     * drawTag.
     */
    public interface ITagHelperCallback {
        ProcessRelativeContainer getPreviewFrameLayout();

        EditMenuItem getCurrentTab();
    }

}
