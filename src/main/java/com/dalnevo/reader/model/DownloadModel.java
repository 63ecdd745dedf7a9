package com.dalnevo.reader.model;

import java.io.Serializable;
import java.util.List;

public class DownloadModel implements Serializable {

    public int index;

    /**
     * first and last chapter of the range, numbered from 1
     */
    public int start;

    public int end;

    /**
     * 0 not cached, 1 downloading, 2 cached
     */
    public int status;

    public boolean checked;

    public double progress;

    /**
     * chapter ids of the range
     */
    public List<String> list;

    public int getCount() {
        return end - start + 1;
    }
}
