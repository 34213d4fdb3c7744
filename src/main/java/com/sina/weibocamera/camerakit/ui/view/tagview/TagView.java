/*
 * Builds and positions one tag marker on screen: a circle, a center point, a name label and a
 * close button, bound to a TagItem. The layout it inflates depends on the item's mini or full show
 * mode and its left or right side. The constructor inflates the views, binds the item's name and
 * edit state, and for non-mini items builds the repeating pulse animations. initLayout reads
 * measured sizes, so it must run after the root has been measured; it anchors the circle center on
 * the item's absolute coordinate and stores wrap-content widths on the item, which reLayout later
 * uses to clip a tag at the range width or the left edge. refreshItemPosition writes the point's
 * current center back into the item.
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

public class TagView {
    private Context     mContext;
    private TagItem     mItem;
    /**
     * Pane view with id tag_pane; only showOnlyPoint touches it, hiding it with GONE.
     */
    private View        mViewPane;
    /**
     * Root of the inflated layout and the only view this class positions with layout(); callers
     * get it from createLayoutRootView.
     */
    private View        mViewRoot;
    private ImageView   mViewCircle;
    private ImageView   mViewPoint; // this is point

    private TextView    mViewName;
    private ImageView   mViewClose;
    /**
     * Set only for non-mini items; runAnimation checks the show mode before starting it.
     */
    private AnimationSet mCircleAnimation;
    private Animation   mPointAnimation;

    /**
     * Only stored and returned through setOnLayoutDone and isOnLayoutDone; no code here sets it.
     */
    private boolean   bOnLayout  = false;

    public TagView(Context ctx, TagItem item) {
        mContext = ctx;
        mItem = item;

        // createView reads mItem, not its argument, to pick the layout, so mItem must be assigned
        // first.
        createView(ctx);
        setItem(item);

        if( item.getShowMode() != TagItem.TagShowMode.mini ) {
            createAnimation();
        }
    }

    private void createAnimation() {
        createCircleAnimation();
        createPointAnimation();
    }

    private void createCircleAnimation() {
        // Create a AnimationSet to add each part of animation
        mCircleAnimation = new AnimationSet(true);
        // Fade animation
        Animation animationFade = new AlphaAnimation(0.7f, 0.06f);
        // Alpha runs from 0.7 down to 0.06 over one second. REVERSE with INFINITE makes it swing
        // back and forth without end.
        animationFade.setDuration(1000);
        animationFade.setRepeatMode(Animation.REVERSE);
        animationFade.setRepeatCount(Animation.INFINITE);
        animationFade.setInterpolator(new AccelerateInterpolator());
        mCircleAnimation.addAnimation(animationFade);

        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5 pivots grow the circle from 20%
        // to full size around its own center.
        Animation animationScale = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, 1, 0.5f, 1, 0.5f);
        animationScale.setDuration(1000);
        animationScale.setRepeatMode(Animation.REVERSE);
        animationScale.setRepeatCount(Animation.INFINITE);
        animationScale.setInterpolator(new AccelerateInterpolator());
        mCircleAnimation.addAnimation(animationScale);
    }

    private void createPointAnimation() {
        // The point swings between 60% and full size around its center. It uses the same
        // one-second period as the circle, so both pulse together.
        mPointAnimation = new ScaleAnimation(0.6f, 1f, 0.6f, 1f, 1, 0.5f, 1, 0.5f);
        mPointAnimation.setDuration(1000);
        mPointAnimation.setRepeatMode(Animation.REVERSE);
        mPointAnimation.setRepeatCount(Animation.INFINITE);
        mPointAnimation.setInterpolator(new AccelerateInterpolator());
    }

    /**
     * The parameter hides the mContext field. Each of the four layouts must hold every id looked
     * up below. Inflating with a null parent drops the root's XML layout params, which is why
     * createLayoutRootView sets WRAP_CONTENT itself.
     */
    private void createView(Context mContext ){
        if(mItem.getShowMode() == TagItem.TagShowMode.mini){
            if( mItem.getCoordPos() == TagItem.TagCoordPos.left ) {
                mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.tagpoint_left_view_mini, null);
            } else {
                mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.tagpoint_right_view_mini, null);
            }
        }else {
            if( mItem.getCoordPos() == TagItem.TagCoordPos.left ) {
                mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.tagpoint_left_view, null);
            } else {
                mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.tagpoint_right_view, null);
            }
        }

        mViewPane= mViewRoot.findViewById(R.id.tag_pane);
        mViewCircle = (ImageView) mViewRoot.findViewById(R.id.tagcircle);
        mViewPoint  = (ImageView) mViewRoot.findViewById(R.id.tagpoint);
        mViewName   = (TextView)  mViewRoot.findViewById(R.id.tagtext);
        mViewClose  = (ImageView) mViewRoot.findViewById(R.id.tag_close);
    }

    /**
     * Recycle view resources
     */
    private void unbindDrawable(View view){
        // Clearing the drawable callback detaches the background drawable from its view, so the
        // drawable no longer points back at the view.
        if(view.getBackground() != null){
            view.getBackground().setCallback(null);
        }
    }

    public void clean(){
        mViewRoot.clearAnimation();
        mViewCircle.clearAnimation();
        mViewPoint.clearAnimation();
        unbindDrawable(mViewCircle);
        unbindDrawable(mViewPoint);
        unbindDrawable(mViewName);
        unbindDrawable(mViewClose);
        unbindDrawable(mViewRoot);
        // After this, getItem returns null and refreshItemPosition skips its update.
        mItem = null;
        mContext = null;
    }

    /**
     * create Layout request for item
     */
    public View createLayoutRootView(TagItem item) {
        // got the width and height for the item View after complete the Measure and Layout
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewRoot.setLayoutParams(params);

        if( item.getCoordPos() == TagItem.TagCoordPos.left ) {
            // Uses current laid-out sizes, which are zero before the first layout pass. Example:
            // absoluteX 300, padding 10, circle width 40 gives left 270, so the circle center
            // falls on x 300.
            int left = item.getAbsoluteX() - mViewRoot.getPaddingLeft() - mViewCircle.getWidth()/2;
            int top  = item.getAbsoluteY() - mViewRoot.getHeight()/2;
            mViewRoot.layout(left, top, left+mViewRoot.getWidth(), top+mViewRoot.getHeight());
        } else {        //right
            // On the right side this value is the right edge, and the root spans from left minus
            // width up to left. Example: 300+10+20 = 330.
            int left = item.getAbsoluteX() + mViewRoot.getPaddingLeft() + mViewCircle.getWidth()/2;
            int top  = item.getAbsoluteY() - mViewRoot.getHeight()/2;
            mViewRoot.layout(left-mViewRoot.getWidth(), top, left, top+mViewRoot.getHeight());
        }
        if( item.getType() == TagItem.TagType.unknown ) {
            showOnlyPoint();
        }
        return mViewRoot;
    }

    public TagItem getItem() {
        return mItem;
    }

    public TextView getNameTextView(){
        return this.mViewName;
    }

    /**
     * Returns the circle's measured width, not the point's.
     */
    public int getPointMeasuredWidth(){
        return mViewCircle.getMeasuredWidth();
    }

    public void hideAnimation(){
        mViewCircle.clearAnimation();
        // INVISIBLE keeps the circle's space in the layout. The point stays visible and stops
        // pulsing.
        mViewCircle.setVisibility(View.INVISIBLE);
        mViewPoint.clearAnimation();
    }

    public void hideCircle(){
        mViewPoint.clearAnimation();
        // Removes the point from the layout. The circle's visibility is left as it is, and both
        // animations stop.
        mViewPoint.setVisibility(View.GONE);
        mViewCircle.clearAnimation();
    }

    public void hideItemAndClearAnimation(){
        mViewPoint.clearAnimation();
        mViewCircle.clearAnimation();
        mViewRoot.setVisibility(View.INVISIBLE);
    }

    /**
     * init layout for prerpare for no longer need measure
     */
    public void initLayout(TagItem item) {
        // got the width and height for the item View after complete the Measure and Layout
        if( item.getCoordPos() == TagItem.TagCoordPos.left ) {
            // Example: absoluteX 300, padding 10, measured circle width 40 gives left 270. The two
            // widths recorded next are the unclipped sizes that reLayout needs later.
            int left = item.getAbsoluteX() - mViewRoot.getPaddingLeft() - mViewCircle.getMeasuredWidth()/2;
            int top  = item.getAbsoluteY() - mViewRoot.getMeasuredHeight()/2;
            item.setWrapContentWidth(mViewRoot.getMeasuredWidth()); // got the origin width
            item.setWrapContentWidthTextView(mViewName.getMeasuredWidth());
            mViewRoot.layout(left, top, left+mViewRoot.getMeasuredWidth(), top+mViewRoot.getMeasuredHeight());
            // This needs the root's layout params to be set. Example: range 720, left 600, width
            // 200 gives a right edge of 800, which is over 720, so the width becomes 120. layout()
            // only sets bounds now; the delayed requestLayout lets a later measure pass apply the
            // new width.
            if( mViewRoot.getLeft()+mViewRoot.getMeasuredWidth() > item.getRangeWidth() ) {
                mViewRoot.getLayoutParams().width = item.getRangeWidth() - mViewRoot.getLeft();
                mViewRoot.layout(mViewRoot.getLeft(), mViewRoot.getTop(), mViewRoot.getLeft() + item.getRangeWidth() - mViewRoot.getLeft(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
                mViewRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewRoot.requestLayout();
                    }
                }, 100);
            }
        }else { // right
            int left = item.getAbsoluteX() + mViewRoot.getPaddingLeft() + mViewCircle.getMeasuredWidth()/2;
            int top  = item.getAbsoluteY() - mViewRoot.getMeasuredHeight()/2;
            item.setWrapContentWidth(mViewRoot.getMeasuredWidth()); // got the origin width
            item.setWrapContentWidthTextView( mViewName.getMeasuredWidth() );
            mViewRoot.layout(left-mViewRoot.getMeasuredWidth(), top, left, top+mViewRoot.getMeasuredHeight());
            // getRight() minus width is the left edge. Example: absoluteX 60, padding 10, circle
            // 40 gives right 90; with width 200 the left is -110. The label shrinks by the 110
            // that lies past zero (text 150 becomes 40), and the root is laid out from 0 to 90.
            if( mViewRoot.getRight()-mViewRoot.getMeasuredWidth() < 0 ) {   // got up of parent layout
                //textview suite to layout
                getNameTextView().getLayoutParams().width = item.getWrapContentWidthTextView() - ( item.getWrapContentWidth() - mViewRoot.getRight()) ;
                // layout witdh can't be fill-parent
                mViewRoot.getLayoutParams().width = mViewRoot.getRight();
                mViewRoot.layout(0, mViewRoot.getTop(), mViewRoot.getRight(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
                mViewRoot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewRoot.requestLayout();
                    }
                }, 100);
            }
        }
    }

    public boolean isOnLayoutDone() {
        return bOnLayout;
    }

    /**
     * Starts from the root's current left and top, so a prior layout must already have placed it.
     * The delayed request goes to the parent TagLayout, not to the root.
     */
    public void reLayout(TagItem item , final TagLayout tage_parent) {
        if( item.getCoordPos() == TagItem.TagCoordPos.left ) {
            if( mViewRoot.getLeft()+mViewRoot.getMeasuredWidth() > item.getRangeWidth() ) { // can't show complete it
                // layout witdh can't be fill-parent
                mViewRoot.getLayoutParams().width = item.getRangeWidth() - mViewRoot.getLeft();
                mViewRoot.layout(mViewRoot.getLeft(), mViewRoot.getTop(), mViewRoot.getLeft() + item.getRangeWidth() - mViewRoot.getLeft(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
                tage_parent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tage_parent.requestLayout();
                    }
                }, 100);
            }else {
                //nothing to do ,default layout
                mViewRoot.layout(mViewRoot.getLeft(), mViewRoot.getTop(), mViewRoot.getLeft() + mViewRoot.getMeasuredWidth(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
            }
        }else if( item.getCoordPos() == TagItem.TagCoordPos.right ) {
            if( mViewRoot.getRight()-mViewRoot.getMeasuredWidth() < 0 ) { // can't show complete it

                TextView nameView = getNameTextView();
                int dx = nameView.getMeasuredWidth();
                // A zero wrap width means initLayout has not recorded sizes, so the label's
                // current measured width is used instead.
                if( item.getWrapContentWidth() != 0 ) {
                    // use the text width recorded in initLayout
                    dx = item.getWrapContentWidthTextView();
                }

                // wrapWidth minus right is how far the unclipped tag would reach past x = 0. The
                // label gives up exactly that much.
                dx -= (item.getWrapContentWidth()-mViewRoot.getRight());
                // set text width
                nameView.getLayoutParams().width = dx;
                // layout witdh can't be fill-parent
                mViewRoot.getLayoutParams().width = mViewRoot.getRight();
                mViewRoot.layout(0, mViewRoot.getTop(), mViewRoot.getRight(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
                tage_parent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tage_parent.requestLayout();
                    }
                }, 100);
            } else {
                //nothing to do ,default layout
                mViewRoot.layout(mViewRoot.getLeft(), mViewRoot.getTop(), mViewRoot.getLeft() + mViewRoot.getMeasuredWidth(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
            }
        } else {
            //nothing to do ,default layout
            mViewRoot.layout(mViewRoot.getLeft(), mViewRoot.getTop(), mViewRoot.getLeft() + mViewRoot.getMeasuredWidth(), mViewRoot.getTop() + mViewRoot.getMeasuredHeight());
        }
    }

    /**
     * refresh item coord by view location ( change when scroller)
     */
    public void refreshItemPosition(int[] rootscreenLoc) {
        int[] posArr = new int[2];

        mViewPoint.getLocationOnScreen(posArr);
        // Turns screen coordinates into coordinates relative to the given root location, at the
        // point's center. Example: point at screen (500,800), size 20, root at (0,200) gives
        // (510,610).
        int x = posArr[0] - rootscreenLoc[0] + mViewPoint.getWidth()/2;
        int y = posArr[1] - rootscreenLoc[1] + mViewPoint.getHeight()/2;

        if( mItem != null ) {
            mItem.setAbsoluteCoord(x, y);
        }
    }

    public void runAnimation(){
        if( mItem.getShowMode() != TagItem.TagShowMode.mini ) {
            mViewCircle.setVisibility(View.VISIBLE);
            // Clearing before starting restarts each pulse from its first frame.
            mViewCircle.clearAnimation();
            mViewCircle.startAnimation(mCircleAnimation);
            mViewPoint.clearAnimation();
            mViewPoint.startAnimation(mPointAnimation);
        }
    }

    public void setItem(TagItem item) {
        // Every branch sets the same drawable, so the tag type does not change the point image.
        switch( item.getType() ) {
            case topic:
                mViewPoint.setImageResource(R.drawable.tag_point);
                break;

            case user:
                mViewPoint.setImageResource(R.drawable.tag_point);
                break;

            default:
                mViewPoint.setImageResource(R.drawable.tag_point);
                break;
        }

        // showCloseBtn also writes the close state into mItem, so the item's close flag matches
        // the button.
        showCloseBtn(item.isEditMode());

        mViewName.setText(item.getName());
    }

    public void setOnLayoutDone(boolean bOnLayout) {
        this.bOnLayout = bOnLayout;
    }

    /**
     * Unlike runAnimation, it neither checks the show mode nor clears running animations. It
     * relies on the animations that the constructor builds only for non-mini items.
     */
    public void showAnimation() {
        mViewCircle.setVisibility(View.VISIBLE);
        mViewCircle.startAnimation(mCircleAnimation);
        mViewPoint.startAnimation(mPointAnimation);
    }

    public void showCloseBtn(boolean show) {
        if( show ) {
            mViewClose.setVisibility(View.VISIBLE);
            // This writes into mItem, so it must not run after clean has cleared the item.
            mItem.setCloseHide(false);
        } else {
            mViewClose.setVisibility(View.GONE);
            mItem.setCloseHide(true);
        }
    }

    /**
     * Point and circle stay visible but still. Name and pane are GONE, so on the next measure the
     * root shrinks to just the marker.
     */
    public void showOnlyPoint() {
        mViewPoint.clearAnimation();
        mViewPoint.setVisibility(View.VISIBLE);
        mViewCircle.clearAnimation();
        mViewCircle.setVisibility(View.VISIBLE);
        mViewName.setVisibility(View.GONE);
        mViewPane.setVisibility(View.GONE);
    }
}
