package com.weibo.fastimageprocessing;

public class FilterTextureConstants {
	
	/**黑白*/
	public static final String bw_1 = "file:///android_asset/effects/filter/localFilter/205/bw.png";
	
	/**食物*/
	public  static final String delicious_1 = "file:///android_asset/effects/filter/localFilter/203/food.png";
	
	/**格雷斯 */
	public static final String grace_1 = "file:///android_asset/effects/filter/localFilter/202/f2.png";
	
	/**怡人*/
	public static final String mint_1 = "file:///android_asset/effects/filter/localFilter/204/mint.png";
	
	/**日系*/
	public static final String japan_1 = "file:///android_asset/effects/filter/localFilter/131/mellowcurve.png";
	/**
	 * Second texture of the same filter; both images live in the 131 folder.
	 */
	public static final String japan_2 = "file:///android_asset/effects/filter/localFilter/131/mellowlut.png";
	
	/**美白*/
	public static final String white_1 = "file:///android_asset/effects/filter/localFilter/201/hb1.png";
	
	/**脱俗*/
	public static final String fading_1 = "file:///android_asset/effects/filter/localFilter/189/fading.png";
	/**
	 * Shared texture: overlay.png is also named by lomo_4 and film_4.
	 */
	public static final String fading_2 = "file:///android_asset/effects/filter/publicTexture/vignette4.png";
	public static final String fading_3 = "file:///android_asset/effects/filter/publicTexture/overlay.png";
	
	/**月光*/
	public static final String moon_1 = "file:///android_asset/effects/filter/localFilter/106/moon.png";
	/**
	 * background_a.png and blendmap.png here are the same files as amber_4 and amber_3, listed in
	 * the opposite order.
	 */
	public static final String moon_2 = "file:///android_asset/effects/filter/publicTexture/background_a.png";
	public static final String moon_3 = "file:///android_asset/effects/filter/publicTexture/blendmap.png";
	public static final String moon_4 = "file:///android_asset/effects/filter/localFilter/106/moon_adjust.png";
	
	/**遇见*/
	public static final String amber_1 = "file:///android_asset/effects/filter/localFilter/102/amber.png";
	/**
	 * Folders 102 and 106 each add an _adjust image next to their main texture.
	 */
	public static final String amber_2 = "file:///android_asset/effects/filter/localFilter/102/amber_adjust.png";
	public static final String amber_3 = "file:///android_asset/effects/filter/publicTexture/blendmap.png";
	public static final String amber_4 = "file:///android_asset/effects/filter/publicTexture/background_a.png";

	/**LOMO */
	public static final String lomo_1 = "file:///android_asset/effects/filter/localFilter/107/lomo.png";	
	/**
	 * lomo_2 to lomo_5 name exactly the same four shared files, in the same order, as film_2 to
	 * film_5.
	 */
	public static final String lomo_2 = "file:///android_asset/effects/filter/publicTexture/vignette1.png";
	public static final String lomo_3 = "file:///android_asset/effects/filter/publicTexture/vignette2.png";
	public static final String lomo_4 = "file:///android_asset/effects/filter/publicTexture/overlay.png";
	public static final String lomo_5 = "file:///android_asset/effects/filter/publicTexture/multiply.png";
	
	/**FILM */
	public static final String film_1 = "file:///android_asset/effects/filter/localFilter/112/film.png";
	/**
	 * Only film_1 differs from the LOMO set.
	 */
	public static final String film_2 = "file:///android_asset/effects/filter/publicTexture/vignette1.png";
	public static final String film_3 = "file:///android_asset/effects/filter/publicTexture/vignette2.png";
	public static final String film_4 = "file:///android_asset/effects/filter/publicTexture/overlay.png";
	public static final String film_5 = "file:///android_asset/effects/filter/publicTexture/multiply.png";
	
}
