/*
 * Checks the write and lookup rules of AppDatabase's DAOs through App.getDB(): shelf and chapter
 * inserts on an existing key replace the row, the download finders return the newest matching row,
 * and clearing a book log before inserting leaves only the new log. Each test builds its own rows
 * for book 101.
 */
package com.dalnevo.reader.rules;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.db.AppDatabase;
import com.dalnevo.reader.db.entity.BookLog;
import com.dalnevo.reader.db.entity.Chapter;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.db.entity.Shelf;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class AppDatabaseTest extends AppTestCase {

    @Test
    public void shelfAndChapterInsertsReplaceTheRow() {
        AppDatabase db = App.getDB();
        // Two rounds, source "1" then "2": the shelf row is found by book id alone, so the second
        // insert replaces it and its source becomes "2"; every chapter row uses source "1", so the
        // second round's text replaces the first.
        for (String source : new String[]{"1", "2"}) {
            Shelf shelf = new Shelf();
            shelf.setId("101");
            shelf.setName("青云剑歌");
            shelf.setSourceID(source);
            db.shelfDao().insert(shelf);
            Chapter chapter = new Chapter();
            chapter.setBookId("101");
            chapter.setSourceId("1");
            chapter.setChapters("[\"第" + source + "章\"]");
            db.chapterDao().insert(chapter);
        }
        assertEquals("2", db.shelfDao().findByID("101").getSourceID());
        assertEquals("[\"第2章\"]", db.chapterDao().loadByID("101", "1").getChapters());
        // No chapter row exists for source "2", since every insert used "1"; findByID(null) must
        // return null.
        assertNull(db.chapterDao().loadByID("101", "2"));
        assertNull(db.shelfDao().findByID(null));
    }

    /**
     * Each row covers chapters 1 to 3 of book 101, source 1; the caller reads its id from the
     * returned object after the insert.
     */
    private static Download download(int type, int status) {
        Download d = new Download();
        d.setBookId("101");
        d.setSourceId("1");
        d.setType(type);
        d.setStatus(status);
        d.setStart(1);
        d.setEnd(3);
        App.getDB().downloadDao().insert(d);
        return d;
    }

    @Test
    public void downloadFindsReturnTheNewestMatch() {
        AppDatabase.DownloadDao dao = App.getDB().downloadDao();
        download(1, 1);
        // Two identical rows (type 1, status 1); each finder must pick the later one.
        long newest = download(1, 1).getId();
        download(2, 2);
        assertEquals(newest, dao.findByTypeAndStatus("101", "1", 1, 1).getId());
        assertEquals(newest, dao.findByType("101", "1", 1).getId());
        assertEquals(newest, dao.findByStatus("101", "1", 1).getId());
        assertEquals(newest, dao.findByIndexAndStatus("101", "1", 1, 1, 3).getId());
        // findByIndex takes neither type nor status, so it returns the newest row of all, the type
        // 2 row.
        Download last = dao.findByIndex("101", "1", 1, 3);
        assertEquals(2, last.getType());
        // Once its status is 1, that row is the newest with status 1 and must win findByStatus.
        last.setStatus(1);
        dao.update(last);
        assertEquals(last.getId(), dao.findByStatus("101", "1", 1).getId());
        assertNull(dao.findByType("101", "2", 1));
    }

    @Test
    public void bookLogClearThenInsertKeepsTheNewLog() {
        AppDatabase.BookLogDao dao = App.getDB().bookLogDao();
        for (String page : new String[]{"1,0.0", "3,0.5"}) {
            BookLog log = new BookLog();
            log.setBookId("101");
            log.setSourceId("1");
            log.setPageNum(page);
            log.setMark("[]");
            // Clearing before each insert leaves only the second log, "3,0.5".
            dao.clear("101", "1");
            dao.insert(log);
        }
        BookLog log = dao.loadByID("101", "1");
        assertEquals("3,0.5", log.getPageNum());
        assertEquals("[]", log.getMark());
        dao.clear("101", "1");
        assertNull(dao.loadByID("101", "1"));
    }
}
