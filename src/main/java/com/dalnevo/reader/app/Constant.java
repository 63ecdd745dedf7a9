/*
 * Holds the absolute path of a crop folder under external storage, computed once at class load;
 * App.onCreate creates it.
 */
package com.dalnevo.reader.app;

import android.os.Environment;

import java.io.File;

public final class Constant {
    public static final String DIR_CROP = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "dalnevo" + File.separator + "crop";
}
