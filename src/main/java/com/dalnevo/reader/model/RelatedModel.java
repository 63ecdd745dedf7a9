/*
 * Wraps a list of books, which arrives as the data field.
 */
package com.dalnevo.reader.model;

import java.util.List;

public class RelatedModel {

    public List<BookModel.Book> data;
}
