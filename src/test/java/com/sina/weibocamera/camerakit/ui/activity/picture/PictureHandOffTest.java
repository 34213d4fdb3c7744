package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;

import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.utils.SchemeRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the partner app hands a picture over (takephoto?isprocess=1) and gets the edit back by its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class PictureHandOffTest {

    /**
     * The partner's package is registered with Robolectric's package manager under versionCode
     * 4000, so the editor finds that app installed.
     */
    @Before
    public void setUp() {
        CameraKitTesting.start();
        Screens.signIn("1001");
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.sina.weibo";
        partner.versionCode = 4000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(partner);
    }

    @Test
    public void handedOverPictureIsEditedAndReturnedToThePartnerApp() throws Exception {
        File picture = CameraKitTesting.picture("handoff.jpg");
        // The payload names the picture as a file URI at index 0 and asks for filter 101 at
        // intensity 80.
        String info = "{\"image_url\":\"" + Uri.fromFile(picture) + "\",\"image_index\":\"0\","
                + "\"params\":{\"filter\":{\"id\":\"101\",\"intensity\":80}}}";
        // URL_SAFE and NO_WRAP keep the encoded text free of '+', '/' and line breaks, so it
        // survives as one query value.
        Uri uri = Uri.parse("weibocamera://takephoto?isprocess=1&process_info="
                + Base64.encodeToString(info.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP));
        Activity partner = Robolectric.buildActivity(Activity.class).setup().get();
        // handleSchemeUri returns true once it has taken the link and started a screen.
        assertTrue(SchemeRouter.handleSchemeUri(partner, uri));
        PictureEditActivity editor = CameraKitTesting.opened(partner, PictureEditActivity.class);
        CameraKitTesting.idle();

        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.findViewById(R.id.edit_pic_share).performClick();
        // A one-element array lets the lambda store the intent it finds, since lambdas may only
        // capture effectively final locals.
        Intent[] back = new Intent[1];
        Backend.waitFor(() -> (back[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals("sinaweibo", back[0].getData().getScheme());
        assertEquals("picfilter", back[0].getData().getHost());
        // The server filter id 101 comes back in the link as "wbc_101".
        assertEquals("wbc_101", back[0].getData().getQueryParameter("filter_id"));
        // The pic parameter is a file URI, and the file it names must exist for the partner app to
        // read.
        assertTrue(new File(Uri.parse(back[0].getData().getQueryParameter("pic")).getPath()).exists());
    }

    @Test
    public void damagedProcessInfoOpensTheEditorWithoutIt() throws Exception {
        // The payload decodes to "not json", which cannot be parsed as process info.
        Uri uri = Uri.parse("weibocamera://takephoto?isprocess=1&process_info="
                + Base64.encodeToString("not json".getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP));
        Activity partner = Robolectric.buildActivity(Activity.class).setup().get();
        // The router still takes the link even though its payload is unreadable.
        assertTrue(SchemeRouter.handleSchemeUri(partner, uri));
        PictureEditActivity editor = CameraKitTesting.opened(partner, PictureEditActivity.class);
        // the link names no picture it can read, so there is nothing to edit and the editor closes
        assertTrue(editor.isFinishing());
    }
}
