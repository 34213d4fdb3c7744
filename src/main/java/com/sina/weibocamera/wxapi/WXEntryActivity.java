package com.sina.weibocamera.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.sina.weibocamera.common.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat starts with its answer to a share (the SDK looks for it under
 * "package.wxapi.WXEntryActivity"). It hands the intent to the SDK, shows the result the way the
 * QQ share does, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeChatShareManager.getInstance().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.showToast(R.string.share_success);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtils.showToast(R.string.share_cancel);
        } else {
            ToastUtils.showToast(R.string.share_failed);
        }
    }
}
