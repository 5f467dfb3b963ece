package cn.zendatec.a.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * Path and file helpers.
 */
public class FileUtils {

    /** Deletes a file, or a folder with everything in it. True when nothing is left. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child.getAbsolutePath());
                }
            }
        }
        return file.delete();
    }

    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /** The part after the last dot of the file name, or "" when there is none. */
    public static String getFileExtension(String path) {
        String name = getFileName(path);
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    /** The folder part of a path, without the trailing separator. */
    public static String getFolderName(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        int sep = path.lastIndexOf(File.separator);
        return sep == -1 ? "" : path.substring(0, sep);
    }

    public static boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    public static boolean isFolderExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }

    /** Creates the folders that a file path needs. */
    public static boolean makeDirs(String filePath) {
        String folderName = getFolderName(filePath);
        if (TextUtils.isEmpty(folderName)) {
            return false;
        }
        File folder = new File(folderName);
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /** Creates a folder and its parents. */
    public static boolean makeFolders(String folderPath) {
        if (TextUtils.isEmpty(folderPath)) {
            return false;
        }
        File folder = new File(folderPath);
        return (folder.exists() && folder.isDirectory()) || folder.mkdirs();
    }

    /** Size in bytes, or -1 when the file does not exist. */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        File file = new File(path);
        return file.exists() && file.isFile() ? file.length() : -1;
    }
}
