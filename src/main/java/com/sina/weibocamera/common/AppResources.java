package com.sina.weibocamera.common;

/**
 * The common module's resource ids under the names its code uses; each value is the R constant of the same name.
 */
public final class AppResources {
    public static final class AnimRes {
        public static final int push_bottom_in = R.anim.push_bottom_in;
        public static final int push_bottom_out = R.anim.push_bottom_out;
    }

    public static final class DrawableResources {
        public static final int blank_img_network = R.drawable.blank_img_network;
        public static final int blank_img_null = R.drawable.blank_img_null;
        public static final int share_pyq_selector = R.drawable.share_pyq_selector;
        public static final int share_qq_selector = R.drawable.share_qq_selector;
        public static final int share_qqkj_selector = R.drawable.share_qqkj_selector;
        public static final int share_weibo_selector = R.drawable.share_weibo_selector;
        public static final int share_weixin_selector = R.drawable.share_weixin_selector;
    }

    public static final class IdRes {
        public static final int cancel = R.id.cancel;
        public static final int dialog_button_bar_divider = R.id.dialog_button_bar_divider;
        public static final int dialog_button_divider = R.id.dialog_button_divider;
        public static final int dialog_button_layout = R.id.dialog_button_layout;
        public static final int dialog_cancel = R.id.dialog_cancel;
        public static final int dialog_container = R.id.dialog_container;
        public static final int dialog_left_button = R.id.dialog_left_button;
        public static final int dialog_list = R.id.dialog_list;
        public static final int dialog_right_button = R.id.dialog_right_button;
        public static final int dialog_text = R.id.dialog_text;
        public static final int dialog_title = R.id.dialog_title;
        public static final int dialog_title_divider = R.id.dialog_title_divider;
        public static final int error_image = R.id.error_image;
        public static final int error_progress = R.id.error_progress;
        public static final int error_retry = R.id.error_retry;
        public static final int error_text = R.id.error_text;
        public static final int loading = R.id.loading;
        public static final int loading_tip = R.id.loading_tip;
        public static final int login = R.id.login;
        public static final int login_layout = R.id.login_layout;
        public static final int text = R.id.text;
        public static final int title_back = R.id.title_back;
        public static final int title_menu = R.id.title_menu;
        public static final int title_text = R.id.title_text;
    }

    public static final class LayoutRes {
        public static final int dailog_list_item = R.layout.dailog_list_item;
        public static final int dialog_base = R.layout.dialog_base;
        public static final int dialog_bottom_sheet = R.layout.dialog_bottom_sheet;
        public static final int dialog_bottom_sheet_item = R.layout.dialog_bottom_sheet_item;
        public static final int dialog_list = R.layout.dialog_list;
        public static final int dialog_loading = R.layout.dialog_loading;
        public static final int dialog_login = R.layout.dialog_login;
        public static final int dialog_message = R.layout.dialog_message;
        public static final int vw_error_view = R.layout.vw_error_view;
        public static final int vw_title_bar = R.layout.vw_title_bar;
    }

    public static final class StringResources {
        public static final int minute_label_plural = R.string.minute_label_plural;
        public static final int moment = R.string.moment;
        public static final int network_error = R.string.network_error;
        public static final int no_data = R.string.no_data;
        public static final int share_cancel = R.string.share_cancel;
        public static final int share_failed = R.string.share_failed;
        public static final int share_pyq = R.string.share_pyq;
        public static final int share_qq = R.string.share_qq;
        public static final int share_qq_zone = R.string.share_qq_zone;
        public static final int share_success = R.string.share_success;
        public static final int share_weibo = R.string.share_weibo;
        public static final int share_weixin = R.string.share_weixin;
        public static final int weibo_client_not_found = R.string.weibo_client_not_found;
        public static final int weibo_client_not_support = R.string.weibo_client_not_support;
        public static final int yesterday = R.string.yesterday;
    }

    public static final class StyleRes {
        public static final int DialogStyle = R.style.DialogStyle;
        public static final int LoadingDialog = R.style.LoadingDialog;
    }

    public static final class Styleable {
        public static final int[] IconImageView = R.styleable.IconImageView;
        public static final int IconImageView_iivIcon = R.styleable.IconImageView_iivIcon;
        public static final int[] TabItem = R.styleable.TabItem;
        public static final int TabItem_android_icon = R.styleable.TabItem_android_icon;
        public static final int TabItem_android_layout = R.styleable.TabItem_android_layout;
        public static final int TabItem_android_text = R.styleable.TabItem_android_text;
    }
}
