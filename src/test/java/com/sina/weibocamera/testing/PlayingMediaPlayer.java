package com.sina.weibocamera.testing;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's media player refuses a source it has not been told about; a device plays every
 * clip the feed hands it. This player gives each unknown source a 1 s clip (a test's own
 * ShadowMediaPlayer.addMediaInfo still wins). Set for all tests in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class PlayingMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null) {
            addMediaInfo(dataSource, new MediaInfo(1000, 0));
        }
        super.doSetDataSource(dataSource);
    }
}
