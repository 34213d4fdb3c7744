/*
 * Carries an icon int, a label and one of the TYPE_ constants for a share list entry.
 */
package com.sina.weibocamera.common.model.entity;

/**
 * 分享项目
 */

public class ShareItem {
    public static final int TYPE_WEIBO = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_PYQ = 3;
    public static final int TYPE_QQ = 4;
    public static final int TYPE_QZONE = 5;
    public static final int TYPE_STORY = 6;

    public static final int TYPE_ATTENTION = 100;
    public static final int TYPE_REPORT = 101;

    public int shareIcon;
    public String shareName;
    public int type;

    public ShareItem(){

    }

    public ShareItem(int shareIcon,String shareName,int type){
        this.shareIcon = shareIcon;
        this.shareName = shareName;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ShareItem shareItem = (ShareItem) o;

        // Only type decides equality, and hashCode returns it directly. Items with the same type
        // but a different icon or name therefore count as one in a set or as a map key.
        return type == shareItem.type;

    }

    @Override
    public int hashCode() {
        return type;
    }
}
