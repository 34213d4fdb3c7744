/*
 * Runs once a connection is up. For app id "1004" it first broadcasts the channel status. It sends
 * the first heartbeat and arms the matching alarm, settles connect and session timing in
 * PreferenceUtil, then reads and parses packets from the controller's connection and dispatches
 * them by type. The loop ends only through a disconnect packet or an exception. The finally block
 * then cancels the heartbeat alarms, closes the socket, may arm a ten-minute alarm and stores the
 * session length. Return values: 64 or 0 from a disconnect, 80 on a parse error, 48 on socket or
 * protocol errors, and 1 after an interrupt.
 */
package com.sina.push.connection.state;

import android.content.Intent;
import android.os.SystemClock;

import com.sina.push.connection.PushController;
import com.sina.push.connection.PushManager2;
import com.sina.push.exception.PushException;
import com.sina.push.exception.PushParseException;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.CommandAckMessage;
import com.sina.push.message.ControlAckMessage;
import com.sina.push.model.ActionResult;
import com.sina.push.model.ControlInfo;
import com.sina.push.net.socket.PushPacket;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.AckPacket;
import com.sina.push.response.BusinessUpdatePacket;
import com.sina.push.response.ControlPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.FeedBackResultPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.NotifyPacket;
import com.sina.push.response.OfflinePacket;
import com.sina.push.response.Packet;
import com.sina.push.service.PushAlarmManager;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.LogWriter;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.ReportRecord;

import java.io.IOException;

/**
 * 循环读取socket数据并按类别分发
 */
public class DataState implements PushState {

	private PushController controller;
	private PushManager2 pushManager;
	private PreferenceUtil preference;
	private LogWriter monitor;
	private PushAlarmManager alarmManager;
	private ReportRecord log;

	public DataState(PushController controller) {
		this.controller = controller;
		pushManager = controller.getPushManager();
		preference = controller.getPreference();
		monitor = controller.getLogWriter();
		alarmManager = controller.getService().getAlarmManager();
		log = preference.getMPSLog();
	}

	/**
	 * Reports "SwitchUser" when the controller's switching-user flag is set, clearing the flag so
	 * only this start reports it; otherwise it reports "openChannel". The result code is always 1.
	 * The status is broadcast as action 10008 to the app's own package.
	 */
	private void sendSwitchChannel() {
		ActionResult channelStatus = new ActionResult();
		if (controller.isSwitchingUser()) {
			channelStatus.setAction("SwitchUser");
			controller.setSwitchingUser(false);
		} else {
			channelStatus.setAction("openChannel");
		}
		channelStatus.setResultCode(1);
		Intent intent = new Intent();
		intent.setPackage(controller.getService().getPackageName());
		intent.putExtra("action", 10008);
		intent.putExtra("KEY_MSG_ACTION_SWITCH_CHANNEL", channelStatus);
		intent.setAction("com.sina.push.msg.broadcast."
				+ preference.getAppid());
		controller.getService().sendBroadcast(intent);
	}

