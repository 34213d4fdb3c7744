/*
 * Handles broadcasts from the push SDK, choosing a branch by the integer "action" extra. A push
 * data packet is logged and re-sent as an ordered broadcast that only holders of the app's push
 * permission can receive, and a non-empty gdid string from the SDK is re-broadcast on its own
 * action, while channel status is only logged. Unknown types, and -1 when the extra is missing,
 * fall to the default branch and only log.
 */
package com.sina.weibocamera.controller.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.model.ActionResult;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.weibocamera.utils.LogUtils;

import org.json.JSONException;

/**
 * Push服务回调广播
 */
public class SDKMsgReceiver extends BroadcastReceiver{
    private static final String logTag = "==========TAGPUSH========== \t\t" + SDKMsgReceiver.class.getSimpleName();

    /**
     * Null packets are dropped silently; the packet travels as the "push_msg" extra, and because
     * the broadcast is ordered, receivers get it one at a time by priority and any of them can
     * stop it.
     */
    private void forwardMpsPacket(Context context, PushDataPacket pushDataPacket) throws JSONException {
        LogUtils.i(logTag, "dealMpsPacket");
        if(pushDataPacket!=null){
            Intent intent = new Intent("com.sina.weibocamera.action.NEW_PUSH_MSG_COMING");
            intent.putExtra("push_msg", pushDataPacket);
            context.sendOrderedBroadcast(intent,"com.sina.weibocamera.permission.PUSH_MSG_BROADCAST_PERMISSION");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(logTag,"onReceive");
        int msgType = intent.getIntExtra("action",-1);
        LogUtils.i(logTag, "\t msg_type -> " + msgType);
        switch (msgType) {
            case 10008: {
                LogUtils.i(logTag, "\t MSG_CHANNEL_HAS_BEEN_BUILDED");
                ActionResult actResult = intent.getParcelableExtra("KEY_MSG_ACTION_SWITCH_CHANNEL");
                LogUtils.i(logTag, "\t actResult -> " + actResult);
                // A result code of 1 is the only value logged as success; any other code is logged
                // as a warning and nothing else changes.
                if (actResult.getResultCode() == 1) {//成功
                    LogUtils.i(logTag, "\t open chanel success ,ready to receive msg");
                } else {
                    LogUtils.w(logTag, "\t can not receive msg now");
                }
            }
            break;
            case 10001: {
                LogUtils.i(logTag, "\t MSG_TYPE_MPS_PUSH_DATA");
                PushDataPacket packet = (PushDataPacket) intent.getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
                String showStr = "received MPS push:[appid="
                        + packet.getAppID() + ",msgID=" + packet.getMsgID()
                        + ",srcJson=" + packet.getSrcJson() + "\n";
                LogUtils.d(logTag, "\t packet -> " + packet);
                LogUtils.i(logTag, showStr);
                try {
                    // The JSONException is caught and printed here, so onReceive itself returns
                    // normally after a failed forward.
                    forwardMpsPacket(context, packet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 10006:{
                LogUtils.i(logTag, "\t MSG_TYPE_SAE_DATA");
                intent.getStringExtra("KEY_MSG_SAE_DATA");
            }
            break;
            case 10003:{
                LogUtils.i(logTag, "\t MSG_TYPE_GET_GDID");
                Bundle bundle = intent.getBundleExtra("KEY_MSG_GDID");
                // The bundle is parsed into a message object; only a non-empty gdid is
                // re-broadcast, and this plain broadcast names no permission, so any receiver
                // registered for that action gets it.
                GdidServiceMsg msg = new GdidServiceMsg().parserFromBundle(bundle);
                String gdid = msg.getGdid();
                LogUtils.i(logTag, "\t gdid -> " + gdid);
                if(!TextUtils.isEmpty(gdid)) {
                    Intent gdidIntent = new Intent("com.sina.weibocamera.push.action.receivegdid");
                    gdidIntent.putExtra("gdid", gdid);
                    context.sendBroadcast(gdidIntent);
                }
            }
            break;
            default: {
                LogUtils.w(logTag, "\t no dealed");
            }
            break;
        }
    }
}
