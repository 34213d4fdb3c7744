package com.sina.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sina.push.response.PushDataPacket;
import com.sina.push.service.SinaPushService;
import com.sina.push.service.message.GdidServiceMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import push.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

    @Test
    public void openedChannelRegistersAndDeliversMessages() throws Exception {
        PushServer server = new PushServer(0);
        System.setProperty("push.server", server.getAddress());
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.sina.push.msg.broadcast.1090"));

        PushManager.getInstance(app).initPushChannel("1090", "1090", "100", "100");
        Intent command = shadowOf(app).getNextStartedService();
        Robolectric.buildService(SinaPushService.class, command).create().startCommand(0, 1);

        assertTrue(server.awaitOnline(1090, 5000));
        Intent gdid = await(received, 10003);
        assertEquals(server.getGdids(1090).get(0),
                new GdidServiceMsg().parserFromBundle(gdid.getBundleExtra("KEY_MSG_GDID")).getGdid());

        String msgId = server.push(1090, "{\"extra\":{\"title\":\"t\"}}");
        PushDataPacket data = await(received, 10001).getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
        assertEquals(msgId, data.getMsgID());
        assertEquals("{\"extra\":{\"title\":\"t\"}}", data.getSrcJson());
    }

    private static Intent await(List<Intent> received, int action) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (intent.getIntExtra("action", -1) == action) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no broadcast " + action);
    }
}
