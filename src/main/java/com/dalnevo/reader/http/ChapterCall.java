/*
 * Pairs a pending Retrofit call with a String body with the book id, source id and chapter number
 * given to the constructor, so all four travel together.
 */
package com.dalnevo.reader.http;

import retrofit2.Call;

public class ChapterCall {

    public Call<String> call;

    public String bookid;

    public String sourceid;

    public int chaper;

    public ChapterCall(Call<String> call, String bookid, String sourceid, int chapter) {
        this.call = call;
        this.bookid = bookid;
        this.sourceid = sourceid;
        this.chaper = chapter;
    }
}
