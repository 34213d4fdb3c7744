/*
 * The last child is the panel, and it moves through translationY. A downward drag past the touch
 * slop is taken from the children, and the panel follows the finger. On release the panel either
 * collapses off the bottom or returns to 0. Dragging only works in the EXPANDED state while
 * mIsShowInput is false. setPanelState places the panel at 0 for EXPANDED and at its full height
 * for every other state, then tells the listeners.
 */
package com.sina.weibocamera.ui.widget.slidingupview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose content is a panel that the user can drag down: released past a third of its
 * height it collapses, otherwise it springs back to expanded. Listeners hear the slide offset and
 * each state change. While the comment input shows, the panel cannot be dragged.
 */
public class SlidingUpPanelLayout extends FrameLayout {
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Kept in order of adding with no duplicate check, so a listener added twice hears each event
     * twice.
     */
    private final List<PanelSlideListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private PanelState mState = PanelState.EXPANDED;
    private boolean mIsShowInput;
    private float mDownY;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    public PanelState getPanelState() {
        return mState;
    }

    public void setPanelState(PanelState state) {
        // Setting the current state again neither moves the panel nor notifies anyone.
        if (state == mState) {
            return;
        }
        PanelState previous = mState;
        mState = state;
        View panel = getPanel();
        if (panel != null) {
            panel.setTranslationY(state == PanelState.EXPANDED ? 0 : panel.getHeight());
        }
        // Iterating a copy lets a listener add listeners during its callback without a
        // ConcurrentModificationException.
        for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
            listener.onPanelStateChanged(panel, previous, state);
        }
    }

    public void setmIsShowInput(boolean isShowInput) {
        mIsShowInput = isShowInput;
    }

    private View getPanel() {
        // The topmost, last-added child is the panel. With no children it is null, and
        // setPanelState then passes a null panel to listeners.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mIsShowInput || mState != PanelState.EXPANDED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement counts. With a slop of 8 px, a finger 10 px below the
                // down point starts a drag. An upward move, or a return to within the slop, sets
                // the flag back to false.
                mDragging = ev.getY() - mDownY > mTouchSlop;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null || mIsShowInput || mState != PanelState.EXPANDED) {
            return super.onTouchEvent(ev);
        }
        // Measured from the down point recorded at interception, and clamped so an upward drag
        // never lifts the panel above its rest position.
        float offset = Math.max(0, ev.getY() - mDownY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches this view directly, because no child took it, records its
                // own start point and claims the gesture.
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                panel.setTranslationY(offset);
                for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
                    // The slide offset goes from 1 at rest toward 0: a 300 px drag of a 1200 px
                    // panel reports 0.75.
                    listener.onPanelSlide(panel, panel.getHeight() > 0 ? 1 - offset / panel.getHeight() : 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // With a 900 px panel, releasing at an offset of 301 collapses it and 300 springs
                // it back. A panel of zero height always springs back.
                if (panel.getHeight() > 0 && offset > panel.getHeight() / 3f) {
                    setPanelState(PanelState.COLLAPSED);
                } else {
                    panel.setTranslationY(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
