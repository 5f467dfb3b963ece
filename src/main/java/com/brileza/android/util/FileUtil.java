package com.brileza.android.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations on java.io.File.
 */
public class FileUtil {

    public static boolean deleteSingleFile(File file) {
        return file.exists() && file.isFile() && file.delete();
    }

    /** Writes the bitmap as a JPEG, creating the folders it needs. */
    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a file, or a folder with everything in it, to the given place. */
    public static void copy(String src, String dst) throws IOException {
        File source = new File(src);
        File target = new File(dst);
        if (source.isDirectory()) {
            target.mkdirs();
            String[] names = source.list();
            if (names != null) {
                for (String name : names) {
                    copy(new File(source, name).getPath(), new File(target, name).getPath());
                }
            }
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
    }

    /** Writes everything left in the stream to out; closes neither. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
