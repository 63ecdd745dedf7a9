/*
 * Checks BookMarkHelper: buildMarks and parseMarks must turn a list of marks into text and back
 * without loss, and checkBookMark must find a mark on a given page. mark() builds marks with a
 * file size of 1000. Version 2 marks are matched by begin and end offsets, version 1 marks by
 * chapter progress, as the cases below expect.
 */
package com.dalnevo.reader.rules;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.helper.BookMarkHelper;
import com.dalnevo.reader.model.BookMarkModel.BookMark;
import com.dalnevo.reader.model.FindResult;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookMarkHelperTest extends AppTestCase {

    private static BookMark mark(int version, int chapter, double progress, int begin, int end) {
        BookMark mark = new BookMark();
        mark.setVersion(version);
        mark.setChapter(chapter);
        mark.setChapterProgress(progress);
        mark.setBeginPos(begin);
        mark.setEndPos(end);
        mark.setFileSize(1000);
        return mark;
    }

    @Test
    public void marksSurviveTheRoundTrip() {
        BookMark byPos = mark(2, 3, 0.2, 200, 400);
        byPos.setContent("第一行");
        // The round trip must keep the order and every field, the content text included.
        List<BookMark> marks = BookMarkHelper.parseMarks(
                BookMarkHelper.buildMarks(Arrays.asList(byPos, mark(1, 0, 0.5, 0, 0))));
        assertEquals(2, marks.size());
        assertEquals(2, marks.get(0).getVersion());
        assertEquals(3, marks.get(0).getChapter());
        assertEquals(200, marks.get(0).getBeginPos());
        assertEquals(400, marks.get(0).getEndPos());
        assertEquals(1000, marks.get(0).getFileSize());
        assertEquals("第一行", marks.get(0).getContent());
        assertEquals(1, marks.get(1).getVersion());
        assertEquals(0.5, marks.get(1).getChapterProgress(), 0);
        // Null or unparsable text gives an empty list, and a null list builds "[]".
        assertTrue(BookMarkHelper.parseMarks(null).isEmpty());
        assertTrue(BookMarkHelper.parseMarks("not marks").isEmpty());
        assertEquals("[]", BookMarkHelper.buildMarks(null));
    }

    @Test
    public void checkBookMarkFindsTheMarkOnThisPage() {
        BookMark page = mark(2, 3, 0.2, 200, 400);
        // The page is chapter 3 at offsets 200 to 400. Candidate 0 lies outside it (600 to 800),
        // candidate 1 is in chapter 4, and candidate 2 begins at 350, inside the page, so it is
        // found at index 2.
        List<BookMark> marks = Arrays.asList(mark(2, 3, 0, 600, 800), mark(2, 4, 0, 300, 500), mark(2, 3, 0, 350, 500));
        FindResult byPos = BookMarkHelper.checkBookMark(marks, page);
        assertTrue(byPos.isFound());
        assertEquals(2, byPos.getIndex());
        // By progress, 0.3 must match the page at 0.2, while 0.4 must not.
        FindResult byProgress = BookMarkHelper.checkBookMark(Arrays.asList(mark(1, 3, 0.3, 0, 0)), page);
        assertTrue(byProgress.isFound());
        assertEquals(0, byProgress.getIndex());
        assertFalse(BookMarkHelper.checkBookMark(Arrays.asList(mark(1, 3, 0.4, 0, 0)), page).isFound());
        // Without the third candidate nothing matches, and the index is -1.
        FindResult none = BookMarkHelper.checkBookMark(marks.subList(0, 2), page);
        assertFalse(none.isFound());
        assertEquals(-1, none.getIndex());
    }
}
