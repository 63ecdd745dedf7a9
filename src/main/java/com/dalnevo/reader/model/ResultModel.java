package com.dalnevo.reader.model;

import java.util.List;

public class ResultModel {

    public int data_count;

    public List<Result> dataList;

    public int total_page;

    public static class Result extends BookModel.Book {

        /**
         * 0 header, 1 book (the server's items), 2 compact
         */
        public int viewType = 1;

        public String header;
    }
}
