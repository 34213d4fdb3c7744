/*
 * Shows comments as a vertical ticker that reveals three rows at a time and advances one row every
 * scrollInterval milliseconds. Four reusable row holders are kept as children. On each tick the
 * top child is removed, a free holder is bound to the next comment (or left blank once the list
 * runs out) and appended, and the OverScroller, driven from computeScroll, slides the content up
 * by one row height while fades dim the rows above. Ticks are chained through the handler, one
 * delayed message per tick, started by resetComments. Near the end of the list a LoadMoreListener
 * is asked for more comments, which callers append with addComments or resetComments.
 */
package com.sina.weibocamera.ui.view.danmu;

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

import com.github.florent37.viewanimator.ViewAnimator;
import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.ui.view.UserAvatarView;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description: 评论滚动控件
 */
public class CommentShower extends LinearLayout {

    /**
     * Animates scrollY from 0 to itemHeight on each tick; computeScroll applies its offset frame
     * by frame.
     */
    private OverScroller scroller;
    /**
     * The message what value for one tick.
     */
    private final int messageScroll = 0x01;
    /**
     * Rows on screen, and also the number of blank ticks run after the last comment so that it
     * scrolls fully out.
     */
    private final int visibleCount = 3;
    private SafeHandler handler;
    private LoadMoreListener loadMoreListener;
    /**
     * Index into comments for the next row to bind. It keeps counting past the end, and every
     * value from comments.size() upward produces a blank row.
     */
    private int currentIndex = 0;
    /**
     * Height of one row, taken from the first child in onMeasure; each tick scrolls by exactly
     * this distance.
     */
    private int itemHeight;
    /**
     * Milliseconds between ticks. Each scroll takes two thirds of this, 1000 ms at the default
     * 1500, so it finishes before the next tick.
     */
    private int scrollInterval = 1500;
    private ArrayList<Comment> comments = new ArrayList();
    /**
     * One more holder than there are visible rows, so a new row can enter while the top one
     * leaves. reset fills all four and adds them as children.
     */
    private CommentHolder[] holders = new CommentHolder[4];

    private Context context;

    public CommentShower(Context context) {
        super(context);
        // Each tick keeps exactly four children: it removes the top one, binds and appends a free
        // holder, then scrolls. Removing child 0 shifts the rest up by one row, so the scroll
        // restarts at 0 instead of continuing from itemHeight. The rows therefore stay where they
        // were on screen and then slide up one more row.
        handler = new SafeHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case messageScroll:

                        // The local copy is clamped to -1 past the end so bindHolder shows an
                        // empty row, while the field keeps counting.
                        int currentIndex = CommentShower.this.currentIndex;
                        CommentShower.this.removeViewAt(0);
                        currentIndex = currentIndex >= comments.size() ? -1 : currentIndex;
                        // After the removal above, the holder whose view was just removed is the
                        // free one that getUseableHolder finds.
                        CommentHolder holder = bindHolder(getUseableHolder(), currentIndex);
                        addView(holder.itemView);
                        scroller.startScroll(0, 0, 0, itemHeight, scrollInterval * 2 / 3);
                        // Child 1 is the row leaving at the top and fades from half alpha to
                        // nothing. Child 2 fades to half alpha, starting from this view's own
                        // alpha. The new child 3 fades in.
                        ViewAnimator.animate(new View[]{getChildAt(1)}).alpha(1.f * 0.5f, 0).duration(1000L).start();
                        ViewAnimator.animate(new View[]{getChildAt(2)}).alpha(getAlpha(), 0.5f).duration(1000L).start();
                        ViewAnimator.animate(new View[]{getChildAt(3)}).alpha(0, 1.f).duration(600L).start();

                        CommentShower.this.currentIndex++;
                        // Ticking continues for visibleCount ticks after the last comment. With 2
                        // comments, ticks run for indexes 0 to 4 and the chain stops once the
                        // index reaches 5. After that, only resetComments posts a new tick.
                        if (CommentShower.this.currentIndex < comments.size() + visibleCount) {
                            handler.sendEmptyMessageDelayed(messageScroll, scrollInterval);
                        }
                        // Asks for more comments once fewer than six remain ahead. With 10
                        // comments this first fires when the index reaches 5, and it fires again
                        // on every later tick while the condition holds.
                        if (CommentShower.this.currentIndex > comments.size() - 6) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }

