/*
 * Lets the user pick ranges of a book's chapters, in blocks of PAGE_SIZE, and hand them to
 * DownloadService for caching, with live progress per range. initView reads the book and registers
 * a local broadcast receiver; initData builds the list, then loadChapters fetches the chapter list
 * from memory, database or network on an IO thread, and generateData turns it into one
 * DownloadModel per block. The button runs addShelf, then addDB, then saveSource and
 * checkDownloading, and checkDownloading leads to startDownload, which sends the checked blocks to
 * the service. Progress and completion broadcasts find their model in the shared list by index. A
 * model's status is 0 when it is not cached and can be selected, 1 while it is downloading and 2
 * when all its chapter files exist.
 */
package com.dalnevo.reader.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.litesuits.common.assist.Network;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.db.entity.Chapter;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.event.ShelfUpdateEvent;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.model.CommentModel;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.DownloadModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.service.DownloadService;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.SystemUtils;
import com.dalnevo.reader.utils.TimeUtils;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen that shows the chapter blocks of one book and starts their batch download; its list,
 * chapterModel and book fields are read by the background tasks, the adapter and the receiver.
 */
public class DownloadActivity extends BaseActivity {

    @BindView(R.id.activity_download_recycler)
    RecyclerView mRecycler;
    @BindView(R.id.activity_download_count)
    TextView mCount;
    @BindView(R.id.activity_download_btn)
    Button mButton;

    /**
     * Tracks the state of the title-bar select-all toggle; toggleSelect flips it and applies it
     * only to blocks with status 0.
     */
    private boolean isAllSelected = false;
    private DownloadAdapter mAdapter;
    private List<DownloadModel> list;

    public static final String PARAM_KEY_BOOK = "book";

    private BookModel.Book book;
    private UserModel.UserData member;
    /**
     * Sum of getCount() over checked blocks with status 0; it is recomputed from scratch on every
     * checkbox change, not adjusted by one step.
     */
    private int selectedCount = 0;

    /**
     * Number of chapters per selectable block; generateData uses it to cut the chapter list into
     * ranges.
     */
    public static final int PAGE_SIZE = 50;
    private ChapterModel chapterModel;

    private DownloadReceiver receiver;
    private LocalBroadcastManager lbManager;

