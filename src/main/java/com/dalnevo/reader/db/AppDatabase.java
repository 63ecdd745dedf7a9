package com.dalnevo.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnevo.reader.db.entity.BookLog;
import com.dalnevo.reader.db.entity.Chapter;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.utils.TimeUtils;

/**
 * 本地数据库：书架、章节目录、阅读记录、下载任务
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "reader.db";
    private static final int DB_VERSION = 1;

    private final ShelfDao shelfDao = new ShelfDao();
    private final ChapterDao chapterDao = new ChapterDao();
    private final BookLogDao bookLogDao = new BookLogDao();
    private final DownloadDao downloadDao = new DownloadDao();

    public AppDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shelf (id TEXT PRIMARY KEY, name TEXT, cover TEXT, author TEXT,"
                + " state INTEGER, source_id TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE chapter (book_id TEXT, source_id TEXT, chapters TEXT,"
                + " PRIMARY KEY (book_id, source_id))");
        db.execSQL("CREATE TABLE book_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, book_id TEXT,"
                + " source_id TEXT, user_id TEXT, page_num TEXT, mark TEXT, progress REAL, timestamp TEXT)");
        db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT, source_id TEXT,"
                + " type INTEGER, status INTEGER, start_index INTEGER, end_index INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ShelfDao shelfDao() {
        return shelfDao;
    }

    public ChapterDao chapterDao() {
        return chapterDao;
    }

    public BookLogDao bookLogDao() {
        return bookLogDao;
    }

    public DownloadDao downloadDao() {
        return downloadDao;
    }

    /**
     * 查询第一行；参数中有 null 时与 SQL 的 "= NULL" 一样查不到
     */
    private Cursor query(String sql, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                return null;
            }
            selectionArgs[i] = String.valueOf(args[i]);
        }
        return getReadableDatabase().rawQuery(sql + " LIMIT 1", selectionArgs);
    }

    public class ShelfDao {

        public void insert(Shelf shelf) {
            ContentValues values = new ContentValues();
            values.put("id", shelf.getId());
            values.put("name", shelf.getName());
            values.put("cover", shelf.getCover());
            values.put("author", shelf.getAuthor());
            values.put("state", shelf.getState());
            values.put("source_id", shelf.getSourceID());
            values.put("time", shelf.getTime());
            getWritableDatabase().insertWithOnConflict("shelf", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public Shelf findByID(String bookId) {
            Cursor c = query("SELECT id, name, cover, author, state, source_id, time FROM shelf WHERE id = ?", bookId);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                Shelf shelf = new Shelf();
                shelf.setId(c.getString(0));
                shelf.setName(c.getString(1));
                shelf.setCover(c.getString(2));
                shelf.setAuthor(c.getString(3));
                shelf.setState(c.getInt(4));
                shelf.setSourceID(c.getString(5));
                shelf.setTime(c.getLong(6));
                return shelf;
            } finally {
                c.close();
            }
        }
    }

    public class ChapterDao {

        public void insert(Chapter chapter) {
            ContentValues values = new ContentValues();
            values.put("book_id", chapter.getBookId());
            values.put("source_id", chapter.getSourceId());
            values.put("chapters", chapter.getChapters());
            getWritableDatabase().insertWithOnConflict("chapter", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public Chapter loadByID(String bookId, String sourceId) {
            Cursor c = query("SELECT chapters FROM chapter WHERE book_id = ? AND source_id = ?", bookId, sourceId);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                Chapter chapter = new Chapter();
                chapter.setBookId(bookId);
                chapter.setSourceId(sourceId);
                chapter.setChapters(c.getString(0));
                return chapter;
            } finally {
                c.close();
            }
        }
    }

    public class BookLogDao {

        public void insert(BookLog log) {
            ContentValues values = new ContentValues();
            values.put("id", log.getId());
            values.put("book_id", log.getBookId());
            values.put("source_id", log.getSourceId());
            values.put("user_id", log.getUserId());
            values.put("page_num", log.getPageNum());
            values.put("mark", log.getMark());
            values.put("progress", log.getProgress());
            values.put("timestamp", TimeUtils.getFormatedTime("yyyy-MM-dd HH:mm:ss"));
            getWritableDatabase().insert("book_log", null, values);
        }

        public BookLog loadByID(String bookId, String sourceId) {
            Cursor c = query("SELECT id, user_id, page_num, mark, progress, timestamp FROM book_log"
                    + " WHERE book_id = ? AND source_id = ? ORDER BY _id DESC", bookId, sourceId);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                BookLog log = new BookLog();
                log.setId(c.getString(0));
                log.setBookId(bookId);
                log.setSourceId(sourceId);
                log.setUserId(c.getString(1));
                log.setPageNum(c.getString(2));
                log.setMark(c.getString(3));
                log.setProgress(c.getDouble(4));
                log.setTimestamp(c.getString(5));
                return log;
            } finally {
                c.close();
            }
        }

        public void clear(String bookId, String sourceId) {
            getWritableDatabase().delete("book_log", "book_id = ? AND source_id = ?", new String[]{bookId, sourceId});
        }
    }

    public class DownloadDao {

        private static final String SELECT = "SELECT id, book_id, source_id, type, status, start_index, end_index"
                + " FROM download WHERE book_id = ? AND source_id = ?";
        private static final String NEWEST = " ORDER BY id DESC";

        private ContentValues values(Download d) {
            ContentValues values = new ContentValues();
            values.put("book_id", d.getBookId());
            values.put("source_id", d.getSourceId());
            values.put("type", d.getType());
            values.put("status", d.getStatus());
            values.put("start_index", d.getStart());
            values.put("end_index", d.getEnd());
            return values;
        }

        public void insert(Download d) {
            d.setId(getWritableDatabase().insert("download", null, values(d)));
        }

        public void update(Download d) {
            getWritableDatabase().update("download", values(d), "id = ?", new String[]{String.valueOf(d.getId())});
        }

        public Download findByTypeAndStatus(String bookId, String sourceId, int type, int status) {
            return find(SELECT + " AND type = ? AND status = ?" + NEWEST, bookId, sourceId, type, status);
        }

        public Download findByIndexAndStatus(String bookId, String sourceId, int status, int start, int end) {
            return find(SELECT + " AND status = ? AND start_index = ? AND end_index = ?" + NEWEST,
                    bookId, sourceId, status, start, end);
        }

        public Download findByType(String bookId, String sourceId, int type) {
            return find(SELECT + " AND type = ?" + NEWEST, bookId, sourceId, type);
        }

        public Download findByStatus(String bookId, String sourceId, int status) {
            return find(SELECT + " AND status = ?" + NEWEST, bookId, sourceId, status);
        }

        public Download findByIndex(String bookId, String sourceId, int start, int end) {
            return find(SELECT + " AND start_index = ? AND end_index = ?" + NEWEST, bookId, sourceId, start, end);
        }

        private Download find(String sql, Object... args) {
            Cursor c = query(sql, args);
            if (c == null) {
                return null;
            }
            try {
                if (!c.moveToFirst()) {
                    return null;
                }
                Download d = new Download();
                d.setId(c.getLong(0));
                d.setBookId(c.getString(1));
                d.setSourceId(c.getString(2));
                d.setType(c.getInt(3));
                d.setStatus(c.getInt(4));
                d.setStart(c.getInt(5));
                d.setEnd(c.getInt(6));
                return d;
            } finally {
                c.close();
            }
        }
    }
}
