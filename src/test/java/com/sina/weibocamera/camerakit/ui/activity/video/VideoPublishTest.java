/*
 * Publishes a clip against the local Backend and checks what the server stores. logIn starts and
 * clears the backend and registers a session for user 1001 both on the server and in UserSession.
 * It also subscribes the test to EventBus, so PublishEvent and UploadEvent objects collect in one
 * list; stopListening unsubscribes after each test. The helpers openEditor, writeText and
 * addEffect run in that order on one screen before publish clicks the publish button and takes the
 * first event. The first test then combines the clip itself, hands it to VideoPublisher and checks
 * the post, its report and the upload states; the second uploads a 16 MB plus one byte file
 * directly.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.manager.publish.PublishState;
import com.sina.weibocamera.camerakit.media.CameraKitCleaner;
import com.sina.weibocamera.camerakit.manager.publish.VideoPublisher;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.model.event.PublishEvent;
import com.sina.weibocamera.camerakit.model.event.UploadEvent;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.common.model.response.LoginInfo;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import server.ServerState;

/**
 * Job: a clip is published with its text, @friend, #topic, an effect and the location; it is
 * combined, uploaded to the server in chunks, and the post is in the server's timeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class VideoPublishTest {
    /**
     * Holds events in arrival order; publish removes the first one, and later casts assume that
     * every event left is an UploadEvent.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(PublishEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(UploadEvent event) {
        events.add(event);
    }

    @Before
    public void logIn() {
        Backend.start();
        Backend.reset();
        Media.resetDatabase();
        Media.resetLocation();
        // PublishState.publishing is static and survives from test to test, so it is cleared here.
        PublishState.publishing = false;
        // The server maps this session id to user 1001, and the same id is saved locally below, so
        // this test's posts are attributed to uid 1001.
        Backend.state().sessions.put("session-1001", "1001");
        LoginInfo info = new LoginInfo();
        info.sessionId = "session-1001";
        info.user = new User();
        info.user.id = "1001";
        UserSession.saveSession(info, new Oauth2AccessToken("1001", "sandbox-token-1001", Long.MAX_VALUE));
        // Registration comes after every reset, so only events from this test's publishing land in
        // events; the @After method unregisters so the default bus does not keep old test
        // instances.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private VideoEditActivity openEditor() {
        VideoDraft draft = new VideoDraft();
        draft.videoPath = Media.playable(Media.clip(), 3000);
        draft.isKeepVoice = true;
        // Unlike VideoEditActivityTest, the intent is built by hand, with the draft serialized as
        // JSON under KEY_DRAFT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra(VideoEditActivity.KEY_DRAFT, JsonUtils.toJson(draft));
        VideoEditActivity screen = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        // The phone knows where it is.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The simulated position is set after the screen is built; the report checked in
        // postReachesTheTimeline must carry 39.9 as lat and 116.4 as lon.
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        return screen;
    }

    /** Writes the text with a topic in the text input and a friend from the @ picker. */
    private void writeText(VideoEditActivity screen) {
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.message_text).performClick();
        Intent input = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WeiboTextInputActivity.class.getName(), input.getComponent().getClassName());
        // KEY_ALLOWED_NUM is put as a float (128f), so it has to be read as a float extra; the
        // topic travels under key_topic_name.
        shadow.receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("KEY_WORDS", "Evening walk")
                .putExtra("key_topic_name", "Sunset").putExtra("KEY_ALLOWED_NUM", 128f));
        // onActivityResult is called directly with request code 4 and a picked name, the way the @
        // picker answers; the expected post text shows the name appended as "@ben " after the
        // typed words.
        screen.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("key_result_name", "ben"));
    }

    /** Holds the first effect (Soul) for half a second in the effect screen and saves. */
    private void addEffect(VideoEditActivity screen) {
        screen.findViewById(R.id.effect_btn).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        VideoEffectActivity effects = Robolectric.buildActivity(VideoEffectActivity.class, open).setup().get();
        // Media.layout lays the list out so its first child exists; that child must be the Soul
        // effect, which the report later expects as code 1.
        View soul = Media.layout((RecyclerView) effects.findViewById(R.id.filter_list)).getChildAt(0);
        assertEquals("Soul", ((TextView) soul.findViewById(R.id.effect_name)).getText().toString());
        // Down at time 0, half a second of main-looper time, then up at 500 ms; without idling the
        // looper, no time would pass while the effect is held.
        soul.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        soul.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 0, 0, 0));
        effects.findViewById(R.id.toolbar_menu_layout).performClick();
        // The effect screen's result intent is handed back to the editor as that screen's answer.
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(effects).getResultIntent());
    }

    private PublishEvent publish(VideoEditActivity screen) {
        screen.findViewById(R.id.publish).performClick();
        // Publishing is asynchronous; the first event to arrive must be the PublishEvent, or the
        // cast below fails.
        Backend.waitFor(() -> !events.isEmpty());
        return (PublishEvent) events.remove(0);
    }

    @Test
    public void postReachesTheTimeline() {
        VideoEditActivity screen = openEditor();
        writeText(screen);
        addEffect(screen);
        PublishEvent event = publish(screen);
        // One recorded sequence is expected; the message joins the typed words and the @ name, and
        // the topic is kept separate.
        assertEquals(1, event.sequences.size());
        assertEquals("Evening walk@ben ", event.videoDraft.message);
        assertEquals("Sunset", event.videoDraft.topic);

        // The home feed combines the clip and hands it to the publisher (HomeFragment.onEvent).
        Media.exportable(event.videoDraft.videoPath);
        // A one-element array lets the subscriber lambda store the combined path, since a lambda
        // can only capture effectively final locals.
        String[] combined = new String[1];
        CameraKitCleaner.getInstance().combineVideo(event.videoDraft.videoPath, event.sequences, event.filters,
                event.videoDraft.musicPath, event.videoDraft.isKeepVoice, event.watermarks).subscribe(path -> combined[0] = path);
        Backend.waitFor(() -> combined[0] != null);
        VideoPublisher.getInstance().publish(combined[0], event, screen);
        // Waits until any UploadEvent reports success; the first event still in the list must be
        // the start state, so the upload announces itself before it finishes.
        Backend.waitFor(() -> events.stream().anyMatch(e -> ((UploadEvent) e).state == UploadEvent.STATE_SUCCESS));
        assertEquals(UploadEvent.STATE_START, ((UploadEvent) events.get(0)).state);

        // The newest status on the server is taken as this post.
        ServerState.Status post = Backend.state().statuses.get(Backend.state().statuses.size() - 1);
        assertEquals("1001", post.uid);
        // The stored text starts with #Topic#, then the chosen topic between # signs, then the
        // message with its trailing space.
        assertEquals("#Topic# #Sunset# Evening walk@ben ", post.text);
        // The report arrives separately from the post, so it is awaited on its own.
        Backend.waitFor(() -> !Backend.state().reports.isEmpty());
        Map<String, String> report = Backend.state().reports.get(0);
        assertEquals("39.9", report.get("lat"));
        assertEquals("116.4", report.get("lon"));
        // The Soul effect is code 1.
        assertEquals("1", report.get("effects"));
    }

    /**
     * A clip of 16 MB and one byte, just past a multiple of the server's 512 KB blocks, reaches
     * the server whole. The sections go out one after another, as the server takes them in order.
     */
    @Test
    public void longClipIsUploadedWhole() throws Exception {
        VideoEditActivity screen = openEditor();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "long.mp4");
        // One 1 MB block is written 16 times, with byte i set to i before write i so the blocks
        // differ, and then a single byte 7 follows: 16 x 1048576 + 1 = 16777217 bytes, which is 32
        // full 512 KB blocks and a one-byte rest.
        byte[] block = new byte[1 << 20];
        try (FileOutputStream out = new FileOutputStream(clip)) {
            for (int i = 0; i < 16; i++) {
                block[i] = (byte) i;
                out.write(block);
            }
            out.write(7);
        }
        // A bare PublishEvent with empty sequences and only a message is handed straight to
        // VideoPublisher.
        PublishEvent event = new PublishEvent();
        event.sequences = new Stack<>();
        event.videoDraft = new VideoDraft();
        event.videoDraft.message = "Long walk";
        // Every io() scheduler is replaced by one single-thread scheduler, so the upload tasks run
        // one at a time in order; the finally block restores the default even if the wait fails.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
        try {
            VideoPublisher.getInstance().publish(clip.getPath(), event, screen);
            Backend.waitFor(() -> events.stream().anyMatch(e -> e instanceof UploadEvent
                    && ((UploadEvent) e).state == UploadEvent.STATE_SUCCESS));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        ServerState.Status post = Backend.state().statuses.get(Backend.state().statuses.size() - 1);
        // With no topic, the text is #Topic# followed by the message.
        assertEquals("#Topic# Long walk", post.text);
        // post.media is a /files/ path, and the part after that prefix is the key under which the
        // backend keeps the assembled bytes.
        byte[] uploaded = Backend.state().files.get(post.media.substring("/files/".length()));
        assertEquals(clip.length(), uploaded.length);
        // The last byte, 7, is the one past the final full block, so its presence shows the short
        // last part was sent.
        assertEquals(7, uploaded[uploaded.length - 1]);
    }
}
