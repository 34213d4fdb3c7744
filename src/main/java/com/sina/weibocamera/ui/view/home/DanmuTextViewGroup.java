/*
 * Stacks three DanmuTextView lanes vertically and feeds them from one shared pool of comments.
 * addData only appends to the pool. A lane draws from the pool through the shared listener
 * whenever its own queue is empty, taking at most two comments at a time as spannable text, and
 * the group calls its GetMoreListener once the pool runs low. start, pause and clear pass through
 * to every lane, and start can stagger them.
 */
package com.sina.weibocamera.ui.view.home;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sina.weibocamera.common.utils.PixelUtil;
import com.sina.weibocamera.model.entity.Comment;
import com.sina.weibocamera.utils.span.SpanUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DanmuTextViewGroup extends LinearLayout {

    private final int TRACE_NUM = 3;
    private ArrayList<DanmuTextView> mTraces = new ArrayList<>();
    private ArrayList<Comment> mDatas = new ArrayList<>();
    private Context mContext;
    private GetMoreListener mGetMoreListener;

    public interface GetMoreListener{
        void addMore();
    }

    public void setGetMoreListener(GetMoreListener getMoreListener){
        this.mGetMoreListener = getMoreListener;
    }

    public void pause(){
        for(DanmuTextView textView : mTraces){
            textView.pause();
        }
    }

    /**
     * Shared by all lanes. Each call takes up to two comments from the front of the pool; for
     * example, a pool of 5 gives 2 taken and 3 left, and since 3 <= 6, addMore is called. addMore
     * is called again on every refill while six or fewer remain.
     */
    private DanmuTextView.DanmuStateListener mDanmuStateListener = new DanmuTextView.DanmuStateListener() {

        @Override
        public void onDataOver(DanmuTextView linearTextView) {
            if(mDatas.size() != 0) {
                final int onceSize = 2;
                int getSize = (mDatas.size() > onceSize ? onceSize : mDatas.size());
                ArrayList<CharSequence> getMsg = new ArrayList<>();
                for (int i = 0; i < getSize; ++i) {
                    // Each comment's text goes through SpanUtils.faceableContent with a 14dp size
                    // before it is queued.
                    SpannableString content = new SpannableString(mDatas.remove(0).text);
                    SpanUtils.faceableContent(mContext, content, PixelUtil.dp2px(14));
                    getMsg.add(content);
                }
                linearTextView.addData(getMsg);
                if (mDatas.size() <= 3 * onceSize && mGetMoreListener != null) {
                    mGetMoreListener.addMore();
                }
            }
        }
    };

    /**
     * Only fills the pool; lanes that have already finished are not restarted by this call.
     */
    public void addData(List<Comment> data){
        if(data == null){
            return;
        }
        mDatas.addAll(data);
    }

    private void init(Context context){
        this.mContext = context;
        setOrientation(VERTICAL);
        for(int i = 0; i < TRACE_NUM; ++i){
            DanmuTextView danmuTextView = new DanmuTextView(mContext);
            danmuTextView.setStateListener(mDanmuStateListener);
            mTraces.add(danmuTextView);
            addView(danmuTextView);
        }
    }

    public DanmuTextViewGroup(Context context) {
        super(context);
        init(context);
    }

    public DanmuTextViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DanmuTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void clear(){
        mDatas.clear();
        for(DanmuTextView textView : mTraces){
            textView.clear();
        }
    }

    public int getDataSize(){
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * With disperse, lanes start 800 ms apart from a random first lane in wrap-around order; for
     * example, index 2 starts lanes 2, 0 and 1 at 0, 800 and 1600 ms. A delayed start is skipped
     * if the lane was paused in the meantime.
     */
    public void start(boolean disperse){
        if(disperse){
            int index = new Random().nextInt(TRACE_NUM);
            for(int i = 0; i < mTraces.size(); ++i){
                final DanmuTextView trace = mTraces.get((index + i) % TRACE_NUM);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(trace.getState() != DanmuTextView.STATE_PAUSE){
                            trace.start();
                        }
                    }
                }, 800 * i);
            }
        }else{
            for(DanmuTextView textView : mTraces){
                textView.start();
            }
        }
    }
}
