/*
 * Drives the push long connection from one daemon thread. runTask repeatedly runs the current
 * PushState and uses the returned code to go on, retry at once, back off or stop. handleConnectAck
 * takes the dispatcher's answer, logs in to the gateway, publishes the new SocketConnection and
 * switches to DataState. The handle methods turn server packets into broadcasts to the app.
 * Outgoing packets go through send on TaskExecutor, and each heartbeat arms a main-thread timeout
 * that closes the connection unless an answer cancels it first.
 */
package com.sina.push.connection;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.push.connection.state.ConnectState;
import com.sina.push.connection.state.DataState;
import com.sina.push.connection.state.PushState;
import com.sina.push.exception.PushException;
import com.sina.push.executor.TaskExecutor;
import com.sina.push.message.ClickFeedBackMessage;
import com.sina.push.message.ConnectMessage;
import com.sina.push.message.DeleteFeedBackMessage;
import com.sina.push.message.HeartBeatMessage;
import com.sina.push.message.ReverseHeartBeatMessage;
import com.sina.push.message.SmartHeartBeatMessage;
import com.sina.push.net.socket.PushPacket;
import com.sina.push.net.socket.SocketConnection;
import com.sina.push.parser.BinMessageParser;
import com.sina.push.response.ConnectAckPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.NotifyPacket;
import com.sina.push.response.OfflinePacket;
import com.sina.push.response.Packet;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.SinaPushService;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.LogWriter;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.ReportRecord;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the long connection on its own thread as a loop over two states: ConnectState (the
 * handshake) and DataState (reading the server's packets). Result codes of a state: 1 go on with
 * the state now set, 0 reconnect at once, 48 / 49 / 80 (connection failed or lost, unexpected
 * answer, unreadable data) reconnect after a pause that doubles with each failure, 64 the server
 * asked not to reconnect, which ends the task.
 */
public class PushController {
    /**
     * Base pause after a failure, in milliseconds; it doubles with each consecutive failure, up to
     * MAX_RETRY_DELAY.
     */
    private static final long RETRY_DELAY = 5 * 1000;
    /**
     * Caps the back-off at 600 s. 5 s << 7 is 640 s, which is over the cap, so from the eighth
     * failure on the pause stays at 600 s.
     */
    private static final long MAX_RETRY_DELAY = 10 * 60 * 1000;
    /**
     * Default heartbeat periods in milliseconds, used when the preference holds no positive custom
     * interval.
     */
    private static final long NORMAL_HEARTBEAT_INTERVAL = 270 * 1000;
    private static final long SMART_HEARTBEAT_INTERVAL = 540 * 1000;
    /**
     * How long sendHeartBeat waits for an answer before heartBeatTimeout closes the connection.
     */
    private static final long HEARTBEAT_TIMEOUT = 30 * 1000;

    /**
     * Static, so the most recently constructed controller sets the value every isProxy caller
     * sees.
     */
    private static boolean proxy;

    private final PushManager2 pushManager;
    private final SinaPushService service;
    private final PreferenceUtil preference;
    private final LogWriter logWriter;
    private final PushState initialState;
    private final PushState dataState;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ClickFeedBackMessage> clickFeedBackMap = new ConcurrentHashMap<>();
    /**
     * Monitor for the back-off wait: pause waits on it and reconnect notifies it, so a reconnect
     * cuts a pause short.
     */
    private final Object retryLock = new Object();

    /**
     * Volatile because the connection thread, the main-thread handler and callers of the public
     * methods read these without a common lock.
     */
    private volatile PushState state;
    private volatile SocketConnection connection;
    /**
     * The thread of the current run. A thread that finds this no longer equal to itself stops, so
     * a restart retires the old loop.
     */
    private volatile Thread task;
    private volatile boolean running;
    /**
     * Set by reconnect so that the current or next pause returns at once; pause clears it.
     */
    private volatile boolean retryNow;
    private volatile boolean switchingUser;
    private volatile long connectedTime;

    /**
     * Runs on the main looper HEARTBEAT_TIMEOUT after a heartbeat unless handleHeartBeat or
     * cancelHeartBeat removes it first. It records the timeout in the MPS log and closes the
     * socket.
     */
    private final Runnable heartBeatTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtil.warning("no heartbeat answer, closing the connection");
            preference.getMPSLog().setReceiveTimeout(true);
            preference.getMPSLog().setTimeoutTriggerTime(System.currentTimeMillis());
            closeConnection();
        }
    };

    public PushController(PushManager2 pushManager) {
        this.pushManager = pushManager;
        service = pushManager.getService();
        preference = service.getPreferences();
        logWriter = LogWriter.getInstance(service);
        proxy = preference.getIsProxy();
        initialState = new ConnectState(this);
        dataState = new DataState(this);
        // A new controller always begins with the handshake.
        state = initialState;
    }

    public static boolean isProxy() {
        return proxy;
    }

    public PushManager2 getPushManager() {
        return pushManager;
    }

    public SinaPushService getService() {
        return service;
    }

    public PreferenceUtil getPreference() {
        return preference;
    }

    public LogWriter getLogWriter() {
        return logWriter;
    }

    public SocketConnection getConnection() {
        return connection;
    }

    public PushState getInitialState() {
        return initialState;
    }

    public void setState(PushState state) {
        this.state = state;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public boolean isSwitchingUser() {
        return switchingUser;
    }

    public void setSwitchingUser(boolean switchingUser) {
        this.switchingUser = switchingUser;
    }

    public Map<String, ClickFeedBackMessage> getClickFeedBackMap() {
        return clickFeedBackMap;
    }

    public long getNormalHeartBeatInterval() {
        long custom = preference.getCustomHeartbeatInterval();
        // A positive custom interval replaces both defaults alike, so normal and smart heartbeats
        // then share one period.
        return custom > 0 ? custom : NORMAL_HEARTBEAT_INTERVAL;
    }

    public long getSmartHeartBeatInterval() {
        long custom = preference.getCustomHeartbeatInterval();
        return custom > 0 ? custom : SMART_HEARTBEAT_INTERVAL;
    }

    // the task

    /**
     * Starts the connection task when isRun and the long connection are on, stops it otherwise.
     * The SDK has no short connection, so isShortConnEnabled changes nothing.
     */
    public void updateState(boolean isRun, boolean isLongConnEnabled, boolean isShortConnEnabled) {
        // isShortConnEnabled is not read.
        if (isRun && isLongConnEnabled) {
            start();
        } else {
            stopTasks();
        }
    }

    private synchronized void start() {
        // Nothing to do while a live thread is running. If running is still set but the thread has
        // died, a new thread is started.
        if (running && isTaskRunning()) {
            return;
        }
        running = true;
        // Each new run begins at the handshake, whatever state the last run ended in.
        state = initialState;
        task = new Thread(this::runTask, "push-connection");
        // Daemon, so this thread alone does not keep the JVM from exiting.
        task.setDaemon(true);
        task.start();
    }

    private void runTask() {
        int failures = 0;
        // The identity check stops an old thread once start has replaced task, so two loops do not
        // go on side by side.
        while (running && task == Thread.currentThread()) {
            // Read once, because execute may call setState, and the next round must run the state
            // it set.
            PushState current = state;
            int ret = current.execute();
            LogUtil.info(current + " returned " + ret);
            // 64 is the server's request not to reconnect. The other two tests catch a stop, or a
            // replacement thread, that happened while execute ran.
            if (!running || ret == 64 || task != Thread.currentThread()) {
                break;
            }
            // Failure codes send the loop back to the handshake. With auto-reconnect off, the task
            // ends instead of retrying.
            if (ret == 48 || ret == 49 || ret == 80) {
                state = initialState;
                if (!preference.isAutoReconnect()) {
                    break;
                }
                failures++;
                // Failures 1, 2 and 3 give 5 s, 10 s and 20 s. The shift is capped at 7 so the
                // long cannot overflow on long failure runs, and MAX_RETRY_DELAY cuts the 640 s of
                // that cap to 600 s.
                pause(Math.min(RETRY_DELAY << Math.min(failures - 1, 7), MAX_RETRY_DELAY));
            } else {
                // Any other code, 1 or 0, resets the count, so the next failure waits 5 s again; a
                // 0 loops straight back to the handshake.
                failures = 0;
            }
        }
        // Only a thread that is still the current task clears running, so an old thread ending
        // late cannot mark a newer run as stopped.
        synchronized (this) {
            if (task == Thread.currentThread()) {
                running = false;
            }
        }
    }

    /**
     * Waits up to delay milliseconds unless reconnect asked for an immediate retry. An interrupt
     * from stopTasks also ends the wait, and the loop then finds running false.
     */
    private void pause(long delay) {
        synchronized (retryLock) {
            // Checked under the lock, so a reconnect that arrived before the wait began is not
            // missed.
            if (!retryNow) {
                try {
                    retryLock.wait(delay);
                } catch (InterruptedException e) {
                    // stopped
                }
            }
            // Clears the request, whether it cut the wait short or arrived before it.
            retryNow = false;
        }
    }

    public boolean isTaskRunning() {
        return task != null && task.isAlive();
    }

    /**
     * running goes false before the socket closes, so when the closed socket ends execute, the
     * loop stops instead of treating it as a failure. The interrupt then wakes a thread waiting in
     * pause.
     */
    public synchronized void stopTasks() {
        running = false;
        closeConnection();
        if (task != null) {
            task.interrupt();
        }
    }

    /**
     * Drops the connection, which the task then opens again at once; starts the task if it is not
     * running.
     */
    public void reconnect() {
        // With no live thread there is nothing to cut short, so a fresh start does the
        // reconnecting.
        if (!isTaskRunning()) {
            start();
            return;
        }
        // Wakes any pause before closing the socket. If no pause is running, retryNow stays set,
        // so the failure the closed socket causes does not wait either.
        synchronized (retryLock) {
            retryNow = true;
            retryLock.notifyAll();
        }
        closeConnection();
    }

    /**
     * Starts the task if it died, otherwise tests the connection with a heartbeat.
     */
    public void checkAlive() {
        // A dead thread is restarted. A live one gets a heartbeat only while logged in, and a
        // heartbeat with no answer lets the timeout close the connection.
        if (!isTaskRunning()) {
            start();
        } else if (isLongConnected()) {
            sendNormalHeartBeat();
        }
    }

    public void shutdown() {
        stopTasks();
        cancelHeartBeat();
        service.getAlarmManager().cancelAlarm(2);
        service.getAlarmManager().cancelAlarm(3);
        service.getAlarmManager().cancelAlarm(5);
    }

    /**
     * 1 while logged in to the gateway, 0 otherwise.
     */
    public int getConnectionState() {
        // Read once into a local, so the null check and isClosed test the same object.
        SocketConnection conn = connection;
        // Needs DataState as the current state and an open socket; during the handshake or after a
        // close the result is 0.
        return state == dataState && conn != null && !conn.isClosed() ? 1 : 0;
    }

    public boolean isLongConnected() {
        return getConnectionState() == 1;
    }

    public void onConnectionClosed() {
        // Drops a pending heartbeat timeout first, so it does not fire for a connection that is
        // already gone.
        cancelHeartBeat();
        closeConnection();
    }

    private void closeConnection() {
        // Only closes. The field keeps the closed connection, which send and getConnectionState
        // detect through isClosed.
        SocketConnection conn = connection;
        if (conn != null) {
            conn.close();
        }
    }

    // the handshake

    /**
     * Keeps the ids the dispatcher gave, logs in to its gateway and hands the gdid to the app.
     * On success DataState is set and 1 returned.
     */
    public int handleConnectAck(ConnectAckPacket ack) {
        ReportRecord log = preference.getMPSLog();
        log.markConnectEnd();
        // A non-zero result from the dispatcher is a refusal. It is reported, and 49 makes the
        // loop back off and start the handshake again.
        if (ack.getResult() != 0) {
            log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
            log.setErrorMsg("Connect refused, result = " + ack.getResult());
            logWriter.saveReport(log);
            setState(initialState);
            return 49;
        }
        // The ids are saved before the gateway login, so they stay in preferences even if the
        // login below fails.
        preference.setAid(ack.getAid());
        preference.setGdid(ack.getGdid());
        preference.setGwid(ack.getGwid());
        SocketConnection conn = null;
        try {
            conn = new SocketConnection(ack.getGatewayHost(), ack.getGatewayPort(), service,
                    isProxy() && preference.isProxyEnabled());
            log.setLoginIp(ack.getGatewayHost() + ":" + ack.getGatewayPort());
            // Integer.parseInt needs the stored appid to be numeric text.
            ConnectMessage login = new ConnectMessage(ack.getAid(), ack.getGwid(), preference.getClient_ua(),
                    Integer.parseInt(preference.getAppid()), preference.getGsid(), preference.getUid(), ack.getGdid(), 1);
            // The login goes out through request, and the bytes it returns are parsed into a
            // Packet.
            Packet answer = BinMessageParser.parse(conn.request(login.toPacket()));
            LogUtil.info("login answer: " + answer);
            // Anything other than a ConnectAckPacket with result 0 counts as an unexpected answer,
            // code 49.
            if (!(answer instanceof ConnectAckPacket) || ((ConnectAckPacket) answer).getResult() != 0) {
                conn.close();
                setState(initialState);
                return 49;
            }
        } catch (IOException | PushException e) {
            LogUtil.error("login failed", e);
            if (conn != null) {
                conn.close();
            }
            log.setErrType(ReportRecord.ERR_TYPE_CONNECT);
            log.setErrorMsg("Exception when login : " + e.getMessage());
            logWriter.saveReport(log);
            setState(initialState);
            return 48;
        }
        // Published only after a successful login, so send and getConnectionState see the new
        // socket only once it is logged in.
        connection = conn;
        // Broadcast action 10003 carries the gdid to the app as a bundle.
        Intent intent = newBroadcast(10003);
        intent.putExtra("KEY_MSG_GDID", new GdidServiceMsg(ack.getGdid()).toBundle());
        service.sendBroadcast(intent);
        setState(dataState);
        return 1;
    }

    // packets from the server

    public void handleHeartBeat(HeartBeatPacket packet) {
        preference.getMPSLog().recordRevHb();
        // A heartbeat started by the server is answered with a reverse heartbeat. An answer to our
        // own heartbeat cancels its timeout.
        if (packet.isFromServer()) {
            sendReverseHeartBeat(new ReverseHeartBeatMessage(preference.getAid()).toPacket());
        } else {
            cancelHeartBeat();
        }
    }

    /**
     * Hands the message to the app: broadcast action 10001 with the PushDataPacket under
     * "KEY_MSG_MPS_PUSH_DATA".
     */
    public void handleNotify(NotifyPacket packet) {
        Intent intent = newBroadcast(10001);
        intent.putExtra("KEY_MSG_MPS_PUSH_DATA",
                new PushDataPacket(preference.getAppid(), packet.getMsgId(), packet.getSrcJson()));
        service.sendBroadcast(intent);
    }

    public void handleOffline(OfflinePacket packet) {
        // Each stored message goes out as its own 10001 broadcast, in the order the packet lists
        // them.
        for (NotifyPacket message : packet.getMessages()) {
            handleNotify(message);
        }
    }

    private Intent newBroadcast(int action) {
        // The action includes the appid, and setPackage limits delivery to receivers inside this
        // app's package.
        Intent intent = new Intent("com.sina.push.msg.broadcast." + preference.getAppid());
        intent.setPackage(service.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }

    // packets to the server

    private void send(final PushPacket packet) {
        // Captured now, so the packet is written to the socket that was current when it was
        // queued, even if a reconnect replaces the field in the meantime.
        final SocketConnection conn = connection;
        // While disconnected, packets are dropped rather than queued.
        if (conn == null || conn.isClosed()) {
            LogUtil.warning("not connected, dropped " + packet);
            return;
        }
        // The write runs on TaskExecutor, so callers, the main thread included, do not wait on the
        // socket.
        TaskExecutor.getInstance().execute(() -> {
            try {
                conn.send(packet);
            } catch (IOException e) {
                LogUtil.error("send failed", e);
                // A failed write closes the socket, after which getConnectionState reports 0.
                conn.close();
            }
        });
    }

    /**
     * A heartbeat that gets no answer within 30 s closes the connection.
     */
    public void sendHeartBeat(PushPacket packet) {
        preference.getMPSLog().recordSendHb();
        send(packet);
        // Removing the old timeout first restarts the 30 s window from the latest heartbeat.
        handler.removeCallbacks(heartBeatTimeout);
        handler.postDelayed(heartBeatTimeout, HEARTBEAT_TIMEOUT);
    }

    public void sendNormalHeartBeat() {
        sendHeartBeat(new HeartBeatMessage(preference.getAid()).toPacket());
    }

    public void sendSmartHeartBeat() {
        sendHeartBeat(new SmartHeartBeatMessage(preference.getAid(), getSmartHeartBeatInterval()).toPacket());
    }

    public void cancelHeartBeat() {
        handler.removeCallbacks(heartBeatTimeout);
    }

    public void sendReverseHeartBeat(PushPacket packet) {
        send(packet);
    }

    /**
     * Kept until the server's FeedBackResultPacket for the message arrives.
     */
    public void sendClickFeedBack(ClickFeedBackMessage message) {
        // Stored before sending, so the entry already exists if the server's result comes back
        // quickly.
        clickFeedBackMap.put(message.getMsgId(), message);
        send(message.toPacket());
    }

    public void writeClickFeedBack(PushPacket packet) {
        send(packet);
    }

    public void sendDeleteFeedBack(DeleteFeedBackMessage message) {
        send(message.toPacket());
    }

    public void writeDeleteFeedBack(PushPacket packet) {
        send(packet);
    }

    public void sendUpload(PushPacket packet) {
        send(packet);
    }

    public void sendBusiness(PushPacket packet) {
        send(packet);
    }

    // settings

    public void updateFlags(boolean autoReconnect, boolean alarmWakeup) {
        preference.setAutoReconnect(autoReconnect);
        preference.setAlarmWakeup(alarmWakeup);
    }

    /**
     * Coming to the foreground brings a lost connection back at once.
     */
    public void setForeground(boolean isForeground) {
        // Acts only while the task is meant to run; coming to the foreground does not restart a
        // stopped controller.
        if (isForeground && running && !isLongConnected()) {
            reconnect();
        }
    }
}
