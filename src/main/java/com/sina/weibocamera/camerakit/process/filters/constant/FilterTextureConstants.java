package com.sina.weibocamera.camerakit.process.filters.constant;

public class FilterTextureConstants {

    public static final String lomo_1 = "file:///android_asset/filter/localFilter/107/lomo.png";
    /**
     * lomo_2 to lomo_5 point at the same four publicTexture files as film_2 to film_5, in the same
     * order, so replacing one of these images affects both groups.
     */
    public static final String lomo_2 = "file:///android_asset/filter/publicTexture/vignette1.png";
    public static final String lomo_3 = "file:///android_asset/filter/publicTexture/vignette2.png";
    public static final String lomo_4 = "file:///android_asset/filter/publicTexture/overlay.png";
    public static final String lomo_5 = "file:///android_asset/filter/publicTexture/multiply.png";

    public static final String film_1 = "file:///android_asset/filter/localFilter/112/film.png";
    public static final String film_2 = "file:///android_asset/filter/publicTexture/vignette1.png";

    public static final String film_3 = "file:///android_asset/filter/publicTexture/vignette2.png";

    public static final String film_4 = "file:///android_asset/filter/publicTexture/overlay.png";

    public static final String film_5 = "file:///android_asset/filter/publicTexture/multiply.png";

    /**
     * fading_3 is the same overlay.png as lomo_4 and film_4.
     */
    public static final String fading_1 = "file:///android_asset/filter/localFilter/189/fading.png";
    public static final String fading_2 = "file:///android_asset/filter/publicTexture/vignette4.png";
    public static final String fading_3 = "file:///android_asset/filter/publicTexture/overlay.png";

    /**
     * moon_ and amber_ follow one layout: a group image in slot 1, the shared background_a.png and
     * blendmap.png in slots 2 and 3, and a group-specific _adjust image in slot 4.
     */
    public static final String moon_1 = "file:///android_asset/filter/localFilter/106/moon.png";
    public static final String moon_2 = "file:///android_asset/filter/publicTexture/background_a.png";
    public static final String moon_3 = "file:///android_asset/filter/publicTexture/blendmap.png";
    public static final String moon_4 = "file:///android_asset/filter/localFilter/106/moon_adjust.png";

    public static final String amber_1 = "file:///android_asset/filter/localFilter/102/amber.png";
    public static final String amber_2 = "file:///android_asset/filter/publicTexture/background_a.png";
    public static final String amber_3 = "file:///android_asset/filter/publicTexture/blendmap.png";
    public static final String amber_4 = "file:///android_asset/filter/localFilter/102/amber_adjust.png";

    public static final String delicious_1 = "file:///android_asset/filter/localFilter/203/food.png";

    public static final String white_1 = "file:///android_asset/filter/localFilter/201/hb1.png";

    public static final String bw_2 = "file:///android_asset/filter/localFilter/205/bw2.png";

    public static final String grace_1 = "file:///android_asset/filter/localFilter/202/f2.png";

    public static final String mint_1 = "file:///android_asset/filter/localFilter/204/mint.png";

    /**
     * japan_ takes both of its images from one localFilter folder and none from publicTexture.
     */
    public static final String japan_1 = "file:///android_asset/filter/localFilter/131/mellowcurve.png";
    public static final String japan_2 = "file:///android_asset/filter/localFilter/131/mellowlut.png";

}
