package com.sina.weibocamera.testing;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.sina.weibocamera.common.manager.WeChatShareManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** A phone with WeChat for the share tests: its package, and its answer sent back through the SDK's channel. */
public final class WeChat {
    private WeChat() {
    }

    /** Installs WeChat, signed with the certificate the SDK compares, and drops the SDK object made without it. */
    public static void install() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(ReflectionHelpers.<String>getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // the SDK object is made once per process, on that process's application
        ReflectionHelpers.setStaticField(WeChatShareManager.class, "instance", null);
    }

    /** WeChat's answer (ERR_OK) to the request it was started with; returns the intent it starts in this app. */
    public static Intent answer(Bundle request) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = request.getString("_wxapi_basereq_transaction");
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.content = "";
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), answer);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
