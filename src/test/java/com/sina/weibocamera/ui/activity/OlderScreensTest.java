/*
 * Opens many older activities under Robolectric and checks the views each builds from its intent;
 * for several it also drives taps against the test server behind Backend, whose shared state the
 * assertions read. Several tests reset that state, sign a user in and point ApiConfig at the
 * server before opening a screen, then poll with Backend.waitFor because server answers arrive off
 * the test thread. atTheLake bundles starting the server, picking the host and fixing the device
 * location for the place picker. Some steps change settings that live beyond one test, such as the
 * account session.
 */
package com.sina.weibocamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.ui.activity.picture.PictureEditActivity;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.manager.UserSession;
import com.sina.weibocamera.common.manager.user.UserApiHolder;
import com.sina.weibocamera.model.LocationModel;
import com.sina.weibocamera.model.json.DAccount;
import com.sina.weibocamera.model.json.JsonPoi;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.json.RLogin;
import com.sina.weibocamera.model.request.RUserAddFollow;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Screens;
import com.sina.weibocamera.testing.WeChat;
import com.sina.weibocamera.ui.activity.camera.gallery.PreviewGalleryActivity;
import com.sina.weibocamera.ui.activity.discover.DiscoverRecommendUsersActivity;
import com.sina.weibocamera.ui.activity.home.NHomeActivity;
import com.sina.weibocamera.ui.activity.lead.AutoLoginActivity;
import com.sina.weibocamera.ui.activity.lead.LeadImportInterestActivity;
import com.sina.weibocamera.ui.activity.lead.LeadImportRelations;
import com.sina.weibocamera.ui.activity.lead.LeadIntroduceActivity;
import com.sina.weibocamera.ui.activity.lead.LeadLoginActivity;
import com.sina.weibocamera.ui.activity.lead.LeadLoginPopActivity;
import com.sina.weibocamera.ui.activity.lead.LeaderActivity;
import com.sina.weibocamera.ui.activity.main.MainActivity;
import com.sina.weibocamera.ui.activity.message.MessageActivity;
import com.sina.weibocamera.ui.activity.message.NoticeActivity;
import com.sina.weibocamera.ui.activity.settings.PersonalAttentionActivity;
import com.sina.weibocamera.ui.activity.settings.SettingPrivacyAcitvity;
import com.sina.weibocamera.ui.activity.settings.SettingRemindActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsFeedBackActivity;
import com.sina.weibocamera.ui.activity.settings.SettingsPictureActivity;
import com.sina.weibocamera.ui.activity.topic.HotTopicListActivity;
import com.sina.weibocamera.ui.activity.topic.ShieldImagesActivity;
import com.sina.weibocamera.ui.activity.topic.ShieldPersonActivity;
import com.sina.weibocamera.ui.activity.topic.TopicPersonSettingActivity;
import com.sina.weibocamera.ui.activity.topic.TopicActivity;
import com.sina.weibocamera.ui.activity.video.VideoListActivity;
import com.sina.weibocamera.ui.ptrefresh.PullToRefreshListView;
import com.sina.weibocamera.ui.view.ActionBar;
import com.sina.weibocamera.utils.ApiConfig;
import com.sina.weibocamera.utils.task.EventBus2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import server.ServerState;

