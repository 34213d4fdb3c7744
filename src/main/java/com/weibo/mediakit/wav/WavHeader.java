/*
 * Holds the fields of the 44-byte RIFF/WAVE PCM header in file order, defaulting to 16-bit stereo
 * at 44100 Hz with the size fields left at 0 for a writer to fill in.
 */
package com.weibo.mediakit.wav;

public class WavHeader {

    public String chunkId;
    public int chunkSize;
    public String format;
    public String subchunk1Id;
    public int subchunk1Size;
    public short audioFormat;
    public short numChannels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public String subchunk2Id;
    public int subchunk2Size;

    public WavHeader() {
        chunkId = "RIFF";
        chunkSize = 0;

        format = "WAVE";

        subchunk1Id = "fmt ";
        // 16 is the byte length of the PCM fmt fields that follow: 2+2+4+4+2+2.
        subchunk1Size = 16;

        // 1 El PCM sin formato, otros valores significan alguna forma de compresion
        audioFormat = 1;

        // 1 mono , 2 stereo
        numChannels = 2;

        sampleRate = 44100;
        // The no-argument constructor leaves these at 0; only the three-argument one derives them.
        byteRate = 0;
        blockAlign = 0;

        // 8 bits = 8. 16 bits = 16
        bitsPerSample = 16;

        subchunk2Id = "data";
        subchunk2Size = 0;
    }

    public WavHeader(int sampleRate, int bitsPerSample, int numChannels) {
        this();
        this.sampleRate = sampleRate;
        this.bitsPerSample = (short) bitsPerSample;
        this.numChannels = (short) numChannels;
        // For example, 44100 * 2 * 16 / 8 gives 176400 bytes per second, computed in int
        // arithmetic.
        this.byteRate = this.sampleRate * this.numChannels * this.bitsPerSample / 8;
        // For example, 2 channels of 16 bits give 4 bytes per sample frame.
        this.blockAlign = (short) (this.numChannels * this.bitsPerSample / 8);
    }
}
