package com.dalnevo.reader.model;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;

public class FontModel implements Serializable {

    public String id;

    public String name;

    public String file;

    public int order;

    /**
     * 0 built in, 1 downloaded, 2 downloading, -1 not downloaded
     */
    public int status;

    public long downloadID;

    public FontModel() {
    }

    public FontModel(String name, int status) {
        this.name = name;
        this.status = status;
    }

    /**
     * Where the font file of this name is downloaded to, and read from by the reader.
     */
    public String getFilePath() {
        return new File(Environment.getExternalStorageDirectory(), "dalnevo/fonts/" + name + ".ttf")
                .getAbsolutePath();
    }
}
