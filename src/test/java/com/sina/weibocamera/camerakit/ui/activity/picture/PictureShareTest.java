/*
 * Shares one edited photo to four targets in sequence: the partner app by a sendweibo link whose
 * result broadcast raises a success toast, QQ by an mqqapi link, WeChat through its SDK with the
 * answer delivered to WXEntryActivity, and a story published to the backend. The share helper
 * opens the share sheet anew for each target. The last step reads the stories list back through
 * the app's API and expects the user's own story at its head with one segment.
 */
package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sina.weibocamera.camerakit.CameraKitTesting;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.model.json.picture.JsonPublishPhoto;
import com.sina.weibocamera.manager.api.ApiProvider;
import com.sina.weibocamera.model.response.StoryResponse;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.RoutedCameraApplication;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.testing.WeChat;
import com.sina.weibocamera.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: an edited photo is shared to the partner app (its result comes back), to QQ, to WeChat (its answer comes back), and published as a story that then heads the stories list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoutedCameraApplication.class)
public class PictureShareTest {
    /**
     * The application from the test setup is used for package installs, strings and activities
     * started outside an activity.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = CameraKitTesting.start();
        Screens.signIn("1001");
        // All three share targets are registered as installed before the editor opens.
        install("com.sina.weibo", 4000);
        install("com.tencent.mobileqq", 100);
        WeChat.install();
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Each share tap opens a new share dialog, and the latest dialog is the one just shown.
     */
    private Dialog share(PictureEditActivity editor) {
        editor.findViewById(R.id.edit_pic_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void partnerQqWeChatAndStoryShares() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/camera/picture_edit")
                .withSerializable("key_pic_info", new JsonPublishPhoto(Uri.fromFile(CameraKitTesting.picture("share.jpg")).toString()))
                .navigation(from);
        PictureEditActivity editor = CameraKitTesting.opened(from, PictureEditActivity.class);

        share(editor).findViewById(R.id.weibo).performClick();
        Intent[] sent = new Intent[1];
        Backend.waitFor(() -> (sent[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals("sinaweibo", sent[0].getData().getScheme());
        assertEquals("sendweibo", sent[0].getData().getHost());
        // The partner app's answer is a broadcast; weibo_camera set to true and action_result "0"
        // make the editor show share_success.
        Intent result = new Intent("com.weibo.original.send.praise.result");
        result.putExtra("weibo_camera", true);
        result.putExtra("action_result", "0");
        editor.sendBroadcast(result);
        CameraKitTesting.idle();
        assertEquals(app.getString(R.string.share_success), CameraKitTesting.toastText());

        share(editor).findViewById(R.id.qq).performClick();
        // The sent array is reused, and each wait overwrites it with the newest started intent.
        Backend.waitFor(() -> (sent[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals("mqqapi", sent[0].getData().getScheme());

        // WeChat gets the picture through its SDK and answers at the app's WXEntryActivity
        share(editor).findViewById(R.id.weixin).performClick();
        // WeChat's request is started from the application, not the editor, and is picked out by
        // its com.tencent.mm package.
        Backend.waitFor(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(sent[0].getComponent().getPackageName()));
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent[0].getExtras().getInt("_wxapi_sendmessagetowx_req_scene"));
        // Toasts are cleared so the text read next comes from WeChat's answer, not from the
        // earlier partner share.
        ShadowToast.reset();
        // WeChat.answer builds the reply from the request's extras, and WXEntryActivity handles it
        // when set up.
        Robolectric.buildActivity(WXEntryActivity.class, WeChat.answer(sent[0].getExtras())).setup();
        assertEquals(app.getString(R.string.share_success), CameraKitTesting.toastText());

        share(editor).findViewById(R.id.story).performClick();
        // The loop stops at the first story of user 1001 that has segments and reports whether its
        // first segment has an image url; otherwise it waits on.
        Backend.waitFor(() -> {
            for (ServerState.Story story : Backend.state().stories) {
                if ("1001".equals(story.uid) && !story.segments.isEmpty()) {
                    return story.segments.get(0).image_url != null;
                }
            }
            return false;
        });
        // the own story heads the stories list
        StoryResponse stories = ApiProvider.getService().getStories().blockingFirst().data;
        assertEquals("1001", stories.self.story.owner.id);
        assertEquals(1, stories.self.story.segments.size());
    }
}
