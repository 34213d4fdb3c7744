/*
 * Both tests sign in as user 1001 on a reset backend. The first starts from the text input screen
 * with some words already typed, opens the @ picker and goes through its search, and hands each
 * result back by hand, one level at a time, until the name and then a topic reach the caller. The
 * second takes the backend offline and waits for the topic list to show its retry view.
 */
package com.sina.weibocamera.ui.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.activity.video.WeiboTextInputActivity;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.topic.AddTopicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the @friend picker (list or search) and the #topic picker hand their pick to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class PickersTest {

    @Before
    public void setUp() {
        Backend.reset();
        Screens.signIn("1001");
    }

    /**
     * Waits until the caller has started something, using peek so the intent stays queued for
     * Screens.opened to open the screen from.
     */
    private static <T extends Activity> T routed(Activity from, Class<T> screen) {
        Intent[] intent = new Intent[1];
        Backend.waitFor(() -> (intent[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return Screens.opened(from, screen);
    }

    /**
     * Waits for a row with the text, then climbs from the matching view up to the list's direct
     * child, the row view that owns the click; the text must lie inside the list, or the climb
     * runs past it.
     */
    private static void tapRow(RecyclerView list, String text) {
        Backend.waitFor(() -> Screens.withText(Screens.rows(list, 1), text) != null);
        View view = Screens.withText(list, text);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void friendFoundBySearchAndTopicFromTheListReturnToTheCaller() {
        // KEY_WORDS prefills the text box with "Walk with ", which the picked name is added to.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboTextInputActivity.class)
                .putExtra(WeiboTextInputActivity.KEY_WORDS, "Walk with ");
        WeiboTextInputActivity caller = Robolectric.buildActivity(WeiboTextInputActivity.class, intent).setup().get();

        // @: Ann follows only Ben; Cleo is found through the search
        caller.findViewById(R.id.at_friends).performClick();
        AtSearchActivity friends = routed(caller, AtSearchActivity.class);
        // The friend list must show Ben before the search bar is used, so the search starts from a
        // loaded picker.
        Backend.waitFor(() -> Screens.withText(Screens.rows(friends.findViewById(R.id.recycler_view), 1), "Ben") != null);
        friends.findViewById(R.id.search_bar).performClick();
        SearchActivity search = Screens.opened(friends, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("cle");
        search.findViewById(R.id.item_search_topic).performClick();
        Backend.waitFor(() -> Screens.withText(Screens.rows(search.findViewById(R.id.recycler_view), 1), "Cleo") != null);
        // Cleo is not in Ann's follow list, so she can only be reached through this search.
        tapRow(search.findViewById(R.id.recycler_view), "Cleo");
        assertTrue(search.isFinishing());
        // Results travel back one level at a time: search to picker here, then picker to caller.
        shadowOf(friends).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(friends.isFinishing());
        shadowOf(caller).receiveResult(friends.getIntent(), Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        // "Walk with " plus "@Cleo " gives the expected text, trailing space included.
        assertEquals("Walk with @Cleo ", ((EditText) caller.findViewById(R.id.edit_text)).getText().toString());

        // #: the topic list
        caller.findViewById(R.id.add_topic).performClick();
        AddTopicActivity topics = routed(caller, AddTopicActivity.class);
        tapRow(topics.findViewById(R.id.recycler_view), "Rain");
        assertTrue(topics.isFinishing());
        shadowOf(caller).receiveResult(topics.getIntent(), Activity.RESULT_OK, shadowOf(topics).getResultIntent());
        // The topic button takes the picked topic's name as its label.
        assertEquals("Rain", ((TextView) caller.findViewById(R.id.add_topic)).getText().toString());
    }

    @Test
    public void topicsThatCannotLoadOfflineOfferARetry() {
        Backend.offline();
        // The finally block turns the backend back on even when the wait fails, so later tests are
        // not left offline.
        try {
            AddTopicActivity topics = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
            // The wait ends once the retry view is shown.
            Backend.waitFor(topics.findViewById(R.id.error_retry)::isShown);
        } finally {
            Backend.start();
        }
    }
}
