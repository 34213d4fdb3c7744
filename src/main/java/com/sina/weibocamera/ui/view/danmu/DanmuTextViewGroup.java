/*
 * Stacks three DanmuTextView rows and feeds them from one shared queue of comments. Each row calls
 * the shared stateListener while it has nothing waiting. The listener moves up to two comments
 * from the queue into that row, so rows pull text as they need it. When the queue runs low, a
 * LoadMoreListener is asked for more, which callers add with addComments. startAll, pauseAll and
 * clearAll act on every row.
 */
package com.sina.weibocamera.ui.view.danmu;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Description: 弹幕效果viewgroup
 */
public class DanmuTextViewGroup extends LinearLayout {
    private Context context;
    private ArrayList<DanmuTextView> textViews;
    private LoadMoreListener loadMoreListener;
    private ArrayList<Comment> pending;
    private final int viewCount = 3;
    /**
     * Runs on every frame of a row that has nothing waiting. With an empty queue it returns at
     * once, so load-more is not requested then. Comments with null or empty text are dropped, so a
     * call may add fewer than two items or none, and addTexts ignores an empty list.
     */
    private DanmuTextView.DanmuRefillListener stateListener = new DanmuTextView.DanmuRefillListener() {
        @Override
        public void onStateChanged(DanmuTextView textView) {
            if (pending.size() == 0) {
                return;
            }
            int s = pending.size() > 2 ? 2 : pending.size();

            ArrayList<CharSequence> ss = new ArrayList<>();
            for (int i = 0; i < s; i++) {
                Comment comment = pending.remove(0);
                if (comment != null && !TextUtils.isEmpty(comment.text)) {
                    SpannableString content = new SpannableString(comment.text);
                    // Emoji codes become image spans sized 14 dp.
                    SpanUtils.faceableContent(context, content, DensityUtil.dpToPx(14));
                    ss.add(content);
                }

            }
            textView.addTexts(ss);
            // Requests more once 6 or fewer remain, on each refill call while that holds.
            if (pending.size() <= 6) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    };

    public DanmuTextViewGroup(Context context) {
        super(context);
        textViews = new ArrayList<>();
        pending = new ArrayList<>();
        init(context);
    }

    public DanmuTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        textViews = new ArrayList<>();
        pending = new ArrayList<>();
        init(context);
    }

    public DanmuTextViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textViews = new ArrayList<>();
        pending = new ArrayList<>();
        init(context);
    }

    /**
     * Rows are created in code and share the one listener; their order in textViews matches their
     * order on screen.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        for (int i = 0; i < viewCount; i++) {
            DanmuTextView v = new DanmuTextView(this.context);
            v.setStateListener(stateListener);
            textViews.add(v);
            addView(v);
        }
    }

    public void setGetMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void addComments(List<Comment> comments) {
        if (comments != null) {
            pending.addAll(comments);
        }
    }

    /**
     * With randomStart, rows start 800 ms apart, beginning at a random row and wrapping round. For
     * s = 2, row 2 starts at 0 ms, row 0 at 800 ms and row 1 at 1600 ms. The index wraps by a
     * fixed 3, matching viewCount.
     */
    public void startAll(boolean randomStart) {
        if (randomStart) {
            int s = new Random().nextInt(3);
            for (int i = 0; i < textViews.size(); i++) {
                final DanmuTextView v = textViews.get((s + i) % 3);
                postDelayed(() -> {
                    // A row paused during the delay is not restarted.
                    if (v.getState() != DanmuTextView.State.STOP) {
                        v.start();
                    }
                }, i * 800);
            }
        } else {
            // Otherwise every row starts at once.
            for (DanmuTextView v : textViews)
                v.start();
        }
    }

    public void pauseAll() {
        for (DanmuTextView v : textViews)
            v.pause();
    }

    /**
     * The rows go back to WAIT, so startAll must be called again before anything is drawn.
     */
    public void clearAll() {
        pending.clear();
        for (DanmuTextView v : textViews)
            v.reset();
    }

    public int getDataSize() {
        return pending != null ? pending.size() : 0;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
