/*
 * Lets the user pick a reading source for the book passed in the intent, listing the server's
 * sources and handing the choice back as an activity result. initView reads the action, book and
 * current source id, and initData builds the list and requests the sources. A tapped row's id is
 * stored in book.record. For the download and read actions the book is then added to the remote
 * shelf and the local database before the choice is saved on the server; other actions save it
 * directly. A successful save returns the book and source ids with RESULT_OK and finishes the
 * activity.
 */
package com.dalnevo.reader.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.event.ShelfUpdateEvent;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.CommentModel;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.SourceModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.utils.TimeUtils;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SourcesActivity extends BaseActivity {
    /**
     * Intent and result extra keys; the book id and source id keys are also used for the result
     * bundle built in goBack.
     */
    public static final String PARAM_KEY_BOOK_ID = "bookid";
    public static final String PARAM_KEY_SOURCE_ID = "sourceid";
    public static final String PARAM_KEY_BOOK = "book";
    public static final String PARAM_KEY_ACTION = "action";
    /**
     * Only ACTION_DOWNLOAD and ACTION_READ change behaviour, adding the book to the shelf first;
     * the other values go straight to selectSource.
     */
    public static final int ACTION_BROWSE_INDEX = 1;
    public static final int ACTION_TRY_READ = 2;
    public static final int ACTION_DOWNLOAD = 3;
    public static final int ACTION_READ = 4;
    @BindView(R.id.activity_sources_recycler)
    RecyclerView mRecycler;
    private SourceAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so handleData refills it in place instead
     * of replacing it.
     */
    private List<SourceModel> list;
    private int action;
    private BookModel.Book book;
    /**
     * Id of the source already in use; when null, every row shows a forward arrow instead of a
     * check mark.
     */
    private String sourceId;
    /**
     * Logged-in user; when null, neither addShelf nor selectSource sends a request, so a tap has
     * no effect.
     */
    private UserModel.UserData member;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_sources, container, false);
    }

    @Override
    public void initView() {
        setTitle("选择阅读源");
        member = App.getUserData();
        // Without an action extra the screen behaves as a try-read selection.
        action = getIntParam(PARAM_KEY_ACTION, ACTION_TRY_READ);
        book = getSerializable(PARAM_KEY_BOOK, null);
        sourceId = getStringParam(PARAM_KEY_SOURCE_ID, null);
    }

    @Override
    public void initData() {
        // The null checks let initData run again without creating a second adapter or stacking
        // another item decoration.
        if (list == null) {
            list = new ArrayList<>();
        }

        if (mAdapter == null) {
            mAdapter = new SourceAdapter(list);
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1.0F)));
            mRecycler.setAdapter(mAdapter);
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    SourceModel model = mAdapter.getModel(position);
                    if (model != null) {
                        chooseSource(model.id);
                    }
                }
            });
        }

        // Without a book no request is made and the list stays empty.
        if (book != null) {
            loadData(book.id, true);
        }
    }

    private void chooseSource(String id) {
        // book.record carries the chosen id through the chain; addDB stores it as the shelf's
        // source and selectSource sends it to the server.
        book.record = id;
        if (action == ACTION_DOWNLOAD || action == ACTION_READ) {
            addShelf();
        } else {
            selectSource();
        }
    }

    private void addShelf() {
        if (service != null && member != null) {
            showLoading();
            Call<String> call = service.addShelf(API.BASE_URL, "customNovel", "novel", member.auth, book.id, "add");
            call.enqueue(new StringCallBack<CommonModel>(call, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> parsed) {
                    // Codes 1000 to 1999 count as success, e.g. 1001 gives true and 2000 gives
                    // false.
                    return parsed.code >= 1000 && parsed.code < 2000;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // addDB runs from onFinish whatever the outcome, so the local shelf entry is
                    // written even when the server rejects the add.
                    addDB();
                }
            });
        }
    }

    private void addDB() {
        // The insert runs on an io thread and completion is delivered on the main thread, where it
        // is safe to touch the UI.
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
                // No item is emitted; the subscriber only reacts to onCompleted after the insert
                // returns.
                App.getDB().shelfDao().insert(shelf);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Shelf>() {
            @Override
            public void onCompleted() {
                // The source is saved on the server only after the local row exists, and the event
                // lets shelf screens reload.
                selectSource();
                EventBus.getDefault().post(new ShelfUpdateEvent());
            }

            // If the insert throws, onCompleted is not called, so selectSource and goBack are not
            // reached.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Shelf shelf) {

            }
        });
    }

    private void selectSource() {
        if (service != null && member != null) {
            Call<String> call = service.saveSource(API.BASE_URL, "selectSource", "novel", member.auth, book.id, book.record);
            call.enqueue(new StringCallBack<CommentModel>(call, CommentModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommentModel> parsed) {
                    boolean success = false;
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        // The result is returned only for a success code; on any other code the
                        // activity stays open.
                        goBack(book.record);
                        success = true;
                    }
                    return success;
                }
            });
        }
    }

    private void goBack(String sourceID) {
        // Hides the loading shown by addShelf; on the direct selectSource path no loading was
        // started.
        hideLoading();
        Bundle params = ParamsUtils.newBuilder()
                .addParam(PARAM_KEY_BOOK_ID, book.id)
                .addParam(PARAM_KEY_SOURCE_ID, sourceID)
                .build();
        Intent intent = new Intent();
        intent.putExtras(params);
        // The caller receives the book id and chosen source id through the extras of this result
        // intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadData(String bookId, boolean showLoading) {
        if (service != null) {
            Call<String> call = service.sourceList(API.BASE_URL, "getNovelSourceList", "novel", "1.0", bookId, 1);
            // The activity is passed to the callback only when showLoading is true, otherwise null
            // is passed.
            call.enqueue(new StringCallBack<SourceModel>(call, showLoading ? this : null, SourceModel.class) {
                @Override
                public boolean onParsed(BaseResponse<SourceModel> parsed) {
                    boolean success = false;
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        success = true;
                        // Only code 1001 replaces the list; another success code such as 1002
                        // still returns true but leaves the current rows unchanged.
                        if (parsed.code == 1001) {
                            handleData(parsed.list);
                        }
                    }
                    return success;
                }
            });
        }
    }

    private void handleData(List<SourceModel> list) {
        // Entries that are null or have an empty source name are dropped before the adapter is
        // notified.
        this.list.clear();
        for (SourceModel model : list) {
            if (model != null && !TextUtils.isEmpty(model.source)) {
                this.list.add(model);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class SourceAdapter extends BaseAdapter<SourceModel, ItemViewHolder> {
        SourceAdapter(List<SourceModel> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int type, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_source_item, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {
            SourceModel model = getModel(position);
            if (model != null) {
                holder.mName.setText(model.source);
                // A point of "0" or an empty value shows as "0%"; any other value is shown as
                // given.
                String percent = "0".equals(model.point) || TextUtils.isEmpty(model.point) ? "0%" : model.point;
                SpannableString hint = new SpannableString("(" + percent + "的人已选择)");
                // The span runs from index 1, just after "(", over the percent text, e.g. "12%"
                // yields "(12%的人已选择)" with characters 1 to 4 in red.
                hint.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 1, percent.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.mPercent.setText(hint);
                // updatetime is multiplied by 1000, treating it as seconds and passing
                // milliseconds to formatTime.
                String time = TimeUtils.formatTime(model.updatetime * 1000L) + "更新";
                holder.mTime.setText(time);
                if (model.newchapter != null) {
                    holder.mUpdate.setText(model.newchapter.name);
                }
                // With a known current source, only its row shows the check mark and all other
                // rows hide the indicator.
                if (sourceId != null) {
                    if (sourceId.equals(model.id)) {
                        holder.mIndicator.setVisibility(View.VISIBLE);
                        holder.mIndicator.setImageResource(R.drawable.ic_checked);
                    } else {
                        holder.mIndicator.setVisibility(View.GONE);
                    }
                } else {
                    holder.mIndicator.setVisibility(View.VISIBLE);
                    holder.mIndicator.setImageResource(R.drawable.ic_next);
                }
            }
        }
    }

    /**
     * Holds the five views of one source row, bound by id; the listener is passed on to
     * BaseViewHolder.
     */
    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.source_item_name)
        TextView mName;
        @BindView(R.id.source_item_percent)
        TextView mPercent;
        @BindView(R.id.source_item_update)
        TextView mUpdate;
        @BindView(R.id.source_item_time)
        TextView mTime;
        @BindView(R.id.sources_item_indicator)
        ImageView mIndicator;

        public ItemViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }
}
