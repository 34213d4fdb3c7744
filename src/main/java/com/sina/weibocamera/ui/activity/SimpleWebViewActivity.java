/*
 * Shows a single web page in a WebView with a title bar and a progress bar. The URL and title come
 * either from a data URI (query parameters "title" and "address") or from the extras written by
 * launch(). onCreate reads the intent, then sets up the views and clients, and only then loads the
 * URL, because loadUrl needs mWebView to be set. Links without an http prefix and downloads are
 * passed to other apps, and Back first walks back through the WebView history.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.util.TextLengthUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.ui.activity.main.MainActivity;

public class SimpleWebViewActivity extends BaseActivity {
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_GOHOME = "key_gohome";
    private static final String TAG = "SimpleWebViewActivity";
    private RelativeLayout mParentView;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    private String mLastUrl;
    private String mTitle;
    /**
     * Set only from the KEY_GOHOME extra; when the page is opened through a data URI, it stays
     * false.
     */
    private boolean mNeedGoHome = false;

    public static void launch(Context context, String url) {
        launch(context, url, "", false);
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, false);
    }

    /**
     * With needGoHome, MainActivity is started before the web page so it sits beneath it. That
     * happens even when url is empty, in which case only MainActivity opens.
     */
    public static void launch(Context context, String url, String title, boolean needGoHome) {
        if (context != null) {
            if (needGoHome) {
                Intent mainIntent = new Intent(context, MainActivity.class);
                context.startActivity(mainIntent);
            }

            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, SimpleWebViewActivity.class);
                intent.putExtra(KEY_URL, url);
                intent.putExtra(KEY_TITLE, title);
                intent.putExtra(KEY_GOHOME, needGoHome);
                context.startActivity(intent);
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        dealIntent(getIntent());
        initViews();
        loadUrl(false);
    }

    private void dealIntent(Intent intent) {
        if (intent != null) {
            // A data URI takes priority over the extras. A null intent leaves the URL null, and
            // loadUrl then rejects it.
            Uri uri = intent.getData();
            if (uri != null) {
                LogUtil2.logInfo(TAG, "uri:" + uri);
                mTitle = uri.getQueryParameter("title");
                mLastUrl = uri.getQueryParameter("address");
            } else {
                mLastUrl = intent.getStringExtra(KEY_URL);
                mTitle = intent.getStringExtra(KEY_TITLE);
                mNeedGoHome = intent.getBooleanExtra(KEY_GOHOME, false);
            }
        }
    }

    private void initViews() {
        setTitle(mTitle);
        mParentView = (RelativeLayout) findViewById(R.id.simple_webview);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mWebView = (WebView) findViewById(R.id.simple_webview_webview);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Removes the interface that older Android WebView releases register under this name,
        // while JavaScript stays enabled.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is hidden only at exactly 100 and shown again for any lower value, so it
                // reappears when a new page starts loading.
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(progress);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL not starting with "http" (which covers https) is opened as an
                // ACTION_VIEW intent in a new task, for example a "tel:" link. Returning true
                // keeps the WebView from loading it, even when starting the intent fails and the
                // error is only logged.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtil2.logException(TAG, e);
                    }
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page's own title replaces the one from the intent, but only when it is
                // non-empty.
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });

        // Downloads are not handled in the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its parent before destroy(). Any exception, including a
            // failure on a field that was never set, is logged rather than thrown.
            mParentView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        } catch (Exception e) {
            LogUtil2.logException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first. Only when there is no history does it
        // optionally open MainActivity and close this page.
        if (!goBack()) {
            if (mNeedGoHome) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * With needRefresh true, the current page is reloaded. Otherwise mLastUrl is checked by
     * TextLengthUtils.isValidUrl, and an invalid or null URL shows a toast and closes the page.
     * onCreate only calls it with false.
     */
    private void loadUrl(boolean needRefresh) {
        if (mWebView != null) {
            if (needRefresh) {
                mWebView.reload();
            } else {
                LogUtil2.logInfo(TAG, "load url: " + mLastUrl);
                if (!TextLengthUtils.isValidUrl(mLastUrl)) {
                    ToastUtils.showToast(R.string.invalid_url);
                    finish();
                } else {
                    mWebView.loadUrl(mLastUrl);
                }
            }
        }
    }

    /**
     * Returns true only when it consumed the Back press by going back one page in the WebView.
     */
    private boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
