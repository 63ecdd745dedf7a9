/*
 * A page of listing rows plus the page count; each Area is a book with extra fields telling the
 * list which kind of row to draw.
 */
package com.dalnevo.reader.model;

import java.util.List;

public class AreaModel {

    public List<Area> dataList;

    public int total_page;

    public static class Area extends BookModel.Book {

        /**
         * 0 header, 1 grid, 2 row with description, 3 button, 4 ranked, 5 special
         */
        public int viewType;

        public String header;

        public String btn;

        public int index;

        public Area() {
        }

        /**
         * Builds a row that carries only its view type.
         */
        public Area(int viewType) {
            this.viewType = viewType;
        }
    }
}
