/*
 * Front object that SinaPushService holds. Its constructor creates a single PushController,
 * passing this manager as the back-reference, and forwards lifecycle, state and send calls to it.
 * Most methods skip the call when the controller is null. Methods that take a message object drop
 * a null message and hand the controller the result of toPacket. logConnectionStatus also tells
 * the app's own package, by broadcast, that connection status was logged.
 */
package com.sina.push.connection;

import android.content.Intent;

import com.sina.push.message.BusinessMessage;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.DeleteFeedBackMessage;
import com.sina.push.message.HeartBeatMessage;
import com.sina.push.message.ReverseHeartBeatMessage;
import com.sina.push.message.SmartHeartBeatMessage;
import com.sina.push.message.UploadMessage;
import com.sina.push.service.SinaPushService;
import com.sina.push.utils.LogUtil;

public class PushManager2 {

	private SinaPushService service;
	/**
	 * Assigned once in the constructor and never reassigned here, so every forwarding call reaches
	 * the same controller.
	 */
	private PushController controller;

	public PushManager2(SinaPushService service) {
		this.service = service;
		controller = new PushController(this);
	}

	public void stopTasks() {
		if (controller != null) {
			controller.stopTasks();
		}
	}

	public void updateState(boolean isRun, boolean isLongConnEnabled,
			boolean isShortConnEnabled) {
		if (controller != null) {
			controller.updateState(isRun, isLongConnEnabled, isShortConnEnabled);
		}
	}

	public void reconnect() {
		if (controller != null) {
			controller.reconnect();
		}
	}

	public void checkAlive() {
		if (controller != null) {
			controller.checkAlive();
		}
	}

	/**
	 * Forwards to setSwitchingUser, not to setForeground. DataState reads that flag at its next
	 * start to report "SwitchUser" instead of "openChannel", and then clears it.
	 */
	public void setBackground(boolean isToBackground) {
		if (controller != null) {
			controller.setSwitchingUser(isToBackground);
		}
	}

	/**
	 * The argument is only written to the log. State 0, state 1 and any other value each log a
	 * different line. Afterwards, action 10009 is broadcast to this package on an action that ends
	 * with the app id, so only that app's receivers get it.
	 */
	public void logConnectionStatus(long currentTimeMillis) {
		LogUtil.info("\u957f\u8fde\u63a5\u4e2d\u6b7b\u5faa\u74b0\u72b6\u6001:" + isTaskRunning());
		int state = getConnectionState();
		if (state == 0) {
			LogUtil.info("\u7dda\u7a0b\u957f\u8fde\u63a5\u9023\u63a5\u72c0\u614b:\u4e0d\u53ef\u7528");
		} else if (state == 1) {
			LogUtil.info("\u7dda\u7a0b\u957f\u8fde\u63a5\u9023\u63a5\u72c0\u614b:\u53ef\u7528");
		} else {
			LogUtil.info("\u7dda\u7a0b\u957f\u8fde\u63a5\u9023\u63a5\u72c0\u614b:\u672a\u77e5");
		}
		LogUtil.info("\u957f\u8fde\u63a5\u91cd\u8bd5\u6b21\u6570:" + currentTimeMillis);
		Intent intent = new Intent();
		intent.setPackage(service.getPackageName());
		intent.putExtra("action", 10009);
		intent.setAction("com.sina.push.msg.broadcast."
				+ service.getPreferences().getAppid());
		service.sendBroadcast(intent);
	}

	private boolean isTaskRunning() {
		return controller != null ? controller.isTaskRunning() : false;
	}

	/**
	 * Returns 0 when there is no controller, which logConnectionStatus treats the same as the
	 * controller reporting state 0.
	 */
	public int getConnectionState() {
		return controller != null ? controller.getConnectionState() : 0;
	}

	public PushController getController() {
		return controller != null ? controller : null;
	}

	public SinaPushService getService() {
		return service;
	}

	public void sendDeleteFeedBack(DeleteFeedBackMessage deleteFeedBackMessage) {
		if (controller != null) {
			controller.sendDeleteFeedBack(deleteFeedBackMessage);
		}
	}

	public void sendNormalHeartBeat() {
		if (controller != null) {
			controller.sendNormalHeartBeat();
		}
	}

	public void sendClickFeedBack(ClickFeedBackMessage clickFeedBackMessage) {
		if (controller != null) {
			controller.sendClickFeedBack(clickFeedBackMessage);
		}
	}

	public void updateFlags(boolean firstFlag, boolean secondFlag) {
		if (controller != null) {
			controller.updateFlags(firstFlag, secondFlag);
		}
	}

	/**
	 * Checks both the message and the controller, so a null message or a missing controller
	 * silently drops the upload.
	 */
	public void sendUpload(UploadMessage msg) {
		if (msg != null && controller != null) {
			controller.sendUpload(msg.toPacket());
		}
	}

	public void setForeground(boolean isForeground) {
		if (controller != null) {
			controller.setForeground(isForeground);
		}
	}

	public void sendBusiness(BusinessMessage msg) {
		if (msg != null)
			this.controller.sendBusiness(msg.toPacket());
	}

	public void sendHeartBeat(HeartBeatMessage msg) {
		if (msg != null)
			this.controller.sendHeartBeat(msg.toPacket());
	}

	/**
	 * Hands the packet form to the controller's write method. sendClickFeedBack instead passes the
	 * message object to the controller's send method.
	 */
	public void handleClickFeedBack(ClickFeedBackMessage msg) {
		if (msg != null)
			this.controller.writeClickFeedBack(msg.toPacket());
	}

	public void handleDeleteFeedBack(DeleteFeedBackMessage msg) {
		if (msg != null)
			this.controller.writeDeleteFeedBack(msg.toPacket());
	}

	/**
	 * Asks the controller to send a smart heartbeat without a message argument.
	 */
	public void switchUser() {
		if (controller != null) {
			controller.sendSmartHeartBeat();
		}
	}

	public void sendReverseHeartBeat(ReverseHeartBeatMessage msg) {
		if (msg != null)
			this.controller.sendReverseHeartBeat(msg.toPacket());
	}

	/**
	 * The smart heartbeat packet travels the same controller.sendHeartBeat path as an ordinary
	 * HeartBeatMessage.
	 */
	public void sendSmartHeartBeat(SmartHeartBeatMessage msg) {
		if (msg != null)
			this.controller.sendHeartBeat(msg.toPacket());
	}

	public boolean isLongConnected() {
		return this.controller.isLongConnected();
	}

	public void shutdown() {
		if (controller != null) {
			controller.shutdown();
		}
	}

}
