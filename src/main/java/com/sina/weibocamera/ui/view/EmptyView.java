/*
 * Shows a placeholder for a list that has no data, as a text line, a text line with a button, or
 * nothing while a request runs. It inflates its own content, finds the ListView it sits in by
 * walking up its parents, and decides visibility from whether that list's adapter is empty.
 * Request callbacks, either called directly or routed through the nested Handler, switch the text
 * and show mode. The view stays GONE until the enabled flag is set, because the overridden
 * setVisibility forces GONE while it is false. On size change it stretches its height from its own
 * visible top to the bottom of the list.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.utils.speeder.BModel;
import com.sina.weibocamera.utils.speeder.BRequest;

import org.json.JSONObject;

/**
 * 为空数据的列表提供显示内容。
 * 显示模式：只显示文字；显示文字和按钮；隐藏全部内容（请求开始时）。
 */
public class EmptyView extends ViewGroup implements BModel.IModelCallback {

    /**
     * Adds margins to child params; onLayout casts every visible child's params to this type, and
     * checkLayoutParams accepts only this type, so other params are converted through
     * generateLayoutParams.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Maps message codes 1 to 5 to start, success, failed, error and refreshVisibility. The fields
     * are read when the message is handled, so they must be set before the message is sent. The
     * no-arg Handler constructor binds it to the Looper of the thread that builds the view.
     */
    class ResponseHandler extends Handler {

