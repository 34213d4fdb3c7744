/*
 * The first test registers a receiver for the push broadcast, opens the channel, and starts the
 * service through PushStandIn, which returns a gdid. It waits for the broadcast whose action extra
 * is 10003 and checks its bundle parses to that gdid, then sends one message and waits for action
 * 10001, checking the message id and the scheme inside the packet's JSON. The second test only
 * checks that a DataState built on the service's controller can follow the controller's initial
 * state.
 */
package com.sina.push;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sina.push.connection.PushController;
import com.sina.push.connection.PushManager2;
import com.sina.push.connection.state.DataState;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.SinaPushService;
import com.sina.push.service.message.GdidServiceMsg;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.PushStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushManagerTest {

    @Test
    public void openedChannelRegistersAndDeliversMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver adds while await iterates; CopyOnWriteArrayList iterates over a snapshot,
        // so no ConcurrentModificationException can arise.
        List<Intent> received = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.sina.push.msg.broadcast.1090"));

        // The receiver is registered before the channel opens, so the first broadcasts cannot
        // arrive unheard.
        PushManager.getInstance(app).initPushChannel("1090", "1090", "100", "100");
        String gdid = PushStandIn.runPushService();

        assertEquals(gdid, new GdidServiceMsg().parserFromBundle(await(received, 10003).getBundleExtra("KEY_MSG_GDID")).getGdid());

        String msgId = PushStandIn.send("Topic", "New videos", "weibocamera://topic?tid=1");
        PushDataPacket data = await(received, 10001).getParcelableExtra("KEY_MSG_MPS_PUSH_DATA");
        assertEquals(msgId, data.getMsgID());
        // The scheme sits two levels down, under extra and then extra again, in the packet's
        // source JSON.
        assertEquals("weibocamera://topic?tid=1", new JSONObject(data.getSrcJson())
                .getJSONObject("extra").getJSONObject("extra").getString("scheme"));
    }

    /** After a successful handshake the connect state hands over to the data state. */
    @Test
    public void dataStateFollowsTheConnectState() {
        // create() runs the service's onCreate before the controller is taken from it.
        SinaPushService service = Robolectric.buildService(SinaPushService.class).create().get();
        PushController controller = new PushManager2(service).getController();
        assertTrue(new DataState(controller).canFollow(controller.getInitialState()));
    }

    /**
     * Returns the first received intent whose "action" extra equals the given value, or null if
     * the predicate never matched; -1 is the default for intents without that extra.
     */
    private static Intent await(List<Intent> received, int action) {
        // A one-slot array lets the lambda hand its result out, since it cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        Backend.waitFor(() -> {
            for (Intent intent : received) {
                if (intent.getIntExtra("action", -1) == action) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
