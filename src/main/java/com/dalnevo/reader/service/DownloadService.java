/*
 * Downloads chapter texts of a book in the background and reports progress, handling one intent at
 * a time on the IntentService worker thread. Depending on the action, it fetches either the
 * chapter ranges passed in a list or every chapter of the book, getting the chapter list from the
 * local cache or else the network. Each chapter is fetched by a DownloadTask on a fixed thread
 * pool, and tasks that fail set the shared volatile failed flag. The handler thread polls the
 * futures every 200 ms, sending local progress broadcasts and updating a notification. At the end
 * it marks the matching Download row with status 2 on success or 0 on failure.
 */
package com.dalnevo.reader.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.APIService;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.ChapterCall;
import com.dalnevo.reader.http.Http;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.model.DownloadModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";

    /**
     * Extra keys shared by the senders of the start intent and the receivers of the progress and
     * complete broadcasts.
     */
    public static final String PARAM_KEY_DOWNLOAD_PROGRESS = "download_progress";
    public static final String PARAM_KEY_DOWNLOAD_MODEL_INDEX = "download_model_index";
    public static final String PARAM_KEY_DOWNLOAD_BOOK_ID = "download_book_id";
    public static final String PARAM_KEY_DOWNLOAD_MODEL_LIST = "download_model_list";
    public static final String PARAM_KEY_DOWNLOAD_BOOK = "download_book";

    private NotificationManager mNotifyManager;
    /**
     * Created lazily by getChapterModel, and set again from Http.getService at the start of each
     * handleDownload.
     */
    private APIService service;
    /**
     * Written by pool threads and read by the handler thread once a batch has finished, hence
     * volatile. It is reset at the start of a whole-book run and again for each range.
     */
    private volatile boolean failed;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Bundle extras = null;
        String action=null;
        if (intent != null) {
            extras = intent.getExtras();
            action = intent.getAction();
        }
        if (extras != null) {
            BookModel.Book book = (BookModel.Book) extras.getSerializable(PARAM_KEY_DOWNLOAD_BOOK);
            if (book != null) {
                if ("com.dalnevo.reader.ACTION_DOWNLOAD_LST".equals(action)){
                    List<DownloadModel> dataList = (List<DownloadModel>) extras.getSerializable
                            (PARAM_KEY_DOWNLOAD_MODEL_LIST);
                    if (dataList != null && !dataList.isEmpty()){
                        handleDownload(book, dataList);
                    }
                } else if ("com.dalnevo.reader.ACTION_DOWNLOAD_ALL".equals(action)){
                    ChapterModel chapterModel = getChapterModel(book.id, book.record);
                    if (chapterModel!=null && chapterModel.dataList!=null &&
                            !chapterModel.dataList.isEmpty()) {
                        handleDownload(book, chapterModel);
                    }
                }

            }
        }
    }

    /**
     * Tries the cache first, then a synchronous network call, which is allowed because this runs
     * off the main thread. A failed request, a parse result of null or an IOException leave the
     * result null. A parsed result is saved to the cache before it is returned.
     */
    private ChapterModel getChapterModel(String bookid, String sourceid){
        ChapterModel chapterModel = DataManager.getInstance().loadChapters(bookid, sourceid);
        if (chapterModel == null){
            if (service == null){
                service = Http.getService();
            }
            Call<String> call = service.allChapterList(API.BASE_URL, "getNovelChapterList",
                    "novel", bookid, sourceid, 0);
            try {
                Response<String> response = call.execute();
                if (response.isSuccessful()) {
                    BaseResponse<ChapterModel> parsed = HttpUtils.parse(response.body(), ChapterModel.class);
                    if (parsed != null){
                        DataManager.getInstance().saveChapters(parsed.data, bookid, sourceid);
                        chapterModel = parsed.data;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return chapterModel;
    }

    /**
     * Caps of 10 threads and 50 chapters per batch, with a 200 ms pause between progress polls.
     */
    private static final int DETAULT_POOL_SIZE = 10;
    private static final int DETAULT_PEND_COUNT = 50;
    private static final int DETAULT_PEND_TIME = 200;

    /**
     * Whole-book download. It first records a Download row of type 1 with status 1, and the same
     * type and status are used later to find that row again. All updates share notification id
     * 1000.
     */
    private void handleDownload(BookModel.Book book, ChapterModel chapterModel){
        failed = false;
        Download download = new Download();
        download.setBookId(book.id);
        download.setSourceId(book.record);
        download.setType(1);
        download.setStatus(1);
        App.getDB().downloadDao().insert(download);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(book.name).setSmallIcon(R.mipmap.ic_launcher);
        int prog = 0;
        mBuilder.setContentText("下载中 " + prog + "%");
        mBuilder.setProgress(100, prog, false);
        mNotifyManager.notify(1000, mBuilder.build());

        Intent it = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
        double progress = 0.0;
        it.putExtra(PARAM_KEY_DOWNLOAD_PROGRESS, progress);
        it.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it);

        // Chapters are submitted in batches; each batch is polled until all of its tasks finish
        int total = chapterModel.dataList.size();
        // Example: with 123 chapters, poolSize is 10, pendCount is 50, pendTimes is 2 and pendRest
        // is 23. With 7 chapters, poolSize is 7, pendCount is 7, pendTimes is 1 and pendRest is 0.
        // The caller guarantees total > 0, so pendCount is never zero.
        int poolSize = total < DETAULT_POOL_SIZE? total : DETAULT_POOL_SIZE;
        int pendCount = total > DETAULT_PEND_COUNT? DETAULT_PEND_COUNT : total;
        int pendTimes = total / pendCount;
        int pendRest = total % pendCount;
        int offset = 0;
        ExecutorService executorService = Executors.newFixedThreadPool(poolSize);
        service = Http.getService();

        for (int i=0; i<pendTimes; i++){
            List<Future> futureList = new ArrayList<>();
            for (int j=0; j<pendCount; j++){
                ChapterModel.Chapter chapter = chapterModel.dataList.get(offset);
                Call<String> call = service.chapterContent(API.BASE_URL,
                        "getChapterContent", "novel",book.id,
                        chapter.id);
                // The chapter number passed on is 1-based, so offset 0 is saved as chapter 1.
                ChapterCall chapterCall = new ChapterCall(call, book.id, book.record, offset + 1);
                Future<?> future = executorService.submit(new DownloadTask(chapterCall));
                futureList.add(future);
                offset++;
            }
            // Blocks the handler thread until every task in this batch is done, so the next batch
            // is only submitted after the previous one completes.
            while (true){
                boolean allDone = true;
                int doneCount = 0;
                for (Future future: futureList){
                    if (future.isDone()){
                        doneCount++;
                    } else {
                        allDone = false;
                    }
                }
                if (allDone){
                    break;
                }
                Intent it1 = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
                // Counts chapters finished in earlier batches plus those done in the current one.
                // Example: in the second batch (i = 1) of 123 chapters, with 20 done, (50 + 20) /
                // 123 ≈ 0.569, shown as 56%. No progress is sent once all are done, so completion
                // is signalled only by the complete broadcast.
                progress = (i*pendCount+doneCount)*1.0/total;
                it1.putExtra(PARAM_KEY_DOWNLOAD_PROGRESS, progress);
                it1.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
                LocalBroadcastManager.getInstance(this).sendBroadcast(it1);

                prog = (int)(progress * 100);
                mBuilder.setContentText("下载中 " + prog + "%");
                mBuilder.setProgress(100, prog, false);
                mNotifyManager.notify(1000, mBuilder.build());

                SystemClock.sleep(DETAULT_PEND_TIME);
            }
        }

        // Chapters left over after the full batches are handled the same way. offset continues
        // from where the batches stopped, and the earlier batches are counted as pendTimes *
        // pendCount.
        if (pendRest > 0 ){
            List<Future> futureList = new ArrayList<>();
            for (int j=0; j<pendRest; j++){
                ChapterModel.Chapter chapter = chapterModel.dataList.get(offset);
                Call<String> call = service.chapterContent(API.BASE_URL,
                        "getChapterContent", "novel",book.id,
                        chapter.id);
                ChapterCall chapterCall = new ChapterCall(call, book.id, book.record, offset + 1);
                Future<?> future = executorService.submit(new DownloadTask(chapterCall));
                futureList.add(future);
                offset++;
            }
            while(true){
                boolean allDone = true;
                int doneCount = 0;
                for (Future future: futureList){
                    if (future.isDone()){
                        doneCount++;
                    } else {
                        allDone = false;
                    }
                }
                if (allDone){
                    break;
                }
                Intent it1 = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
                progress = (pendTimes*pendCount+doneCount)*1.0/total;
                it1.putExtra(PARAM_KEY_DOWNLOAD_PROGRESS, progress);
                it1.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
                LocalBroadcastManager.getInstance(this).sendBroadcast(it1);

                prog = (int)(progress * 100);
                mBuilder.setContentText("下载中 " + prog + "%");
                mBuilder.setProgress(100, prog, false);
                mNotifyManager.notify(1000, mBuilder.build());

                SystemClock.sleep(DETAULT_PEND_TIME);
            }
        }
        // All futures are already done here, so shutdown only releases the pool threads.
        executorService.shutdown();

        Intent it1 = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE");
        it1.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(it1);
        // failed is true if any chapter in the whole run failed.
        mBuilder.setContentText(failed ? "下载失败" : "下载完成");
        mBuilder.setProgress(0, 0, false);
        mNotifyManager.notify(1000, mBuilder.build());

        // Looks up the in-progress type-1 row for this book and source, then sets it to 0 on
        // failure or 2 on success.
        Download download1 = App.getDB().downloadDao().findByTypeAndStatus(book.id, book.record, 1, 1);
        if (download1 != null){
            download1.setStatus(failed ? 0 : 2);
            if ( App.getDB() != null){
                try {
                    App.getDB().downloadDao().update(download1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Range download. One Download row of type 2 with status 1 is stored per range, keyed by start
     * and end. The ranges are then processed one after another on a shared 10-thread pool, and
     * each range gets its own notification id and broadcasts carrying dataModel.index.
     */
    private void handleDownload(BookModel.Book book, List<DownloadModel> dataList){

        for (DownloadModel dataModel : dataList) {
            Download download = new Download();
            download.setBookId(book.id);
            download.setSourceId(book.record);
            download.setStatus(1);
            download.setType(2);
            download.setStart(dataModel.start);
            download.setEnd(dataModel.end);
            App.getDB().downloadDao().insert(download);
        }

        int poolSize = DETAULT_POOL_SIZE;
        ExecutorService executorService = Executors.newFixedThreadPool(poolSize);
        service = Http.getService();

        List<Future> futureList = new ArrayList<>();
        for (DownloadModel dataModel : dataList) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(book.name+" 第"+dataModel.start+"-"+dataModel.end+"章")
                    .setSmallIcon(R.mipmap.ic_launcher);
            int prog = 0;
            mBuilder.setContentText("下载中 " + prog + "%");
            mBuilder.setProgress(100, prog, false);
            mNotifyManager.notify(dataModel.index, mBuilder.build());

            Intent it = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
            double progress = 0.0;
            it.putExtra(PARAM_KEY_DOWNLOAD_PROGRESS, progress);
            it.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it);


            // futureList and failed are reset per range, so each range's status reflects only its
            // own chapters.
            futureList.clear();
            failed = false;
            // Chapter numbers start at dataModel.start and go up by one per id. For example, start
            // 51 with three ids saves chapters 51, 52 and 53.
            int chapterOffset = dataModel.start;
            for (String chapterId : dataModel.list) {
                Call<String> call = service.chapterContent(API.BASE_URL,
                        "getChapterContent", "novel",book.id,
                        chapterId);
                ChapterCall chapterCall = new ChapterCall(call, book.id, book.record,
                        chapterOffset);
                Future<?> future = executorService.submit(new DownloadTask(chapterCall));
                futureList.add(future);
                chapterOffset++;
            }
            // With an empty id list, futureList is empty and allDone is true at once, so the
            // division below is never reached with size zero.
            while(true){
                boolean allDone = true;
                int doneCount = 0;
                for (Future future: futureList){
                    if (future.isDone()){
                        doneCount++;
                    } else {
                        allDone = false;
                    }
                }
                if (allDone){
                    break;
                }
                Intent it1 = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
                // Progress here is the fraction of this range only. Example: 12 of 40 done gives
                // 0.3, shown as 30%.
                progress = doneCount*1.0/futureList.size();
                it1.putExtra(PARAM_KEY_DOWNLOAD_PROGRESS, progress);
                it1.putExtra(PARAM_KEY_DOWNLOAD_MODEL_INDEX, dataModel.index);
                it1.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
                LocalBroadcastManager.getInstance(this).sendBroadcast(it1);

                prog = (int)(progress * 100);
                mBuilder.setContentText("下载中 " + prog + "%");
                mBuilder.setProgress(100, prog, false);
                mNotifyManager.notify(dataModel.index, mBuilder.build());

                SystemClock.sleep(DETAULT_PEND_TIME);
            }

            Intent it1 = new Intent("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE");
            it1.putExtra(PARAM_KEY_DOWNLOAD_MODEL_INDEX, dataModel.index);
            it1.putExtra(PARAM_KEY_DOWNLOAD_BOOK_ID, book.id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(it1);
            mBuilder.setContentText(failed ? "下载失败" : "下载完成");
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(dataModel.index, mBuilder.build());
            // Finds the row stored at the start by matching book, source, status 1, and the
            // range's start and end.
            Download download = App.getDB().downloadDao().findByIndexAndStatus(book.id, book.record, 1,
                    dataModel.start, dataModel.end);
            if (download != null){
                download.setStatus(failed ? 0 : 2);
                if ( App.getDB() != null){
                    try {
                        App.getDB().downloadDao().update(download);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
        // Runs only after every range has finished polling, so no task is still running.
        executorService.shutdown();

    }

    /**
     * Runs one chapter request on a pool thread. It only ever sets failed to true and never clears
     * it, so a single failure marks the whole batch or range.
     */
    private class DownloadTask implements Runnable{
        private ChapterCall chapterCall;

        DownloadTask(ChapterCall call){
            chapterCall  = call;
        }

        @Override
        public void run() {
            if (!doDownload(chapterCall)) {
                failed = true;
            }
        }
    }

    /**
     * Runs the request synchronously on the calling pool thread. It succeeds only when the HTTP
     * response is successful, the body parses, and the parsed code equals 1000. The chapter data
     * is then saved under its book id, source id and chapter number. An IOException or any other
     * outcome returns false.
     */
    private boolean doDownload(ChapterCall call){
        boolean success = false;
        try {
            Response<String> response = call.call.execute();
            if (response.isSuccessful()) {
                String result = response.body();
                BaseResponse<ChapterModel.Chapter> chapter = HttpUtils.parse(result, ChapterModel.Chapter.class);
                if (chapter != null && chapter.code == 1000) {
                    DownloadManager.getInstance().saveChapterFile(call.bookid, call.sourceid,
                            call.chaper, chapter.data);
                    success = true;
                }
            }
        } catch (IOException ignored) {
        }
        return success;
    }

}
