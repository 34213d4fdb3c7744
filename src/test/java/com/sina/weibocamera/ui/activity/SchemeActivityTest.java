/*
 * Feeds deep links to SchemeActivity the way Android does, after checking the manifest routes the
 * view intent to it, and reads the screens it starts from its shadow. With no screen of the app
 * open, a link starts the main screen and its target screen; with a BaseActivity already open,
 * only the target starts. A push link with an id is also reported to the test server.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.model.entity.User;
import com.sina.weibocamera.model.entity.Topic;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.user.UserActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class SchemeActivityTest {

    /** Opens the link as Android does: the view intent resolves to SchemeActivity, which runs it. */
    private static ShadowActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        // Fails unless the app's manifest resolves this view intent to SchemeActivity.
        assertEquals(SchemeActivity.class.getName(), target.activityInfo.name);
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        // The link screen must always close itself after routing.
        assertTrue(scheme.isFinishing());
        return shadowOf(scheme);
    }

    private static Intent next(ShadowActivity from, Class<?> screen) {
        // Pops the next intent from the shadow's queue and fails unless it targets the expected
        // screen.
        Intent intent = from.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void coldLinksOpenMainFirstThenTheirScreen() {
        // the screen started last comes first
        ShadowActivity topic = open("weibocamera://topic?tid=7");
        // The tid query value 7 reaches the topic screen as a Topic with tid 7.
        assertEquals(7, ((Topic) next(topic, TopicActivity.class).getSerializableExtra("key_topic")).tid);
        next(topic, MainActivity.class);

        ShadowActivity feed = open("weibocamera://feed?feedid=5001");
        assertEquals("5001", next(feed, VideoListActivity.class).getStringExtra("key_feed_id"));
        next(feed, MainActivity.class);

        ShadowActivity profile = open("weibocamera://profile?uid=1003");
        assertEquals("1003", ((User) next(profile, UserActivity.class).getSerializableExtra("key_user")).id);
        next(profile, MainActivity.class);

        // The address parameter is percent-encoded in the link and must reach the web page screen
        // decoded.
        ShadowActivity h5 = open("weibocamera://h5?address=http%3A%2F%2Fexample.org%2Fa&title=Help");
        Intent page = next(h5, SimpleWebViewActivity.class);
        assertEquals("http://example.org/a", page.getStringExtra("key_url"));
        assertEquals("Help", page.getStringExtra("key_title"));
        next(h5, MainActivity.class);

        // the notice link opens the main screen on its message tab, start-app the splash
        ShadowActivity notice = open("weibocamera://notice");
        // The notice link selects tab 3 on main; 0 is only the default when the extra is missing.
        assertEquals(3, next(notice, MainActivity.class).getIntExtra("key_tab_index", 0));
        assertNull(notice.getNextStartedActivity());
        ShadowActivity start = open("weibocamera://startapp");
        next(start, SplashActivity.class);
        assertNull(start.getNextStartedActivity());
    }

    @Test
    public void withTheAppOpenLinksOpenOnlyTheirScreenAndAPushLinkIsReported() {
        Backend.reset();
        // An open BaseActivity makes the links treat the app as already running.
        Robolectric.buildActivity(BaseActivity.class).setup();

        // With the app open, startapp starts nothing at all.
        assertNull(open("weibocamera://startapp").getNextStartedActivity());
        ShadowActivity feed = open("weibocamera://feed?feedid=5001&push=1&id=77");
        next(feed, VideoListActivity.class);
        assertNull(feed.getNextStartedActivity());
        // The report reaches the server off the test thread, so the test polls until one arrives
        // and checks it carries the link's id of 77.
        Backend.waitFor(() -> !Backend.state().reports.isEmpty());
        assertEquals("77", Backend.state().reports.get(0).get("id"));
    }
}
