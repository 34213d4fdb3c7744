/*
 * Shows a toast for a share-result broadcast, but only for the expected action when the
 * weibo_camera extra is true. The result string is first mapped to a local code, then the code
 * picks the message.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.util.ToastUtils;

public class WBUploadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.weibo.original.send.praise.result".equals(intent.getAction())) {
            boolean isFromCamera = intent.getBooleanExtra("weibo_camera", false);
            if (isFromCamera) {
                String result = intent.getStringExtra("action_result");
                int resultCode;
                // "0" maps to 0, "-1" to 1, "-2" to 2, and any other text to -1, which shows
                // nothing.
                switch (result) {
                    case "0"://分享成功
                        resultCode = 0;
                        break;
                    case "-1":
                        resultCode = 1;
                        break;
                    case "-2"://取消分享
                        resultCode = 2;
                        break;
                    default:
                        resultCode = -1;
                        break;
                }
                switch (resultCode) {
                    case 0://成功
                        ToastUtils.showToast(R.string.share_success);
                        break;
                    // Codes 1 and 2 show the same cancel message.
                    case 1:
                        ToastUtils.showToast(R.string.share_cancel);
                        break;
                    case 2://取消
                        ToastUtils.showToast(R.string.share_cancel);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
