package com.sina.weibocamera;

/**
 * The app views' styleable arrays under the names their code uses; each value is the R constant
 * of the same name.
 */
public final class AppStyleables {
    public static final class Styleable {
        public static final int[] EmotionView = R.styleable.EmotionView;
        public static final int[] FocusButton = R.styleable.FocusButton;
        public static final int[] UserAvatarView = R.styleable.UserAvatarView;
    }
}
