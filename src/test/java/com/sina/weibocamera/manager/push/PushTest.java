package com.sina.weibocamera.manager.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sina.push.service.SinaPushService;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.WeiboLoginHelper;
import com.sina.weibocamera.common.util.AppUtil;
import com.sina.weibocamera.controller.push.PushBroadcastHelper;
import com.sina.weibocamera.controller.push.PushServiceProxy;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.PushStandIn;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs: the push channel registers, a message becomes a notification, a tap opens its screen, the
 * push action wakes a stopped push service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static ServerState.Device device() {
        return Backend.state().devices.get(AppUtil.getUniqueId());
    }

    /** The notifications the app has posted. */
    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Sends a message through the push server and returns the notification it becomes. */
    private Notification receive(String title, String content, String scheme) {
        // the app asked for the push service in CameraApplication.onCreate
        PushStandIn.runPushService();
        PushStandIn.send(title, content, scheme);
        Backend.waitFor(() -> !notifications().isEmpty());
        return notifications().get(0);
    }

    @Test
    public void channelIdAndUserTagReachThePushServerAndFollowLoginAndLogout() {
        String gdid = PushStandIn.runPushService();
        Backend.waitFor(() -> device() != null && gdid.equals(device().client_id));

        boolean[] done = new boolean[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new WeiboLoginHelper(activity).login(new WeiboLoginHelper.LoginCallback() {
            @Override
            public void onLoginSucceeded() {
                done[0] = true;
            }

            @Override
            public void onLoginCancelled() {
            }

            @Override
            public void onLoginFailed() {
            }
        });
        Backend.waitFor(() -> done[0] && "1001".equals(device().tags.get("uid")));

        UserSession.logout();
        Backend.waitFor(() -> !device().tags.containsKey("uid"));
        assertEquals("", device().uid);
    }

    @Test
    public void messageWithASchemeBecomesANotification() {
        Notification notification = receive("Sunset", "New videos in the topic", "weibocamera://topic?tid=11");
        assertEquals("Sunset", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New videos in the topic", notification.extras.getString(Notification.EXTRA_TEXT));
        // Android 8 and later show a notification only on a channel the app has created
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void tapOnAColdAppStartsMainThenOpensTheTopicAndReportsTheClick() throws Exception {
        Notification notification = receive("Sunset", "New videos", "weibocamera://topic?tid=11&id=5001");
        notification.contentIntent.send();
        Backend.waitFor(() -> !Backend.state().reports.isEmpty());
        assertEquals("5001", Backend.state().reports.get(0).get("id"));

        // the started activities come most recent first: main, then the topic on top of it
        Intent topic = shadowOf(app).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        TopicActivity screen = Robolectric.buildActivity(TopicActivity.class, topic).setup().get();
        // the topic's name comes from the server
        Backend.waitFor(() -> "Sunset".equals(String.valueOf(screen.getTitle())));
    }

    /** Sends the push action as PushBroadcastHelper does; runs the service the manifest names. */
    private void pushAction() {
        PushBroadcastHelper.sendPushBroadcast(app, 10003);
        Intent action = shadowOf(app).getNextStartedService();
        ResolveInfo handler = app.getPackageManager().resolveService(action, 0);
        assertEquals(PushServiceProxy.class.getName(), handler.serviceInfo.name);
        PushServiceProxy proxy = Robolectric.buildService(PushServiceProxy.class, action).create()
                .startCommand(0, 1).get();
        // the proxy stops itself once it has handled the action
        Backend.waitFor(() -> shadowOf(proxy).isStoppedBySelf());
    }

    @Test
    public void pushActionWakesTheStoppedPushServiceOnlyForASignedInUser() {
        String gdid = PushStandIn.runPushService();
        UserSession.logout();

        pushAction();
        assertNull(shadowOf(app).peekNextStartedService());

        Screens.signIn("1001");
        pushAction();
        // the channel is open but the push service isn't among the running services: it is woken
        Intent wake = shadowOf(app).peekNextStartedService();
        assertEquals(SinaPushService.class.getName(), wake.getComponent().getClassName());
        // a fresh push service connects to the push server on that intent alone
        assertEquals(gdid, PushStandIn.runPushService());
    }

    @Test
    public void pushActionIsSentAgainAfterTheSystemRefusedOneStart() {
        PushStandIn.runPushService();
        // Android 8 and later refuse a service start while the app is in the background
        ContextWrapper background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service);
            }
        };
        try {
            PushBroadcastHelper.sendPushBroadcast(background, 10003);
            fail("the refused start is reported");
        } catch (IllegalStateException expected) {
        }
        // the next wake-up still reaches the proxy
        pushAction();
    }
}
