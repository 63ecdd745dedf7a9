/*
 * Converts between a JSON array string of bookmarks and a list, and finds which bookmark falls on
 * the page shown. Parsing never throws or returns null, and building never serializes null, so the
 * stored string and the list can be swapped freely.
 */
package com.dalnevo.reader.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalnevo.reader.model.BookMarkModel;
import com.dalnevo.reader.model.FindResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签列表与 b_mark 字符串（JSON 数组）之间的转换。
 * version 2 的书签按字符位置定位，其余（version 1）只有章节百分比。
 */
public class BookMarkHelper {

    /**
     * Null, empty or malformed input, or a null parse result, all give a new mutable empty list,
     * so callers can add to it without checks.
     */
    public static List<BookMarkModel.BookMark> parseMarks(String marks) {
        if (TextUtils.isEmpty(marks)) {
            return new ArrayList<>();
        }
        try {
            List<BookMarkModel.BookMark> list = JSON.parseArray(marks, BookMarkModel.BookMark.class);
            return list != null ? list : new ArrayList<BookMarkModel.BookMark>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * A null list is written as an empty JSON array.
     */
    public static String buildMarks(List<BookMarkModel.BookMark> marks) {
        return JSON.toJSONString(marks != null ? marks : new ArrayList<BookMarkModel.BookMark>());
    }

    /**
     * 在书签列表中查找落在当前页的书签
     */
    public static FindResult checkBookMark(List<BookMarkModel.BookMark> marks, BookMarkModel.BookMark current) {
        // Null input skips the search and returns FindResult(false, -1); otherwise the first
        // matching index wins, even if later marks also match.
        if (marks != null && current != null) {
            double begin = current.getChapterProgress();
            // The page's progress range runs from its chapterProgress to endPos / fileSize; for
            // example, chapterProgress 0.25, endPos 3000 and fileSize 10000 give 0.25 to 0.3. With
            // fileSize 0 or less, end equals begin and only an exact progress match counts.
            double end = current.getFileSize() > 0 ? current.getEndPos() * 1.0 / current.getFileSize() : begin;
            for (int i = 0; i < marks.size(); i++) {
                BookMarkModel.BookMark mark = marks.get(i);
                // Marks from other chapters never match, whatever their position.
                if (mark.getChapter() != current.getChapter()) {
                    continue;
                }
                boolean found;
                if (mark.getVersion() == 2) {
                    int pos = mark.getBeginPos();
                    // Half-open range from beginPos to endPos: with a page at 100 to 250, a mark
                    // at 250 belongs to the next page. The equality test lets a mark match a page
                    // whose begin and end are equal.
                    found = pos == current.getBeginPos()
                            || (pos >= current.getBeginPos() && pos < current.getEndPos());
                } else {
                    double p = mark.getChapterProgress();
                    // Same half-open rule on progress: with 0.25 to 0.3, a mark at 0.28 matches
                    // and one at 0.3 does not.
                    found = p == begin || (p >= begin && p < end);
                }
                if (found) {
                    return new FindResult(true, i);
                }
            }
        }
        return new FindResult(false, -1);
    }
}
