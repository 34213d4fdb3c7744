/*
 * Writes PCM audio to a WAV file. open writes a header with zero size fields, write appends raw
 * sample bytes and counts them, and close patches the two sizes in place before closing the
 * stream. Calls go open, any number of writes, then close; write returns false while no file is
 * open. Opening again while a file is open finalizes the previous file first.
 */
package com.weibo.mediakit.wav;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavWriter {

    private String path;
    private DataOutputStream stream;

    /**
     * Bytes of sample data written since open; close uses this count to fill both size fields.
     */
    private int dataSize = 0;

    public synchronized boolean open(String path, int sampleRate, int bitsPerSample, int numChannels) throws IOException {
        if (stream != null) {
            close();
        }
        this.path = path;
        this.dataSize = 0;

        // FileOutputStream truncates any existing file at this path.
        stream = new DataOutputStream(new FileOutputStream(path));
        return writeHeader(sampleRate, bitsPerSample, numChannels);
    }

    public synchronized boolean close() throws IOException {
        boolean ret = true;
        if (stream != null) {
            ret = updateHeader();
            stream.close();
            stream = null;
        }
        return ret;
    }

    public boolean write(byte[] data, int off, int len) {
        boolean ret = false;
        if (stream != null) {
            try {
                stream.write(data, off, len);
                // Counted only after the write succeeds, so a failed write leaves the header sizes
                // unchanged.
                dataSize += len;
                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    private boolean writeHeader(int sampleRate, int bitsPerSample, int numChannels) {
        boolean ret = false;
        if (stream != null) {
            WavHeader header = new WavHeader(sampleRate, bitsPerSample, numChannels);
            try {
                // writeBytes writes the low byte of each char, so each four-char id becomes 4
                // bytes.
                stream.writeBytes(header.chunkId);
                // Written as 0 here and patched by updateHeader on close.
                stream.write(intToBytes(header.chunkSize), 0, 4);
                stream.writeBytes(header.format);
                stream.writeBytes(header.subchunk1Id);
                stream.write(intToBytes(header.subchunk1Size), 0, 4);
                stream.write(shortToBytes(header.audioFormat), 0, 2);
                stream.write(shortToBytes(header.numChannels), 0, 2);
                stream.write(intToBytes(header.sampleRate), 0, 4);
                stream.write(intToBytes(header.byteRate), 0, 4);
                stream.write(shortToBytes(header.blockAlign), 0, 2);
                stream.write(shortToBytes(header.bitsPerSample), 0, 2);
                stream.writeBytes(header.subchunk2Id);
                stream.write(intToBytes(header.subchunk2Size), 0, 4);
                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    private boolean updateHeader() {
        boolean ret = false;
        if (stream != null) {
            try {
                // 将流指针移到chunkSize
                RandomAccessFile raf = new RandomAccessFile(path, "rw");
                // Offset 4 is the chunkSize field right after the RIFF id.
                raf.seek(4);
                // 36 is the 44 header bytes minus the 8 for the RIFF id and this field; e.g. 1000
                // data bytes give 1036.
                raf.write(intToBytes(dataSize + 36), 0, 4);

                // 将流指针移到Subchunk2Size位置
                raf.seek(40);
                raf.write(intToBytes(dataSize), 0, 4);
                raf.close();
                ret = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private static byte[] intToBytes(int data) {
        // WAV fields are little-endian; e.g. 16 becomes bytes 10 00 00 00.
        ByteBuffer bb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        return bb.putInt(data).array();
    }

    private static byte[] shortToBytes(short data) {
        ByteBuffer bb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN);
        return bb.putShort(data).array();
    }
}
