package com.sina.weibocamera.camerakit.ui.view.editmenu;

import com.sina.weibocamera.camerakit.R;

/**
 * The picture editor's tools in menu order. NONE stands for "no tool open" and is not shown in
 * the menu.
 */
public enum EditMenuItem {
    NONE(0, ""),
    FILTER(R.drawable.edit_menu_filter, "滤镜"),
    MAGIC(R.drawable.edit_menu_magic, "魔法"),
    STICKER(R.drawable.edit_menu_sticker, "贴纸"),
    FRAME(R.drawable.edit_menu_frame, "相框"),
    TEXT(R.drawable.edit_menu_text, "文字"),
    TOOL(R.drawable.edit_menu_tool, "工具"),
    BEAUTY(R.drawable.edit_menu_beauty, "美颜"),
    CLIP(R.drawable.edit_menu_clip, "裁剪"),
    DAUBER(R.drawable.edit_menu_dauber, "涂鸦"),
    AT(R.drawable.edit_menu_at, "标签");

    public final int iconRes;
    public final String title;

    EditMenuItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }
}
