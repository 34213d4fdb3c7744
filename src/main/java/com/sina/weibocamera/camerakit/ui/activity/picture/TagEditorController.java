/*
 * Manages the tag layer drawn over the edited picture: adding tags chosen from a friend picker,
 * showing tags loaded as JSON, deleting tags through their close buttons, and hiding tags that
 * fall outside the image. Tapping the person button opens the picker with request code 4. The host
 * must forward the result to onActivityResult, which turns a placeholder or a newly placed tag
 * into a real tag. Three pieces of state work side by side: a five slot array of TagItems, the
 * JsonPicTag list and a running tagCount. Together they decide where new tags stack and which tags
 * count as present. setTagHost must be called before showTags.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagInfo;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagLayout;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagPointView;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.NumberUtil2;
import com.sina.weibocamera.common.view.dialog.CommonDialog;
import com.weibo.image.core.view.ProcessRelativeContainer;

import java.util.ArrayList;
import java.util.List;

public class TagEditorController {

    public interface TagContainerProvider {
        ProcessRelativeContainer getImageContainer();
    }

    private LinearLayout addTagLayout;
    private TagLayout tagLayout;
    private TagInfo tagData = new TagInfo();
    private ArrayList<JsonPicTag> tags = new ArrayList<JsonPicTag>();
    private Activity activity;
    private String picId;
    private String tagId;
    private String tagName;
    private int tagCount;
    private StickerEditController tagHost;
    /**
     * Five slots hold the tag items that were added. A free slot's index decides how far a new tag
     * is pushed down.
     */
    private TagItem[] tagViews = new TagItem[] {
            null,
            null,
            null,
            null,
            null
    };
    private TagContainerProvider containerProvider;

    public TagEditorController(Activity activity, String picId, TagContainerProvider containerProvider) {
        this.activity = activity;
        this.picId = picId;
        this.containerProvider = containerProvider;
        initViews();
    }

    public void setTagHost(StickerEditController tagHost) {
        this.tagHost = tagHost;
    }

    private void initViews() {
        addTagLayout = (LinearLayout) activity.findViewById(R.id.add_tag_layout);
        ViewGroup.LayoutParams lp = addTagLayout.getLayoutParams();
        // The width times 3 is divided by 16 in whole numbers before the float is added. A 1080px
        // wide screen gives 3240 / 16 = 202, then pxToDp(28) is added and the total is rounded.
        lp.height = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 3 / 16
                + DensityUtil.pxToDp(28.0F, activity));
        addTagLayout.setLayoutParams(lp);

        tagLayout = (TagLayout) activity.findViewById(R.id.tag_layout);
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion only works while close buttons are shown. The loop keeps the last
                // JsonPicTag whose name matches the tapped tag, and that one is removed.
                if (tagLayout.hasCloseButton()) {
                    TagPointView tv = tagLayout.getTagView(view);
                    JsonPicTag jsTag = null;
                    for (JsonPicTag tag : tags) {
                        String name = tag.getName();
                        if (tv.getTagInfo().getName().equals(name)) {
                            jsTag = tag;
                        }
                    }
                    if(jsTag != null){
                        tags.remove(jsTag);
                    }
                    // tagCount never drops below 0. It is the same counter that showTags uses to
                    // stack centred tags.
                    if (tagCount > 0) {
                        tagCount--;
                    }
                    removeTagView(tv.getTagInfo());
                    tagLayout.removeCurrentTag();
                }
            }
        });

        activity.findViewById(R.id.tag_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the limit is reached, isTagLimitReached shows its dialog and the picker is
                // not opened.
                if (!isTagLimitReached()) {
                    ARouter.getInstance()
                            .build("/main/at_friends")
                            .navigation(TagEditorController.this.activity, 4);
                }
            }
        });
    }

    /**
     * Fills the first empty slot. When all five slots are taken, the item is not recorded.
     */
    private void addTagView(TagItem info) {
        for (int i = 0; i < tagViews.length; i++) {
            if (tagViews[i] == null) {
                tagViews[i] = info;
                break;
            }
        }
    }

    /**
     * Matches by reference, so only this exact TagItem instance frees its slot.
     */
    private void removeTagView(TagItem info) {
        for (int i = 0; i < tagViews.length; i++) {
            if (tagViews[i] != null && tagViews[i] == info) {
                tagViews[i] = null;
                break;
            }
        }
    }

    /**
     * requestCode is not checked, so the host must call this only for the picker result. Any
     * result other than OK just removes the placeholder tags.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            TagPointView unknownTag = tagLayout.getTagViewTypeUnknown();
            if (unknownTag == null) {
                // If every slot is taken, n stays 0 and the tag is placed at the centre.
                int n = 0;
                for (int i = 0; i < tagViews.length; i++) {
                    if (tagViews[i] == null) {
                        n = i;
                        break;
                    }
                }
                // stack new tags below each other, one row per occupied slot
                tagLayout.setLastClickPosition(tagLayout.getWidth()/2, tagLayout.getHeight()/2 + DensityUtil.dpToPx(40.0F) * n);
                unknownTag = createTagAtLastClick();
            }
            TagItem old = unknownTag.getTagInfo();
            // The new tag copies the placeholder's position and direction. The placeholder is then
            // dropped by removeUnknownTags.
            TagItem info = new TagItem(tagLayout.getWidth(), tagLayout.getHeight(), old.getScaledX(), old.getScaledY());
            info.setDirection(old.getDirection());
            if(data != null){
                String resultType = data.getStringExtra("key_result_type");
                String name = data.getStringExtra("key_result_name");
                // For the user result type, "@" is put in front of the name unless the name
                // already starts with it.
                if("user".equals(resultType) && (name == null || !name.startsWith("@"))){
                    name = "@"+name;
                }
                info.setName(name);
                info.setTypeName(resultType);

                info.setId(data.getStringExtra("key_result_id"));
            }
            tagLayout.addTag(info, true);
            addTagView(info);
            tagLayout.removeUnknownTags();
        }else{
            tagLayout.removeUnknownTags();
        }
    }

    private TagPointView createTagAtLastClick() {
        TagItem info = new TagItem(tagLayout.getWidth(), tagLayout.getHeight(),
                tagLayout.getLastClickX(), tagLayout.getLastClickY());
        info.setDirection(tagLayout.getLastClickCoordPos());
        info.setType(TagItem.TagType.unknown);
        info.setName(" ");
        // A single space is used as the placeholder name, and the unknown type marks the tag for
        // removeUnknownTags.
        return tagLayout.addTag(info, true);
    }

    public boolean isTagLimitReached() {
        boolean ret = tagLayout.isFull();
        if (ret) {
            CommonDialog.builder(activity)
                    .setMessage(R.string.camera_tagpoint_editor_max, Gravity.CENTER)
                    .setPositiveButton(R.string.i_know)
                    .setCancelable(false)
                    .build()
                    .show();
        }
        return ret;
    }

    /**
     * Tag names are compared exactly, case included. A null or empty list always gives false.
     */
    private boolean hasTagNamed(String name) {
        if (tags == null || tags.isEmpty()) {
            return false;
        }
        for (JsonPicTag tag : tags) {
            if (name.equals(tag.getName())) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<JsonPicTag> getPendingTags() {
        ArrayList<JsonPicTag> ret = new ArrayList<JsonPicTag>();
        // A tag is created only when the stored id and name are both set and no tag with that name
        // exists yet. Because the tag is also added to tags, a second call returns an empty list.
        if (!TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(tagName) && !hasTagNamed(tagName)) {
            JsonPicTag tag = new JsonPicTag();
            tag.setName(tagName);
            tag.setId(tagId);
            // Position "0","0" is the marker that showTags uses to place the tag automatically,
            // not as a real coordinate.
            tag.setPos_x("0");
            tag.setPos_y("0");
            ret.add(tag);
            tags.add(tag);
        }
        return ret;
    }

    /**
     * The parameter hides the tags field, so the tags shown here are not added to the JsonPicTag
     * list.
     */
    public void showTags(List<JsonPicTag> tags) {
        if (tags == null || tags.isEmpty())
            return;

        RelativeLayout stickerContainer = tagHost.getStickerContainer();
        for (JsonPicTag tag : tags) {
            // Auto placed tags go 60dp left of the centre and stack 40dp lower for each earlier
            // one, using tagCount. For example, the third such tag sits at half the height plus
            // 80dp.
            if (tag.getPos_x().equals("0") && tag.getPos_y().equals("0")) {
                TagItem info = new TagItem(stickerContainer.getWidth(), stickerContainer.getHeight(),
                        stickerContainer.getWidth()/2 - DensityUtil.dpToPx(60.0F),
                        stickerContainer.getHeight()/2 + tagCount * DensityUtil.dpToPx(40.0F));
                tagCount++;
                info.setDirection(TagItem.TagDirection.left);
                info.setName(tag.getName());
                info.setType(TagItem.TagType.topic);
                tagLayout.addTag(info, true);
                addTagView(info);
                tagLayout.removeUnknownTags();
            } else {
                TagItem info = new TagItem(stickerContainer.getWidth(), stickerContainer.getHeight(),
                        NumberUtil2.parseFloat(tag.getPos_x()), NumberUtil2.parseFloat(tag.getPos_y()));
                // Positions are read as fractions of the container. An x of 0.7 is over 0.5, so
                // the tag points right.
                info.setDirection(NumberUtil2.parseFloat(tag.getPos_x()) > 0.5 ?
                        TagItem.TagDirection.right : TagItem.TagDirection.left);
                info.setName(tag.getName());
                info.setType(TagItem.TagType.topic);
                tagLayout.addTag(info, true);
                addTagView(info);
                tagLayout.removeUnknownTags();
            }
        }
    }

    public void hideOutOfBoundsTags(boolean isVisible){
        ArrayList<View> invisibleView = new ArrayList<>();
        View child;
        // Child bounds, in tagLayout coordinates, are tested against a rectangle of the image
        // container's size that starts at 0,0.
        RectF imgContainer = new RectF(0, 0, containerProvider.getImageContainer().getWidth(), containerProvider.getImageContainer().getHeight());
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            child = tagLayout.getChildAt(i);
            // A new RectF is made for each child, because intersect overwrites the rectangle it is
            // called on.
            RectF tagRect = new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (!tagRect.intersect(imgContainer)) {
                invisibleView.add(child);
            }else{
                if(child.getVisibility() != View.VISIBLE){
                    child.setVisibility(View.VISIBLE);
                }
            }
        }
        // Out of bounds views are gathered first and changed afterwards, so removeView cannot
        // shift the children while the index loop is still running.
        if(isVisible){
            for (View view : invisibleView) {
                view.setVisibility(View.INVISIBLE);
            }
        }else{
            for (View view : invisibleView) {
                tagLayout.removeView(view);
            }
        }
    }

    public void showAllTags(){
        View child;
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            child = tagLayout.getChildAt(i);
            if (child != null && child.getVisibility() != View.VISIBLE) {
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTagEditMode(boolean tagEnable, boolean closeEnable) {
        if (tagEnable) {
            tagLayout.setVisibility(View.VISIBLE);
            tagLayout.setEditMode(closeEnable);
            tagLayout.setShowCloseBtn(closeEnable);
        } else {
            // INVISIBLE keeps the tag layer's space in the layout while hiding it.
            tagLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void hideTagLayout() {
        addTagLayout.setVisibility(View.INVISIBLE);
    }

    public TagInfo getTagData() {
        // The same TagInfo instance is returned on every call, with its text updated from the
        // current tags.
        tagData.text = tagLayout.getTagsJasonString();
        return tagData;
    }

    public int getTagLayoutHeight() {
        // Returns 0 before layout. It reflects the height set in initViews once that has been
        // applied.
        return addTagLayout.getHeight();
    }

}
