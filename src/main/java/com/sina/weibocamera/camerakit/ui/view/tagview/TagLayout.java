/*
 * Hosts tag views as children and lets the user place, drag and tap them over an image. Each child
 * view stores its TagPointView in its view tag, which getTagView reads back. addTag creates these
 * pairs, and the count of tags not of type unknown is reported against a limit of five. onTouch
 * drives a gesture: a down event finds the hit tag and records grab offsets, moves re-place that
 * tag with layoutTag, and an up event either posts a delayed click or ends the drag. onLayout
 * places each tag from its TagItem once and afterwards only clamps it, and toJsonObject exports
 * the known tags.
 */
package com.sina.weibocamera.camerakit.ui.view.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.util.DensityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagLayout extends ViewGroup implements View.OnTouchListener {

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    private ItemChangeListener itemChangeListener;

    /**
     * Reports the free slots at once, so 5 minus 2 tags gives 3; addTag and removeCurrentTag
     * report again later.
     */
    public void setItemChangeListener(ItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
        if (this.itemChangeListener != null) {
            this.itemChangeListener.onCountChanged(maxTags - countTags());
        }
    }

    public interface ItemChangeListener {
        void onCountChanged(int count);
    }

    public TagLayout(Context context) {
        super(context);
        setOnTouchListener(this);
        this.context = context;
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        this.context = context;
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        this.context = context;
    }

    /**
     * touchX/touchY hold the down point, first in screen coordinates for hit testing and then in
     * local ones. offsetX/offsetY and rightOffset are the distances from that point to the hit
     * view's left, top and right edges.
     */
    private int lastX, lastY, offsetX, offsetY, touchX, touchY;
    private final int maxTags = 5;
    /**
     * Pixel inset applied to click positions before they are turned into ratios.
     */
    private final int edgeMargin = 20;
    private View.OnClickListener clickListener = null;
    private View.OnClickListener doubleTapListener = null;
    private View hitView = null;
    private Context context = null;
    private int rightOffset;
    /**
     * Last empty-area click as fractions of the layout's width and height, starting at the centre.
     */
    private float lastClickX = 0.5f;
    private float lastClickY = 0.5f;
    private TagItem.TagDirection lastClickCoordPos = TagItem.TagDirection.left;
    /**
     * mark whether the tag is touched;
     */
    private boolean touching = false;
    /**
     * mark whether it's tag layout can be editted is or shown only.
     */
    private boolean editMode = true;
    /**
     * mark whether it's tag layout is touchable. this enabled is
     * indepednet to the editMode;
     */
    private boolean touchDisabled = false;
    /**
     * Time of the last down event, or -1 after a double tap so the next tap cannot pair with it.
     */
    protected long lastTapTime = -1;

    /**
     * Filled by onMeasure from children whose layout params ask for the left or right position.
     */
    int leftWidth, rightWidth;

    boolean dirty = false;
    private View clickTarget = null;

    private View closeButton = null;

    /**
     * Posted 200 ms after a short tap so that a second down within the double-tap window can
     * cancel it. It is only posted when clickListener is set.
     */
    private Runnable clickRunnable = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(hideRunnable);
            clickListener.onClick(clickTarget);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAllTags(true);
        }
    };

    /**
     * Sizes the item to the current layout, marks it checked in edit mode and switches it to the
     * mini style when touch is off. It then builds the TagPointView, stores it in its view's tag
     * so getTagView can find it, and adds the view. Returns null for a null item.
     */
    public TagPointView addTag(TagItem tagItem, boolean playAnimation) {
        if (null == tagItem) {
            return null;
        }
        tagItem.setBaseSize(getWidth(), getHeight());
        tagItem.setChecked(editMode);
        if (touchDisabled) {
            tagItem.setStyle(TagItem.TagStyle.mini);
        }
        TagPointView contentView = new TagPointView(context, tagItem);
        View view = contentView.layoutAt(tagItem);
        view.setTag(contentView);
        addView(view);
        if (playAnimation) {
            contentView.restartAnimations();
        }

        if (itemChangeListener != null) {
            itemChangeListener.onCountChanged(maxTags - countTags());
        }

        return contentView;
    }

    /**
     * Counts only tags whose type is not unknown.
     */
    public boolean isFull() {
        return countTags() >= maxTags;
    }

    private void removeTagView(View view) {
        if (null != view) {
            view.setTag(null);
            removeView(view);
        }
    }

    /**
     * Removes the first unknown-type tag it finds, then scans again from the start, since a
     * removal shifts child indices, until a scan finds none.
     */
    public void removeUnknownTags() {
        TagPointView tagPointView;
        int childCount = getChildCount();
        boolean bRemoved = false;
        View childView = null;
        for (int i = 0; i < childCount; i++) {
            childView = getChildAt(i);
            tagPointView = getTagView(childView);
            if (tagPointView != null && tagPointView.getTagInfo().getType() ==
                    TagItem.TagType.unknown) {
                bRemoved = true;
                break;
            }
        }

        if (bRemoved) {
            removeTagView(childView);
            removeUnknownTags();
        }
    }

    /**
     * Acts on the tag hit by the last down event, if there was one.
     */
    public void removeCurrentTag() {
        if (hitView != null) {
            removeTagView(hitView);

            if (itemChangeListener != null) {
                itemChangeListener.onCountChanged(maxTags - countTags());
            }
        }
    }

    public int countTags() {
        int count = 0;
        TagPointView view;
        // Children without a TagPointView are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            view = getTagView(getChildAt(i));
            if (null != view) {
                TagItem tagItem = view.getTagInfo();
                if (tagItem.getType() != TagItem.TagType.unknown) {
                    count++;
                }
            }

        }

        return count;
    }

    /**
     * Scans from the topmost child down and returns the first unknown-type tag, or null.
     */
    public TagPointView getTagViewTypeUnknown() {
        TagPointView view;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            view = getTagView(getChildAt(i));
            if (null != view) {
                TagItem tagItem = view.getTagInfo();
                if (tagItem.getType() == TagItem.TagType.unknown) {
                    return view;
                }
            }
        }
        return null;

    }


    public TagPointView getTagView(View view) {
        return null != view && null != view.getTag() && view.getTag() instanceof TagPointView ?
                (TagPointView) view.getTag() : null;
    }

    public void setEditMode(boolean mode) {
        this.editMode = mode;
    }

    /**
     * Compares against the view's on-screen origin, so x and y must be raw screen coordinates.
     */
    private boolean isPointInView(float x, float y, View view) {
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        return isInsideView(x, y, view, viewX, viewY);
    }

    private boolean isInsideView(float x, float y, View view, int viewX, int viewY) {
        // Uses strict comparisons, so a point exactly on an edge counts as outside.
        return ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view
                .getHeight())));

    }

    /**
     * Returns the first visible child, in child order, that contains the raw touch point and
     * brings it to the front. It also stores the tag's close button in closeButton when the point
     * lies on it, and clears it otherwise.
     */
    private View getHitView() {
        int count = super.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && isPointInView(touchX, touchY, child)) {
                bringViewToFront(child);

                View v = child.findViewById(R.id.tag_close);

                if (v != null && isPointInView(touchX, touchY, v)) {
                    closeButton = v;
                } else {
                    closeButton = null;
                }

                return child;
            }
        }
        return null;
    }

    private void bringViewToFront(View view) {
        view.bringToFront();
    }

    /**
     * Hit testing needs screen coordinates; once a tag is hit, the touch point is re-read in local
     * coordinates to get the grab offsets used while dragging.
     */
    private void onTouchDown(MotionEvent event) {

        //for intercept
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();

        lastX = (int) event.getRawX();
        lastY = (int) event.getRawY();
        hitView = getHitView();
        if (hitView != null) {
            touching = true;
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            // For example, grabbing a tag whose left edge is at 100 at local x 130 gives offsetX
            // 30, so during a drag its left edge stays 30 px left of the finger.
            offsetX = touchX - hitView.getLeft();
            offsetY = touchY - hitView.getTop();
            rightOffset = hitView.getRight() - touchX;
        }

        // Two downs less than 300 ms apart form a double tap: the pending single click is
        // cancelled and the listener gets the hit view, which may be null. lastTapTime is then
        // cleared so a third tap starts afresh.
        long now = System.currentTimeMillis();
        long delta = now - lastTapTime;

        //double click
        if (delta < 300) {
            if (doubleTapListener != null) {
                removeCallbacks(clickRunnable);
                doubleTapListener.onClick(hitView);
            }
            lastTapTime = -1;
        } else {
            lastTapTime = now;
        }
    }

    /**
     * Replaces the hit tag with a direction-flipped copy. The current position is first pushed to
     * its TagPointView, then the old view is removed, the copy is added with animation and the
     * drag ends.
     */
    private void removeTag(TagItem tagItem) {
        touching = false;
        updateLocation(hitView);

        TagItem flipItem = tagItem.flipDirection();
        View view = hitView;
        removeTagView(view);
        addTag(flipItem, true);
        hitView = null;
    }

    /**
     * Flips the tag when the room on the side it extends toward is less than half the width minus
     * 50 dp plus the circle width. With width 1080, 50 dp at 150 px and a circle of 30, the
     * threshold is 420. A left-direction tag then flips once its left edge passes 660, and a
     * right-direction one once its right edge drops below 420. Returns true after flipping so the
     * caller stops.
     */
    private boolean shouldRemoveTag(TagPointView tagView, TagItem tagItem, int left, int right) {

        int MAX_LAYOUT_SPACE = getWidth() / 2 - DensityUtil.dpToPx(50.0F);

        switch (tagItem.getDirection()) {
            case left:

                if ((MAX_LAYOUT_SPACE + tagView.getCircleWidth()) > (getWidth() - left)) {
                    removeTag(tagItem);
                    return true;
                }

                break;
            case right:

                if ((MAX_LAYOUT_SPACE + tagView.getCircleWidth()) > right) {
                    removeTag(tagItem);
                    return true;
                }

                break;
        }

        return false;
    }

    /**
     * Places a dragged tag so its grab point follows the finger at (x, y) while it stays inside
     * the layout. When it would overflow a side, the text is shrunk, or the tag is flipped through
     * shouldRemoveTag if too little room is left. The view's and text's widths are cached in the
     * item's index and depth the first time they are measured at wrap_content, so later shrinking
     * starts from the natural sizes.
     */
    private void layoutTag(View view, int x, int y) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int l = x - offsetX;
        int t = y - offsetY;
        // Right edge from the finger plus the grab distance to the right edge; right-direction
        // tags are placed from it.
        int r = x + rightOffset;

        TagPointView tagPointView = getTagView(view);

        final TextView tagName = tagPointView.getTextView();
        int maxTextWidth = tagName.getMeasuredWidth();


        TagItem tagItem = tagPointView.getTagInfo();
        if (tagItem != null) {

            if (tagItem.getIndex() == 0) {
                if (view.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                    tagItem.setIndex(view.getMeasuredWidth());
                }
            }

            if (tagItem.getIndex() != 0) {
                w = tagItem.getIndex();
            }

            if (tagItem.getDepth() == 0) {
                if (tagName.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                    tagItem.setDepth(tagName.getMeasuredWidth());
                }
            }

            // The cached text width is used only once a full width has been cached.
            if (tagItem.getIndex() != 0) {
                maxTextWidth = tagItem.getDepth();
            }

            switch (tagItem.getDirection()) {
                case left:

                    // The tag may hang off the left edge by half its circle, no more.
                    if (l < 0 - tagPointView.getCircleWidth() / 2) {
                        l = 0 - tagPointView.getCircleWidth() / 2;
                    }

                    if (l + w > getWidth()) {

                        if (shouldRemoveTag(tagPointView, tagItem, l, r)) {
                            return;
                        }

                        // Shrinks to fit: with width 1080, l 900, w 300 and text 200, the view
                        // becomes 180 wide and the text 200 - 120 = 80.
                        int tMovedX = getWidth() - l;
                        int deltaWidth = w - tMovedX;
                        int index = maxTextWidth - deltaWidth;
                        tagName.getLayoutParams().width = index;
                        view.getLayoutParams().width = tMovedX;
                        w = tMovedX;
                    } else {
                        // Returns to wrap_content once the tag fits again.
                        tagName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    break;
                case right:

                    //calc circle offset
                    int circleOffset = tagPointView.getCircleWidth() / 2;

                    // Past the right edge the tag is held so that at most half the circle hangs
                    // off.
                    if (r > getWidth() + circleOffset) {
                        r = getWidth() + circleOffset;
                        l = getWidth() - w + circleOffset;

                    } else if (r - w < 0) {

                        // The left end is past 0, so the tag either flips or keeps its left edge
                        // at 0 and cuts the text by the overflow w - r.
                        if (shouldRemoveTag(tagPointView, tagItem, l, r)) {
                            return;
                        }

                        int i = w - r;

                        int index = maxTextWidth - i;
                        tagName.getLayoutParams().width = index;
                        view.getLayoutParams().width = r;
                        l = 0;
                        w = r;

                    } else {
                        tagName.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // The tag fits, so it keeps its natural width and ends at r.
                        l = r - w;
                    }
                    break;
            }
        }

        // The vertical position is clamped so the whole tag stays inside the layout.
        if (t < 0) {
            t = 0;
        }

        if (t + h > getHeight()) {
            t = getHeight() - h;
        }

        view.layout(l, t, l + w, t + h);

        // Requests a layout pass 200 ms later; onLayout then clamps tags that are already pinned.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        }, 200);
    }

    /**
     * Drags only in edit mode and only when the down event hit a tag, using local coordinates that
     * match the offsets from onTouchDown.
     */
    private void onTouchMove(MotionEvent event) {
        if (editMode && (touching && hasHitView())) {
            {
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                invalidate();
                layoutTag(hitView, lastX, lastY);
            }
        }
    }

    /**
     * Passes this layout's screen origin to the TagPointView's updatePosition.
     */
    private void updateLocation(View view) {
        int position[] = new int[2];
        this.getLocationOnScreen(position);
        final TagPointView tagView = getTagView(view);
        if (tagView != null) {
            tagView.updatePosition(position);
        }

    }

    /**
     * Clamps the point to edgeMargin from each side, then stores it as fractions. On a 1000-wide
     * layout, x 5 becomes 20, giving 0.02 and direction left; x 600 gives 0.6 and right.
     */
    public void setLastClickPosition(float x, float y) {

        if (x < edgeMargin) {
            x = edgeMargin;
        }

        if (y < edgeMargin) {
            y = edgeMargin;
        }

        if (x > getWidth() - edgeMargin) {
            x = getWidth() - edgeMargin;
        }

        if (y > getHeight() - edgeMargin) {
            y = getHeight() - edgeMargin;

        }

        this.lastClickX = x / getWidth();
        this.lastClickY = y / getHeight();

        lastClickCoordPos = lastClickX > 0.5 ? TagItem.TagDirection.right : TagItem.TagDirection
                .left;
    }

    /**
     * A release less than 200 ms after the down is a tap; after a double tap lastTapTime is -1, so
     * the duration is huge and no click fires. Tapping a tag targets that view; tapping empty
     * space records the clamped point, as setLastClickPosition does, and targets the layout
     * itself.
     */
    private void onTouchUp(final MotionEvent event) {
        long clickDuraton = System.currentTimeMillis() - lastTapTime;
        if (clickDuraton < 200) {
            if (clickListener != null) {
                //calc click position
                if (hitView != null) {
                    clickTarget = hitView;
                    postDelayed(clickRunnable, 200);
                } else {
                    float x = event.getX();
                    float y = event.getY();

                    if (x < edgeMargin) {
                        x = edgeMargin;
                    }

                    if (y < edgeMargin) {
                        y = edgeMargin;
                    }

                    if (x > getWidth() - edgeMargin) {
                        x = getWidth() - edgeMargin;
                    }

                    if (y > getHeight() - edgeMargin) {
                        y = getHeight() - edgeMargin;

                    }

                    this.lastClickX = x / getWidth();
                    this.lastClickY = y / getHeight();

                    lastClickCoordPos = lastClickX > 0.5 ? TagItem.TagDirection.right : TagItem
                            .TagDirection.left;

                    clickTarget = this;

                    postDelayed(clickRunnable, 200);
                }
            }
        }

        // After a drag or tap on a tag, its final position is pushed to its TagPointView.
        if (hitView != null) {
            updateLocation(hitView);
        }
        touching = false;
    }

    /**
     * Returns true only while a tag hit on the down event is being handled; otherwise the event is
     * left to the view's own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // With touch disabled, no gesture is tracked at all.
        if (touchDisabled) return false;

        int eventType = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);

                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (editMode)
                    onTouchMove(event);
                break;
        }

        return touching;
    }

    private boolean hasHitView() {
        return hitView != null;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDoubleTapListener(OnClickListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    /**
     * Measures each child that is not gone. For children marked left or right, it adds to
     * leftWidth or rightWidth the larger of the child's width with margins and the widest
     * normal-position child seen so far. It then takes exactly the given spec sizes for itself,
     * whatever the children need.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int count = getChildCount();

        int wLeft = 0;
        int wRight = 0;

        int mLeftWidth = 0;
        int mMatchParentChildren = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                // The cast relies on checkLayoutParams rejecting other types, so added children
                // are given this class's LayoutParams.
                final LayoutParams lp = (LayoutParams) child
                        .getLayoutParams();

                if (lp.position == LayoutParams.POSITION_LEFT) {
                    wLeft += Math.max(mLeftWidth, child.getMeasuredWidth() + lp
                            .leftMargin + lp.rightMargin);
                } else if (lp.position == LayoutParams.POSITION_RIGHT) {
                    wRight += Math.max(mLeftWidth, child.getMeasuredWidth() + lp
                            .leftMargin + lp.rightMargin);
                } else {
                    mLeftWidth = Math.max(mLeftWidth, child.getMeasuredWidth() + lp
                            .leftMargin + lp.rightMargin);
                }

                mMatchParentChildren = Math.max(mMatchParentChildren,
                        child.getMeasuredHeight() + lp.topMargin +
                                lp.bottomMargin);
            }
        }
        leftWidth = wLeft;
        rightWidth = wRight;

        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /**
     * On the first pass, each tag is placed from its TagItem at the measured size and pinned;
     * later passes call clampToBounds instead of placing it from the item again.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = super.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                TagPointView tagPointView = getTagView(child);
                if (tagPointView != null) {

                    if (!tagPointView.isPinned()) {
                        TagItem tagItem = tagPointView.getTagInfo();
                        tagItem.setBaseSize(getMeasuredWidth(), getMeasuredHeight());
                        tagPointView.measureAndLayout(tagItem);
                        tagPointView.setPinned(true);
                    } else {
                        tagPointView.clampToBounds(tagPointView.getTagInfo(), this);
                    }
                }
            }
        }
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * position selects left or right for onMeasure's width sums; gravity and position can both
     * come from XML attributes.
     */
    static public class LayoutParams extends ViewGroup.MarginLayoutParams {
        public static int POSITION_NORMAL = 0;
        public static int POSITION_LEFT = 1;
        public static int POSITION_RIGHT = 2;
        public int gravity = Gravity.TOP | Gravity.START;
        public int position = POSITION_NORMAL;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.CustomLayoutLP);
            gravity = array.getInt(R.styleable.CustomLayoutLP_android_layout_gravity, gravity);
            position = array.getInt(R.styleable.CustomLayoutLP_layout_position, position);
            array.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return true;
        }
        return false;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Returns the tag array as text, or an empty string when there are no known tags or building
     * the JSON failed.
     */
    public String getTagsJasonString() {
        JSONArray tagArray = null;
        try {
            JSONObject json = toJsonObject();
            if (null != json) {
                tagArray = json.optJSONArray("list");
                tagArray = (tagArray != null) ? tagArray : null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null != tagArray ? tagArray
                .toString() : "";
    }

    /**
     * Collects toJson for each tag whose type is not unknown into a list array, and returns null
     * when no tag was added. An exception on one tag stops the loop, keeping only the tags before
     * it.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = null;
        JSONArray tagArray = null;
        try {
            tagArray = new JSONArray();
            boolean bTagAdded = false;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                try {
                    TagPointView tagView = getTagView(getChildAt(i));
                    if (null != tagView) {
                        TagItem tagItem = tagView.getTagInfo();
                        if (tagItem.getType() != TagItem.TagType.unknown) {
                            tagArray.put(tagItem.toJson());
                            bTagAdded = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            if (bTagAdded) {
                json = new JSONObject();
                json.put("list", tagArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Clears any running animation on the view before starting the fade-out loaded from resources.
     */
    private void playFadeOut(View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadeout);

        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * Hides the given child's tag through its TagPointView; views without one are ignored.
     */
    public void hideCloseButton(View view) {
        if (view != null) {
            TagPointView tpv = getTagView(view);
            if (tpv != null) {
                tpv.hideTag();
            }
        }

    }

    /**
     * Tags are hidden only when the layout is not in edit mode and touch is enabled; the loop
     * stops at the first null child.
     */
    public void hideAllTags(boolean playAnimation) {

        if (editMode || touchDisabled) return;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view == null) break;

            hideCloseButton(view);

            if (playAnimation) {
                playFadeOut(view);
            }

        }

    }

    public float getLastClickX() {
        return lastClickX;
    }

    public float getLastClickY() {
        return lastClickY;
    }

    public TagItem.TagDirection getLastClickCoordPos() {
        return lastClickCoordPos;
    }

    /**
     * True when the last down event that hit a tag landed on that tag's close button.
     */
    public boolean hasCloseButton() {
        return closeButton != null;
    }

    /**
     * Shows or hides the close buttons on all tags, restarting animations when showing and hiding
     * the circle otherwise; every child is expected to carry a TagPointView.
     */
    public void setShowCloseBtn(boolean show) {
        TagPointView pointView;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            pointView = getTagView(getChildAt(i));
            if (show)
                pointView.startAnimations();
            else pointView.hideCircle();
            pointView.setCloseVisible(show);
        }
    }

}
