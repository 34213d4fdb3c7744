package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for the QQ connect SDK's Tencent entry point (not served). A share is handed to the QQ
 * client as a view intent on its share uri, for a result; without a client that takes it the
 * listener gets an error at once. The result comes back through onActivityResultData: RESULT_OK
 * completes the share, anything else cancels it.
 */
public class Tencent {
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", params, REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, String target, Bundle params, int requestCode, IUiListener listener) {
        Uri.Builder uri = Uri.parse("mqqapi://share/" + target).buildUpon().appendQueryParameter("app_id", appId);
        for (String key : params.keySet()) {
            uri.appendQueryParameter(key, String.valueOf(params.get(key)));
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri.build()), requestCode);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ client not installed", e.getMessage()));
            }
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(data == null ? null : data.getExtras());
            } else {
                listener.onCancel();
            }
        }
        return true;
    }
}
