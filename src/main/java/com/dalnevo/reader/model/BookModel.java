/*
 * A page of books and the total page count; Book and BookTag are Serializable, so they can be put
 * in an Intent or Bundle.
 */
package com.dalnevo.reader.model;

import java.io.Serializable;
import java.util.List;

public class BookModel {

    public List<Book> dataList;

    public int total_page;

    /**
     * AreaModel.Area and NovelModel.Novel extend this class, so a field added here also appears in
     * their rows.
     */
    public static class Book implements Serializable {

        public String id;

        public String name;

        public String author;

        public String cover;

        public String img;

        public String desc;

        public String content;

        public int state;

        public int novelCount;

        public List<BookTag> tags;

        /**
         * id of the chosen source, null or empty while none is chosen
         */
        public String record;

        public boolean isInShelf;

        public int count;
    }

    public static class BookTag implements Serializable {

        public String name;
    }
}
