package com.sina.weibocamera.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.model.database.AdvertisementDBProvider;
import com.sina.weibocamera.model.json.JsonAdvertisement;

import java.io.File;
import java.sql.SQLException;

/**
 * The start screen's advertisement: the last one kept in the advertisement table, with its picture
 * from the app's files under the advertisement's image file name.
 */
public class AdvertisementController {

    private static AdvertisementController sInstance;

    public static synchronized AdvertisementController getInstance() {
        if (sInstance == null) {
            sInstance = new AdvertisementController();
        }
        return sInstance;
    }

    public JsonAdvertisement getAdvertisement() {
        try {
            return AdvertisementDBProvider.getInstance(BaseApplication.instance).getLastAdv();
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Null when there is no advertisement or its picture has not been saved.
     */
    public Bitmap getAdvBitmap() {
        JsonAdvertisement adv = getAdvertisement();
        if (adv == null || adv.getImageFileName() == null) {
            return null;
        }
        File file = new File(BaseApplication.instance.getFilesDir(), adv.getImageFileName());
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
