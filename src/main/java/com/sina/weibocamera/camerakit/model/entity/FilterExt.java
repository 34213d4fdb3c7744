package com.sina.weibocamera.camerakit.model.entity;

import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;

/**
 * A filter entry as the lists show it: name, id, icon and name colour, plus the adjuster that
 * renders it. Presets set these in their constructors or override the getters.
 */
public class FilterExt extends Filter {
    protected Adjuster mAdjuster;
    private String mName;
    private int mId;
    private String mIcon;
    private int mIconResource;
    private int mNameBackgroundColor;

    @Override
    public Adjuster getAdjuster() {
        return mAdjuster;
    }

    public void setAdjuster(Adjuster adjuster) {
        mAdjuster = adjuster;
    }

    @Override
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * @return the icon as an image-loader URI ("drawable://id", "file://…" or a web address)
     */
    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public void setIconResource(int iconResource) {
        mIconResource = iconResource;
    }

    public int getNameBackgroundColor() {
        return mNameBackgroundColor;
    }

    public void setNameBackgroundColor(int color) {
        mNameBackgroundColor = color;
    }
}
