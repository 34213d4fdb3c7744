/*
 * Stacks three scrolling comment rows vertically and feeds them from a shared queue of pending
 * comments. addComments appends new comments after dropping any whose text is already queued. Each
 * row's state callback then takes up to two comments off the head of the queue, adds emoticon
 * spans and hands them to that row. When six or fewer comments remain after a refill, the
 * load-more listener is asked for more, so the caller can keep the queue topped up.
 */
package com.sina.weibocamera.ui.view.story;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.model.entity.story.StoryComment;
import com.sina.weibocamera.ui.view.danmu.DanmuTextView;
import com.sina.weibocamera.ui.view.danmu.DanmuTextViewGroup;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StoryDanmuGroup extends LinearLayout {

    private Context mContext;
    private final int danmuCount = 3;
    /**
     * Rows in the order they were added to the layout; start indexes into this list.
     */
    private ArrayList<DanmuTextView> danmuViews = new ArrayList<>();
    /**
     * First-in, first-out queue shared by all rows; refills always remove from index 0.
     */
    private ArrayList<StoryComment> pendingComments = new ArrayList<>();
    private DanmuTextViewGroup.LoadMoreListener getMoreListener;

    private DanmuTextView.DanmuRefillListener refillListener = new DanmuTextView.DanmuRefillListener() {
        @Override
        public void onStateChanged(DanmuTextView danmuTextView) {
            if (pendingComments.size() == 0) {
                return;
            }
            // A refill takes at most two comments at a time: with five queued, two are handed over
            // and three remain, which also triggers load-more.
            int size = pendingComments.size() > 2 ? 2 : pendingComments.size();
            ArrayList<CharSequence> data = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                SpannableString charSequence = new SpannableString(pendingComments.remove(0).comment);
                // Turns emoticon markup in the text into image spans sized 14dp.
                SpanUtils.faceableContent(mContext, charSequence, DensityUtil.dpToPx(14.0F));
                data.add(charSequence);
            }
            danmuTextView.addTexts(data);
            if (pendingComments.size() <= 6) {
                if (getMoreListener != null) {
                    getMoreListener.onLoadMore();
                }
            }
        }
    };

    public StoryDanmuGroup(Context context) {
        super(context);
        init(context);
    }

    public StoryDanmuGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoryDanmuGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < danmuCount; i++) {
            DanmuTextView danmuTextView = new DanmuTextView(mContext);
            danmuTextView.setStateListener(refillListener);
            danmuViews.add(danmuTextView);
            addView(danmuTextView);
        }
    }

    public void setGetMoreListener(DanmuTextViewGroup.LoadMoreListener getMoreListener) {
        this.getMoreListener = getMoreListener;
    }

    public void addComments(List<StoryComment> list) {
        if (list != null) {
            boolean ifRepeat;
            // Walks the input backwards so removing a repeat does not shift entries still to be
            // checked. Incoming comments are compared only with those already queued, not with
            // each other, and null or empty texts never count as repeats. Repeats are removed from
            // the caller's own list.
            for (int i = list.size() - 1; i >= 0; i--) {
                StoryComment comment = list.get(i);
                ifRepeat = false;
                for (StoryComment pendingdanmu : pendingComments) {
                    if (pendingdanmu != null && !TextUtils.isEmpty(pendingdanmu.comment) && comment != null && !TextUtils.isEmpty(comment.comment)) {
                        if (pendingdanmu.comment.equals(comment.comment)) {
                            ifRepeat = true;
                        }
                    }
                }
                if (ifRepeat) {
                    list.remove(comment);
                }
            }
            pendingComments.addAll(list);
        }
    }

    public void start(boolean needRandom) {
        if (needRandom) {
            Random r = new Random();
            // With offset 2 the rows start in the order 2, 0, 1, at 0, 800 and 1600 ms.
            int offset = r.nextInt(danmuCount);
            for (int i = 0; i < danmuViews.size(); i++) {
                int real;
                real = (i + offset) % danmuCount;
                final DanmuTextView v = danmuViews.get(real);
                postDelayed(() -> {
                    // The state is checked when the delayed task runs, so a row stopped during the
                    // delay is not restarted.
                    if (v.getState() != DanmuTextView.State.STOP) {
                        v.start();
                    }
                }, i * 800);
            }
        } else {
            for (DanmuTextView v : danmuViews) {
                v.start();
            }
        }
    }

    public void reset() {
        // The queue is emptied before the rows are reset, so any refill triggered afterwards finds
        // nothing to hand out.
        pendingComments.clear();
        for (DanmuTextView v : danmuViews) {
            v.reset();
        }
    }

    public int getDataSize() {
        return pendingComments != null ? pendingComments.size() : 0;
    }
}