	@Override
	public int execute() {
		LogUtil.info("PushTask.DataState");

		log.markDataStart();
		if("1004".equals(preference.getAppid())){
			sendSwitchChannel();
		}
		try {
			// A smart heartbeat arms alarm 3 with the smart interval, and a normal heartbeat arms
			// alarm 2 with the normal interval. Either first fires at elapsedRealtime plus the
			// interval; for example, elapsed 1000000 ms with a 240000 ms interval fires at
			// 1240000. Both alarms are cancelled in finally.
			if (preference.isSmartHeartbeatEnable()) {
				LogUtil.info("smartHb enabled, send smart HB");
				controller.sendSmartHeartBeat();

				final long current = SystemClock.elapsedRealtime();
				final long delay = controller.getSmartHeartBeatInterval();
				alarmManager.setAlarm(3, delay,current + delay);
			} else {
				LogUtil.info("smartHb disabled, send normal HB");
				controller.sendNormalHeartBeat();

				final long current = SystemClock.elapsedRealtime();
				final long delay = controller.getNormalHeartBeatInterval();
				alarmManager.setAlarm(2, delay,current + delay);
			}

			// Alarm 5 is the one the finally block arms when a session ends, so reaching this
			// point clears any alarm left from the previous session.
			alarmManager.cancelAlarm(5);


			// Uses the previous session's connected time before setConnectedTime below overwrites
			// it. A duration is recorded only when it exceeds 3000 ms.
			if (preference.getMPSLastActiveTime() - controller.getConnectedTime() > 3000) {
				monitor.recordMpsDuration(
						controller.getService(),
						preference.getMPSLastActiveTime()
								- controller.getConnectedTime(),
						controller.getConnectedTime(),
						preference.getMPSLastConnectTime());
			}

			// -1 means no connect start is pending. ConnectState stores the start time, and here
			// it becomes a duration and is reset to -1 so it is counted once. For example, a start
			// of 10000 and a current time of 10450 store 450.
			if (preference.getMPSConnectStartTime() != -1) {

				long connectDuration = System.currentTimeMillis()
						- preference.getMPSConnectStartTime();
				LogUtil.info("connectDuration = "+ connectDuration + ", ConnectStartTime ="+ preference
						.getMPSConnectStartTime());
				preference
						.setMPSConnectStartTime(-1);
				preference
						.setMPSLastConnectTime(connectDuration);
			}

			controller.setConnectedTime(System.currentTimeMillis());
			preference.setMPSLastActiveTime(System
					.currentTimeMillis());
			preference.setMPSDuration(0);
			while (true) {
				LogUtil.info("循环读取长连接数据并进行解析");
				// Every parsed packet, of any type, refreshes both last-active times before
				// dispatch. Packet types not matched below are ignored, and the loop reads again.
				PushPacket packet_bytes = controller.getConnection().read();
				Packet packet_parsed = BinMessageParser.parse(packet_bytes);
				LogUtil.info("接收到數據包::" + packet_parsed);
				preference.setMPSLastActiveTime(System
						.currentTimeMillis());
				preference.setPushLastActiveTime(System
						.currentTimeMillis());
				if (packet_parsed instanceof HeartBeatPacket) {
					LogUtil.verbose("PushTask.DataState.receiveHeartBeat");
					handleHeartBeat(packet_parsed);
					continue;
				} else if (packet_parsed instanceof AckPacket) {// 收到ACK包
					handleAckPacket(packet_parsed);
				} else if (packet_parsed instanceof DisconnectPacket) {
					LogUtil.info("接收离线包！");
					// The only branch that leaves the loop normally. The finally block still runs
					// after handleDisconnect returns.
					return handleDisconnect(packet_parsed);
				} else if (packet_parsed instanceof FeedBackResultPacket) {
					handleFeedBackResult(packet_parsed);

				} else if (packet_parsed instanceof ControlPacket) {
					handleControlPacket(packet_parsed);
				} else if (packet_parsed instanceof BusinessUpdatePacket) {
					// Business updates are acted on only for app id "1004" and dropped otherwise.
					if("1004".equals(preference.getAppid()))	handleBusinessUpdate(packet_parsed);
				} else if (packet_parsed instanceof NotifyPacket) {
					handleNotify(packet_parsed);
				} else if (packet_parsed instanceof OfflinePacket) {
					handleOfflineMessage(packet_parsed);
				}
			}
		}

	
		catch (InterruptedException e) {
			closeSocket();
			log.setErrType(ReportRecord.ERR_TYPE_DATA);
			log.setErrorMsg("InterruptedException: " + e.getMessage());
			log.markDataEnd();
			monitor.saveReport(log);
			controller.setState(controller.getInitialState());
		} catch (PushParseException pe) {
			LogUtil.error("DataState: msg purse Error", pe);
			log.setErrType(ReportRecord.ERR_TYPE_DATA);
			log.setErrorMsg("PushParseException: " + pe.getMessage());
			log.markDataEnd();
			monitor.saveReport(log);
			return 80;
		} catch (IOException e) {
			closeSocket();
			LogUtil.error("DataState IOExcption : ", e);
			log.setErrType(ReportRecord.ERR_TYPE_DATA);
			log.setErrorMsg("DataState IOException: " + e.getMessage());
			log.markDataEnd();
			monitor.saveReport(log);
			controller.setState(controller.getInitialState());
			return 48;
		} catch (PushException e) {
			closeSocket();
			log.setErrType(ReportRecord.ERR_TYPE_DATA);
			log.setErrorMsg("PushException: " + e.getMessage());
			log.markDataEnd();
			monitor.saveReport(log);
			LogUtil.error("DataState PushExcption : ", e);
			controller.setState(controller.getInitialState());

			return 48;
		}finally{
			alarmManager.cancelAlarm(2);
			alarmManager.cancelAlarm(3);
			controller.cancelHeartBeat();

			controller.onConnectionClosed();
			preference
					.setMPSLastActiveTime(System
							.currentTimeMillis());

			closeSocket();

			// Unless the trigger is inactive, alarm 5 is armed for 10 * 60 * 1000 = 600000 ms
			// after the current elapsed time.
			if(!preference.isTriggerInActive()){
				final long current = SystemClock.elapsedRealtime();
				final long delay = 10 * 60 * 1000;
				alarmManager.setAlarm(5, delay,current + delay);
			}


			// The time stamped just above minus the connected time set at the start of this
			// session gives the length of this session. It is stored only when it lies between 3 s
			// and 1 h; for example, 120000 is stored, while 2000 or 4000000 leave the stored value
			// unchanged.
			long offlineDuration = preference.getMPSLastActiveTime()
					- controller.getConnectedTime();
			if (offlineDuration > 3000	// > 3s
					&& offlineDuration < 1 * 60 * 60 * 1000)// < 1 hour
			{
				LogUtil.info("socket offline, duration= "+offlineDuration+"ms");
				preference.setMPSDuration(offlineDuration);
			}
		}

		return 1;
	}

