/*
 * Places tag labels over a zoomable picture and hides them while the picture is zoomed or panned
 * away from its resting position. setPicTags registers this object as the matrix listener and
 * converts each tag of the Pic into a JsonPicTag. For each tag, addItem turns the relative
 * position into pixels and adds a TagView to the DetailPicItemView. It also saves the photo's
 * current display rect as the reference. onMatrixChanged compares each new display rect with that
 * reference and switches the tag views, found by their derived ids, between visible and invisible.
 * Tags are skipped if the photo has no display rect yet.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibocamera.camerakit.model.json.picture.JsonPicTag;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagItem;
import com.sina.weibocamera.camerakit.ui.view.tagview.TagView;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.common.utils.PageIdUtil;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.sina.weibocamera.model.entity.Pic;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.photoview.PhotoView;
import com.sina.weibocamera.ui.photoview.PhotoViewAttacher;
import com.sina.weibocamera.ui.view.feed.DetailPicItemView;

public class TagViewLayout implements PhotoViewAttacher.OnMatrixChangedListener  {


    private DetailPicItemView photoViewParent;
    private Context mContext;
    private Pic jsonPic;

    /**
     * Holds right, top, left, bottom in that order, not RectF order; each addItem overwrites it
     * with the current display rect.
     */
    private float[] originalRect = new float[4];
    private boolean isTagShow = false;

    /**
     * Bounds the id search in removeOrAddItem.
     */
    private int tagsNum = 0;

    private static final int PIC_TAG_FOCUS_CIRCLE_RADIUS_DP = 16;

    /**
     * The tag's focus circle radius in pixels. Margins subtract it so the circle's center lands on
     * the tag point.
     */
    private static final int CIRCLE_RADIUS = PixelUtil.dp2px(PIC_TAG_FOCUS_CIRCLE_RADIUS_DP);


    public TagViewLayout(Context context,
                         DetailPicItemView photoViewParent,
                         Pic jsonPic) {
        this.mContext = context;
        this.photoViewParent = photoViewParent;
        this.jsonPic = jsonPic;
    }

    private void addItem(final JsonPicTag tag, int index){

        // Tags without both position strings are skipped, and their index leaves a gap in the ids.
        if(tag == null || TextUtils.isEmpty(tag.getPos_x()) || TextUtils.isEmpty(tag.getPos_y())){
            return;
        }

        float[] posArray = getXandY(tag.getPos_x(), tag.getPos_y());
        float x = posArray[0];
        float y = posArray[1];

        PhotoView photoView = photoViewParent.getPhotoView();
        if(photoView.getDisplayRect() == null){
            return;
        }
        // x is a fraction of the parent width; e.g. 0.6 on a 1000px parent gives 600.
        int resultX = (int) (x * photoViewParent.getWidth());
        TagItem.TagCoordPos tagCoordPos = getDirection(tag.getDirection(), resultX, photoView.getWidth());

        originalRect[0] = photoView.getDisplayRect().right;
        originalRect[1] = photoView.getDisplayRect().top;
        originalRect[2] = photoView.getDisplayRect().left;
        originalRect[3] = photoView.getDisplayRect().bottom;

        // y is scaled over the image height inside the photo view, assuming equal top and bottom
        // padding. With a measured height of 1000 and top 125, y=0.4 gives 0.4*750+125 = 425.
        int resultY = (int)(y * (photoView.getMeasuredHeight() - 2 * photoView.getDisplayRect().top) + photoView.getDisplayRect().top);
        TagItem tagItem = new TagItem(photoView.getWidth(), photoView.getHeight(), resultX, resultY);
        setTagItem(tag, tagCoordPos, tagItem);
        TagView tagView = new TagView(mContext, tagItem);

        // Ids are (index+1)<<2, so 4, 8, 12 and so on; removeOrAddItem matches the same formula.
        int id = (index + 1) << 2;
        View layout = getView(tag, tagItem, tagView, id);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setLeftMargin(photoViewParent.getWidth(), resultX, tagCoordPos, layoutParams);
        // 减去标签视图一半高度，使y坐标处于其垂直中心
        layoutParams.topMargin = resultY - layout.getMeasuredHeight() / 2;

        photoViewParent.addView(layout, layoutParams);
        tagView.runAnimation();
    }

    /**
     * Direction "1" means left and "2" means right. Any other value picks the side by position:
     * resultX 600 on a 1000px-wide picture is past half, so right.
     */
    private TagItem.TagCoordPos getDirection(String tagDir, int resultX, int picWidth){
        TagItem.TagCoordPos tagCoordPos;

        if("1".equals(tagDir)){
            tagCoordPos = TagItem.TagCoordPos.left;
        } else if("2".equals(tagDir)){
            tagCoordPos = TagItem.TagCoordPos.right;
        } else{
            boolean middlePos = (resultX > 0.5 * picWidth);
            if(middlePos){
                tagCoordPos = TagItem.TagCoordPos.right;
            }else {
                tagCoordPos = TagItem.TagCoordPos.left;
            }
        }

        return tagCoordPos;
    }

    private View getView(final JsonPicTag tag, TagItem tagItem, TagView tagView, int id) {

        View view = tagView.createLayoutRootView(tagItem);
        // Measuring with UNSPECIFIED gives a measured height before layout, which addItem needs to
        // center the label vertically.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setTag(tagView);
        view.setId(id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("user".equals(tag.getTag_type())){
                    // User tags open the profile by name with every "@" removed; every click, of
                    // any tag type, logs statistics event "1073".
                    UserActivity.launchByName(mContext, tag.getName().replace("@",""));

                }
                StatisticsManager.onEvent(PageIdUtil.getPageIdByActivityName(mContext, mContext.getClass().getName()), "1073", null);
            }
        });

        return view;
    }

    private float[] getXandY(String posx, String posy) {
        // Each coordinate that fails to parse keeps the center default 0.5. If only y fails, the
        // parsed x is kept.
        float x = 0.5f, y = 0.5f;
        try {
            x = Float.parseFloat(posx);
            y = Float.parseFloat(posy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new float[]{x, y};
    }

    private void removeOrAddItem(boolean isAdd) {
        int count = photoViewParent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = photoViewParent.getChildAt(i);
            // Only direct FrameLayout children whose id matches one of the first tagsNum ids are
            // toggled. INVISIBLE keeps their layout space.
            if(view instanceof FrameLayout){
                for (int j = 0; j < tagsNum; j++) {
                    if(((j + 1) << 2 == view.getId())){
                        if (isAdd) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    private void setLeftMargin(int marginParentWidth, int resultX, TagItem.TagCoordPos tagCoordPos, FrameLayout.LayoutParams layoutParams) {
        // For a left-pointing tag the left edge sits one radius left of x.
        if (tagCoordPos == TagItem.TagCoordPos.left) {
            layoutParams.leftMargin = resultX - CIRCLE_RADIUS;
        } else {
            // For a right-pointing tag the view is anchored to the right edge. With a 1000px
            // parent, x=700 and radius 32, rightMargin is 268, so the view ends at 732 = x +
            // radius.
            layoutParams.gravity = Gravity.RIGHT;
            layoutParams.rightMargin = marginParentWidth - CIRCLE_RADIUS - resultX;
        }
    }

    private void setTagItem(JsonPicTag tag, TagItem.TagCoordPos tagCoordPos, TagItem tagItem) {
        tagItem.setCoordPos(tagCoordPos);
        tagItem.setType(tag.getTag_type());
        // User tag names get a leading "@" if they lack one; other tag types keep the name
        // unchanged.
        if("user".equals(tag.getTag_type())){
            if(!tag.getName().contains("@")){
                tagItem.setName("@" + tag.getName());
            }else{
                tagItem.setName(tag.getName());
            }
        }else{
            tagItem.setName(tag.getName());
        }
    }

    public void init(Context context) {

        // Only replaces the context used for new tag views and for click handling.
        mContext = context;

    }

    @Override
    public void onMatrixChanged(RectF rect) {
        // Rounding absorbs float noise. Tags show only when the display rect is back at the
        // reference from the last addItem, that is, unzoomed and unpanned.
        if (Math.round(rect.right) == Math.round(originalRect[0]) && Math.round(rect.top) == Math.round(originalRect[1])
                && Math.round(rect.left) == Math.round(originalRect[2]) && Math.round(rect.bottom) == Math.round(originalRect[3])) {
            // The isTagShow guard means children are scanned only when visibility actually
            // changes.
            if (!isTagShow) {
                isTagShow = true;
                removeOrAddItem(isTagShow);
            }

        } else {
            if (isTagShow) {
                isTagShow = false;
                removeOrAddItem(isTagShow);
            }
         }
    }

    public void setPicTags(){
        photoViewParent.getPhotoView().setOnMatrixChangeListener(this);
        // jsonPic.tags must be non-null; its size sets the id range searched later.
        tagsNum = jsonPic.tags.size();
        for (int i = 0; i < tagsNum; i++) {
            // The Gson tree round trip converts each stored tag element, whatever its type, into a
            // JsonPicTag.
            addItem(JsonUtil.fromJson(JsonUtil.GSON.toJsonTree(jsonPic.tags.get(i)), JsonPicTag.class), i);
        }
        // Set after adding because new tag views start visible, matching the resting state the
        // reference rect describes.
        isTagShow = true;
    }

}
