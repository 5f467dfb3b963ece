package com.brileza.android.util;

import android.content.Context;

import org.apache.cordova.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip packages: the web-resource update arrives as one and is unpacked in place; a batch of
 * downloaded files is packed into one next to its folder.
 */
public class ZipUtil {
    private static final String TAG = "Test ZipUtil";

    /** Unpacks every entry of the zip at zipPath under destDir, keeping its folders. */
    public static void commonUnZip(String destDir, String zipPath, Context context) throws IOException {
        try (ZipFile zip = new ZipFile(zipPath)) { // a file that is no zip throws ZipException
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    FileUtil.copyStream(in, out);
                }
            }
        }
    }

    /** Packs every file under folder into the zip at zipPath, named by its path inside the folder. */
    public static void zipFolder(String folder, String zipPath) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addFolder(out, new File(folder), "");
        } catch (IOException e) {
            LOG.e(TAG, "zipFolder " + folder + " : " + e.getMessage());
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + folder);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFolder(out, file, prefix + file.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                FileUtil.copyStream(in, out);
            }
            out.closeEntry();
        }
    }
}
