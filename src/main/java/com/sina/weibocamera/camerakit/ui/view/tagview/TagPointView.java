/*
 * Wraps one tag's inflated view. It picks a layout by the TagItem's style and direction, binds the
 * name and close-icon state, and positions the view so the circle's center lands on the item's
 * scaled coordinate. measureAndLayout and clampToBounds keep the tag within 0 and the base width
 * by narrowing it, and updatePosition writes the point's on-screen center back into the item.
 * Non-mini tags also get a looping pulse on the circle and the point. The constructor must inflate
 * before it binds, because binding writes into the child views found during inflation.
 */
package com.sina.weibocamera.camerakit.ui.view.tagview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import com.sina.weibocamera.camerakit.R;

/**
 * 在tagpane中的tag的UI
 */
public class TagPointView {
    /**
     * Root of the inflated layout; every position and width change is applied to it.
     */
    private View tagView;
    private View paneView;
    private ImageView circleView;//这个是用于显示扩散的圈圈
    private ImageView pointView;//这个是中心的点
    private TextView textView;//文字
    private ImageView closeView;//关闭X的图标

    private TagItem tagInfo;
    /**
     * Changed only through setPinned; setCloseVisible updates the TagItem's pinned flag, not this
     * one.
     */
    private boolean pinned = false;
    private AnimationSet scaleAnimSet;
    /**
     * Both animations stay null for mini tags, because the constructor builds them only for other
     * styles.
     */
    private Animation pointAnim;

    private Context context;