    /**
     * Re-entry flag for updateProgress; it is set and cleared inside that one call, so it only
     * skips a call that arrives while an update is still running.
     */
    private boolean isUpdating = false;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_download, container, false);
    }

    @Override
    public void initView() {
        setTitle("批量下载");
        // The right title text follows isAllSelected after toggleSelect runs; if every block is
        // already cached the flag does not change, so the text stays as it was.
        setTitleRightText("全选", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect();
                if (!isAllSelected) {
                    setTitleRightText("全选");
                } else {
                    setTitleRightText("取消");
                }
            }
        });
        // read book
        book = getSerializable(PARAM_KEY_BOOK, null);
        // read member
        member = App.getUserData();
        // receiver
        if (receiver == null) {
            // The receiver is registered once with both download actions; onDestroy unregisters
            // it, so these two must stay paired.
            receiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS");
            filter.addAction("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE");
            // The LocalBroadcastManager is kept in a field so that onDestroy can unregister the
            // same receiver from it.
            if (lbManager == null) {
                lbManager = LocalBroadcastManager.getInstance(this);
            }
            lbManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void initData() {
        // Both guards keep a second initData call from building a new list or adding a second item
        // decoration.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new DownloadAdapter(list);
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1)));
            mRecycler.setAdapter(mAdapter);
            // set listener
            mAdapter.setListener(new OnClickListener() {
                @Override
                public void onCheckedChange(boolean isChecked, int position) {
                    // Bounds check, because getAdapterPosition can return an index that is no
                    // longer valid while the list is changing.
                    if (position >= 0 && position < list.size()) {
                        DownloadModel model = mAdapter.getModel(position);
                        model.checked = isChecked;
                        // count selected
                        selectedCount = 0;
                        // Cached (2) and downloading (1) blocks are skipped even if their checked
                        // flag is still set, so only blocks that can still be downloaded count.
                        for (DownloadModel m : list) {
                            if (m.checked && m.status == 0) {
                                selectedCount = selectedCount + m.getCount();
                            }
                        }
                        mCount.setText("已选：" + selectedCount + "章节");
                        // The button is enabled only when at least one pending chapter is
                        // selected; startDownload relies on the selection it sees here.
                        if (selectedCount > 0) {
                            mButton.setText("开始下载");
                            mButton.setEnabled(true);
                        } else {
                            mButton.setText("请选择下载章节");
                            mButton.setEnabled(false);
                        }
                    }
                }

                @Override
                public void onItemClick(int position) {

                }
            });
        }
        // load chapters
        loadChapters();
    }

    /**
     * load chapters
     */
    private void loadChapters() {
        if (book != null) {
            showLoading();
            // Chapter list lookup in three tiers on an IO thread: the DataManager memory cache,
            // then the stored JSON in the chapter table, then a blocking network request; each
            // earlier hit skips the later tiers.
            Observable.create(new Observable.OnSubscribe<ChapterModel>() {
                @Override
                public void call(Subscriber<? super ChapterModel> subscriber) {
                    // try cache
                    ChapterModel chapterModel = DataManager.getInstance().loadChapters(book.id, book.record);
                    // A memory-cache hit emits at once and never reaches the database or network.
                    if (chapterModel != null) {
                        subscriber.onNext(chapterModel);
                        subscriber.onCompleted();
                    } else {
                        // try database
                        Chapter chapter = App.getDB().chapterDao().loadByID(book.id, book.record);
                        // The database row holds the chapter list as a JSON array string; it is
                        // parsed into Chapter objects and data_count is set from the parsed size,
                        // because generateData splits blocks by data_count.
                        if (chapter != null && chapter.getChapters() != null) {
                            ChapterModel model = new ChapterModel();
                            JSONArray jsonArray = JSONArray.parseArray(chapter.getChapters());
                            model.dataList = jsonArray.toJavaList(ChapterModel.Chapter.class);
                            if (model.dataList != null) {
                                model.data_count = model.dataList.size();
                            }
                            // save chapters
                            DataManager.getInstance().saveChapters(model, book.id, book.record);
                            // The parsed list was saved into the memory cache before this emit, so
                            // the next load stops at the first tier.
                            subscriber.onNext(model);
                            subscriber.onCompleted();
                        } else {
                            // requestChapters returns null on any failure; both null and any code
                            // other than 1000 end in onError.
                            BaseResponse<ChapterModel> parsed = requestChapters(book.id, book.record);
                            if (parsed != null && parsed.code == 1000) {
                                DataManager.getInstance().saveChapters(parsed.data, book.id, book.record);
                                subscriber.onNext(parsed.data);
                                subscriber.onCompleted();
                            } else {
                                // The message becomes the toast text in onError, and onError also
                                // clears the cache entry for this book and source.
                                subscriber.onError(new Throwable("章节列表获取失败"));
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ChapterModel>() {
                @Override
                public void onCompleted() {
                    hideLoading();
                    // generateData runs only after onNext has set chapterModel through updateView,
                    // so the blocks are built from the list that was just loaded.
                    generateData();
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    showToast(e.getLocalizedMessage());
                    // Clearing the cached chapters lets the next attempt skip the memory cache and
                    // try the database and network again.
                    DataManager.getInstance().clearChapters(book.id, book.record);
                }

                @Override
                public void onNext(ChapterModel chapterModel) {
                    updateView(chapterModel);
                }
            });
        }
    }

    /**
     * Synchronous request made with execute(), so it must run off the main thread, as it does
     * inside loadChapters; it returns null when service is null, on an unsuccessful HTTP status or
     * on an IOException.
     */
    private BaseResponse<ChapterModel> requestChapters(String bookid, String sourceid) {
        if (service != null) {
            Call<String> call = service.allChapterList(
                    API.BASE_URL,
                    "getNovelChapterList",
                    "novel",
                    bookid,
                    sourceid,
                    0
            );
            try {
                Response<String> response = call.execute();
                if (response.isSuccessful()) {
                    // HttpUtils.parse turns the raw string body into a BaseResponse, and the
                    // caller checks its code.
                    return HttpUtils.parse(response.body(), ChapterModel.class);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public <T> void updateView(T t) {
        super.updateView(t);
        // Only a ChapterModel is kept; every other payload goes to the base class alone.
        // checkDownloading then resets any stale download record left for this book.
        if (t != null && t instanceof ChapterModel) {
            this.chapterModel = (ChapterModel) t;
            // check download
            checkDownloading();
        }
    }

    /**
     * 全选/取消 选中
     */
    private void toggleSelect() {
        // If no block has status 0 there is nothing left to select, so the toggle shows a toast
        // and does not flip.
        boolean isAllCached = true;
        for (DownloadModel m : list) {
            if (m.status == 0) {
                isAllCached = false;
                break;
            }
        }
        if (!isAllCached) {
            isAllSelected = !isAllSelected;
            for (DownloadModel model : list) {
                // Blocks that are downloading or cached keep their checked flag; only pending
                // blocks follow the toggle.
                if (model.status == 0) {
                    model.checked = isAllSelected;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            showToast("已全部缓存");
        }
    }

    /**
     * generate data
     */
    private void generateData() {
        // Blocks are built in a local list on the IO thread and added to the shared list only on
        // the main thread in onCompleted, so the adapter never sees a half-built list.
        if (chapterModel != null && chapterModel.dataList != null) {
            final List<DownloadModel> models = new ArrayList<>();
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // page counts full blocks and lastPage is the remainder; for example, with 123
                    // chapters page is 2 and lastPage is 23, which gives ranges 1-50, 51-100 and
                    // 101-123 with indexes 0, 1 and 2.
                    int page = chapterModel.data_count / PAGE_SIZE;
                    int lastPage = chapterModel.data_count % PAGE_SIZE;
                    int i = 0;
                    for (; i < page; i++) {
                        DownloadModel model = new DownloadModel();
                        model.index = i;
                        model.start = i * PAGE_SIZE + 1;
                        model.end = (i + 1) * PAGE_SIZE;
                        // query db
                        Download download = App.getDB().downloadDao().findByIndex(book.id, book.record, model.start, model.end);
                        // A stored Download record for this exact range decides the status;
                        // without one, status comes from checking the chapter files on disk.
                        if (download != null) {
                            model.status = download.getStatus();
                        } else {
                            checkStatus(model);
                        }
                        models.add(model);
                    }
                    // remaining chapters that don't fill a whole page
                    if (lastPage > 0) {
                        // i has been left at page by the loop above, so this last partial block
                        // gets the next index and starts right after the last full range.
                        DownloadModel model = new DownloadModel();
                        model.index = i;
                        model.start = i * PAGE_SIZE + 1;
                        // The end is the start offset plus the remainder, not a full page; in the
                        // 123-chapter example this is 100 + 23 = 123.
                        model.end = i * PAGE_SIZE + lastPage;
                        // query db
                        Download download = App.getDB().downloadDao().findByIndex(book.id, book.record, model.start, model.end);
                        if (download != null) {
                            model.status = download.getStatus();
                        } else {
                            checkStatus(model);
                        }
                        models.add(model);
                    }
                    // Only onCompleted is ever signalled, which is why the String subscriber's
                    // onNext is empty.
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                @Override
                public void onCompleted() {
                    // The new blocks are appended, not swapped in, so the list must be empty
                    // before generateData runs or the blocks would appear twice.
                    list.addAll(models);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String s) {

                }
            });
        }
    }

    /**
     * 检查下载状态（已缓存/未缓存）
     *
     * @param model 下载model
     */
    private void checkStatus(DownloadModel model) {
        // A range counts as cached (2) only if getChapterFile returns a file for every chapter
        // number from start to end inclusive; the first missing file stops the scan and sets
        // status 0. Nothing changes when book is null.
        if (book != null) {
            boolean cached = true;
            for (int i = model.start; i <= model.end; i++) {
                if (DownloadManager.getInstance().getChapterFile(book.id, book.record, i) == null) {
                    cached = false;
                    break;
                }
            }
            if (cached) {
                model.status = 2;
                return;
            }
            model.status = 0;
        }
    }

    @OnClick(R.id.activity_download_btn)
    public void download(View v) {
        // Adding to the shelf comes first; the download itself starts only at the end of the
        // addShelf and addDB chain.
        addShelf();
    }

    /**
     * add shelf
     */
    private void addShelf() {
        // If there is no service or no logged-in member, none of the chain runs, so the button has
        // no effect.
        if (service != null && member != null) {
            Call<String> call = service.addShelf(
                    API.BASE_URL,
                    "customNovel",
                    "novel",
                    member.auth,
                    book.id,
                    "add"
            );
            call.enqueue(new StringCallBack<CommonModel>(call, DownloadActivity.this, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> parsed) {
                    // Any code from 1000 to 1999 counts as a successful shelf add.
                    return parsed.code >= 1000 && parsed.code < 2000;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    // addDB runs in onFinish whatever the value of success, so the local shelf row
                    // and the download chain go ahead even when the server call fails.
                    super.onFinish(success, msg);
                    // save to db
                    addDB();
                }
            });
        }
    }

    /**
     * Writes the current book and source to the local shelf table on an IO thread, then, back on
     * the main thread, sets the default source, checks and starts the download, and posts
     * ShelfUpdateEvent.
     */
    private void addDB() {
        Observable.create(new Observable.OnSubscribe<Shelf>() {
            @Override
            public void call(Subscriber<? super Shelf> subscriber) {
                Shelf shelf = new Shelf();
                shelf.setId(book.id);
                shelf.setName(book.name);
                shelf.setCover(book.cover);
                shelf.setAuthor(book.author);
                shelf.setState(book.state);
                shelf.setSourceID(book.record);
                shelf.setTime(TimeUtils.getCurrentTime());
                // insert runs on Schedulers.io(), so no database work is done on the main thread.
                App.getDB().shelfDao().insert(shelf);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Shelf>() {
            // These steps run only after the insert finishes, so receivers of ShelfUpdateEvent
            // already find the new shelf row.
            @Override
            public void onCompleted() {
                // 设置默认源
                saveSource();
                // 检查并开始缓存
                checkDownloading();
                // 事件通知（添加书架成功）
                EventBus.getDefault().post(new ShelfUpdateEvent());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Shelf shelf) {

            }
        });
    }

    /**
     * check download status
     */
    private void checkDownloading() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Service state and the download record are read together on the IO thread; this
                // pair decides whether a new download may start.
                boolean isRunning = SystemUtils.isServiceRunning(context, DownloadService.class);
                Download download = App.getDB().downloadDao()
                        .findByTypeAndStatus(book.id, book.record, 1, 1);
                // While the service is running, an existing matching record means this book is
                // already downloading, so an error toast is shown and nothing starts.
                if (isRunning) {
                    if (download != null) {
                        subscriber.onError(new Throwable("正在缓存，请勿重复下载"));
                    } else {
                        subscriber.onNext(true);
                    }
                } else {
                    // If the service is not running, a matching record is left over from a run
                    // that ended, so its status is set back to 0 before the download goes ahead.
                    if (download != null) {
                        // reset
                        download.setStatus(0);
                        App.getDB().downloadDao().update(download);
                    }
                    subscriber.onNext(true);
                }
                // This is called after onError too; the subscriber does nothing in onCompleted.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getLocalizedMessage());
            }

            @Override
            public void onNext(Boolean b) {
                // Only a true value starts the download; both paths without an error emit true.
                if (b) {
                    startDownload();
                }
            }
        });
    }

    /**
     * start download (start download service)
     */
    private void startDownload() {
        // With no network no block is changed and only a toast is shown.
        if (Network.isConnected(context)) {
            if (book != null) {
                List<DownloadModel> downloadList = null;
                // Each block that is checked and still pending gets its chapter id list and is
                // moved to status 1 before it is handed to the service.
                for (DownloadModel m : list) {
                    if (m.checked && m.status == 0) {
                        List<String> chapterIds = new ArrayList<>();
                        for (int i = m.start; i <= m.end; i++) {
                            // Chapter numbers start at 1 while dataList starts at 0, so chapter i
                            // is at i - 1; for the range 51-100 that is indexes 50 to 99.
                            ChapterModel.Chapter chapter = chapterModel.dataList.get(i - 1);
                            chapterIds.add(chapter.id);
                        }
                        m.list = chapterIds;
                        // Setting status 1 here makes the adapter show the block as downloading
                        // and lets the progress and completion broadcasts find it by index.
                        m.status = 1;
                        if (downloadList == null) {
                            downloadList = new ArrayList<>();
                        }
                        downloadList.add(m);
                    }
                }
                // check download list
                if (downloadList != null && !downloadList.isEmpty()) {
                    Bundle params = new Bundle();
                    // The list is cast to Serializable to go into the Bundle; the service reads it
                    // under the key download_model_list together with the book.
                    params.putSerializable("download_model_list", (Serializable) downloadList);
                    params.putSerializable("download_book", book);
                    Intent intent = new Intent(activity, DownloadService.class);
                    intent.setAction("com.dalnevo.reader.ACTION_DOWNLOAD_LST");
                    intent.putExtras(params);
                    // The count text is reset below whether or not anything was sent.
                    startService(intent);
                    // update ui
                    mAdapter.notifyDataSetChanged();
                }
                // reset text
                mCount.setText("已选：0章节");
            }
        } else {
            showToast("当前无网络连接");
        }
    }

    /**
     * 缓存之后自动设置为默认源
     */
    private void saveSource() {
        // Registers this book's current record as the user's default source on the server; no
        // context is passed to the callback, and no follow-up depends on its result.
        if (service != null && member != null) {
            Call<String> call = service.saveSource(
                    API.BASE_URL,
                    "selectSource",
                    "novel",
                    member.auth,
                    book.id, book.record
            );
            // The response is parsed as CommentModel and counted as success for any code from 1000
            // to 1999.
            call.enqueue(new StringCallBack<CommentModel>(call, null, CommentModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommentModel> parsed) {
                    return parsed.code >= 1000 && parsed.code < 2000;
                }
            });
        }
    }

    /**
     * update progress
     *
     * @param bookId    bookid
     * @param index     index
     * @param progress  progress
     */
    private void updateProgress(String bookId, int index, double progress) {
        // Progress is stored only on the downloading block whose index matches the broadcast, and
        // broadcasts for another book are ignored.
        if (!isUpdating) {
            isUpdating = true;
            if (book != null && book.id.equals(bookId)) {
                for (DownloadModel model : list) {
                    // Index matching works because each block gets a unique index in generateData
                    // and carries it to the service in the download list.
                    if (model.status == 1 && model.index == index) {
                        model.progress = progress;
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
            isUpdating = false;
        }
    }

    /**
     * download complete
     *
     * @param bookId    bookid
     * @param index     index
     */
    protected void downloadComplete(String bookId, int index) {
        // Completion re-checks the files on disk, so the block becomes 2 if every chapter file
        // exists or goes back to 0, selectable again, if any is missing.
        if (book != null && book.id.equals(bookId)) {
            for (DownloadModel model : list) {
                if (model.status == 1 && model.index == index) {
                    checkStatus(model);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in initView, so the receiver gets no
        // broadcasts after the activity is destroyed.
        if (receiver != null && lbManager != null) {
            lbManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Adapter that renders one row per chapter block: a checkbox for pending blocks, and a status
     * text with a progress bar for the others.
     */
    private class DownloadAdapter extends BaseAdapter<DownloadModel, ItemViewHolder> {

        DownloadAdapter(List<DownloadModel> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_download_item, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {
            // getModel can return null, and then the row keeps whatever it showed before.
            DownloadModel model = getModel(position);
            if (model != null) {
                StringBuilder builder = new StringBuilder();
                // The title shows the block as a start-end chapter range, e.g. 51 to 100.
                builder.append("第").append(model.start).append("章").append("-").append("第").append(model.end).append("章");
                holder.mTitle.setText(builder);
                // status
                if (model.status == 0) {
                    // Pending rows show only the checkbox; setChecked here can fire the holder's
                    // checked listener, which writes the same value back to the model and recounts
                    // the selection.
                    holder.mProgress.setVisibility(View.GONE);
                    holder.mStatus.setVisibility(View.GONE);
                    holder.mCheck.setVisibility(View.VISIBLE);
                    if (model.checked) {
                        holder.mCheck.setChecked(true);
                    } else {
                        holder.mCheck.setChecked(false);
                    }
                } else {
                    holder.mCheck.setVisibility(View.GONE);
                    holder.mStatus.setVisibility(View.VISIBLE);
                    if (model.status == 1) {
                        holder.mProgress.setVisibility(View.VISIBLE);
                        // Progress is a fraction from 0 to 1, scaled to a whole percent by
                        // truncation; 0.375 shows as 37%.
                        int prog = (int) (model.progress * 100);
                        String progress = "下载中 " + prog + "%";
                        holder.mStatus.setText(progress);
                        holder.mProgress.setProgress(prog);
                    } else if (model.status == 2) {
                        holder.mProgress.setVisibility(View.GONE);
                        holder.mStatus.setText("已缓存");
                    }
                }
            }
        }
    }

    /**
     * Row holder that routes row taps into the checkbox and checkbox changes into
     * OnClickListener.onCheckedChange.
     */
    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.download_item_title)
        TextView mTitle;
        @BindView(R.id.download_item_check)
        CheckBox mCheck;
        @BindView(R.id.download_item_status)
        TextView mStatus;
        @BindView(R.id.download_item_progress)
        ProgressBar mProgress;

        public ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            // A tap anywhere on the row toggles the checkbox, and that change reaches
            // onCheckedChange through the checkbox listener.
            mContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheck.toggle();
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            // Only an OnClickListener gets checkbox changes, with the holder's current adapter
            // position.
            mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null && (listener instanceof OnClickListener)) {
                        ((OnClickListener) listener).onCheckedChange(isChecked, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Handles the service's progress and completion broadcasts on the main thread and passes them
     * on to updateProgress and downloadComplete.
     */
    private class DownloadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // -1 marks a broadcast without a block index; such broadcasts are dropped.
            int index = intent.getIntExtra("download_model_index", -1);
            String bookId = intent.getStringExtra("download_book_id");
            if ("com.dalnevo.reader.ACTION_DOWNLOAD_PROGRESS".equals(action)) {
                double progress = intent.getDoubleExtra("download_progress", 0.0);
                // A progress broadcast with no download_progress extra reports 0.0.
                if (index != -1) {
                    updateProgress(bookId, index, progress);
                }
            } else if ("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE".equals(action)) {
                if (index != -1) {
                    downloadComplete(bookId, index);
                }
            }
        }
    }

    /**
     * Adds checkbox changes to item clicks; the adapter's listener must implement it, or the
     * checkbox changes are never delivered.
     */
    interface OnClickListener extends OnItemClickListener {
        void onCheckedChange(boolean isChecked, int position);
    }
}
