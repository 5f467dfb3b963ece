/*
 * Returns a regular file's length in bytes, or throws FileNotFoundException carrying the path when
 * it is missing or a folder.
 */
package cn.zendatec.a.utils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileSizeUtils {

    /** The file's length in bytes. */
    public static long getFileSize(File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.length();
    }
}
