/*
 * Builds WeiboTextInputActivity with starting words, feeds it picker answers by calling
 * onActivityResult directly, and checks the edit text, the topic label and the final result
 * intent.
 */
package com.sina.weibocamera.camerakit.ui.activity.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibocamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Job (publishing): the post's text gets a friend from the @ picker and a topic from the # picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class WeiboTextInputActivityTest {

    @Test
    public void textTakesAFriendAndATopic() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboTextInputActivity.class)
                .putExtra(WeiboTextInputActivity.KEY_WORDS, "Evening walk");
        WeiboTextInputActivity screen = Robolectric.buildActivity(WeiboTextInputActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // The counter reads 140 minus the weighted length: the 12 characters of "Evening walk"
        // count as 6, which leaves 134.
        EditText edit = screen.findViewById(R.id.edit_text);
        // Two latin letters count as one of the 140 characters.
        assertEquals("134", ((TextView) screen.findViewById(R.id.message_text_num)).getText().toString());

        // The pickers answer as /main/at_friends and /main/add_topic do.
        screen.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("key_result_name", "ben"));
        // The picked name is appended after the existing text as "@", the name and a space.
        assertEquals("Evening walk@ben ", edit.getText().toString());

        // Request code 6 carries the topic picker's answer; the topic goes to the add_topic label,
        // not into the text.
        screen.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("key_result_name", "Sunset"));
        assertEquals("Sunset", ((TextView) screen.findViewById(R.id.add_topic)).getText().toString());

        // A tap on the topic again takes it off.
        screen.findViewById(R.id.add_topic).performClick();
        // Tapping a topic that is set clears it, and the label goes back to Add topic.
        assertEquals("Add topic", ((TextView) screen.findViewById(R.id.add_topic)).getText().toString());
        // The topic is picked again, so the result below carries it.
        screen.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("key_result_name", "Sunset"));

        screen.finish();
        // After finish, the shadow exposes the result intent the activity set, with the words
        // under KEY_WORDS and the topic under key_topic_name.
        Intent result = shadow.getResultIntent();
        assertEquals("Evening walk@ben ", result.getStringExtra(WeiboTextInputActivity.KEY_WORDS));
        assertEquals("Sunset", result.getStringExtra("key_topic_name"));
    }
}