	private void closeSocket() {
		if (controller.getConnection() != null) {
			controller.getConnection().close();
		}
	}

	/**
	 * Types up to 100 are handled here. Only type 1 acts: it stores the loggable flag and reads it
	 * back, setting status 1 if the stored value differs, then acks with the type, the requested
	 * value and the status. Other types up to 100 are ignored. Types above 100 are broadcast to
	 * the app as ControlInfo under action 10004.
	 */
	private void handleControlPacket(Packet packet) throws IOException {
		ControlPacket p = (ControlPacket) packet;
		if (p.getType() <= 100) {
			if (p.getType() == 1) {
				int clientLoggble = p.getValue();
				preference.setCommandLoggableFlag(clientLoggble);
				int flag = preference.getCommandLoggableFlag();
				LogUtil.verbose("setCommandLoggableFlag Result = " + flag);
				int status = 0;
				if (clientLoggble != flag)
					status = 1;

				ControlAckMessage msg = new ControlAckMessage(p.getType(),
						clientLoggble, status);
				try {
					PushPacket pack = msg.toPacket();
					controller.getConnection().send(pack);
					LogUtil.debug("socket->send: " + msg);

				} catch (IOException e) {
					throw e;
				}
			}
		} else {
			LogUtil.debug("控制指令大于100，透传给客户端处理");
			ControlInfo control = new ControlInfo();
			control.setType(p.getType());
			control.setValue(p.getValue());
			Intent intent = new Intent();
			intent.setPackage(controller.getService().getPackageName());
			intent.putExtra("action", 10004);
			intent.putExtra("KEY_MSG_COMMAND_INFO", control);
			intent.setAction("com.sina.push.msg.broadcast."
					+ preference.getAppid());
			controller.getService().sendBroadcast(intent);
		}
	}

	private void handleHeartBeat(Packet packet) {
		if (controller != null) {
			controller.handleHeartBeat((HeartBeatPacket) packet);
		}
	}

