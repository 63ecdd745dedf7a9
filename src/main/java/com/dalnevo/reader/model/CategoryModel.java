/*
 * Rows of the category list. Base holds the row type and shared fields, and Category and Tag
 * extend it, so one list can mix headers, tag cells and "more" rows.
 */
package com.dalnevo.reader.model;

import java.io.Serializable;
import java.util.List;

public class CategoryModel {

    public static class Base implements Serializable {

        /**
         * 0 category header, 1 tag cell, 2 "more"
         */
        public int type;

        public String header;

        public String info;

        public String category;

        public int parentIndex;

        public Base() {
        }

        /**
         * Builds a row that carries only its type, such as a header or a "more" row.
         */
        public Base(int type) {
            this.type = type;
        }
    }

    public static class Category extends Base {

        public String id;

        public String name;

        public int bookcount;

        public List<Tag> tags;
    }

    public static class Tag extends Base {

        public String id;

        public String name;
    }
}
