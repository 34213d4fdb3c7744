/*
 * First state of the connection machine. It fills in the host list, tries a socket to each host in
 * order until one opens, sends a connect message and parses the single reply. A ConnectAckPacket
 * is passed to controller.handleConnectAck, whose result is returned; any other reply gives 49,
 * and socket or protocol failures give 48. Timing, the hosts tried and errors go into the shared
 * ReportRecord, which LogWriter saves on failure.
 */
package com.sina.push.connection.state;

import com.sina.push.connection.PushController;
import com.sina.push.datacenter.DataCenterConfig;
import com.sina.push.exception.PushException;
import com.sina.push.exception.PushParseException;
import com.sina.push.message.ConnectMessage;
import com.sina.push.net.info.NetworkOperator;
import com.sina.push.net.socket.PushPacket;
import com.sina.push.net.socket.SocketConnection;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.ConnectAckPacket;
import com.sina.push.response.Packet;
import com.sina.push.service.SinaPushService;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.LogWriter;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushUtils;
import com.sina.push.utils.ReportRecord;
import com.sina.push.utils.ServerConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

public class ConnectState implements PushState {
	/**
	 * Overwritten in the constructor with hosts.length, so there is one connect attempt per host
	 * entry.
	 */
	private int maxRetry = 3;// 重发次数
	/**
	 * Attempt i uses hosts[i]. execute may replace slot 2 or the whole array, and the change stays
	 * on this instance for later calls.
	 */
	private String[] hosts = { "gw5.push.mcp.weibo.cn",
			"gw5.push.mcp.weibo.cn", "gw5.push.mcp.weibo.cn" };
	/**
	 * Replaced by ServerConfig.port when the custom server is enabled, and then kept for later
	 * runs.
	 */
	private int port = 4828;
	private PushController controller;
	private PreferenceUtil preference;
	private com.sina.push.utils.LogWriter monitor;
	private ReportRecord log;
	private SinaPushService service;

	public ConnectState(PushController controller) {
		this.controller = controller;
		preference = controller.getPreference();
		monitor = controller.getLogWriter();
		log = preference.getMPSLog();
		maxRetry = hosts.length;
		service = controller.getService();
	}

