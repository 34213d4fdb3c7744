/*
 * Plugs a library track into the cached-download flow. The download is written to the final path
 * plus ".tmp", and saveTmp2Cache then moves it onto the final path. haveCache checks only that
 * final file, so a download that has not been moved yet never counts as cached. Identity rests on
 * id alone.
 */
package com.sina.weibocamera.camerakit.model.entity;

import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A track from the music library: its id, title, artists, cover, stream url and length in seconds.
 * The track is downloaded to music/<id>.mp3 in the app folder.
 */
public class Music implements Serializable, CacheableDownload {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public List<String> artist;
    public String photo;
    public String url;
    public int duration;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two distinct objects are equal only when both ids match and are non-null, so tracks with
        // null ids never match each other, though hashCode gives them both 0.
        return o instanceof Music && id != null && id.equals(((Music) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getFinalPath() {
        return BitmapUtils2.getDirectory(0) + "music/" + id + ".mp3";
    }

    @Override
    public String getDownloadUrl() {
        return url;
    }

    @Override
    public String getTmpPath() {
        return getFinalPath() + ".tmp";
    }

    @Override
    public boolean saveTmp2Cache() {
        // Returns whatever moveFile reports. The tmp file sits beside the final file, so the move
        // stays within one folder.
        return FileUtils.moveFile(getTmpPath(), getFinalPath());
    }

    @Override
    public boolean haveCache() {
        return FileUtils.fileExists(getFinalPath());
    }
}
