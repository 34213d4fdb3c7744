/*
 * Drives the music picker end to end under Robolectric against the test backend. The video
 * editor's music button starts the picker, whose tag grid and track list fill from the backend; a
 * tag opens its own list, and a search screen narrows the tracks by a word. Each next screen is
 * built from the intent the previous activity recorded, through open, which first checks the
 * intent's target class. row lays out a list and finds a child by its song name, and
 * Backend.waitFor holds each step until the asynchronous loads show the expected rows. The second
 * test uses its own HTTP server, held back by a latch, to check that a download finishing after
 * the player is destroyed creates no MediaPlayer.
 */
package com.sina.weibocamera.camerakit.ui.activity.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garlavik.library.image.ImageLoader2;
import com.sina.weibocamera.R;
import com.sina.weibocamera.camerakit.model.entity.Music;
import com.sina.weibocamera.camerakit.model.entity.VideoDraft;
import com.sina.weibocamera.camerakit.ui.activity.video.VideoEditActivity;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.sina.weibocamera.testing.Backend;
import com.sina.weibocamera.testing.Media;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Job: the editor's music button opens the picker; tags, a tag's list and a search come from the
 * server; a track is previewed, cut and used, and the editor takes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.sina.weibocamera.common.base.BaseApplication.class)
public class MusicChooseTest {

    /**
     * Both tests run after the backend is started and then reset, so the picker's requests reach a
     * server in a known state.
     */
    @Before
    public void startServer() {
        Backend.start();
        Backend.reset();
        // The app's screens set the image loader up on their first picture; the tag grid fetches.
        ImageLoader2.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Asserting the class name first means a wrong screen fails with both names shown, not with a
     * cast error later; setup() then takes the activity through its start-up lifecycle.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The rows of a music list that show a track. */
    private static View row(RecyclerView list, String name) {
        // Children exist only after layout, so the list is laid out before it is read; only
        // laid-out rows are searched, and the first child whose song_name matches by content is
        // returned.
        Media.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView song = list.getChildAt(i).findViewById(R.id.song_name);
            if (song != null && name.contentEquals(song.getText())) {
                return list.getChildAt(i);
            }
        }
        // null means no row shows the name, which the tests assert directly to prove a track was
        // filtered out.
        return null;
    }

    @Test
    public void trackIsFoundPreviewedCutAndUsed() {
        VideoDraft draft = new VideoDraft();
        // The draft's video must be a playable file for the editor to open, so a clip is made
        // playable before the draft is serialized.
        draft.videoPath = Media.playable(Media.clip(), 3000);
        // The editor reads its draft as JSON under KEY_DRAFT, the same form JsonUtils produces
        // here.
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                        .putExtra(VideoEditActivity.KEY_DRAFT, JsonUtils.toJson(draft))).setup().get();
        editor.findViewById(R.id.music_btn).performClick();
        // The music button does not open the picker inline; it starts an activity, which
        // Robolectric records and open builds.
        MusicChooseActivity picker = open(shadowOf(editor).getNextStartedActivity(), MusicChooseActivity.class);

        // The tags and the first tracks.
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Both tracks must be in the picker's first list before the tag list is compared with it.
        Backend.waitFor(() -> row(list, "Slow tide") != null && row(list, "Morning run") != null);
        // The tag grid sits inside the tag pager, and both are laid out so that their children
        // exist to be clicked.
        RecyclerView tags = Media.layout(picker.findViewById(R.id.tag_pager)).findViewById(R.id.tag_grid);
        Media.layout(tags).getChildAt(1).performClick();
        MusicListActivity tag = open(shadowOf(picker).getNextStartedActivity(), MusicListActivity.class);
        RecyclerView tagList = tag.findViewById(R.id.recycler_view);
        Backend.waitFor(() -> row(tagList, "Morning run") != null);
        assertEquals(null, row(tagList, "Slow tide"));

        // A search.
        picker.findViewById(R.id.search_bar).performClick();
        // The search bar is only a button on the picker; the search itself runs on its own screen.
        SearchMusicActivity search = open(shadowOf(picker).getNextStartedActivity(), SearchMusicActivity.class);
        EditText word = search.findViewById(R.id.search_content);
        word.setText("tide");
        // Sending IME_ACTION_SEARCH starts the query the same way the keyboard's search key does.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = search.findViewById(R.id.recycler_view);
        Backend.waitFor(() -> row(found, "Slow tide") != null);
        // "tide" matches only "Slow tide", so the other track must be absent.
        assertEquals(null, row(found, "Morning run"));

        // Preview, cut and use the track.
        row(found, "Slow tide").performClick();
        // A tap on the row starts the player; its Music is read from "key_music" before the player
        // exists.
        Intent play = shadowOf(search).getNextStartedActivity();
        Music music = (Music) play.getSerializableExtra("key_music");
        // The track's final path is made playable before the player is built, because the player
        // opens that file once it is created.
        Media.playable(music.getFinalPath(), 1000);
        MusicPlayActivity player = open(play, MusicPlayActivity.class);
        // The menu tap is held back until the track is cached, so the use action has a local file
        // to hand over.
        Backend.waitFor(music::haveCache);
        player.findViewById(R.id.toolbar_menu_layout).performClick();
        // Using a track closes the player, the picker and the search screen together, handing the
        // choice back to the editor.
        Backend.waitFor(() -> player.isFinishing() && picker.isFinishing() && search.isFinishing());

        // The editor shows the chosen track's name and its cover mask once the choice arrives.
        assertEquals("Slow tide", ((TextView) editor.findViewById(R.id.music_name)).getText().toString());
        assertTrue(editor.findViewById(R.id.music_cover_mask).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTrackDownloadedAfterThePlayerClosedIsNotPlayed() throws Exception {
        // The track's server answers only once the screen is gone.
        CountDownLatch closed = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 1024);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.close();
        });
        slow.start();
        Music music = new Music();
        // nanoTime makes the id unique, so no track cached by an earlier run can satisfy the cache
        // check.
        music.id = "late" + System.nanoTime();
        music.name = "Late";
        music.duration = 1;
        music.url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/late.mp3";
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so any playback attempt shows up in
        // the count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // The player goes through its whole lifecycle to destroy while its download is still held
        // by the server.
        Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicPlayActivity.class)
                        .putExtra(MusicPlayActivity.KEY_MUSIC, music)).setup().pause().stop().destroy();
        // The server is released only after the screen is destroyed, so the download completes
        // with no live player.
        closed.countDown();
        Backend.waitFor(music::haveCache);
        // The sleep and the main-looper idle let any callback posted after the download run before
        // players is counted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        slow.stop(0);

        // A track that finishes downloading after its screen is gone must not create a player.
        assertEquals(0, players.size());
    }
}