        BRequest request;
        JSONObject response;
        Exception error;
        Object data;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    onResponseError(request, error);
                    break;
                case 3:
                    onResponseFailed(request, response);
                    break;
                case 1:
                    onRequestStart(request);
                    break;
                case 2:
                    onResponseSuccess(request, response);
                    break;
                case 5:
                    refreshVisibility(request, data);
                    break;
            }
        }
    }

    static final String tag = EmptyView.class.getSimpleName();

    /**
     * Scratch rect shared by all instances, reused in onSizeChanged to avoid allocating on each
     * size change.
     */
    static final Rect tempRect = new Rect();

    /**
     * Mode that restoreShowMode reapplies; only the XML attribute sets it, because setShowMode
     * does not write back to this field.
     */
    private int showMode = SHOW_MODE_TEXT;

    private ResponseHandler handler = new ResponseHandler();
    public static final int SHOW_MODE_HIDDEN = 4;
    public static final int SHOW_MODE_TEXT = 2;
    public static final int SHOW_MODE_ACTION = 3;
    private String textContent;

    private String buttonText;
    private Button actionButton;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Defaults to false, so without the XML attribute or setEnabled(true) the view never becomes
     * visible.
     */
    private boolean enabled;

    private int contentHeight;

    private BRequest lastRequest;

    private ListView listView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * When attrs is null no attributes are read, so the view starts GONE until setEnabled(true) is
     * called.
     */
    public static EmptyView create(Context context, AttributeSet attrs) {
        EmptyView emptyView = new EmptyView(context, attrs);
        emptyView.setId(R.id.emptyview);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        return emptyView;
    }

    private void hideContent() {
        setShowMode(SHOW_MODE_HIDDEN);
    }

    /**
     * A null on either side counts as a match; otherwise the two request classes must be equal.
     */
    private boolean isSameRequestType(BRequest request) {
        if (request == null || lastRequest == null) {
            return true;
        }
        return lastRequest.getClass().equals(request.getClass());
    }

    /**
     * A missing adapter counts as empty. With no ListView among the parents the result is false,
     * so the callbacks hide the view.
     */
    private boolean isListEmpty() {
        ListView listView = findListView();
        if (listView != null) {
            return listView.getAdapter() != null ? listView.getAdapter().isEmpty() : true;
        }
        return false;
    }

    private void restoreShowMode() {
        setShowMode(showMode);
    }

    private int lastHeight = -1;

    /**
     * Walks the parents only until the first hit and caches it; a null result is not cached, so
     * the search repeats next time.
     */
    private ListView findListView() {
        if (listView == null) {
            ViewParent parent = getParent();
            while (parent != null) {
                if (parent instanceof ListView) {
                    listView = (ListView) parent;
                    break;
                } else if (parent instanceof PullToRefreshListView) {
                    listView = ((PullToRefreshListView) parent).getRefreshableView();
                    break;
                }
                parent = parent.getParent();
            }
        }
        return listView;
    }

    protected void initView(AttributeSet attrs) {
        if (attrs != null) {
            // getIndex returns positions within R.styleable.EmptyView, so cases 0 to 3 match those
            // positions: text, button text, show mode and enabled.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView);
            int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        textContent = a.getString(attr);
                        break;
                    case 1:
                        buttonText = a.getString(attr);
                        break;
                    case 2:
                        // The default 1 is not a named mode; passing it to setShowMode hides every
                        // child.
                        showMode = a.getInt(attr, 1);
                        break;
                    case 3:
                        enabled = a.getBoolean(attr, false);
                        break;
                }
            }
            a.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.empty_view_content, this);
        textView = (TextView) findViewById(R.id.textview);
        actionButton = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if (!TextUtils.isEmpty(textContent)) {
            textView.setText(textContent);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            actionButton.setText(buttonText);
        }
        if (!enabled) {
            // Calls super directly, because the overridden setVisibility would check enabled
            // anyway.
            super.setVisibility(GONE);
        }
        // Starts with all content hidden; callbacks later reapply the stored showMode.
        setShowMode(1);
    }

    /**
     * Shows the view with the stored text only when the list is empty; the setVisibility override
     * still keeps it GONE while disabled.
     */
    public void refreshVisibility(BRequest request, Object data) {
        // 根据列表的数据来显示
        if (isListEmpty()) {
            setVisibility(VISIBLE);
            textView.setText(textContent);
        } else {
            setVisibility(GONE);
        }
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used when the content layout is inflated into this view, so XML children get
        // margin-aware params.
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both sizes come from onMeasure, which reports the spec size only in EXACTLY mode and 0
        // otherwise.
        int height = getMeasuredHeight();
        final int width = getMeasuredWidth();

        // When the content is taller than the view, no child is laid out in this pass.
        if (contentHeight <= height) {
            // 微调一下top，大约0.44比较合适
            final int factor = (int) ((height - contentHeight) * 0.44f);

            Rect lastRect = new Rect();
            lastRect.top = factor;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                LayoutParams params = (LayoutParams) child.getLayoutParams();

                // Each child is centred horizontally and stacked below the previous one, with its
                // top and bottom margins added.
                lastRect.left = width / 2 - child.getMeasuredWidth() / 2;
                lastRect.top += params.topMargin;
                lastRect.right = lastRect.left + child.getMeasuredWidth();
                lastRect.bottom = lastRect.top + child.getMeasuredHeight();

                child.layout(lastRect.left, lastRect.top, lastRect.right, lastRect.bottom);

                lastRect.top = lastRect.bottom;
                lastRect.top += params.bottomMargin;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int requiredWidth = widthSize;
        int requiredHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // The cast relies on checkLayoutParams having converted every child to
            // EmptyView.LayoutParams.
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();

            measureChildWithMargins(child, widthMeasureSpec, 0 /* widthUsed */,
                    heightMeasureSpec, 0 /* heightUsed */);

            requiredWidth = Math.max(requiredWidth,
                    child.getMeasuredWidth() + params.leftMargin + params.rightMargin);

            // Sums the heights and vertical margins of visible children. Example: children 40 and
            // 100 high with 10 top margin each give 160.
            requiredHeight += child.getMeasuredHeight() + params.topMargin
                    + params.bottomMargin;
        }

        // Saved for onLayout, which centres this total inside the measured height.
        contentHeight = requiredHeight;
        requiredHeight = Math.max(requiredHeight, heightSize);

        widthSize = widthMode == MeasureSpec.EXACTLY ? widthSize : 0;
        heightSize = heightMode == MeasureSpec.EXACTLY ? heightSize : 0;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onRequestStart(BRequest request) {
        // Same guard in all four callbacks: a non-empty list or a different request class hides
        // the view.
        if (!isListEmpty() || !isSameRequestType(request)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The view stays visible but shows no text or button while the request runs.
            hideContent();
        }
    }

    @Override
    public void onResponseError(BRequest request, Exception error) {
        if (!isListEmpty() || !isSameRequestType(request)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            textView.setText(R.string.network_connect_fail);
            restoreShowMode();
        }
    }

    @Override
    public void onResponseFailed(BRequest request, JSONObject response) {
        if (!isListEmpty() || !isSameRequestType(request)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Text comes from the request's failed response, not from the JSON argument.
            textView.setText(request.getFailedResponse().getMessage());
            restoreShowMode();
        }
    }

    @Override
    public void onResponseSuccess(BRequest request, JSONObject response) {
        if (!isListEmpty() || !isSameRequestType(request)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Restores the configured text, replacing any earlier error message.
            textView.setText(textContent);
            restoreShowMode();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ListView listView = findListView();
        if (listView != null) {
            Rect rect = tempRect;
            final ViewGroup.LayoutParams params = getLayoutParams();
            rect.set(0, 0, 0, 0);
            getGlobalVisibleRect(rect);
            final int y = rect.top;
            // If the view's visible top is at or above 0, the height keeps its current value,
            // never below 1. MATCH_PARENT (-1) and WRAP_CONTENT (-2) both become 1.
            int height = y <= 0 ? Math.max(params.height, 1) : -1;
            // When the view starts below the screen top, its height becomes the distance to the
            // list's visible bottom. Example: top 300 and list bottom 1500 give 1200.
            if (y > 0) {
                rect.set(0, 0, 0, 0);
                listView.getGlobalVisibleRect(rect);
                height = rect.bottom - y;
            }
            // DensityUtil.dpToPx(0.0F) sets the lower bound for the height.
            height = Math.max(DensityUtil.dpToPx(0.0F), height);
            params.height = height;
            // Posting only when the height changes stops a loop in which each setLayoutParams
            // triggers a new size change. Posting also defers the layout request until after the
            // current layout pass.
            if (lastHeight != params.height) {
                lastHeight = params.height;
                post(new Runnable() {
                    @Override
                    public void run() {
                        setLayoutParams(params);
                    }
                });
            }
        }
    }

    /**
     * Stores the flag used by isEnabled and setVisibility without calling super.setEnabled, then
     * shows the view only for an empty list.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (isListEmpty()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * The progress bar is GONE in every mode. The argument is not stored, so restoreShowMode later
     * reapplies the XML mode rather than this one.
     */
    public void setShowMode(int showMode) {
        switch (showMode) {
            case SHOW_MODE_ACTION:
                progressBar.setVisibility(GONE);
                actionButton.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                break;
            case SHOW_MODE_HIDDEN:
                progressBar.setVisibility(GONE);
                actionButton.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
            case SHOW_MODE_TEXT:
                progressBar.setVisibility(GONE);
                actionButton.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                break;
            default:
                progressBar.setVisibility(GONE);
                actionButton.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Null or empty text is ignored and the previous text is kept.
     */
    public void setTextContent(String textContent) {
        if (!TextUtils.isEmpty(textContent)) {
            this.textContent = textContent;
            textView.setText(this.textContent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Any request to show the view is turned into GONE while disabled.
        if (!enabled) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }
}
