/*
 * Holds static device-model lists and check flags for beauty processing; shouldUseNewBeauty
 * returns true without reading any of them.
 */
package com.weibo.fastimageprocessing.util;

public class Util {

    private static boolean hasCheckPhoto = false;

    private static boolean canUseBeauty = false;

    private static String blackList = "MotoXPro,EVA-AL00,MX4,vivoY29L,MI2S,M1NOTE";

    private static String whiteList = "m2note,MI4LTE,SM-G9200,Che2-TL00,sm801,mi4w,RedmiNote3,MINOTELTE,H60-L02,MI4C,SM-N7506V,Nexus5,MX4Pro,vivoxplay3s,SM-G9207,SCH-I939D";

    public static boolean shouldUseNewBeauty() {
        return true;
    }

}
