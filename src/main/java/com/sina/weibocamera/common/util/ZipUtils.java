/*
 * File and byte zip helpers: copying an asset to a path, extracting an archive file into a folder,
 * and packing or unpacking a byte array as an in-memory zip. The file methods throw IOException to
 * the caller; the byte methods catch failures and return null.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * @function zip和unzip工具类
 */
public class ZipUtils {

    /**
     * @function copy assets中的文件到指定路径
     */
    public static void copyAsset(Context context, String assetName, String outputName) throws IOException {
        // Parent folders are created first so FileOutputStream can open the target; an existing
        // file is overwritten.
        File assetSd = new File(outputName);
        File parentFile = assetSd.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        OutputStream myOutput = null;
        InputStream myInput = null;
        try {
            myOutput = new FileOutputStream(outputName);
            myInput = context.getAssets().open(assetName);
            byte[] buffer = new byte[1024];
            int length = myInput.read(buffer);
            // InputStream.read returns -1 at the end, which ends the loop; with a 1024-byte buffer
            // it does not return 0 before then.
            while (length > 0) {
                myOutput.write(buffer, 0, length);
                length = myInput.read(buffer);
            }

            myOutput.flush();
        } finally {
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closing errors are printed and swallowed so both streams get a close attempt; an
            // error from the copy itself still reaches the caller.
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @function 解压zip文件
     */
    public static void unzip(String zipFile, String output) throws IOException {
        // Creates the output folder if needed; entries then go under it in archive order.
        File outputFile = new File(output);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipFile);

            for (Enumeration<ZipEntry> enumeration = zip.getEntries(); enumeration.hasMoreElements(); ) {
                ZipEntry zipEntry = enumeration.nextElement();
                File file = new File(outputFile, zipEntry.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../x" that lands
                // outside the folder aborts extraction with an IOException. The appended separator
                // also stops a sibling like "out2" from matching "out", and rejects an entry that
                // resolves to the folder itself.
                if (!file.getCanonicalPath().startsWith(outputFile.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                }
                // mkdir makes only the last level, so a directory entry depends on its parent
                // already existing from earlier entries or this run.
                if (zipEntry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    continue;
                }

                // Missing parent folders are created for file entries, since an archive may list
                // files without their folder entries.
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                }
                // 文件依次write and flush
                BufferedOutputStream writer = null;
                InputStream reader = null;
                try {
                    reader = zip.getInputStream(zipEntry);
                    // FileOutputStream truncates, so files that already exist are replaced with
                    // the entry's contents.
                    writer = new BufferedOutputStream(new FileOutputStream(file));
                    byte temp[] = new byte[1024];
                    for (int read = reader.read(temp); read > 0; read = reader.read(temp)) {
                        writer.write(temp, 0, read);
                    }
                    writer.flush();
                } finally {
                    // The input is closed before the writer, and either close can throw out of the
                    // method; the archive is still closed by the outer finally.
                    if (reader != null) {
                        reader.close();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
        } finally {
            if (zip != null) {
                zip.close();
            }
        }
    }

    /**
     * Packs the bytes as one entry named "zip" and returns the archive bytes, or null if anything
     * fails.
     */
    public static byte[] zip(byte[] bFile) {
        ByteArrayOutputStream bos = null;
        byte[] dataBytes = null;
        ZipOutputStream zos = null;
        try {
            bos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos);
            ZipEntry entry = new ZipEntry("zip");
            entry.setSize(bFile.length);
            zos.putNextEntry(entry);
            zos.write(bFile);
            zos.closeEntry();
            // The ZipOutputStream must be closed before toByteArray, since closing writes the
            // central directory; without it the bytes are not a complete archive.
            zos.close();
            dataBytes = bos.toByteArray(); // zip 完成后的byte数组

            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataBytes;
    }

    /**
     * Reads every entry but returns only the bytes of the last one, and null if there are no
     * entries or reading fails; for output from zip(), which has one entry, this gives back the
     * original bytes.
     */
    public static byte[] unzipBytes(byte[] unzipBytes) {
        byte[] unzipData = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(unzipBytes);
            ZipInputStream zin = new ZipInputStream(bais);
            while (zin.getNextEntry() != null) {
                byte[] buf = new byte[1024];
                // A fresh buffer per entry, so each entry's data replaces the previous one instead
                // of being appended.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int num = -1;
                while ((num = zin.read(buf, 0, buf.length)) != -1) {
                    bos.write(buf, 0, num);
                }
                unzipData = bos.toByteArray(); // unzip 完成后的byte数组

                bos.flush();
                bos.close();
            }

            zin.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unzipData;
    }
}