/** Job: each declared screen of the older generations opens from its intent with its layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class OlderScreensTest {

    /**
     * Sets the intent's component to the screen under test and runs create, start and resume, so
     * each screen is checked as a user would first see it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void olderScreensOpenWithTheirLayouts() {
        ShieldImagesActivity images = open(ShieldImagesActivity.class, new Intent());
        ActionBar imagesBar = images.findViewById(R.id.actionbar);
        assertEquals("屏蔽的图片", imagesBar.mTitle.getText().toString());
        GridView grid = images.findViewById(R.id.gridview);
        // The grid must hold exactly 19 items right after setup, with no server involved.
        assertEquals(19, grid.getAdapter().getCount());

        ShieldPersonActivity people = open(ShieldPersonActivity.class, new Intent());
        assertEquals("屏蔽的用户", ((TextView) people.findViewById(R.id.actionbar_title)).getText().toString());
        RecyclerView list = people.findViewById(R.id.recyclerView);
        assertEquals(10, list.getAdapter().getItemCount());

        LeadLoginPopActivity pop = open(LeadLoginPopActivity.class, new Intent());
        assertNotNull(pop.findViewById(R.id.pop_to_blur_layout));
        assertEquals("Register", ((TextView) pop.findViewById(R.id.lead_login_register)).getText().toString());

        assertNotNull(open(LeaderActivity.class, new Intent()).findViewById(R.id.adv_view));
        assertNotNull(open(LeadLoginActivity.class, new Intent()).findViewById(R.id.lead_introduce_view));
        assertNotNull(open(LeadIntroduceActivity.class, new Intent()).findViewById(R.id.viewpager));
        assertNotNull(open(LeadImportRelations.class, new Intent()).findViewById(R.id.confirm_btn));
        assertNotNull(open(LeadImportInterestActivity.class, new Intent()).findViewById(R.id.listview));
        assertNotNull(open(NHomeActivity.class, new Intent()).findViewById(R.id.list_view));

        // The automatic login has no layout of its own: with an account kept, main opens at once.
        DAccount account = new DAccount();
        account.id = "1001";
        // The account carries SDK login data as well as its id, and switchAccount stores it on the
        // application, where the auto-login screen later reads it.
        account.mSDKInfo = RLogin.build("1001", "token", "3600");
        BaseApplication.instance.getAccountSession().switchAccount(account);
        AutoLoginActivity auto = open(AutoLoginActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());

        // The older deep-link parser brings the app to the front for startapp, then closes.
        URIParserActivity parser = open(URIParserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("weibocamera://startapp")));
        // The parser's result is read from its shadow's started-intent queue, then it must also be
        // finishing.
        assertEquals(SplashActivity.class.getName(), shadowOf(parser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(parser.isFinishing());
    }

    @Test
    public void olderSettingsScreensOpenWithTheirLayouts() {
        SettingsPictureActivity picture = open(SettingsPictureActivity.class, new Intent());
        // Each settings screen is opened with an empty intent, so the checked boxes and texts
        // asserted here are what the screen shows with no extras.
        assertTrue(((CheckBox) picture.findViewById(R.id.checkbox)).isChecked());

        SettingRemindActivity remind = open(SettingRemindActivity.class, new Intent());
        assertTrue(((CheckBox) remind.findViewById(R.id.checkbox2)).isChecked());

        SettingPrivacyAcitvity privacy = open(SettingPrivacyAcitvity.class, new Intent());
        assertEquals("Who may comment", ((TextView) privacy.findViewById(R.id.details2)).getText().toString());

        SettingsFeedBackActivity feedback = open(SettingsFeedBackActivity.class, new Intent());
        assertEquals("300 characters left", ((TextView) feedback.findViewById(R.id.edit_counter)).getText().toString());

        PersonalAttentionActivity attention = open(PersonalAttentionActivity.class, new Intent());
        assertEquals(2, ((ViewPager) attention.findViewById(R.id.attention_container)).getAdapter().getCount());
        assertNotNull(attention.findViewById(R.id.listview));

        HotTopicListActivity topics = open(HotTopicListActivity.class, new Intent());
        assertEquals("热门话题", ((ActionBar) topics.findViewById(R.id.actionbar)).mTitle.getText().toString());
        assertNotNull(((ListView) topics.findViewById(R.id.listview)).getAdapter());

        // The topic's followers: "Follow" on Cleo follows her on the server and the button
        // turns; a second tap unfollows her.
        Backend.reset();
        // Logs in through the real user API against the test server and waits for the first answer
        // with blockingFirst, then saves that user with a token whose last argument is
        // Long.MAX_VALUE.
        UserSession.saveSession(UserApiHolder.getService().login("sandbox-token-1001", "1001").blockingFirst().data,
                new Oauth2AccessToken("1001", "sandbox-token-1001", Long.MAX_VALUE));
        // The follow screen talks to whatever host ApiConfig selects, so the host is chosen before
        // the screen opens.
        ApiConfig.switchApiHost(Menu.FIRST);
        DiscoverRecommendUsersActivity users = open(DiscoverRecommendUsersActivity.class,
                new Intent().putExtra("from", 3).putExtra("tab_id", "11"));
        assertEquals("Followed users", ((ActionBar) users.findViewById(R.id.actionbar)).mTitle.getText().toString());
        View rows = users.findViewById(R.id.discover_recommended_users_container);
        // Rows come from the server off the main thread; waitFor polls until a "Follow" button has
        // been drawn.
        Backend.waitFor(() -> Screens.withText(rows, "Follow") != null);
        Screens.withText(rows, "Follow").performClick();
        Backend.waitFor(() -> Screens.withText(rows, "Following") != null);
        // The button's change alone is not enough: the server must record that user 1001 now
        // follows user 1003.
        assertTrue(Backend.state().isFollowing("1001", "1003"));
        Screens.withText(rows, "Following").performClick();
        // Both conditions are polled together, because the server and the button update at
        // different moments.
        Backend.waitFor(() -> !Backend.state().isFollowing("1001", "1003") && Screens.withText(rows, "Follow") != null);

        TopicPersonSettingActivity host = open(TopicPersonSettingActivity.class, new Intent());
        assertEquals("主持人配置", ((ActionBar) host.findViewById(R.id.actionbar)).mTitle.getText().toString());
        assertEquals("互动序", ((TextView) host.findViewById(R.id.sort_text)).getText().toString());
    }

    @Test
    public void recommendedUsersKeepTheirListWhenRecreated() {
        Backend.reset();
        Screens.signIn("1001");
        ApiConfig.switchApiHost(Menu.FIRST);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverRecommendUsersActivity.class)
                .putExtra("from", 3).putExtra("tab_id", "11");
        ActivityController<DiscoverRecommendUsersActivity> screen =
                Robolectric.buildActivity(DiscoverRecommendUsersActivity.class, intent).setup();
        // a rotation builds the screen again from its saved state
        screen.recreate();
        DiscoverRecommendUsersActivity users = screen.get();
        assertEquals("Followed users", ((ActionBar) users.findViewById(R.id.actionbar)).mTitle.getText().toString());
        View rows = users.findViewById(R.id.discover_recommended_users_container);
        // The recreated screen must load its rows again from the same intent extras and saved
        // state.
        Backend.waitFor(() -> Screens.withText(rows, "Follow") != null);
    }

    @Test
    public void closedRecommendedUsersHearNoMoreFollows() {
        ActivityController<DiscoverRecommendUsersActivity> screen = Robolectric.buildActivity(DiscoverRecommendUsersActivity.class,
                new Intent().putExtra("from", 3).putExtra("tab_id", "11")).setup();
        DiscoverRecommendUsersActivity users = screen.get();
        // The screen is taken through pause, stop and destroy before the event is posted, so any
        // bus subscription it holds should already be dropped.
        screen.pause().stop().destroy();
        // A one-element array lets the anonymous observer record a change that the test reads
        // afterwards.
        boolean[] redrawn = {false};
        users.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        // A follow event with an empty user goes to every subscriber on the bus; a closed screen
        // must not redraw its list for it.
        EventBus2.getInstance().postEvent(RUserAddFollow.build(new JsonUser()));
        assertFalse(redrawn[0]);
    }

    /** The older host is the server, and the phone stands by the lake. */
    private static void atTheLake() {
        // Backend.start also returns the server's base address, which the share test uses to build
        // an image URL.
        Backend.start();
        ApiConfig.switchApiHost(Menu.FIRST);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2531);
        here.setLongitude(120.1621);
        // The simulated GPS fix is what the place picker reads for the phone's position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
    }

    @Test
    public void placesThatArriveAsTheKeyboardOpensAreListed() {
        Backend.reset();
        atTheLake();
        SearchLocationActivity picker;
        // The server holds its answer until the search box is tapped and the keyboard has
        // shrunk the list.
        synchronized (Backend.state()) {
            picker = open(SearchLocationActivity.class, new Intent());
            View list = picker.findViewById(R.id.location_root_view);
            // The list's bottom moves from 1400 to 500 with the same width, the shape of the
            // keyboard opening.
            picker.onLayoutChange(list, 0, 0, 720, 500, 0, 0, 720, 1400);
        }
        ListView places = ((PullToRefreshListView) picker.findViewById(R.id.location_list)).getRefreshableView();
        // Waits until more than five rows are listed, so the server's late places were added after
        // the layout change.
        Backend.waitFor(() -> places.getAdapter().getCount() > 5);
        assertEquals("Harbour Pier", ((LocationModel) places.getAdapter().getItem(4)).getJsonPoi().getTitle());
    }

    @Test
    public void moreOlderScreensOpenWithTheirLayouts() throws Exception {
        TestHostActivity host = open(TestHostActivity.class, new Intent());
        // The host chooser starts with its release option selected.
        assertTrue(host.findViewById(R.id.release_host).isSelected());

        // The WeChat share page closes at once when no picture address was handed in.
        Share2WXActivity share = open(Share2WXActivity.class, new Intent());
        assertNotNull(share.findViewById(R.id.pic));
        assertTrue(share.isFinishing());
        // Screens.toast reads the last toast text shown, proving the failure message appeared
        // before the page closed.
        assertEquals("分享失败", Screens.toast());

        // The place picker lists "no address", the place handed in (checked), and the server's
        // places around the phone, the nearest first.
        atTheLake();
        // The place handed in is built unchecked; the assertion below shows the picker marks it
        // checked itself.
        Intent place = new Intent().putExtra("key_location", new LocationModel(new JsonPoi("West Lake", ""), false));
        SearchLocationActivity picker = open(SearchLocationActivity.class, place);
        ListView places = ((PullToRefreshListView) picker.findViewById(R.id.location_list)).getRefreshableView();
        Backend.waitFor(() -> places.getAdapter().getCount() > 5);
        LocationModel chosen = (LocationModel) places.getAdapter().getItem(2);
        assertEquals("West Lake", chosen.getJsonPoi().getTitle());
        assertTrue(chosen.isChecked());
        assertEquals("Hillside Garden", ((LocationModel) places.getAdapter().getItem(5)).getJsonPoi().getTitle());
        // Tapping a row returns its place (positions count the list's header): "no address" at 1,
        // the second place at 3.
        shadowOf(places).performItemClick(1);
        LocationModel picked = (LocationModel) shadowOf(picker).getResultIntent().getSerializableExtra("location");
        assertEquals(picker.getString(R.string.no_address), picked.getJsonPoi().getTitle());
        shadowOf(places).performItemClick(3);
        picked = (LocationModel) shadowOf(picker).getResultIntent().getSerializableExtra("location");
        assertEquals("Tram Depot Cafe", picked.getJsonPoi().getTitle());
        // With more places around than one page holds (20), the last row of the first page, at 22
        // after "no address" and the place handed in, returns its place too.
        for (int i = 1; i <= 20; i++) {
            JsonObject stop = new JsonObject();
            stop.addProperty("poiid", "S" + i);
            stop.addProperty("title", "Tram Stop " + i);
            stop.addProperty("address", i + " Tram Line");
            stop.addProperty("latitude", String.valueOf(30.26 + i / 1000.0));
            stop.addProperty("longitude", "120.17");
            Backend.state().places.add(stop);
        }
        // Copies the earlier intent, so the longer list also starts with "no address" and the West
        // Lake place.
        SearchLocationActivity longer = open(SearchLocationActivity.class, new Intent(place));
        ListView longerPlaces = ((PullToRefreshListView) longer.findViewById(R.id.location_list)).getRefreshableView();
        // Waiting for more than 22 rows ensures the row at 22 exists before it is clicked.
        Backend.waitFor(() -> longerPlaces.getAdapter().getCount() > 22);
        shadowOf(longerPlaces).performItemClick(22);
        picked = (LocationModel) shadowOf(longer).getResultIntent().getSerializableExtra("location");
        // The picked place must match whatever the adapter holds at that position, so the check
        // does not depend on the server's ordering.
        assertEquals(((LocationModel) longerPlaces.getAdapter().getItem(22)).getJsonPoi().getTitle(), picked.getJsonPoi().getTitle());

        // The gallery preview pages through the pictures handed in; the one picked goes on to the
        // picture editor.
        ArrayList<String> pictures = new ArrayList<>();
        // Writes three real 40 by 30 JPEGs at quality 90 into the cache dir, so the preview can
        // decode actual files.
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pictures.add(file.getAbsolutePath());
        }
        PreviewGalleryActivity preview = open(PreviewGalleryActivity.class, new Intent()
                .putStringArrayListExtra("intent_images", pictures).putExtra("intent_preview_start_index", 1));
        // Start index 1 shows as "2/3", because the counter is one-based.
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.preview_total_num)).getText().toString());
        preview.findViewById(R.id.preview_select_icon).performClick();
        assertEquals("1", ((TextView) preview.findViewById(R.id.preview_select_num)).getText().toString());
        preview.findViewById(R.id.next_layout).performClick();
        // The preview hands the picture editor back as its result intent instead of starting it.
        Intent edit = shadowOf(preview).getResultIntent();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets a file Uri of the second picture, the one shown and selected.
        assertEquals(Uri.fromFile(new File(pictures.get(1))), edit.getParcelableExtra("URI"));

        // Sharing an upload to WeChat: the card with the picture, the signed-in user and the QR
        // code from the server goes to WeChat as a picture, and the page closes.
        WeChat.install();
        ServerState.User ann = Backend.state().user("1001");
        DAccount account = new DAccount();
        account.id = ann.id;
        account.mUser = new JsonUser();
        account.mUser.id = ann.id;
        account.mUser.name = ann.name;
        // Joins the server's base address with the user's image path minus its first character, so
        // the card loads the avatar from the test server.
        account.mUser.profile_image_url = Backend.start() + ann.profile_image_url.substring(1);
        BaseApplication.instance.getAccountSession().switchAccount(account);
        Uri upload = Uri.parse("content://photos/1");
        // The upload's content Uri is served by the shadow content resolver from the first
        // picture's bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(upload, new FileInputStream(pictures.get(0)));
        ShareToWXOnUploadActivity.start(upload, preview);
        // The card screen is built from the intent that start queued on the preview activity.
        ShareToWXOnUploadActivity card = Robolectric.buildActivity(ShareToWXOnUploadActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        assertEquals("ann", ((TextView) card.findViewById(R.id.user_name)).getText().toString());
        Intent[] sent = new Intent[1];
        // Polls the application's started intents until one targets the WeChat package, keeping it
        // in the array for the checks below.
        Backend.waitFor(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(sent[0].getComponent().getPackageName()));
        assertTrue(card.isFinishing());
        // The shared image must be written to a non-empty file whose path travels in the intent
        // extras.
        assertTrue(new File(sent[0].getExtras().getString("_wximageobject_imagePath")).length() > 0);
        // the account in use is kept in the settings, which outlive the test
        BaseApplication.instance.getAccountSession().logout(account);
    }

    @Test
    public void olderListScreensShowWhatTheServerHolds() {
        Backend.reset();
        Screens.signIn("1001");

        // The push messages under the header's fan and interaction rows; the server's unread
        // message shows its dot, and its link opens the topic.
        MessageActivity messages = open(MessageActivity.class, new Intent());
        // Screens.rows gives the message list with the count 2 requested; the child at 1 is the
        // first push message, below the header row.
        RecyclerView pushes = Screens.rows(messages.findViewById(R.id.recycler_view), 2);
        View push = pushes.getChildAt(1);
        assertEquals("New videos in the topic #Sunset#", ((TextView) push.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, push.findViewById(R.id.dot_icon).getVisibility());
        // After the list has loaded, the server holds the message with is_read set to 1, while the
        // dot still shows.
        assertEquals(1, Backend.state().push_messages.get(0).is_read);
        push.performClick();
        // The push's link starts the topic screen from the message screen.
        assertEquals(TopicActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

        // The interaction notices: Ben's comment on Ann's video opens the video; a long press
        // deletes it on the server.
        messages.findViewById(R.id.message_notice).performClick();
        // Screens.opened builds the notice screen from the intent the message screen started.
        NoticeActivity notices = Screens.opened(messages, NoticeActivity.class);
        View notice = Screens.rows(notices.findViewById(R.id.recycler_view), 1).getChildAt(0);
        assertEquals("ben", ((TextView) notice.findViewById(R.id.name)).getText().toString());
        assertEquals("Where is this?", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        notice.performClick();
        assertEquals(VideoListActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        notice.performLongClick();
        // Screens.pick chooses the dialog item with this label, and the server's notice list must
        // then become empty.
        Screens.pick("\u786e\u5b9a\u5220\u9664");
        Backend.waitFor(() -> Backend.state().notices.isEmpty());
    }

    @Test
    public void noticesThatCannotLoadOfflineOfferARetry() {
        Backend.reset();
        Screens.signIn("1001");
        // With the server offline, the notice request fails; the finally block starts it again so
        // later tests reach a server.
        Backend.offline();
        try {
            NoticeActivity notices = open(NoticeActivity.class, new Intent());
            // The retry view appears only after the failed load, hence the polling.
            Backend.waitFor(notices.findViewById(R.id.error_retry)::isShown);
        } finally {
            Backend.start();
        }
    }

    @Test
    public void aMessageLinkThatNoAppOpensIsIgnored() {
        Backend.reset();
        Screens.signIn("1001");
        // The first push now links to a scheme no installed app handles.
        Backend.state().push_messages.get(0).schema = "sinaweibo://detail?mblogid=1";
        // With activity checking on, starting an intent that resolves nowhere fails as it would on
        // a device, so the screen must cope with it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        MessageActivity messages = open(MessageActivity.class, new Intent());
        Screens.rows(messages.findViewById(R.id.recycler_view), 2).getChildAt(1).performClick();
        // The tap must start nothing and must not crash the screen.
        assertNull(shadowOf(messages).getNextStartedActivity());
    }
}
