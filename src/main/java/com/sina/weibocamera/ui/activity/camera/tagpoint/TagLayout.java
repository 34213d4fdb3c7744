/*
 * Hosts draggable photo tags, where each child view carries a TagViewHolder in its view tag that
 * holds the child's TagData. On touch down it picks the first visible child under the finger and
 * records grab offsets. Move events in edit mode re-lay that child through layoutTag, which clamps
 * it to the container and can swap it for a replacement through tryReplaceTag. Touch up posts a
 * delayed click on either the tag or the empty area, and also stores a normalized click position.
 * onLayout binds each new holder once and afterwards asks each holder to position itself. The
 * remaining slots out of five are reported to an ItemChangeListener, and toJson collects every tag
 * whose type is not unknown.
 */
package com.sina.weibocamera.ui.activity.camera.tagpoint;

import android.annotation.SuppressLint;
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

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TagLayout extends ViewGroup implements View.OnTouchListener {

	/**
	 * Receives the remaining slots, computed as maxTagCount minus countValidTags, after addTag,
	 * removeHitTag and listener registration.
	 */
	public static interface ItemChangeListener {
		void onCountChanged(int leftCount);
	}

	/**
	 * Upper bound used by isFull and by the remaining-slot count; tags of unknown type are not
	 * counted toward it.
	 */
	private final int maxTagCount = 5;
	/**
	 * Pixel margin kept between a stored click position and each edge of the container before the
	 * position is normalized.
	 */
	private final int edgePadding = 20;

	/**
	 * Holds raw screen coordinates until a tag is hit, then coordinates local to this view;
	 * getHitView compares the raw values against getLocationOnScreen.
	 */
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	/**
	 * Distances from the finger to the hit tag's left, top and right edges, so the grab point
	 * stays under the finger while dragging.
	 */
	private int offsetLeft;
	private int offsetTop;
	private int offsetRight;
	private OnClickListener onClickListener = null;
	private OnClickListener onDoubleTapListener = null;
	private View hitView = null;
	/**
	 * Click position stored as a fraction of width and height; it starts at the centre.
	 */
	private float lastClickX = .5f;
	private float lastClickY = .5f;
	private TagData.TagPosition lastClickPos = TagData.TagPosition.left;
	private boolean hitTag = false;
	private boolean editMode = true;
	private boolean miniMode = false;
    private Context context;

	private ItemChangeListener listener;

	/**
	 * Time of the last ACTION_DOWN, or -1 once a double tap has used it; onTouchUp measures the
	 * tap length from it.
	 */
	protected long lastClickTime = -1;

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
	 * Example: downs at 1000 ms and 1250 ms differ by 250, which is under 300, so the second down
	 * fires the double-tap listener with hitView (possibly null) and resets the timer, making a
	 * third tap start a new pair.
	 */
	private void onTouchDown(MotionEvent event) {
		downX = (int) event.getRawX();
		downY = (int) event.getRawY();
		moveX = (int) event.getRawX();
		moveY = (int) event.getRawY();
		// The hit test must run while downX and downY are still screen coordinates.
		hitView = getHitView();
		if (hitView != null) {
			hasHit = true;
			// Switches to local coordinates so the offsets match the child's getLeft and getTop.
			downX = (int) event.getX();
			downY = (int) event.getY();
			offsetLeft = downX - hitView.getLeft();
			offsetTop = downY - hitView.getTop();
			offsetRight = hitView.getRight() - downX;
		}

		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 300) {
			if (onDoubleTapListener != null) {
				// Cancels the click that the first tap's ACTION_UP posted 200 ms ahead, so only
				// the double tap acts.
				removeCallbacks(clickRunnable);
				onDoubleTapListener.onClick(hitView);
			}
			lastClickTime = -1;
		} else
			lastClickTime = currentTime;
	}
	
	boolean dragging = false;

	/**
	 * Moves the view so its grab point follows (x, y). The natural widths are cached in TagData
	 * the first time they are measured at WRAP_CONTENT, so later shrinking does not lose them. A
	 * tag that would overflow first tries a replacement and is otherwise narrowed, with the
	 * nickname absorbing the difference; a tag that fits gets WRAP_CONTENT back. The vertical
	 * position is clamped at the end.
	 */
	private void layoutTag(View view, int x, int y) {

		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();

		int left = x - offsetLeft;
		int top = y - offsetTop;

		int right = x + offsetRight;

		TagViewHolder viewHolder = getViewHolder(view);
		TextView nickNameView = viewHolder.getNickNameView();
		int nickNameViewWidth = nickNameView.getMeasuredWidth();

		TagData data = viewHolder.getTagData();
		if (data != null) {
			if (data.getViewWidth() == 0 && view.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
				data.setViewWidth(view.getMeasuredWidth());
			}
			int tagWidth = width;
			if (data.getViewWidth() != 0) {
			        tagWidth = data.getViewWidth();
			}
            
            if (data.getNickNameWidth() == 0 && nickNameView.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
                data.setNickNameWidth(nickNameView.getMeasuredWidth());
            }
            if (data.getViewWidth() != 0) {
                    nickNameViewWidth = data.getNickNameWidth();
            }
            
            
			switch (data.getPosition()) {

			case left:
				//对左方向tag, 防左越界
				if (left < (0 - viewHolder.getAnchorWidth() / 2)) {
					left = (0 - viewHolder.getAnchorWidth() / 2);
				}
				// 防右越界
				if (left + tagWidth > getWidth()) {
					// 替换
					boolean replaceSuccess = tryReplaceTag(viewHolder, data, left, right);
					if (replaceSuccess) {
						return;
					}
					// 缩小,
					width = getWidth() - left;
					int dW = (tagWidth - width);
					nickNameViewWidth -= dW;
					nickNameView.getLayoutParams().width = nickNameViewWidth;
					view.getLayoutParams().width = width;
				} else {
					// The tag fits, so WRAP_CONTENT is restored and a previously shrunk tag
					// regains its natural width.
					nickNameView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					width = tagWidth;
				}
				break;

			case right:
				// Example: container 1000, anchor 40, right 1050 pins right at 1020 and sets left
				// to 1020 minus tagWidth, keeping the full width.
				if (right > getWidth() + (viewHolder.getAnchorWidth() / 2)) {
					right = getWidth() + (viewHolder.getAnchorWidth() / 2);
					left = getWidth() - tagWidth + (viewHolder.getAnchorWidth() / 2);
					width = tagWidth;
				} else if (right - tagWidth < 0) {
					boolean replaceSuccess = tryReplaceTag(viewHolder, data, left, right);
					if (replaceSuccess) {
						return;
					}
					// 缩小,
					width = right;
					int dW = (tagWidth - width);
					nickNameViewWidth -= dW;
					nickNameView.getLayoutParams().width = nickNameViewWidth;
					view.getLayoutParams().width = width;
					left = 0;
				} else {
					nickNameView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					view.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
					left = right - tagWidth;
					width = tagWidth;
				}
				break;

			default:
				break;
			}
		}

		// Keeps the whole tag inside vertically; if the tag is taller than the container, top ends
		// up negative.
		if (top < (0)) {
			top = 0;
		}
		if (top + height > getHeight()) {
			top = getHeight() - height;
		}
		
		// The direct layout gives immediate feedback; the delayed requestLayout lets onLayout
		// apply the changed LayoutParams widths 200 ms later.
		view.layout(left, top, left + width, top + height);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		},200);
	}

	/**
	 * 取代视图
	 */
	private void replaceTag(TagData data) {
		// Clearing hasHit and hitView stops the rest of this drag from moving anything until the
		// next touch down.
		hasHit = false;
		updateLocationOnScreen(hitView);
		TagData d = data.createReplacement();
		removeTag(hitView);
		addTag(d, true);
		hitView = null;
	}

	/**
	 * 窗口尝试外越界后转换窗口属性
	 */
	private boolean tryReplaceTag(TagViewHolder viewHolder, TagData data, int l, int r) {
		boolean change = false;
		int op = (int) DensityUtils.dipToPx(50);
		int centerX = getWidth() / 2 - op;
		switch (data.getPosition()) {
		case left:
            	if (centerX + viewHolder.getAnchorWidth() > getWidth() - l) {
				replaceTag(data);
				change = true;
			}
			break;

		case right:
			if (centerX + viewHolder.getAnchorWidth() > r) {
				replaceTag(data);
				change = true;
			}
			break;

		default:
			break;
		}

		return change;
	}

	public LayoutParams createLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	/**
	 * Both the point and the child position are screen coordinates.
	 */
	private boolean isInsideView(float x, float y, View hitView) {
		int[] location = new int[2];
		hitView.getLocationOnScreen(location);
		boolean result = isInsideViewAt(x, y, hitView, location[0], location[1]);
		return result;
	}

	/**
	 * The inequalities are strict, so a point exactly on an edge is outside.
	 */
	private boolean isInsideViewAt(float x, float y, View hitView, int left, int top) {
		return x > left && x < left + hitView.getWidth() && y > top && y < top + hitView.getHeight();
	}

	private void onTouchMove(MotionEvent event) {
		if (editMode) {
			// Both checks are needed because replaceTag clears hitView and hasHit in the middle of
			// a drag.
			if (hasHit && hasHitView()) {

				moveX = (int) event.getX();
				moveY = (int) event.getY();

				invalidate();
				layoutTag(hitView, moveX, moveY);
			}
		}
	}
	
	/**
	 * Runs 200 ms after a short tap, which leaves time for a second tap to cancel it; it cancels
	 * any pending hideAll before delivering clickTarget.
	 */
	private Runnable clickRunnable = new Runnable() {
		
		@Override
		public void run() {
			removeCallbacks(hideRunnable);
			onClickListener.onClick(clickTarget);
		}
	};

	private void onTouchUp(MotionEvent event) {
		// An up within 200 ms of the matching down counts as a tap.
		if ((System.currentTimeMillis()  - lastClickTime) < 200) {
			if (onClickListener != null) {
				if (hitView != null) {
					clickTarget = hitView;
					postDelayed(clickRunnable, 200);
				} else {
					// Example: in a 1000-pixel-wide view, x 10 is raised to 20, giving lastClickX
					// 0.02 and position left; x 800 gives 0.8 and position right.
					float x = event.getX();
					float y = event.getY();
					x = (x < edgePadding) ? edgePadding : x;
					y = (y < edgePadding) ? edgePadding : y;
					x = x > (getWidth() - edgePadding) ? getWidth() - edgePadding : x;
					y = y > (getHeight() - edgePadding) ? getHeight() - edgePadding : y;
					lastClickX = x / getWidth();
					lastClickY = y / getHeight();
					lastClickPos = lastClickX > .5 ? TagData.TagPosition.right : TagData.TagPosition.left;
					clickTarget = this;
					postDelayed(clickRunnable, 200);
				}
			}
		}

		// Refreshes the dragged tag's record of where its parent sits on screen.
		if (hitView != null)
			updateLocationOnScreen(hitView);
		hasHit = false;
	}

	private void removeTag(View view) {
		if (view != null) {
			// Clearing the tag unlinks the holder, so getViewHolder returns null for the detached
			// view.
			view.setTag(null);
			removeView(view);
		}
	}

	private void bringTagToFront(View view) {
		view.bringToFront();
	}

	private View clickTarget = null;
	private View closeButton = null;

	private boolean hasHit;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAll(true);
        }
    };

	/**
	 * 更新视图位置
	 */
	private void updateLocationOnScreen(View view) {

		// Stores this container's screen position in the view's holder; views without a holder are
		// skipped.
		int[] location_on_screen = new int[2];
		getLocationOnScreen(location_on_screen);

		TagViewHolder viewHolder = getViewHolder(view);
		if (viewHolder != null)
			viewHolder.setParentLocation(location_on_screen);

	}

	/**
	 * 隐藏视图动画
	 */
	private void fadeOutTag(View view) {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
		// Clearing first makes repeated fades restart from the beginning.
		view.clearAnimation();
		view.startAnimation(anim);
	}

	/**
	 * 获取选中视图
	 */
	private View getHitView() {
		// Scans children from index 0 and returns the first visible one containing the down point.
		// It brings that child to the front, which reorders the children, and records whether its
		// close button was under the finger.
		for (int i = 0, len = super.getChildCount(); i < len; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == View.VISIBLE && isInsideView(downX, downY, view)) {

				bringTagToFront(view);

				View close = view.findViewById(R.id.tag_close);
				if (close != null) {
					if (isInsideView(downX, downY, close)) {
						closeButton = close;
					} else {
						closeButton = null;
					}
				} else {
					closeButton = null;
				}
				return view;
			}
		}
		return null;
	}

	private boolean hasHitView() {
		return hitView != null;
	}

	/**
	 * The type field chooses which width sum in onMeasure a child adds to; gravity and type are
	 * read from CustomLayoutLP attributes at indices 0 and 1.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		public static int TYPE_DEFAULT = 0;
		public static int TYPE_LEFT = 1;
		public static int TYPE_RIGHT = 2;
		public int gravity = Gravity.TOP | Gravity.START;
		public int type = TYPE_DEFAULT;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			// The index order passed to getInt must match the order in the styleable declaration.
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CustomLayoutLP);
			gravity = a.getInt(0, gravity);
			type = a.getInt(1, type);
			a.recycle();
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Returns null for a null view or for a tag that is not a TagViewHolder.
	 */
	public TagViewHolder getViewHolder(View view) {
		TagViewHolder viewHolder = null;
		if (view != null) {
			Object holder = view.getTag();
			if (holder != null && holder instanceof TagViewHolder) {
				viewHolder = (TagViewHolder) holder;
			}
		}

		return viewHolder;
	}

	/**
	 * The container size, the edit flag and, in mini mode, the mini size are pushed into TagData
	 * before the view is built. Binding waits for onLayout, which sets the container size again
	 * from the measured size. Returns null for a null tag.
	 */
	public TagViewHolder addTag(TagData tag, boolean isAnim) {
		if (tag == null)
			return null;
		tag.setContainerSize(getWidth(), getHeight());
		tag.setEditable(editMode);
		if (miniMode) {
			tag.setSize(TagData.TagSize.mini);
		}

		TagViewHolder viewHolder = new TagViewHolder(context, tag);
		View view = viewHolder.createView(tag);
		view.setTag(viewHolder);

		addView(view);

		if (isAnim) {
			viewHolder.playShowAnimation();
		}

		if (listener != null) {
			listener.onCountChanged(maxTagCount - countValidTags());
		}
		return viewHolder;
	}

	/**
	 * Uses the same clamping and normalization as a tap on the empty area, taking pixel
	 * coordinates local to this view.
	 */
	public void setLastClickPosition(float x, float y) {
		if (x < edgePadding) {
			x = edgePadding;
		}
		if (y < edgePadding) {
			y = edgePadding;
		}
		if (x > getWidth() - edgePadding) {
			x = getWidth() - edgePadding;
		}
		if (y > getHeight() - edgePadding) {
			y = getHeight() - edgePadding;
		}
		lastClickX = x / getWidth();
		lastClickY = y / getHeight();
		lastClickPos = lastClickX > .5 ? TagData.TagPosition.right : TagData.TagPosition.left;
	}

	/**
	 * Scans from the last child down, so it returns the highest-index tag of unknown type.
	 */
	public TagViewHolder getTagViewTypeUnknown() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			TagViewHolder vh = getViewHolder(getChildAt(i));
			if (vh != null && vh.getTagData().getType() == TagData.TagType.unknown)
				return vh;
		}
		return null;
	}

	public void hideAll(boolean isAnim) {
		// Has no effect in edit or mini mode.
		if (editMode || miniMode)
			return;
		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View view = getChildAt(i);
			if(view == null)
				break;
			hideTag(view);
			if (isAnim)
				fadeOutTag(view);
		}
	}

	public boolean isFull() {
		return countValidTags() >= maxTagCount;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void hideTag(View view) {
		if (view != null) {
			TagViewHolder vh = getViewHolder(view);
			if (vh != null)
				vh.hide();
		}
	}

	/**
	 * Removes the tag hit by the last touch down; hitView keeps pointing at the detached view.
	 */
	public void removeHitTag() {
		if (hitView != null) {
			removeTag(hitView);
			if (listener != null) {
				listener.onCountChanged(maxTagCount - countValidTags());
			}
		}
	}

	/**
	 * Removes the first unknown tag it finds, then recurses to scan again because removal shifts
	 * the indices. It stops after a pass that finds none, so the recursion depth equals the number
	 * of unknown tags.
	 */
	public void removeUnknownTags() {
		boolean needUpdate = false;
		int len = getChildCount();
		View view = null;
		for (int i = 0; i < len; i++) {
			view = getChildAt(i);
			TagViewHolder holder = getViewHolder(view);
			if (holder != null && holder.getTagData().getType() == TagData.TagType.unknown) {
				needUpdate = true;
				break;
			}
		}
		if (needUpdate) {
			removeTag(view);
			removeUnknownTags();
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public int countValidTags() {
		int count = 0;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			TagViewHolder vh = getViewHolder(getChildAt(i));
			if (vh != null && vh.getTagData().getType() != TagData.TagType.unknown) {
				count++;
			}
		}
		return count;
	}

	protected LayoutParams createDefaultLayoutParams() {
		return new LayoutParams(-1, -1);
	}

	/**
	 * Returns null when there are no tags of known type, otherwise {"list": [...]} in child order.
	 * An exception while building is printed, and the items gathered so far are kept.
	 */
	public JSONObject toJson() throws JSONException {
		JSONArray array = null;
		boolean hasData = false;
		try {
			array = new JSONArray();
			int len = getChildCount();
			for (int i = 0; i < len; i++) {
				TagViewHolder vh = getViewHolder(getChildAt(i));
				if (vh != null) {
					TagData td = vh.getTagData();
					if (td.getType() != TagData.TagType.unknown) {
						array.put(td.toJson());
						hasData = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject object = null;
		if (hasData) {
			object = new JSONObject();
			object.put("list", array);
		}
		return object;
	}

	public boolean isCloseTouched() {
		return closeButton != null;
	}

	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {
		int len = super.getChildCount();
		for (int i = 0; i < len; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == GONE) {
				continue;
			}

			TagViewHolder vh = getViewHolder(view);
			if (vh != null) {
				if (!vh.isInitialized()) {
					vh.getTagData().setContainerSize(getMeasuredWidth(), getMeasuredHeight());
					vh.bindData(vh.getTagData());
					vh.setInitialized(true);
				} else {
					vh.layoutInParent(vh.getTagData(), this);
				}
			}
		}
	}

	int leftWidth;
	int rightWidth;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpec = MeasureSpec.getSize(heightMeasureSpec);

		int count = getChildCount();

		leftWidth = 0;
		rightWidth = 0;
		int maxHeight = 0;
		int maxWidth = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != View.GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				// The cast relies on addView passing layout params through checkLayoutParams and
				// generateLayoutParams, which converts other types into this class.
				LayoutParams lp = (LayoutParams) child.getLayoutParams();

				if (lp.type == LayoutParams.TYPE_LEFT) {
					// The running maximum for default-type children serves as a floor for each
					// added width.
					leftWidth += Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
				} else if (lp.type == LayoutParams.TYPE_RIGHT) {
					rightWidth += Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
				} else {
					maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
				}

				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
			}
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (miniMode)
			return false;

		int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (editMode) {
				onTouchMove(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp(event);
			break;
		}

		// The gesture is consumed only while a tag is hit, so that later events keep arriving.
		return hasHit;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return createDefaultLayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return createLayoutParams(attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	public void setOnDoubleTapListener(OnClickListener listener) {
		onDoubleTapListener = listener;
	}

	/**
	 * Reports the remaining count immediately on registration.
	 */
	public void setItemChangeListener(ItemChangeListener listener) {
		this.listener = listener;
		if (this.listener != null) {
			this.listener.onCountChanged(maxTagCount - countValidTags());
		}
	}

	public TagData.TagPosition getLastClickCoordPos() {
		return lastClickPos;
	}

	public float getLastClickX() {
		return lastClickX;
	}

	public float getLastClickY() {
		return lastClickY;
	}

	public void setShowCloseBtn(boolean showCloseBtn) {
		// Dereferences every child's holder, so each child must carry one.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			TagViewHolder vh = getViewHolder(getChildAt(i));
			if (showCloseBtn) {
				vh.showCloseButton();
			} else {
				vh.hideCloseButton();
			}
			vh.setCloseButtonVisible(showCloseBtn);
		}
	}

	/**
	 * Returns an empty string when there are no tags of known type or the JSON cannot be built.
	 */
	public String getTagsJasonString() {
		JSONArray tagArray = null;
		try {
			JSONObject json = toJson();
			if (json != null) {
				tagArray = json.optJSONArray("list");
				if (tagArray != null) {
					return tagArray.toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