	@Override
	public int execute() {
		LogUtil.info("PushTask.ConnectionState");
		long timeNow1 = System.nanoTime();
		long connectStartTime = System.currentTimeMillis();
		preference.setMPSConnectStartTime(connectStartTime);
		log.markConnectStart();
		SocketConnection conn = null;
		// Slot 2 is chosen by operator type 1, 2 or 3. For any other type, Math.abs of nextInt() %
		// 2 gives 0 or 1 and picks one of the switch's first two entries.
		if (NetworkOperator.getOperatorType(service) == 1) {
			LogUtil.info("ConnectionState: set backup ip to CMCC");
			hosts[2] = "111.13.89.106";
		} else if (NetworkOperator.getOperatorType(service) == 2) {
			LogUtil.info("ConnectionState: set backup ip to CUCC");
			hosts[2] = "123.126.42.42";
		} else if (NetworkOperator.getOperatorType(service) == 3) {
			LogUtil.info("ConnectionState: set backup ip to CT");
			hosts[2] = "180.149.136.126";
		} else {
			int index = Math.abs((new Random(System.currentTimeMillis()))
                    .nextInt() % 2);
            switch (index){
                case 0:
                    hosts[2] = "111.13.89.106";
                    break;
                case 1:
                    hosts[2] = "123.126.42.42";
                    break;
                case 2:
                    hosts[2] = "180.149.136.126";
                    break;
            }
		}

		// The app-id range replaces all three hosts first, and the custom server check runs last.
		// When both apply, the custom server wins.
		if (PushUtils.isAppIdInRange(controller.getService())) {
			hosts = new String[] { "111.13.87.195", "111.13.87.195",
					"111.13.87.195" };
			port = 4828;
		}

		//使用自定义服务器地址
		if (DataCenterConfig.useCustomServer) {
			hosts = new String[] { ServerConfig.host, ServerConfig.host,
					ServerConfig.host };
			port = ServerConfig.port;
		}

		LogUtil.info("mConnDNS:" + Arrays.toString(hosts));
		LogUtil.info("mConnPort:" + port);
		// The loop breaks on the first socket that opens. A failure on an earlier attempt moves on
		// to the next host, and only the last attempt records and returns 48. For example, with
		// three hosts, failures at retry 0 and 1 continue, and a failure at 2 returns 48. Logged
		// host entries are numbered from 1.
		for (int retry = 0; retry < maxRetry; retry++) {
			try {
				String mDns = hosts[retry];
				log.setConnectRetryTime(retry);
				log.addConnectDns(retry + 1, mDns + ":" + port);
				LogUtil.info("ConnectionState: isProxy = "+PushController.isProxy()
						+", isProxyEnabled = "+preference.isProxyEnabled());
				// The proxy is used only when both PushController.isProxy() and the stored proxy
				// setting are true.
				conn = new SocketConnection(mDns, port, controller.getService(),
						(PushController.isProxy()&&preference.isProxyEnabled()));
				log.addConnectIp(
						retry + 1,
						conn.getSocket().getInetAddress().getHostAddress() + ":"
								+ port);
				break;
			} catch (IOException e) {
				LogUtil.error("Conn IOException:" + e.getMessage());
				if (retry >= maxRetry - 1) {
					LogUtil.error("ConnectionState: io Error", e);
					// An IOException whose message is "NoSignalException" resets the report
					// instead of saving it as a connect error.
					if ("NoSignalException".equals(e.getMessage())) {
						monitor.resetReport(log);
					} else {
						log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
						log.setErrorMsg("IOException when establish Socket : "
								+ e.getMessage());
						monitor.saveReport(log);

					}
					return 48;
				} else {
					continue;
				}
			} catch (PushException e1) {
				LogUtil.error("Conn IOException:" + e1.getMessage());
				if (retry >= maxRetry - 1) {
					LogUtil.error("ConnectionState: Data Error", e1);
					log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
					log.setErrorMsg("PushException when establish Socket : "
							+ e1.getMessage());
					monitor.saveReport(log);
					return 48;
				} else {
					continue;
				}
			}
		}

		try {

			String gw_id = preference.getGwid();
			String appid = preference.getAppid();
			// The app id string is parsed as an int. The last two arguments are an empty string
			// and 0.
			ConnectMessage msg = new ConnectMessage(preference.getAid(),
					gw_id, preference.getClient_ua(),
					Integer.parseInt(appid), preference.getGsid(),
					preference.getUid(), "",0);
			PushPacket packet_connect = msg.toPacket();
			LogUtil.info("发送连接信息::" + msg);
			// 发送请求
			PushPacket packet_response = conn.request(packet_connect);
			conn.close();

			Packet packet_parsed = BinMessageParser.parse(packet_response);
			LogUtil.info("接收到连接信息::" + packet_parsed);
			if (packet_parsed instanceof ConnectAckPacket) {
				ConnectAckPacket rp = (ConnectAckPacket) packet_parsed;

				// The controller decides the next state and return code from the ack. This state
				// does not change state on success.
				return controller.handleConnectAck(rp);

			} else {
				closeSocket(conn);
				// A reply of any other packet type resets the controller to its initial state. It
				// returns 49, which is kept apart from the 48 used for errors.
				controller.setState(controller.getInitialState());

				return 49;
			}
		} catch (PushParseException pe) {
			closeSocket(conn);
			LogUtil.error("CoonnetionState: msg purse Error", pe);

			log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
			log.setErrorMsg("PushParseException when connect : "
					+ pe.getMessage());
			monitor.saveReport(log);
			controller.setState(controller.getInitialState());

			return 48;
		} catch (IOException e) {
			closeSocket(conn);
			LogUtil.error("CoonnetionState: io Error:", e);
			log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
			log.setErrorMsg("IOException when connect : " + e.getMessage());
			monitor.saveReport(log);
			controller.setState(controller.getInitialState());
			return 48;
		} catch (PushException e1) {
			closeSocket(conn);
			log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
			log.setErrorMsg("PushException when connect : " + e1.getMessage());
			monitor.saveReport(log);
			LogUtil.error("ConnetionState: Data Error:", e1);
			controller.setState(controller.getInitialState());

			return 48;
		}
	}

	/**
	 * conn stays null until a SocketConnection is assigned, so the guard is needed before closing.
	 */
	private void closeSocket(SocketConnection conn) {
		if (conn != null) {
			conn.close();
		}
	}

	@Override
	public String toString() {
		return "ConnectionState";
	}

	@Override
	public boolean canFollow(PushState before) {
		return 1 == before.getStateId();
	}

	@Override
	public int getStateId() {
		return 1;
	}
}
