/*
 * Checks the web page screen started by an h5 deep link or by SimpleWebViewActivity.launch: the
 * URL its WebView loads, its title, and what back does. Back after a link only closes the page,
 * while a page launched with the go-home flag also starts the main screen.
 */
package com.sina.weibocamera.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class SimpleWebViewActivityTest {

    private static String loaded(SimpleWebViewActivity page) {
        // Reads the URL the shadow WebView last loaded, without doing any network work.
        return shadowOf((WebView) page.findViewById(R.id.simple_webview_webview)).getLastLoadedUrl();
    }

    @Test
    public void linkOpensThePageAndBackLeavesIt() {
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("weibocamera://h5?address=http%3A%2F%2Fexample.org%2Fhelp&title=Help"))).setup().get();
        // Screens.opened builds the page from the intent SchemeActivity started.
        SimpleWebViewActivity page = Screens.opened(scheme, SimpleWebViewActivity.class);
        assertEquals("http://example.org/help", loaded(page));
        assertEquals("Help", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        shadowOf(scheme).getNextStartedActivity(); // the main screen a cold link opens first
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // Back on this page starts nothing, so the user returns to whatever lay beneath it.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void backFromAPageOpenedWithGoHomeReturnsToMain() {
        BaseActivity from = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The fourth argument is the go-home flag this test covers; the title is passed empty.
        SimpleWebViewActivity.launch(from, "http://example.org/ad", "", true);
        SimpleWebViewActivity page = Screens.opened(from, SimpleWebViewActivity.class);
        assertEquals("http://example.org/ad", loaded(page));

        shadowOf(from).getNextStartedActivity(); // the main screen launch opens beneath the page
        page.onBackPressed();
        assertTrue(page.isFinishing());
        // With the flag set, back starts the main screen as the page finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
