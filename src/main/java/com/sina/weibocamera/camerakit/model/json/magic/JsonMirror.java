package com.sina.weibocamera.camerakit.model.json.magic;

import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.FileUtils;

import java.io.Serializable;

/**
 * One mirror (face effect) of a template: its zip is downloaded to tid/mid.zip in the mirror
 * directory and unpacked beside it into tid/mid/.
 */
public class JsonMirror implements CacheableDownload, Serializable {
    private static final long serialVersionUID = 0L;

    public int mid;
    public int tid;
    public String name;
    public String icon;
    public String zip_url;
    /** "0" marks a mirror taken off the shelf. */
    public String status;

    public String getCachePath() {
        return getCacheUnzipDirPath() + ".zip";
    }

    public String getCacheUnzipDirPath() {
        return BitmapUtils2.getDirectory(22) + tid + "/" + mid;
    }

    @Override
    public String getDownloadUrl() {
        return zip_url;
    }

    @Override
    public String getTmpPath() {
        return getCacheUnzipDirPath() + ".tmp";
    }

    @Override
    public boolean saveTmp2Cache() {
        return FileUtils.moveFile(getTmpPath(), getCachePath());
    }

    @Override
    public boolean haveCache() {
        return FileUtils.fileExists(getCachePath());
    }
}
