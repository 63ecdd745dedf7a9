/*
 * Lists the bookmarks saved for one book, passed as the "book" argument, with each mark's text,
 * chapter name and time. On first visibility initData sets up the list and calls loadChapters,
 * which on an io thread looks for the chapter list in the DataManager cache, then in the local
 * database, then over the network, and caches what it finds. Whether that succeeds or fails,
 * loadLocalBookLog then reads the book's stored log and parses its marks, and generateData appends
 * them to the adapter's list. The adapter resolves chapter names from the stored chapterModel.
 * Tapping a mark opens the reader at that chapter and position.
 */
package com.dalnevo.reader.view.fragment;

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
import com.dalnevo.reader.db.entity.BookLog;
import com.dalnevo.reader.db.entity.Chapter;
import com.dalnevo.reader.helper.BookMarkHelper;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.manager.DataManager;
import com.dalnevo.reader.model.BookMarkModel;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.ChapterModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.utils.TimeUtils;
import com.dalnevo.reader.view.activity.ReadActivity;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BookMarkFragment extends BaseFragment {

    /**
     * Guards against loading twice, since each load appends to the list rather than replacing it.
     */
    private boolean isLoaded = false;

    private List<BookMarkModel.BookMark> list;
    private BookMarkAdapter mAdapter;
    private BookMarkModel bookMarkModel;

    /**
     * Chapter list used by the adapter to turn a mark's chapter index into a name; it stays null
     * until loadChapters delivers one.
     */
    private ChapterModel chapterModel;
    private BookModel.Book book;

    @BindView(R.id.book_mark_recycler) RecyclerView mRecycler;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_book_mark, container, false);
    }

    @Override
    public void initView() {
        // If no book is passed, loadChapters returns early and no marks are shown.
        book = getSerializable("book", null);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (!isLoaded) {
            initData();
            isLoaded = true;
        }
    }

    @Override
    public void initData() {
        if (list == null) {
            list = new ArrayList<>();
        }

        if (mAdapter == null) {
            mAdapter = new BookMarkAdapter(list);
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context,
                    1.0f)));
            mRecycler.setAdapter(mAdapter);
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    BookMarkModel.BookMark bookMark = mAdapter.getModel(position);
                    if (bookMark != null) {
                        // The mark stores a zero-based chapter index while the reader is given a
                        // one-based number: a mark with chapter 0 opens chapter 1.
                        int chapter = bookMark.getChapter();
                        int version = bookMark.getVersion();
                        ParamsUtils.Builder builder = ParamsUtils.newBuilder()
                                .addParam("chapter", chapter + 1)
                                .addParam("jump_by", ReadActivity.JUMP_BY_BOOKMARK)
                                .addParam("book", book);
                        // Marks of version 2 carry a begin and an end position; any other version
                        // passes a progress percentage within the chapter instead.
                        if (version == 2) {
                            builder.addParam("begin_pos", bookMark.getBeginPos());
                            builder.addParam("end_pos", bookMark.getEndPos());
                        } else {
                            builder.addParam("percent", bookMark.getChapterProgress());
                        }
                        route(ReadActivity.class, builder.build());
                    }
                }
            });
        }
        loadChapters();
    }

    /**
     * 本地查找目录数据
     * 本地查找不到再在线拉取
     */
    private void loadChapters() {
        // Nothing is loaded for a missing book, a book without a record, or one not on the shelf,
        // so the list stays empty.
        if (book == null || book.record == null || !book.isInShelf) {
            return;
        }

        showLoading();

        // Runs on an io thread and ends either with one ChapterModel followed by completion, or
        // with an error. A list found in the database or on the network is saved to DataManager,
        // so the next call is served from the cache.
        Observable.create(new Observable.OnSubscribe<ChapterModel>() {
            @Override
            public void call(Subscriber<? super ChapterModel> subscriber) {
                ChapterModel chapterModel = DataManager.getInstance().loadChapters(book.id, book
                        .record);
                if (chapterModel != null) {
                    subscriber.onNext(chapterModel);
                    subscriber.onCompleted();
                    return;
                } else {
                    // 去本地数据库查找章节列表
                    Chapter chapter = App.getDB().chapterDao().loadByID(book.id, book.record);
                    if (chapter != null && chapter.getChapters() != null) {
                        ChapterModel chapterModel1 = new ChapterModel();
                        // The database row holds the chapter list as a JSON array string;
                        // data_count is filled in from the parsed list's size.
                        JSONArray jsonArray = JSONArray.parseArray(chapter.getChapters());
                        chapterModel1.dataList = jsonArray.toJavaList(ChapterModel.Chapter.class);
                        if (chapterModel1.dataList != null) {
                            chapterModel1.data_count = chapterModel1.dataList.size();
                        }
                        DataManager.getInstance().saveChapters(chapterModel1, book.id, book.record);
                        subscriber.onNext(chapterModel1);
                        subscriber.onCompleted();
                        return;
                    } else {
                        // 在线拉取
                        BaseResponse<ChapterModel> response = requestChapters(book.id, book.record);
                        // Only code 1000 is accepted. A null response, from no service, no
                        // connection, an unsuccessful HTTP status or an IOException, also falls
                        // through to onError.
                        if (response != null && response.code == 1000) {
                            DataManager.getInstance().saveChapters(response.data, book.id, book
                                    .record);
                            subscriber.onNext(response.data);
                            subscriber.onCompleted();
                            return;
                        }
                    }
                }
                subscriber.onError(new Throwable("章节列表获取失败"));
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<ChapterModel>() {
              @Override
              public void onCompleted() {
                  // onNext has already stored the chapters through updateView, so the marks loaded
                  // next can show chapter names.
                  hideLoading();
                  loadLocalBookLog();
              }

              @Override
              public void onError(Throwable e) {
                  // The error message is shown, any cached chapters for this book and record are
                  // cleared, and marks are still loaded, only without chapter names.
                  hideLoading();
                  showToast(e.getLocalizedMessage());
                  DataManager.getInstance().clearChapters(book.id, book.record);
                  loadLocalBookLog();
              }

              @Override
              public void onNext(ChapterModel chapterModel) {
                  updateView(chapterModel);
              }
          });
    }

    private BaseResponse<ChapterModel> requestChapters(String bookId, String sourceId) {
        // This runs on the io thread, so the request executes synchronously; null is returned when
        // there is no service or connection, the status is unsuccessful, or reading fails.
        if (service != null && Network.isConnected(context)) {
            Call<String> call = service.allChapterList(API.BASE_URL, "getNovelChapterList",
                    "novel", bookId, sourceId, 0);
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
        // Only a ChapterModel is kept; any other value just goes to the base implementation.
        if (t != null && t instanceof ChapterModel) {
            this.chapterModel = (ChapterModel) t;
        }
    }

    /**
     * 本地查找书签
     */
    private void loadLocalBookLog() {
        // Builds a fresh BookMarkModel on an io thread from the single log stored for this book
        // and record; it signals only completion and never calls onNext.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                BookLog bookLog = App.getDB().bookLogDao().loadByID(book.id, book.record);
                bookMarkModel = new BookMarkModel();
                List<BookMarkModel.BookLog> logs = new ArrayList<>();
                if (bookLog != null) {
                    BookMarkModel.BookLog log = new BookMarkModel.BookLog();
                    log.b_id = bookLog.getId();
                    log.b_bookId = bookLog.getBookId();
                    log.b_mark = bookLog.getMark();
                    log.b_num = bookLog.getPageNum();
                    log.b_userId = bookLog.getUserId();
                    log.sourceid = bookLog.getSourceId();
                    log.b_speed = bookLog.getProgress();
                    log.b_timestamp = bookLog.getTimestamp();
                    logs.add(log);
                    // The marks are stored encoded in the log's mark field and decoded by
                    // BookMarkHelper.
                    bookMarkModel.bookMarks = BookMarkHelper.parseMarks(log.b_mark);
                }
                bookMarkModel.dataList = logs;
                // A missing log or a null parse result leaves an empty list, so generateData can
                // add it without a null check.
                if (bookMarkModel.bookMarks == null) {
                    bookMarkModel.bookMarks = new ArrayList<>();
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        generateData();
                    }

                    // Errors from the database read are dropped: generateData does not run and the
                    // list stays empty.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    private void generateData() {
        if (bookMarkModel != null) {
            // Appends rather than replaces, relying on the isLoaded guard in onVisible to run only
            // once.
            list.addAll(bookMarkModel.bookMarks);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 书签 ViewHolder
     */
    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.book_mark_item_content) TextView mContent;
        @BindView(R.id.book_mark_item_chapter) TextView mChapter;
        @BindView(R.id.book_mark_item_time) TextView mTime;

        public ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    private class BookMarkAdapter extends BaseAdapter<BookMarkModel
            .BookMark, ItemViewHolder> {

        BookMarkAdapter(List<BookMarkModel.BookMark> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int
                viewType, OnItemClickListener listener) {
            View itemView = inflater.inflate(R.layout.layout_book_mark_item, parent, false);
            return new ItemViewHolder(itemView, listener);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {
            BookMarkModel.BookMark model = getModel(position);
            if (model != null) {
                holder.mContent.setText(model.getContent());
                int chapter = model.getChapter();
                // The name is set only when a chapter list is loaded and the mark's index lies
                // within it; otherwise the chapter view is left as it was.
                if (chapterModel != null && chapterModel.dataList != null && chapter < chapterModel
                        .dataList.size()) {
                    String name = chapterModel.dataList.get(chapter).name;
                    holder.mChapter.setText(name);
                }
                String time = model.getTime();
                // The stored time string is formatted by TimeUtils for display.
                holder.mTime.setText(TimeUtils.formatTime(time));
            }
        }
    }
}