	/**
	 * The service handles every ack first. Ack type 1 also sends a CommandAckMessage carrying the
	 * message id as a string and the stored aid. A send IOException reaches execute, which resets
	 * the connection.
	 */
	private void handleAckPacket(Packet packet) throws IOException {
		AckPacket p = (AckPacket) packet;
		controller.getService().handleAck(p);

		if (1 == p.getAckType()) {// 回复确认
			CommandAckMessage msg = new CommandAckMessage(
					String.valueOf(p.getMsgId()), preference
							.getAid());
			try {
				PushPacket pack = msg.toPacket();
				controller.getConnection().send(pack);
				LogUtil.debug("socket->send: " + msg);
			} catch (IOException e) {
				throw e;
			}
		}
	}

	/**
	 * Sleeps waitTime seconds, closes the connection, saves the report and cancels the heartbeat
	 * alarms. A retryDelay of -1 resets the controller and returns 64. Any other retryDelay sleeps
	 * that many seconds first, then resets and returns 0. For example, a wait of 2 and a retry of
	 * 30 block about 32 s before returning 0.
	 */
	private int handleDisconnect(Packet packet) throws InterruptedException {
		try {
			DisconnectPacket p = (DisconnectPacket) packet;
			int timewait = p.getWaitTime();
			int sleeptime = p.getRetryDelay();

			Thread.sleep(timewait * 1000);// 收到离线包,等待后断开连接
			controller.getConnection().close();
			log.setErrType(ReportRecord.ERR_TYPE_DATA);
			log.setErrorMsg("Receive Disconnect Packet");
			log.markDataEnd();
			monitor.saveReport(log);

			alarmManager.cancelAlarm(2);
			alarmManager.cancelAlarm(3);			

			int ret;
			if (-1 == sleeptime) {
				controller.setState(controller.getInitialState());
				ret = 64;
			} else {
				Thread.sleep(sleeptime * 1000);
				controller.setState(controller.getInitialState());
				ret = 0;
			}
			return ret;
		} catch (InterruptedException e) {
			throw e;
		}
	}

	/**
	 * Result 0 drops the pending click feedback for that message id. Result 1 removes it and sends
	 * it again through the controller. Other results, and ids not in the map, are ignored.
	 */
	private void handleFeedBackResult(Packet packet) {
		FeedBackResultPacket p = (FeedBackResultPacket) packet;
		LogUtil.debug("ClickFeedBack received result : " + p.getResult());
		if (p.getResult() == 0) {
			if (controller.getClickFeedBackMap().containsKey(p.getMsgId())) {
				controller.getClickFeedBackMap().remove(p.getMsgId());
				LogUtil.debug("ClickFeedBack received result = 0 and remove msgid from hashMap. ");
			}
		} else if (p.getResult() == 1) {
			if (controller.getClickFeedBackMap().containsKey(p.getMsgId())) {
				final ClickFeedBackMessage message = controller.getClickFeedBackMap().get(
						p.getMsgId());
				controller.getClickFeedBackMap().remove(p.getMsgId());
				controller.sendClickFeedBack(message);
			}
		}
	}

	/**
	 * The update goes to the service reached through PushManager2, not through the controller.
	 */
	private void handleBusinessUpdate(Packet packet) {
		BusinessUpdatePacket up = (BusinessUpdatePacket) packet;
		this.pushManager.getService().handleBusinessUpdate(up);
	}

	private void handleNotify(Packet packet) {
		if (controller != null) {
			controller.handleNotify((NotifyPacket) packet);
		}
	}

	private void handleOfflineMessage(Packet packet) {
		if (controller != null) {
			controller.handleOffline((OfflinePacket) packet);
		}
	}

	@Override
	public String toString() {
		return "DataState";
	}

	@Override
	public boolean canFollow(PushState before) {
		// Allowed only after a state whose id is 1, the connect state.
		return 1 == before.getStateId();
	}

	@Override
	public int getStateId() {
		return 3;
	}

}
