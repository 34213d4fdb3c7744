/*
 * Shows a vertical ticker of comments, each with an avatar and text, in a box three rows tall. The
 * list of comments fills through `show` and `addMoreComment`. Each handler tick drops the top row,
 * reuses its holder for the next comment, scrolls by one row and fades the rows. Ticks repeat
 * every `mSpaceTime` until three blank rows have followed the last comment, and near the end of
 * the list they ask a `GetMoreListener` for more.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.github.florent37.viewanimator.ViewAnimator;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.common.utils.WeakHandler;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.Collection;

public class CommentShower extends LinearLayout {

    private final int SCROLL_ITEM = 1;
    private final int MAX_VISIBLE_NUM = 3;

    private OverScroller mScroller;
    private int mFadeInIndex = 0;
    private int mChildHeight;
    /**
     * Interval in milliseconds between ticks; the scroll of each tick takes two thirds of it.
     */
    private int mSpaceTime = 1500;
    private ArrayList<Comment> mComment = new ArrayList<>();
    private GetMoreListener mGetMoreListener;
    private Context mContext;

    /**
     * Four holders: one more than the three visible rows, so a row can enter while the others
     * move.
     */
    private ViewHolder[] mViewHolder = new ViewHolder[MAX_VISIBLE_NUM + 1];

    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_ITEM:
                    // add view in the last, and remove the first, set the top position

                    int isVisibleId = mFadeInIndex;
                    // Removing the top row detaches its root, so `getUseableHolder` below can pick
                    // that holder again instead of inflating a new one.
                    removeViewAt(0);
                    if (isVisibleId >= mComment.size()) {
                        isVisibleId = -1;
                    }
                    ViewHolder holder = getViewHolder(getUseableHolder(), isVisibleId);
                    addView(holder.mRoot);
                    // With the default 1500 ms the scroll takes 1000 ms; `computeScroll` then
                    // moves the content frame by frame.
                    mScroller.startScroll(0, 0, 0, mChildHeight, mSpaceTime * 2 / 3);

                    ViewAnimator.animate(getChildAt(1)).alpha(0.5f, 0).duration(1000).start();
                    ViewAnimator.animate(getChildAt(2)).alpha(getAlpha(), 0.5f).duration(1000).start();
                    ViewAnimator.animate(getChildAt(3)).alpha(0, 1.0f).duration(600).start();
                    mFadeInIndex++;

                    // Keeps ticking until three extra ticks have pushed blank rows in after the
                    // last comment; with 5 comments, the chain stops once the index reaches 8.
                    if (mFadeInIndex < mComment.size() + (MAX_VISIBLE_NUM)) {
                        mHandler.sendEmptyMessageDelayed(SCROLL_ITEM, mSpaceTime);
                    }

                    // Once the index is within six of the list size, `addMore` is called on every
                    // tick; with 10 comments that starts when the index becomes 5.
                    if (mFadeInIndex > (mComment.size() - (MAX_VISIBLE_NUM * 2)) && mGetMoreListener != null) {
                        mGetMoreListener.addMore();
                    }
                    break;

            }
            return true;
        }
    });

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
        // The scroller must exist before `clear()` runs, because `clear()` stops it first.
        mScroller = new OverScroller(mContext, new LinearInterpolator());
        setClipChildren(false);
        clear();
    }

    public CommentShower(Context context) {
        super(context);
        init(context);
    }

    public CommentShower(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentShower(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getCommentSize() {
        return mComment.size();
    }

    public interface GetMoreListener {
        void addMore();
    }

    public void setGetMoreListener(GetMoreListener getMoreListener) {
        mGetMoreListener = getMoreListener;
    }

    /**
     * Resets to the empty state: four blank, invisible rows and no comments. Scheduled ticks are
     * left as they are.
     */
    private void clear() {
        mScroller.forceFinished(true);
        mFadeInIndex = 0;
        mComment.clear();
        removeAllViews();

        for (int i = 0; i < mViewHolder.length; i++) {
            mViewHolder[i] = getViewHolder(null, -1);
            addView(mViewHolder[i].mRoot);
        }
    }

    public void addMoreComment(Collection<Comment> comments) {
        if (comments != null) {
            mComment.addAll(comments);
        }
    }

    public class ViewHolder {
        public View mRoot;
        public UserHeadRoundedImageView mAvatar;
        public TextView mComment;

        public ViewHolder() {
            mRoot = LayoutInflater.from(mContext).inflate(R.layout.item_danmu, null);
            mAvatar = mRoot.findViewById(R.id.comment_item_user);
            mComment = mRoot.findViewById(R.id.comment_item_text);
        }
    }

    /**
     * Returns the first holder whose root is not attached to this layout, or a fresh blank one if
     * all four are in use.
     */
    private ViewHolder getUseableHolder() {
        for (int i = 0; i < mViewHolder.length; i++) {
            if (mViewHolder[i].mRoot.getParent() == null) {
                return mViewHolder[i];
            }
        }

        return getViewHolder(null, -1);
    }

    /**
     * Binds comment `index` into `holder`, creating a holder if none is given; a negative index
     * only hides the row.
     */
    private ViewHolder getViewHolder(ViewHolder holder, int index) {
        if (holder == null || holder.mRoot == null) {
            holder = new ViewHolder();
        }

        if (index < 0) {
            holder.mRoot.setVisibility(View.INVISIBLE);
            return holder;
        }

        Comment comment = mComment.get(index);
        holder.mRoot.setVisibility(View.VISIBLE);
        // Emoticon spans are sized at 15dp before the text is set.
        SpannableString spannableString = new SpannableString(comment.text);
        SpanUtils.faceableContent(mContext, spannableString, PixelUtil.dp2px(15));
        holder.mComment.setText(spannableString);
        final ViewHolder finalHolder = holder;
        // The width is not known until layout, so 100 ms later the text is cut to one line's width
        // with an ellipsis; if the width is still 0, the full text stays.
        holder.mComment.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = finalHolder.mComment.getWidth();
                if (width > 0) {
                    CharSequence ellipsize = TextUtils.ellipsize(finalHolder.mComment.getText(), finalHolder.mComment.getPaint(), width, TextUtils.TruncateAt.END);
                    finalHolder.mComment.setText(ellipsize);
                }
            }
        }, 100);
        ImageLoader2.display(comment.user.profileImageUrl, holder.mAvatar);
        return holder;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The height of the first row sets both the box height and the distance of each tick's
        // scroll; `clear` adds four rows, so a first child is there.
        mChildHeight = getChildAt(0).getMeasuredHeight();
        // The box is exactly three rows tall; because children are not clipped, the fourth row can
        // still draw outside it.
        setMeasuredDimension(getMeasuredWidth(), mChildHeight * MAX_VISIBLE_NUM);
    }

    /**
     * Appends comments, clearing first if asked, and restarts the tick chain only when there is
     * something to show; removing pending ticks first keeps a single chain running.
     */
    public void show(Collection<Comment> comment, boolean clear) {
        if (clear) {
            clear();
        }

        if (comment != null) {
            mComment.addAll(comment);
        }

        if (mComment.size() > 0) {
            mHandler.removeMessages(SCROLL_ITEM);
            mHandler.sendEmptyMessageDelayed(SCROLL_ITEM, mSpaceTime);
        }
    }

    /**
     * Restarts the tick chain even if the list is empty.
     */
    public void start() {
        mHandler.removeMessages(SCROLL_ITEM);
        mHandler.sendEmptyMessageDelayed(SCROLL_ITEM, mSpaceTime);
    }

    public void stop() {
        mHandler.removeMessages(SCROLL_ITEM);
    }
}
