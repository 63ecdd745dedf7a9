package com.dalnevo.reader.model;

import java.util.List;

public class ChapterModel {

    public List<Chapter> dataList;

    public int data_count;

    public static class Chapter {

        public String id;

        public String name;

        public String content;

        /**
         * 2 for a chapter (the server's items), other values for header rows of the index
         */
        public int viewType = 2;

        public Chapter() {
        }

        public Chapter(int viewType, String name) {
            this.viewType = viewType;
            this.name = name;
        }
    }
}