                        break;
                }
                return true;
            }
        });
        init(context);
    }

    public CommentShower(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Same tick logic as the one-argument constructor.
        handler = new SafeHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case messageScroll:

                        int currentIndex = CommentShower.this.currentIndex;
                        CommentShower.this.removeViewAt(0);
                        currentIndex = currentIndex >= comments.size() ? -1 : currentIndex;
                        CommentHolder holder = bindHolder(getUseableHolder(), currentIndex);
                        addView(holder.itemView);
                        scroller.startScroll(0, 0, 0, itemHeight, scrollInterval * 2 / 3);
                        ViewAnimator.animate(new View[]{getChildAt(1)}).alpha(1.f * 0.5f, 0).duration(1000L).start();
                        ViewAnimator.animate(new View[]{getChildAt(2)}).alpha(getAlpha(), 0.5f).duration(1000L).start();
                        ViewAnimator.animate(new View[]{getChildAt(3)}).alpha(0, 1.f).duration(600L).start();

                        CommentShower.this.currentIndex++;
                        if (CommentShower.this.currentIndex < comments.size() + visibleCount) {
                            handler.sendEmptyMessageDelayed(messageScroll, scrollInterval);
                        }
                        if (CommentShower.this.currentIndex > comments.size() - 6) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }

                        break;
                }
                return true;
            }
        });
        init(context);
    }

    public CommentShower(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Same tick logic as the one-argument constructor.
        handler = new SafeHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case messageScroll:

                        int currentIndex = CommentShower.this.currentIndex;
                        CommentShower.this.removeViewAt(0);
                        currentIndex = currentIndex >= comments.size() ? -1 : currentIndex;
                        CommentHolder holder = bindHolder(getUseableHolder(), currentIndex);
                        addView(holder.itemView);
                        scroller.startScroll(0, 0, 0, itemHeight, scrollInterval * 2 / 3);
                        ViewAnimator.animate(new View[]{getChildAt(1)}).alpha(1.f * 0.5f, 0).duration(1000L).start();
                        ViewAnimator.animate(new View[]{getChildAt(2)}).alpha(getAlpha(), 0.5f).duration(1000L).start();
                        ViewAnimator.animate(new View[]{getChildAt(3)}).alpha(0, 1.f).duration(600L).start();

                        CommentShower.this.currentIndex++;
                        if (CommentShower.this.currentIndex < comments.size() + visibleCount) {
                            handler.sendEmptyMessageDelayed(messageScroll, scrollInterval);
                        }
                        if (CommentShower.this.currentIndex > comments.size() - 6) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                        }

                        break;
                }
                return true;
            }
        });
        init(context);
    }

    /**
     * Only appends and does not post a tick, so a chain that has already stopped stays stopped
     * until resetComments is called.
     */
    public void addComments(Collection<Comment> comusCollection) {
        if (comusCollection != null) {
            comments.addAll(comusCollection);
        }
    }

    /**
     * With reset true, the list, the index, the scroll and the rows are cleared first. Any pending
     * tick is removed before a new one is posted, so a single chain runs. Nothing is posted when
     * the list is empty.
     */
    public void resetComments(Collection<Comment> comusCollection, boolean reset) {
        if (reset) {
            reset();
        }
        if (comusCollection != null) {
            comments.addAll(comusCollection);
        }
        if (comments.size() > 0) {
            handler.removeMessages(messageScroll);
            handler.sendEmptyMessageDelayed(messageScroll, scrollInterval);
        }
    }

    public void setGetMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Leaves four fresh, invisible holders as children, which the tick relies on when it addresses
     * children 0 to 3. The old holders are replaced, not reused.
     */
    private void reset() {
        scroller.forceFinished(true);
        currentIndex = 0;
        comments.clear();
        removeAllViews();
        for (int i = 0; i < holders.length; i++) {
            holders[i] = bindHolder(null, -1);
            addView(holders[i].itemView);
        }
    }

    public int getCommentSize() {
        return comments.size();
    }

    /**
     * Returns the holder that is not currently attached. If all are attached, a new holder is
     * built, but it is not stored in holders.
     */
    private CommentHolder getUseableHolder() {
        for (CommentHolder h : holders) {
            if (h.itemView.getParent() == null) {
                return h;
            }
        }
        return bindHolder(null, -1);
    }

    /**
     * Runs after the handler is created. reset creates the initial rows here, so onMeasure has a
     * child 0 from the first measure on.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        this.context = context;
        scroller = new OverScroller(this.context, new LinearInterpolator());
        setClipChildren(false);
        reset();

    }

    /**
     * Builds a holder when given null, then either hides its row (negative index) or fills it from
     * comments.get(index), so a non-negative index must be in range. Hidden rows are INVISIBLE
     * rather than GONE, so a blank row still takes up its height.
     */
    private CommentHolder bindHolder(CommentHolder holder, int index) {
        if (holder == null || holder.itemView == null) {
            holder = new CommentHolder();
        }
        if (index < 0) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            Comment comment = comments.get(index);
            holder.itemView.setVisibility(View.VISIBLE);

            // Emoji codes in the text become image spans sized 15 dp.
            SpannableString content = new SpannableString(comment.text);
            SpanUtils.faceableContent(context, content, DensityUtil.dpToPx(15));
            holder.textView.setText(content);
            final CommentHolder temp = holder;
            // Ellipsize once the text view has been laid out and has a width
            holder.textView.postDelayed(() -> {
                // If the row has not been laid out within 100 ms, the width is 0 and the text is
                // left at full length.
                int width = temp.textView.getWidth();
                if (width > 0) {
                    CharSequence newText = TextUtils.ellipsize(temp.textView.getText(), temp.
                            textView.getPaint(), width, TextUtils.TruncateAt.END);
                    temp.textView.setText(newText);
                }

            }, 100);
            // Loads the author's avatar from profileImageUrl into the row.
            ImageLoader2.display(comment.user.profileImageUrl, holder.avatarView);
        }
        return holder;
    }

    /**
     * The framework calls this while drawing. While the scroller is running, it moves scrollY and
     * invalidates to get another frame, and it stops once the scroll ends.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * Fixes the height to three rows using only child 0's measured height. The fourth child
     * therefore lies below the visible area until a tick scrolls it in.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        itemHeight = getChildAt(0).getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), itemHeight * 3);
    }

    /**
     * Inflates one item_danmu row with no parent, so the view can be added and removed freely. It
     * is an inner class because it uses the outer view's context.
     */
    public class CommentHolder {
        public View itemView;
        public UserAvatarView avatarView;
        public TextView textView;

        public CommentHolder() {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_danmu, null);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.comment_item_user);
            textView = (TextView) itemView.findViewById(R.id.comment_item_text);
        }
    }

    /**
     * Called from the tick while comments are running low.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
