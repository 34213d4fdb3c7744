/*
 * Gathers timestamps, counters and flags for one push connection session through setters and mark
 * methods, which stamp the current wall-clock time. buildReport turns them into a JSONObject along
 * with app and device identifiers from PreferenceUtil. Times not yet set hold -1 and are left out,
 * and a duration is written only when both ends are set and the gap is positive. One static lock
 * shared by all instances guards building and resetting. Each build clears serverKilled; unless
 * keepingOnPause is true, it also clears errType, errorMsg and the session fields through
 * resetState.
 */
package com.sina.push.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sina.push.net.info.NetworkOperator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MPS 服务连接时的各个阶段的记录
 *
 */
public class ReportRecord {

	public static int TYPE_1 = 1;
	public static int TYPE_2 = 2;
	public static int TYPE_3 = 3;
	public static int TYPE_4 = 4;
	public static int TYPE_5 = 5;
	public static int TYPE_6 = 6;
	/**
	 * Both aliases are plain ints equal to TYPE_1 and TYPE_2, and errType is written unchanged as
	 * err_type.
	 */
	public static int ERR_TYPE_CONNECT = TYPE_1;
	public static int ERR_TYPE_DATA = TYPE_2;
	/**
	 * Static, so building or resetting one record also waits on any other record doing the same.
	 */
	private static Lock lock = new ReentrantLock();

	/**
	 * 链接错误类型
	 */
	private int errType;
	private String host = "";
	private String clientVersion = "";// 客户端SDK版本号
	private String deviceId = "";// 客户端设备ID
	private String token = "";// 鉴权标志
	/**
	 * Has no -1 sentinel: it defaults to 0 and is always written, so a record that was never
	 * marked reports the epoch start.
	 */
	private long serviceStartTime;

	private long networkStartTime = -1; // 开始真正连接的时候设置该时间

	/**
	 * Starts at 0 rather than -1 until the first resetState. With dataStartTime set, 0 minus
	 * dataStartTime is negative, so no data_duration appears until markDataEnd.
	 */
	private long dataEndTime;
	
	private long connectStartTime = -1; // 开始真正连接的时候设置该时间
	private long connectEndTime = -1;
	private long dataStartTime = -1;
	private String sessionTag = "";
	private String sessionName = "";
	private String loginIp = "";
	private int connectRetryTime = 0;
	/**
	 * Each list gains one formatted time per event and grows until resetState clears it.
	 */
	private ArrayList<String> sendHbTimes = new ArrayList<String>();
	private ArrayList<String> revHbTimes = new ArrayList<String>();
	private ArrayList<String> checkTimes = new ArrayList<String>();
	private String extraInfo;
	private long handlerRetryStartTime = -1;
	private long handlerStopTime = -1;
	private long sendStartTime = -1;
	private long timeoutTriggerTime = -1;
	/**
	 * LinkedHashMap keeps insertion order, so connect_DNS reads like {1=a, 2=b}. Putting an index
	 * that already exists replaces its value but keeps its place.
	 */
	private Map<Integer, String> connectDnsMap = new LinkedHashMap<Integer, String>();
	private Map<Integer, String> connectIpMap = new LinkedHashMap<Integer, String>();
	private long lastScreenOnTime = -1;
	private long lastScreenOffTime = -1;
	private long lastChargeOnTime = -1;
	private long lastChargeOffTime = -1;
	private long lastToBackgroundTime = -1;
	private long lastToForegroundTime = -1;
	private boolean serverKilled;
	private boolean receiveTimeout;
	private boolean handlerStopped;
	private boolean ignoringBatteryOptimizations;//是否忽略了电量优化

	private String errorMsg;
	private int orgType;

