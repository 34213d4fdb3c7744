package com.weibo.fastimageprocessing.tools.magic;

import android.content.Context;

import com.weibo.fastimageprocessing.tools.Tool;

public abstract class Magic extends Tool {

    public Magic(Context context) {
        super(context);
    }

    @Override
    public int getIcon() {
        return 0;
    }

    public abstract int getId();

    public abstract int containsId(int id);

    //sd card普通图片用："file://"first+"/"+second，assets下面的用 "assets://"，resouces下面的图片用："drawable://" + resource_id(Integer)
    public String getIconUrl() {
        return "drawable://" + getIcon();
    }
}
