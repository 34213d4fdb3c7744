/*
 * Takes a URI intent and, when its host is "startapp", brings the application to the front through
 * JumpUtils; for any other or missing URI it only finishes, so it stays on screen only briefly.
 */
package com.sina.weibocamera.ui.activity;

import android.net.Uri;
import android.os.Bundle;

import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.speeder.JumpUtils;

public class URIParserActivity extends BaseActivity {
    private static final String TAG = URIParserActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        LogUtils.debug(TAG, "uri -> "  + uri);
        if(uri != null && "startapp".equals(uri.getHost())) {
            JumpUtils.bringApplicationToFront(this);
        }
        finish();
    }
}