	public void setErrType(int errType) {
		this.errType = errType;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setServiceStartTime(long serviceStartTime) {
		this.serviceStartTime = serviceStartTime;
	}
	public void markServiceStart() { this.serviceStartTime = System.currentTimeMillis();}

	/**
	 * 每次网络连接时 标记该时间
	 */
	public void markNetworkStart() {
		this.networkStartTime = System.currentTimeMillis();
	}

	public void markDataEnd() {
		this.dataEndTime = System.currentTimeMillis();
	}

	public void recordSendHb() {
		this.sendHbTimes.add(formatTime(System.currentTimeMillis()));
	}

	public void recordRevHb() {
		this.revHbTimes.add(formatTime(System.currentTimeMillis()));
	}

	public void setExtraInfo(String extraInfo){
		this.extraInfo = extraInfo;
	}
	
	public void setErrorMsg(String msg){
		this.errorMsg = msg;
	}
	
	public void recordCheckTime() {
		this.checkTimes.add(formatTime(System.currentTimeMillis()));
	}

	public void markConnectStart() {
		this.connectStartTime = System.currentTimeMillis();
	}

	public void markConnectEnd() {
		this.connectEndTime = System.currentTimeMillis();
	}

	public void markDataStart() {
		this.dataStartTime = System.currentTimeMillis();
	}

	/**
	 * The int is the map key, so a repeated index overwrites the earlier name.
	 */
	public void addConnectDns(int i, String dns) {
		if (connectDnsMap != null) {
			connectDnsMap.put(i, dns);
		}
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public void addConnectIp(int i, String ip) {
		if (connectIpMap != null) {
			connectIpMap.put(i, ip);
		}
	}

	public void setConnectRetryTime(int time) {
		this.connectRetryTime = time;
	}
	public void setReceiveTimeout(boolean receiveTimeout) {
		this.receiveTimeout = receiveTimeout;
	}
	public boolean isServerKilled() {
		return serverKilled;
	}
	public void setServerKilled(boolean killed) {
		serverKilled = killed;
	}
	public void setIgnoringBatteryOptimizations(boolean ignore) {this.ignoringBatteryOptimizations = ignore;}
	public void setHandlerStopped(boolean stop) {
		this.handlerStopped= stop;
	}
	public void setSendStartTime(long time) {
		this.sendStartTime = time;
	}
	public void setTimeoutTriggerTime(long time) {
		this.timeoutTriggerTime  = time;
	}

	public void markHandlerRetryStart() {
		this.handlerRetryStartTime = System.currentTimeMillis();
	}

	public void markHandlerStop() {
		this.handlerStopTime = System.currentTimeMillis();
	}
	public void markScreenOn(){
		this.lastScreenOnTime = System.currentTimeMillis();
	}
	public void markScreenOff(){
		this.lastScreenOffTime = System.currentTimeMillis();
	}
	public void markChargeOn() {this.lastChargeOnTime = System.currentTimeMillis();}
	public void markChargeOff() {this.lastChargeOffTime = System.currentTimeMillis();}
	public void markToBackground() {this.lastToBackgroundTime = System.currentTimeMillis();}
	public void markToForeground() {this.lastToForegroundTime = System.currentTimeMillis();}
	/**
	 * Passes serverKilled as keepingOnPause, so after a kill the session state stays for the next
	 * report, though the kill flag itself is cleared during the build.
	 */
	public JSONObject buildReport(Context context) {
		return buildReport(context, isServerKilled());
	}
	/**
	 * 生成当前记录的报文
	 * @param keepingOnPause 为 true 时不清空状态
	 */
	public JSONObject buildReport(Context context, boolean keepingOnPause) {
        // The shared lock is held while the fields are read so that resetState cannot clear them
        // partway through the build.
        lock.lock();
		JSONObject object = new JSONObject();
		safePut(object, "aid", PreferenceUtil.getInstance(context).getAid());
		safePut(object, "gdid", PreferenceUtil.getInstance(context).getGdid());
		safePut(object, "appid", PreferenceUtil.getInstance(context).getAppid());
		safePut(object, "uid", Long.valueOf(PreferenceUtil.getInstance(context).getUid()));
		safePut(object, "sdk_version", "289");
		safePut(object, "from", PreferenceUtil.getInstance(context).getFrom());
		safePut(object, "client_ua", PreferenceUtil.getInstance(context).getClient_ua());
		//android 6.0以上增加判断当前app是否忽略了电池优化
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
			safePut(object, "isIgnoringBatteryOptimizations", Boolean.valueOf(ignoringBatteryOptimizations));
		}
		if (connectDnsMap != null) {
			if (connectDnsMap.size() != 0) {
				safePut(object, "connect_DNS", connectDnsMap.toString());
			}
		}

		if (connectIpMap != null) {
			if (connectIpMap.size() != 0) {
				safePut(object, "connect_ip", connectIpMap.toString());
			}
		}

		if (!TextUtils.isEmpty(loginIp)) {
			safePut(object, "login_ip", loginIp);
		}

		safePut(object, "connect_retry_time", Integer.valueOf(connectRetryTime));
        safePut(object, "service_start_time", formatTime(serviceStartTime));
		if (connectStartTime != -1) {
            safePut(object, "connect_start_time", formatTime(connectStartTime));
        }
		if (dataStartTime != -1) {
            safePut(object, "data_start_time", formatTime(dataStartTime));
        }
		safePut(object, "network_type", NetworkOperator.networkType.toString());
		// putOpt skips null values, so error_msg is absent while errorMsg is null; after a reset
		// it is "" and is written as an empty string.
		safePut(object, "error_msg", errorMsg);
		if (sendStartTime != -1) {
			safePut(object, "send_start_time", formatTime(sendStartTime));	
		}
		safePut(object, "err_type", Integer.valueOf(errType));
        // error_time is the moment the report is built, not when the error happened.
        safePut(object, "error_time", formatTime(System.currentTimeMillis()));
        safePut(object, "org_type", Integer.valueOf(orgType));
        if (receiveTimeout) {
			safePut(object, "is_receive_timeout", Boolean.valueOf(receiveTimeout));
			safePut(object, "timeout_trigger_time", formatTime(timeoutTriggerTime));
		}
		if (handlerStopped) {
			safePut(object, "is_handler_stop", Boolean.valueOf(handlerStopped));
			safePut(object, "handler_retry_start_time", formatTime(handlerRetryStartTime));
			safePut(object, "handler_stop_time", formatTime(handlerStopTime));
			
		}
		// Example: connect start 1000, connect end 1450 and data start 1600 give connect_duration
		// 450 and login_duration 150.
		if (connectEndTime - connectStartTime > 0 && connectEndTime != -1 && connectStartTime != -1) {
			safePut(object, "connect_duration", Long.valueOf(connectEndTime - connectStartTime));
		}
		if (dataStartTime - connectEndTime > 0 && dataStartTime != -1 && connectEndTime != -1) {
			safePut(object, "login_duration", Long.valueOf(dataStartTime - connectEndTime));
		}
		if (dataEndTime - dataStartTime > 0 && dataEndTime != -1 && dataStartTime != -1) {
			safePut(object, "data_duration", Long.valueOf(dataEndTime - dataStartTime));
		}
		if(lastScreenOnTime != -1){
			safePut(object,"last_screen_on_time",formatTime(lastScreenOnTime));
		}
		if(lastScreenOffTime != -1){
			safePut(object,"last_screen_off_time",formatTime(lastScreenOffTime));
		}
		if(lastChargeOnTime != -1){
			safePut(object,"last_charge_on_time",formatTime(lastChargeOnTime));
		}
		if(lastChargeOffTime != -1){
			safePut(object,"last_charge_off_time",formatTime(lastChargeOffTime));
		}
		if (lastToBackgroundTime != -1){
			safePut(object,"last_to_background_time", formatTime(lastToBackgroundTime));
		}
		if (lastToForegroundTime != -1){
			safePut(object,"last_to_forth_time", formatTime(lastToForegroundTime));
		}
		// For a killed service, server_duration runs from serviceStartTime to now. The second
		// data_duration replaces any earlier value with now minus dataStartTime, because putOpt
		// overwrites keys.
		if (serverKilled) {
			safePut(object, "is_server_be_killed", Boolean.valueOf(serverKilled));
			safePut(object, "server_duration", Long.valueOf(System.currentTimeMillis() - serviceStartTime));
			if (dataStartTime != -1) safePut(object, "data_duration", Long.valueOf(System.currentTimeMillis() - dataStartTime));
		}
		if (sendHbTimes.size() > 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < sendHbTimes.size(); i++) {
				array.put(sendHbTimes.get(i));
			}
			safePut(object, "send_hb_time_list", array);
		}
		if (revHbTimes.size() > 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < revHbTimes.size(); i++) {
				array.put(revHbTimes.get(i));
			}
			safePut(object, "rev_hb_time_list", array);
		}
		if (checkTimes.size() > 0) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < checkTimes.size(); i++) {
				array.put(checkTimes.get(i));
			}
			safePut(object, "check_time_list", array);
		}
		// serverKilled is cleared on every build, whatever keepingOnPause says.
		serverKilled = false;
		lock.unlock();
		// errType and errorMsg are cleared after the lock is released; resetState takes the lock
		// again itself.
		if(!keepingOnPause) {
			errType = 0;
			errorMsg = "";
			resetState();
		}
		return object;
	}
 
	/**
	 * 清空状态 
	 */
	public void resetState() {
		lock.lock();
		sendHbTimes.clear();
		revHbTimes.clear();
		checkTimes.clear();
		sessionTag = "";
		sessionName = "";
		loginIp = "";
		receiveTimeout = false;
		handlerStopped = false;
		handlerRetryStartTime = -1;
		handlerStopTime = -1;
		connectStartTime = -1;
		connectEndTime = -1;
		dataStartTime = -1;
		dataEndTime = -1;
		sendStartTime = -1;
		timeoutTriggerTime = -1;
        connectRetryTime = 0;
        connectDnsMap.clear();
		connectIpMap.clear();
		lock.unlock();
    }
	
	/**
	 * Both overloads use putOpt, which adds nothing for a null value. A JSONException, such as for
	 * NaN, is logged and the key is left out.
	 */
	private void safePut(JSONObject object, String key, Object value) {
		try {
			object.putOpt(key, value);
		} catch (JSONException e) {
			Log.e("MPSLog", "safePut", e);
		}
	}

	private void safePut(JSONObject object, String key, String value) {
		try {
			object.putOpt(key, value);
		} catch (JSONException e) {
			Log.e("MPSLog", "safePut", e);
		}
	}

	/**
	 * Builds a new formatter on each call so that no SimpleDateFormat is shared between threads.
	 * It uses the default time zone: 1500 in UTC gives "1970-01-01 00:00:01:500". A -1 sentinel
	 * passed here still formats as a date.
	 */
	private String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(time));
	}
}
