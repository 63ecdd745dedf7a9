/*
 * Reports whether a path names an existing regular file: a null path gives false, and so does a
 * directory.
 */
package com.dalnevo.reader.utils;

import java.io.File;

public class FileUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