    public void setPinned(boolean pin) {
        this.pinned = pin;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * 找到并初始化各种view
     */
    private void inflateViews(Context context) {
        // Four layouts exist: mini or full, each pointing left or right. Any direction other than
        // left gets the right-hand layout.
        if (tagInfo.getStyle() == TagItem.TagStyle.mini) {
            if (tagInfo.getDirection() == TagItem.TagDirection.left) {
                tagView = LayoutInflater.from(context).inflate(R.layout.tagpoint_left_view_mini, null);
            } else {
                tagView = LayoutInflater.from(context).inflate(R.layout.tagpoint_right_view_mini, null);
            }
        } else {
            if (tagInfo.getDirection() == TagItem.TagDirection.left) {
                tagView = LayoutInflater.from(context).inflate(R.layout.tagpoint_left_view, null);
            } else {
                tagView = LayoutInflater.from(context).inflate(R.layout.tagpoint_right_view, null);
            }
        }

        paneView = tagView.findViewById(R.id.tag_pane);
        circleView = (ImageView) tagView.findViewById(R.id.tagcircle);
        pointView = (ImageView) tagView.findViewById(R.id.tagpoint);
        textView = (TextView) tagView.findViewById(R.id.tagtext);
        closeView = (ImageView) tagView.findViewById(R.id.tag_close);
    }

    public TextView getTextView() {
        return textView;
    }

    public TagPointView(Context context, TagItem tagInfo) {
        this.context = context;
        this.tagInfo = tagInfo;
        inflateViews(context);
        bindTagInfo(tagInfo);
        // Mini tags get no animations, which is why restartAnimations checks the style before
        // using them.
        if (tagInfo.getStyle() != TagItem.TagStyle.mini) {
            initAnimations();
        }
    }

    /**
     * 将布局放到正确的位置
     */
    public View layoutAt(TagItem tagInfo) {
        // Sizes here come from getWidth and getHeight, so they are zero until the view has been
        // laid out once; measureAndLayout uses measured sizes instead.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(params);
        int left = 0;
        int top = 0;

        if (tagInfo.getDirection() == TagItem.TagDirection.left) {
            // A left tag extends rightward from the point. Its left edge is pulled back by the
            // padding and half the circle so the circle's center sits on scaledX: scaledX 300,
            // padding 10 and circle 20 give left 280. Vertically the view is centered on scaledY.
            left = tagInfo.getScaledX() - tagView.getPaddingLeft() - circleView.getWidth() / 2;
            top = tagInfo.getScaledY() - tagView.getHeight() / 2;
            tagView.layout(left, top, left + tagView.getWidth(), top + tagView.getHeight());
        } else {
            // Mirror case: the value computed is the right edge, 320 with the same numbers, and
            // the view spans leftward from there.
            left = tagInfo.getScaledX() + tagView.getPaddingLeft() + circleView.getWidth() / 2;
            top = tagInfo.getScaledY() - tagView.getHeight() / 2;
            tagView.layout(left - tagView.getWidth(), top, left, top + tagView.getHeight());
        }
        // Tags of unknown type show only the point and the circle, with the text and pane hidden.
        if (tagInfo.getType() == TagItem.TagType.unknown) {
            showPoint();
        }
        return tagView;
    }

    //这个方法用于处理左右的时候超出边界的问题
    public void clampToBounds(TagItem tagInfo, final TagLayout layout) {
        // For a left tag, overflow means the right edge passes the base width. For example, left
        // 600, measured width 200 and base 750 shrink the width to 150.
        if (tagInfo.getDirection() == TagItem.TagDirection.left) {
            if ((tagView.getLeft() + tagView.getMeasuredWidth()) > tagInfo.getBaseWidth()) {
                tagView.getLayoutParams().width = tagInfo.getBaseWidth() - tagView.getLeft();
                tagView.layout(tagView.getLeft(), tagView.getTop(), tagView.getLeft() + tagInfo.getBaseWidth() - tagView.getLeft(), tagView.getTop() + tagView.getMeasuredHeight());
                // The new width is only written into the layout params, so a layout pass is
                // requested on the parent 100 ms later to apply it.
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.requestLayout();
                    }
                }, 100);
            } else {
                tagView.layout(tagView.getLeft(), tagView.getTop(), tagView.getLeft() + tagView.getMeasuredWidth(), tagView.getTop() + tagView.getMeasuredHeight());
            }
        } else {
            // For a right tag, overflow means the left edge would fall below 0.
            if ((tagView.getRight() - tagView.getMeasuredWidth()) < 0) {
                TextView textView = getTextView();
                int width = textView.getMeasuredWidth();
                // The width starts as the text's current measured width; once measureAndLayout has
                // stored a nonzero index, the stored depth is used instead.
                if (tagInfo.getIndex() != 0) {
                    width = tagInfo.getDepth();
                }
                // Index holds the full tag width stored by measureAndLayout, so index minus the
                // right edge is how far the tag sticks out past 0, and the text gives up that
                // much. Index 300, right edge 200 and depth 180 give a text width of 80.
                textView.getLayoutParams().width = width - (tagInfo.getIndex() - tagView.getRight());
                // The tag then spans exactly from 0 to its right edge.
                tagView.getLayoutParams().width = tagView.getRight();
                tagView.layout(0, tagView.getTop(), tagView.getRight(), tagView.getTop() + tagView.getMeasuredHeight());
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.requestLayout();
                    }
                }, 100);
            } else {
                tagView.layout(tagView.getLeft(), tagView.getTop(), tagView.getLeft() + tagView.getMeasuredWidth(), tagView.getTop() + tagView.getMeasuredHeight());
            }
        }
    }

    /**
     * Places the tag like layoutAt but from measured sizes, which exist right after measuring. It
     * also stores the tag's measured width with setIndex and the text's with setDepth for
     * clampToBounds, then clamps in place and posts the relayout on the tag view itself.
     */
    public void measureAndLayout(TagItem tagInfo) {
        int left = 0;
        int top = 0;
        if (tagInfo.getDirection() == TagItem.TagDirection.left) {
            left = tagInfo.getScaledX() - tagView.getPaddingLeft() - circleView.getMeasuredWidth() / 2;
            top = tagInfo.getScaledY() - tagView.getMeasuredHeight() / 2;

            tagInfo.setIndex(tagView.getMeasuredWidth());
            tagInfo.setDepth(textView.getMeasuredWidth());

            tagView.layout(left, top, left + tagView.getMeasuredWidth(), top + tagView.getMeasuredHeight());
            if ((tagView.getLeft() + tagView.getMeasuredWidth()) > tagInfo.getBaseWidth()) {
                tagView.getLayoutParams().width = tagInfo.getBaseWidth() - tagView.getLeft();
                tagView.layout(tagView.getLeft(), tagView.getTop(), tagView.getLeft() + tagInfo.getBaseWidth() - tagView.getLeft(), tagView.getTop() + tagView.getMeasuredHeight());
                tagView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tagView.requestLayout();
                    }
                }, 100);
            }
        } else {
            // right direction
            left = tagInfo.getScaledX() + tagView.getPaddingLeft() + circleView.getMeasuredWidth() / 2;
            top = tagInfo.getScaledY() - tagView.getMeasuredHeight() / 2;

            tagInfo.setIndex(tagView.getMeasuredWidth());
            tagInfo.setDepth(textView.getMeasuredWidth());

            tagView.layout(left - tagView.getMeasuredWidth(), top, left, top + tagView.getMeasuredHeight());
            if ((tagView.getRight() - tagView.getMeasuredWidth()) < 0) {
                getTextView().getLayoutParams().width = tagInfo.getDepth() - ((tagInfo.getIndex() - tagView.getRight()));
                tagView.getLayoutParams().width = tagView.getRight();
                tagView.layout(0, tagView.getTop(), tagView.getRight(), tagView.getTop() + tagView.getMeasuredHeight());
                tagView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tagView.requestLayout();
                    }
                }, 100);
            }
        }
    }

    /**
     * A visible close icon marks the item unpinned and a hidden one marks it pinned, so this call
     * changes the TagItem's state as well as the icon.
     */
    public void setCloseVisible(boolean visible) {
        if (visible) {
            closeView.setVisibility(View.VISIBLE);
            tagInfo.setPinned(false);
        } else {
            closeView.setVisibility(View.GONE);
            tagInfo.setPinned(true);
        }
    }

    public void showPoint() {
        pointView.clearAnimation();
        pointView.setVisibility(View.VISIBLE);
        circleView.clearAnimation();
        circleView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        paneView.setVisibility(View.GONE);
    }

    public void bindTagInfo(TagItem info) {
        // Every case sets the same point drawable.
        switch (info.getType()) {
            case topic:
                pointView.setImageResource(R.drawable.tag_point);
                break;
            case user:
                pointView.setImageResource(R.drawable.tag_point);
                break;
            default:
                pointView.setImageResource(R.drawable.tag_point);
                break;
        }
        // Close-icon visibility follows the item's checked flag, and through setCloseVisible that
        // flag also sets the item's pinned state.
        setCloseVisible(info.isChecked());
        textView.setText(info.getName());
    }


    public void hideTag() {
        pointView.clearAnimation();
        circleView.clearAnimation();
        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        tagView.setVisibility(View.INVISIBLE);
    }

    public TagItem getTagInfo() {
        return tagInfo;
    }

    public void hideCircle() {
        circleView.clearAnimation();
        circleView.setVisibility(View.INVISIBLE);
        // The point's animation stops too, but the point itself stays visible.
        pointView.clearAnimation();
    }

    /**
     * Expects a non-mini tag, whose animations were built in the constructor. restartAnimations
     * does the style check and clears first, so the loop starts over.
     */
    public void startAnimations() {
        circleView.setVisibility(View.VISIBLE);
        circleView.startAnimation(scaleAnimSet);
        pointView.startAnimation(pointAnim);
    }

    public void restartAnimations() {
        if (tagInfo.getStyle() != TagItem.TagStyle.mini) {
            circleView.setVisibility(View.VISIBLE);
            circleView.clearAnimation();
            circleView.startAnimation(scaleAnimSet);
            pointView.clearAnimation();
            pointView.startAnimation(pointAnim);
        }
    }

    private void initAnimations() {
        initSetAnimation();
        initPointAnimation();
    }

    private void initSetAnimation() {
        // The circle fades from 0.7 to 0.06 alpha while growing from 20% to full size about its
        // center. Both run for 1000 ms and repeat forever in reverse, so the ring pulses out and
        // back.
        scaleAnimSet = new AnimationSet(true);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.7f, 0.06f);
        alphaAnim.setDuration(1000);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnimSet.addAnimation(alphaAnim);

        ScaleAnimation scaleAnim = new ScaleAnimation(
                0.2f, 1f, 0.2f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        scaleAnimSet.addAnimation(scaleAnim);
    }

    private void initPointAnimation() {
        // The point swells from 60% to full size about its center on the same reversing 1000 ms
        // loop.
        ScaleAnimation anim = new ScaleAnimation(
                0.6f, 1.0f, 0.6f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new AccelerateInterpolator());
        pointAnim = anim;
    }

    public void updatePosition(int[] renderAreaLocation) {
        int[] pointViewLocation = new int[2];
        pointView.getLocationOnScreen(pointViewLocation);
        //计算并保存回tagpane所在布局的相对位置
        int windowTopOffset = pointViewLocation[1] - renderAreaLocation[1];
        // Subtracting the render area's screen location converts the point's screen position into
        // that area's coordinates, and adding half its size gives its center. A point at (120,
        // 340) in an area at (20, 40), with the point 16 by 16, gives (108, 308).
        int windowLeftOffset = pointViewLocation[0] - renderAreaLocation[0];
        int xPos = windowLeftOffset + pointView.getWidth() / 2;
        int yPos = windowTopOffset + pointView.getHeight() / 2;
        if (tagInfo != null) {
            tagInfo.setScaledPosition(xPos, yPos);
        }
    }

    public int getCircleWidth() {
        // Zero until the view has been measured.
        return circleView.getMeasuredWidth();
    }

}
