/*
 * Shows one book's chapter list, with a header row that gives the serial state, the chapter count
 * and a full-book download label. On first visibility the adapter is set up once, and the chapters
 * are loaded on an io thread. The loader tries DataManager first, then the database for shelf
 * books, then the network, and caches what it finds back into DataManager. On the main thread,
 * onNext stores the model and starts a download-state check, and onCompleted then builds the rows.
 * A local broadcast receiver, registered in initView and removed in onDestroyView, rechecks
 * download state when this book finishes downloading. Tapping a chapter row opens ReadActivity at
 * that row.
 */
package com.dalnevo.reader.view.fragment;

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
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONArray;
import com.litesuits.common.assist.Network;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.db.entity.Chapter;
import com.dalnevo.reader.db.entity.Download;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.manager.DownloadManager;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.service.DownloadService;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.utils.SystemUtils;
import com.dalnevo.reader.view.activity.ReadActivity;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookIndexFragment extends BaseFragment {
    /**
     * Assigned by BookIndexFragment_ViewBinding from the layout's recycler id.
     */
    @BindView(R.id.book_index_recycler)
    RecyclerView mRecycler;

    private LocalBroadcastManager lbManager;
    private DownloadReceiver receiver;

    private BookModel.Book book;
    private ChapterModel chapterModel;
    private List<ChapterModel.Chapter> list;
    private ChapterAdapter mAdapter;
    /**
     * List position of the current chapter from the arguments, or -1 when absent; generateData
     * clamps it to 1..size-1 because position 0 holds the header.
     */
    private int currentChapter = -1;
    /**
     * Stays -1 until checkDownloading delivers, which keeps the header download label hidden;
     * afterwards it is 0 when there is no record, or the record's stored status.
     */
    private int downloadStatus = -1;
    /**
     * Ensures initData runs only on the first onVisible, so the chapter load is not repeated on
     * later visibility changes.
     */
    private boolean isLoaded = false;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_book_index, container, false);
    }

    @Override
    public void initView() {
        book = getSerializable("book", null);
        currentChapter = getIntParam("current_chapter", -1);
        // The null guard registers at most one receiver per view; onDestroyView resets it to null
        // so a recreated view registers again.
        if (receiver == null) {
            receiver = new DownloadReceiver();
            IntentFilter filter = new IntentFilter("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE");
            if (lbManager == null) lbManager = LocalBroadcastManager.getInstance(context);
            lbManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        //首次可见时才加载目录
        if (!isLoaded) {
            initData();
            isLoaded = true;
        }
    }

    @Override
    public void initData() {
        // Created once and shared with the adapter; generateData fills this same instance, so the
        // adapter sees the rows without being rebuilt.
        if (list == null) list = new ArrayList<>();
        // The layout manager, divider, adapter and click listener are attached only the first
        // time; loadChapters still runs on every call.
        if (mAdapter == null) {
            mAdapter = new ChapterAdapter(list);
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1)));
            mRecycler.setAdapter(mAdapter);
            mAdapter.setListener(new OnClickListener() {
                @Override
                public void onDownloadClick() {
                    downloadAll();
                }

                @Override
                public void onItemClick(int position) {
                    ChapterModel.Chapter model = mAdapter.getModel(position);
                    if (model == null) return;
                    // Only chapter rows (viewType 2) navigate; the header row is ignored here and
                    // handles its own download click.
                    if (model.viewType == 2) {
                        // The list position goes out as the chapter index, so the first chapter is
                        // sent as 1 because of the header at position 0.
                        Bundle params = ParamsUtils.newBuilder()
                                .addParam("chapter", position)
                                .addParam("jump_by", ReadActivity.JUMP_BY_CHAPTER)
                                .addParam("book", book).build();
                        route(ReadActivity.class, params);
                        // The host activity is closed right after ReadActivity is started.
                        activity.finish();
                    }
                }
            });
        }
        loadChapters();
    }

    /**
     * Does nothing without a book; otherwise it shows the loading indicator, which both the
     * completion and the error paths hide.
     */
    private void loadChapters() {
        if (book != null) {
            showLoading();
            Observable.create(new Observable.OnSubscribe<ChapterModel>() {
                @Override
                public void call(Subscriber<? super ChapterModel> subscriber) {
                    // The first source is DataManager; a non-null result is emitted at once and
                    // skips the database and the network.
                    ChapterModel chapterModel = DataManager.getInstance().loadChapters(book.id, book.record);
                    if (chapterModel != null) {
                        subscriber.onNext(chapterModel);
                        subscriber.onCompleted();
                    } else {
                        //已加入书架的书先从数据库读取章节目录
                        if (book.isInShelf) {
                            Chapter chapter = App.getDB().chapterDao().loadByID(book.id, book.record);
                            if (chapter != null && chapter.getChapters() != null) {
                                chapterModel = new ChapterModel();
                                // The stored chapters are a JSON array string parsed into Chapter
                                // objects; data_count is taken from the parsed size, and the model
                                // is saved to DataManager so the next load is served by the first
                                // step.
                                JSONArray jsonArray = JSONArray.parseArray(chapter.getChapters());
                                chapterModel.dataList = jsonArray.toJavaList(ChapterModel.Chapter.class);
                                if (chapterModel.dataList != null) {
                                    chapterModel.data_count = chapterModel.dataList.size();
                                }
                                DataManager.getInstance().saveChapters(chapterModel, book.id, book.record);
                                subscriber.onNext(chapterModel);
                                subscriber.onCompleted();
                                // Returning here keeps a database hit from also falling through to
                                // the network request.
                                return;
                            }
                        }
                        BaseResponse<ChapterModel> parsed = requestChapters(book.id, book.record);
                        // Only a parsed response with code 1000 counts as success; a null result
                        // (no service, no connection, HTTP failure or IOException) and any other
                        // code end in onError.
                        if (parsed != null && parsed.code == 1000) {
                            DataManager.getInstance().saveChapters(parsed.data, book.id, book.record);
                            subscriber.onNext(parsed.data);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("章节列表获取失败"));
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ChapterModel>() {
                @Override
                public void onCompleted() {
                    // Rx delivers onNext before onCompleted, so updateView has already stored
                    // chapterModel when generateData reads it.
                    hideLoading();
                    generateData();
                }

                @Override
                public void onError(Throwable e) {
                    hideLoading();
                    showToast(e.getLocalizedMessage());
                    //清除对应的章节目录，下次重新获取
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
     * Runs the Retrofit call synchronously on the calling thread, which is the io scheduler here,
     * and returns null instead of throwing when anything fails.
     */
    private BaseResponse<ChapterModel> requestChapters(String bookid, String sourceid) {
        if (service != null && Network.isConnected(context)) {
            Call<String> call = service.allChapterList(API.BASE_URL, "getNovelChapterList", "novel", bookid, sourceid, 0);
            try {
                Response<String> response = call.execute();
                if (response.isSuccessful()) {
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
        // Only ChapterModel results are kept; each one also triggers a fresh download-state check.
        if (t != null && t instanceof ChapterModel) {
            chapterModel = (ChapterModel) t;
            checkDownloading();
        }
    }

    /**
     * 检查下载情况
     */
    private void checkDownloading() {
        if (book != null && chapterModel != null) {
            Observable.create(new Observable.OnSubscribe<Download>() {
                @Override
                public void call(Subscriber<? super Download> subscriber) {
                    // A record with status 1 is looked up first, then one matched by type 1. If
                    // DownloadService is not running but the record still has status 1, it is
                    // reset to 0 and saved, so the header offers the full download again.
                    boolean isDownloading = SystemUtils.isServiceRunning(context, DownloadService.class);
                    Download download = App.getDB().downloadDao().findByStatus(book.id, book.record, 1);
                    if (download == null) {
                        download = App.getDB().downloadDao().findByType(book.id, book.record, 1);
                    }
                    if (!isDownloading && download != null) {
                        if (download.getStatus() == 1) {
                            download.setStatus(0);
                            App.getDB().downloadDao().update(download);
                        }
                    }
                    // download may be null here; onNext maps null to status 0.
                    subscriber.onNext(download);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Download>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Download download) {
                    // No record means nothing has been downloaded, so status 0 shows the
                    // full-download label.
                    if (download == null) {
                        downloadStatus = 0;
                    } else {
                        downloadStatus = download.getStatus();
                    }
                    // A full refresh updates both the header label and every row's cached marker.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * 全本下载
     */
    private void downloadAll() {
        // Without a network connection only a toast is shown. With one, the service is started
        // only when downloadStatus is 0, so a tap while the status is 1, 2 or still -1 is ignored.
        if (Network.isConnected(context)) {
            if (book != null && downloadStatus == 0) {
                Intent intent = new Intent(activity, DownloadService.class);
                intent.setAction("com.dalnevo.reader.ACTION_DOWNLOAD_ALL");
                Bundle params = ParamsUtils.newBuilder().addParam("download_book", book).build();
                intent.putExtras(params);
                // DownloadService receives the whole book under the ACTION_DOWNLOAD_ALL action;
                // completion comes back through DownloadReceiver.
                activity.startService(intent);
                showToast("已加入下载队列");
            }
        } else {
            showToast("当前无网络连接");
        }
    }

    /**
     * 生成目录数据，头部显示连载状态和章节数
     */
    private void generateData() {
        // Builds the header title from book.state (2 gives the finished text, anything else the
        // serializing text) and data_count, inserts it at index 0 and appends the chapters.
        // Example: 120 chapters gives a list of size 121; currentChapter -1 becomes 1 and 500
        // becomes 120 before scrolling.
        if (book != null && chapterModel != null) {
            String status = book.state == 2 ? "已完结" : "连载中";
            String title = status + "：共" + chapterModel.data_count + "章";
            ChapterModel.Chapter header = new ChapterModel.Chapter(1, title);
            // From here on, each chapter's list position is its dataList index plus one, and that
            // position is what ReadActivity and getChapterFile receive.
            list.add(0, header);
            list.addAll(chapterModel.dataList);
            mAdapter.notifyDataSetChanged();
            if (currentChapter < 1) {
                currentChapter = 1;
            } else if (currentChapter >= list.size()) {
                currentChapter = list.size() - 1;
            }
            mRecycler.scrollToPosition(currentChapter);
        }
    }

    /**
     * 下载完成时给予提示
     *
     * @param bookId
     */
    private void downloadComplete(String bookId) {
        // Broadcasts for other books, or with no book id, fail the equals check and are ignored.
        if (book != null && book.id.equals(bookId)) {
            showToast("下载完成");
            checkDownloading();
        }
    }

    /**
     * Adds the header's download callback to the item click listener; HeaderViewHolder checks for
     * this type before calling it.
     */
    interface OnClickListener extends OnItemClickListener {
        void onDownloadClick();
    }

    private class ChapterAdapter extends BaseAdapter<ChapterModel.Chapter, BaseViewHolder> {
        ChapterAdapter(List<ChapterModel.Chapter> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            BaseViewHolder holder = null;
            // viewType 1 is the header and 2 a chapter row; any other type gets no holder.
            switch (viewType) {
                case 1:
                    View header = inflater.inflate(R.layout.layout_book_index_header, parent, false);
                    holder = new HeaderViewHolder(header, listener);
                    break;
                case 2:
                    View item = inflater.inflate(R.layout.layout_book_index_item, parent, false);
                    holder = new ItemViewHolder(item, listener);
                    break;
            }
            return holder;
        }

        @Override
        public void setView(BaseViewHolder holder, int position) {
            ChapterModel.Chapter model = getModel(position);
            if (model != null) {
                switch (model.viewType) {
                    case 1:
                        HeaderViewHolder vh = (HeaderViewHolder) holder;
                        vh.mTitle.setText(model.name);
                        // Status 1 and 2 each show their own label, 0 shows the full-download
                        // label, and -1 (not yet checked) hides it.
                        if (downloadStatus == 1) {
                            vh.mDownload.setVisibility(View.VISIBLE);
                            vh.mDownload.setText("下载中");
                        } else if (downloadStatus == 2) {
                            vh.mDownload.setVisibility(View.VISIBLE);
                            vh.mDownload.setText("已缓存");
                        } else if (downloadStatus == 0) {
                            vh.mDownload.setVisibility(View.VISIBLE);
                            vh.mDownload.setText("全本下载");
                        } else {
                            vh.mDownload.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        ItemViewHolder ivh = (ItemViewHolder) holder;
                        ivh.mChapter.setText(model.name);
                        int color;
                        // The row at currentChapter is drawn red and all others in the light text
                        // color.
                        if (position == currentChapter) {
                            color = getResources().getColor(R.color.red);
                        } else {
                            color = getResources().getColor(R.color.color_text_light);
                        }
                        ivh.mChapter.setTextColor(color);
                        if (book != null) {
                            // A non-null file from DownloadManager for this book, source and
                            // position marks the row as cached; the text is cleared otherwise
                            // because holders are reused.
                            File file = DownloadManager.getInstance().getChapterFile(book.id, book.record, position);
                            if (file != null) {
                                ivh.mCached.setText("已缓存");
                            } else {
                                ivh.mCached.setText("");
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public int getType(int position) {
            ChapterModel.Chapter model = getModel(position);
            // Missing models report type 0, which getHolder does not handle.
            return model != null ? model.viewType : 0;
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.book_index_header_title)
        TextView mTitle;
        @BindView(R.id.book_index_header_download)
        TextView mDownload;

        public HeaderViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            // The click is forwarded only when the listener given to the holder is the fragment's
            // OnClickListener; a plain OnItemClickListener gets nothing.
            mDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener instanceof OnClickListener) {
                        OnClickListener l = (OnClickListener) listener;
                        l.onDownloadClick();
                    }
                }
            });
        }
    }

    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.book_index_item_chapter)
        TextView mChapter;
        @BindView(R.id.book_index_item_cached)
        TextView mCached;

        public ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    /**
     * Receives the local download-complete broadcast and passes its book id on to
     * downloadComplete.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String bookId = intent.getStringExtra("download_book_id");
            if ("com.dalnevo.reader.ACTION_DOWNLOAD_COMPLETE".equals(action)) {
                downloadComplete(bookId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters and clears the receiver, so initView on the next view creates and registers
        // a new one.
        if (receiver != null && lbManager != null) {
            lbManager.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
