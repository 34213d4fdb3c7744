/*
 * Drives the settings screen under Robolectric against the test backend. It writes a 2 MB file
 * into the app cache and checks that the screen reports its size. It then turns off all four
 * switches and checks that a second screen instance reads them back as off. Last, it clears the
 * cache through the first item of the sheet and checks that the file is gone and the size reads
 * "0K".
 */
package com.sina.weibocamera.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.testing.Backend;
import com.weibo.common.widget.toggle.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Job: the settings switches are kept, and the cache size shows and clearing empties it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingsTogglesTest {

    @Test
    public void switchesAreKeptAndCacheIsCleared() throws Exception {
        Backend.start();
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // 2 * 1024 * 1024 = 2,097,152 bytes, which the screen must show as "2.00M". The size text
        // fills in later, so the test polls for it instead of asserting at once.
        Files.write(junk.toPath(), new byte[2 * 1024 * 1024]);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView cacheSize = settings.findViewById(R.id.cache_size_text);
        Backend.waitFor(() -> "2.00M".contentEquals(cacheSize.getText()));

        int[] switches = {R.id.danmaku_checkbox, R.id.checkbox, R.id.checkbox_save_picture, R.id.watermark_checkbox};
        for (int id : switches) {
            SwitchButton button = settings.findViewById(id);
            // Each switch must start on, and one click turns it off.
            assertTrue(button.isChecked());
            button.performClick();
        }
        // A new activity instance has no views in common with the first, so the checks below pass
        // only if the four values were stored.
        SettingsActivity reopened = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int id : switches) {
            assertFalse(((SwitchButton) reopened.findViewById(id)).isChecked());
        }

        reopened.findViewById(R.id.cache).performClick();
        // Clicking the cache row opens a dialog, and item 0 of its list is the one that clears the
        // cache.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView items = sheet.findViewById(R.id.dialog_list);
        shadowOf(items).performItemClick(0);
        TextView reopenedSize = reopened.findViewById(R.id.cache_size_text);
        // The test waits for the file to be deleted before it reads the size, so "0K" describes
        // the emptied cache.
        Backend.waitFor(() -> !junk.exists());
        assertEquals("0K", reopenedSize.getText().toString());
    }
}
