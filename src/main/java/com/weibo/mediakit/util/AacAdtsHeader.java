/*
 * Builds the fixed 7-byte ADTS header that goes before each raw AAC frame, packing the sample-rate
 * index, channel count and frame length into the header's bit fields.
 */
package com.weibo.mediakit.util;

public class AacAdtsHeader {

    /**
     * ret needs at least 7 bytes and length must fit in 13 bits; for example, length 371 with 2
     * channels at 44100 gives bytes 2 to 5 as 0x50, 0x80, 0x2E, 0x7F.
     */
    public static void writeHeader(byte[] ret, int length, int sampleRate, int channels) {
        int idx = sampleRateIndex(sampleRate);
        ret[0] = (byte) (0xff);
        ret[1] = (byte) (0xF9);
        ret[2] = (byte) (0x40 + (idx << 2) + (channels >> 2));
        ret[3] = (byte) (((channels & 0x03) << 6) + (length >> 11));
        ret[4] = (byte) ((length & 0x7ff) >> 3);
        ret[5] = (byte) (((length & 0x07) << 5) + 0x1F);
        ret[6] = (byte) (0xFC);
    }

    public static int sampleRateIndex(int sampleRate) {
        // Any rate not listed below, 44100 included, keeps the default 4.
        int idx = 4;
        switch (sampleRate) {
            case 96000:
                idx = 0;
                break;
            case 88200:
                idx = 1;
                break;
            case 64000:
                idx = 2;
                break;
            case 48000:
                idx = 3;
                break;
            case 32000:
                idx = 5;
                break;
            case 24000:
                idx = 6;
                break;
            case 22050:
                idx = 7;
                break;
            case 16000:
                idx = 8;
                break;
            case 12000:
                idx = 9;
                break;
            case 11025:
                idx = 10;
                break;
            case 8000:
                idx = 11;
                break;
            case 7350:
                idx = 12;
                break;
        }
        return idx;
    }
}
