/*
 * Shows a sectioned book list in a three-column grid, built from four requests made when the
 * fragment first becomes visible and again on pull-down refresh. loadData queues the calls, and
 * each response passes through doCall to handleData, which stores it by index in tempList and
 * sizes. After four responses are handled, the lists are concatenated in index order, and
 * generateData inserts a header row before each non-empty section and stamps viewType on its
 * items. ChosenAdapter chooses the layout and the binding by viewType, the span lookup sizes cells
 * by it, and clicks route by it.
 */
package com.dalnevo.reader.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import co.lujun.androidtagview.TagContainerLayout;

import com.bumptech.glide.Glide;
import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.AreaModel;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.model.NovelModel;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.ReadAreaActivity;
import com.dalnevo.reader.view.activity.SpecialBooksActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its refresh layout's delegate, so a pull-down starts loadData(false).
 */
public class BooksFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    @BindView(R.id.fragment_books_refresher)
    BGARefreshLayout mRefresher;

    @BindView(R.id.fragment_books_recycler)
    RecyclerView mRecycler;

    private ChosenAdapter mAdapter;


    /**
     * Flattened rows that the adapter shows: section headers plus book items, rebuilt from
     * tempList once all four responses are in.
     */
    private List<NovelModel.Novel> list;
    /**
     * Each response's items, keyed by request index 0 to 3 (boutique, type 2, type 3, special),
     * until the merge.
     */
    private SparseArray<List<NovelModel.Novel>> tempList;
    /**
     * Item count per request index. generateData reads it to find where each section starts, and a
     * zero means that section gets no header.
     */
    private int[] sizes = new int[]{0, 0, 0, 0};
    /**
     * Number of responses handled in the current load; reaching 4 triggers the merge.
     */
    private int loadedCount = 0;
    public final static int TYPE_BOUTIQUE = 1; //精品
    public final static int TYPE_GIRL = 2; //女生
    public final static int TYPE_BOY = 3; //男生
    public final static int TYPE_SPECIAL = 4; //专题

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_books, container, false);
    }

    /**
     * Set after the first initData called from onVisible, so that path loads only once; later
     * reloads come from refresh.
     */
    private boolean isLoaded = false;

    @Override
    public void initView() {
        mRefresher.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, false);
        mRefresher.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        // The null checks keep the list, the cache and the adapter when initData runs again, so
        // the layout manager, listener and adapter are set up only the first time.
        if (list == null) list = new ArrayList<>();
        if (tempList == null) tempList = new SparseArray<>();
        if (mAdapter == null) {
            mAdapter = new ChosenAdapter(list);
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            mRecycler.setLayoutManager(manager);
            // With three spans, type 1 cells take one span and sit three to a row, while headers
            // and type 2 and 3 rows take all three; for example, six boutique items fill two rows.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int ret = 3;
                    int type = mAdapter.getType(position);
                    if (type != 1) ret = 3;
                    else ret = 1;
                    return ret;
                }
            });
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    NovelModel.Novel model = mAdapter.getModel(position);
                    if (model != null) {
                        // A header opens a read area only when hasMore is set. generateData clears
                        // hasMore for the first section, so tapping that header does nothing.
                        if (model.viewType == 0) {
                            if (model.hasMore) {
                                Bundle params = new Bundle();
                                String title = "";
                                int type = 0;
                                // The area type is chosen by matching the header text that
                                // generateData wrote for the second and third sections; any other
                                // header with hasMore, which here is the fourth, maps to
                                // TYPE_SPECIAL.
                                if ("女生".equals(model.header)) {
                                    type = ReadAreaActivity.TYPE_GIRL;
                                    title = "女生专区";
                                } else if ("男生".equals(model.header)) {
                                    type = ReadAreaActivity.TYPE_BOY;
                                    title = "男生专区";
                                } else {
                                    type = ReadAreaActivity.TYPE_SPECIAL;
                                    title = "专题";
                                }
                                params.putString("title", title);
                                params.putInt("type", type);
                                route(ReadAreaActivity.class, params);
                            }
                        } else if (model.viewType == 3) {
                            // Special rows are repackaged as an AreaModel.Area and passed under
                            // the "special" key.
                            AreaModel.Area area = new AreaModel.Area();
                            area.img = model.img;
                            area.id = model.id;
                            area.name = model.name;
                            area.content = model.content;

                            Bundle bundle = ParamsUtils.newBuilder()
                                    .addParam("special", area)
                                    .build();
                            route(SpecialBooksActivity.class, bundle);
                        } else {
                            // Types 1 and 2 open the detail page with the Novel itself under
                            // "book".
                            Bundle params = ParamsUtils.newBuilder()
                                    .addParam("book", model)
                                    .build();
                            route(BookDetailActivity.class, params);
                        }
                    }
                }
            });
            mRecycler.setLayoutManager(manager);
            mRecycler.setAdapter(mAdapter);
        }
        // Runs on every initData call and shows the loading view.
        loadData(true);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Lazy first load: data is fetched the first time the fragment is shown, not when its view
        // is built.
        if (!isLoaded) {
            initData();
            isLoaded = true;
        }

    }

    private void loadData(boolean showLoading) {

        // Refresh passes false, so only the first load shows the loading view; both paths hide it
        // and end refreshing in handleData.
        if (showLoading) showLoading();
        Call<String> call1 = buildCall(TYPE_BOUTIQUE);
        Call<String> call2 = buildCall(TYPE_GIRL);
        Call<String> call3 = buildCall(TYPE_BOY);
        Call<String> call4 = buildCall(TYPE_SPECIAL);

        // A call's position in this list is the index given to doCall and later used as its slot
        // in sizes and tempList, so this order fixes the order of sections on screen.
        final List<Call<String>> calls = new ArrayList<>();
        calls.add(0, call1);
        calls.add(1, call2);
        calls.add(2, call3);
        calls.add(3, call4);
        // The counters and the cache are reset before any request is queued, so a refresh counts
        // from zero and no stale section survives.
        sizes[0] = 0;
        sizes[1] = 0;
        sizes[2] = 0;
        sizes[3] = 0;
        loadedCount = 0;
        tempList.clear();
        // The loop runs on the io scheduler. Retrofit's enqueue returns at once, so onNext fires
        // when the four calls are queued, not when they finish, and the subscriber ignores it;
        // completion is detected by loadedCount in handleData.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                for (int i = 0; i < calls.size(); i++) {
                    doCall(calls.get(i), i);
                }
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });

    }

    /**
     * Returns null when service is null. Types 2 and 3 share the ranking request and differ only
     * in classid; the boutique request passes "updateTime" as its ordering argument.
     */
    private Call<String> buildCall(int type) {
        Call<String> call = null;
        if (service != null) {
            if (type == TYPE_SPECIAL) {
                call = service.novelSpecialList(API.BASE_URL,
                        "novel_special",
                        "novel",
                        1,
                        3);
            } else if (type == TYPE_BOUTIQUE) {
                call = service.novelList(API.BASE_URL,
                        "getNovelList",
                        "novel",
                        "1.0",
                        1,
                        6,
                        1,
                        0, 0,
                        "updateTime");

            } else {
                String classid = "1338";
                if (type == TYPE_BOY)
                    classid = "1320";
                else
                    classid = "1338";

                call = service.novelRankingList(API.BASE_URL,
                        "getRankList",
                        "novel",
                        classid,
                        "week",
                        1,
                        3);
            }
        }

        return call;
    }

    /**
     * onParsed treats codes from 1000 to 1999 as success, so 1000 passes and 2000 fails. A null or
     * failed parse still calls handleData with null, so that slot counts toward the four and the
     * page does not wait forever; the method returns true only on success.
     */
    private void doCall(Call<String> call, final int index) {
        call.enqueue(new StringCallBack<NovelModel>(call, NovelModel.class) {
            @Override
            public boolean onParsed(BaseResponse<NovelModel> parsed) {
                boolean result = false;
                if (parsed != null && parsed.code >= 1000 && parsed.code < 2000) {
                    result = true;
                    handleData(parsed.data, index);
                } else {
                    handleData(null, index);
                }
                return result;
            }

        });

    }

    /**
     * synchronized, so updates to sizes, tempList and loadedCount from the four callbacks do not
     * interleave.
     */
    private synchronized void handleData(NovelModel model, int index) {
        Log.d(TAG, "handleData: " + index);
        // index comes from loadData as 0 to 3, and this guard keeps it inside sizes.
        if (index < 4) {
            if (model != null && model.dataList != null) {
                sizes[index] = model.dataList.size();
                tempList.put(index, model.dataList);
            } else {
                // A failed or empty response leaves no tempList entry and a zero size, so
                // generateData skips that section entirely.
                sizes[index] = 0;
            }
            loadedCount++;
            // Only the fourth handled response merges. Results are appended by index rather than
            // by arrival order, so sections keep a fixed order.
            if (loadedCount == 4) {
                list.clear();
                for (int i = 0; i < 4; i++) {
                    List<NovelModel.Novel> models = tempList.get(i);
                    if (models != null) {
                        list.addAll(models);
                    }
                }
                generateData();
                // The loading and refresh indicators are view calls, so they are posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        mRefresher.endRefreshing();
                    }
                });

            }
        }
    }

    /**
     * Walks the flat list section by section, inserting a header at pointer and tagging the next
     * sizes[k] items. For example, with sizes {6,3,3,2} and 14 items: header at 0, items 1 to 6
     * get type 1 and pointer becomes 7; header at 7, items 8 to 10 get type 2 and pointer becomes
     * 11; header at 11, items 12 to 14 get type 2 and pointer becomes 15; header at 15, items 16
     * and 17 get type 3; 18 rows in all.
     */
    private void generateData() {
        int pointer = 0;
        if (sizes[0] > 0) {
            NovelModel.Novel header = new NovelModel.Novel(0);
            header.header = "精品汇聚";
            header.hasMore = false;
            list.add(pointer, header);
            pointer++;
            for (int i = pointer; i < sizes[0] + 1; i++) {
                NovelModel.Novel item = list.get(i);
                item.viewType = 1;
            }
            // Skips past the header and the boutique items, so six items put the next header at
            // index 7.
            pointer = sizes[0] + 1;
        }

        if (sizes[1] > 0) {
            NovelModel.Novel header = new NovelModel.Novel(0);
            header.header = "女生";
            header.hasMore = true;
            list.add(pointer, header);
            pointer++;
            for (int i = pointer; i < sizes[1] + pointer; i++) {
                // The bounds check stops tagging at the end of the list.
                if (i < list.size()) {
                    NovelModel.Novel item = list.get(i);
                    item.viewType = 2;
                }
            }
            // Each insert shifts later items right by one, which is why pointer moves past the
            // header before this section's items are counted.
            pointer += sizes[1];

        }

        if (sizes[2] > 0) {
            NovelModel.Novel header = new NovelModel.Novel(0);
            header.header = "男生";
            header.hasMore = true;

            list.add(pointer, header);
            pointer++;
            for (int i = pointer; i < sizes[2] + pointer; i++) {
                if (i < list.size()) {
                    NovelModel.Novel item = list.get(i);
                    item.viewType = 2;
                }
            }
            pointer += sizes[2];
        }
        if (sizes[3] > 0) {
            NovelModel.Novel header = new NovelModel.Novel(0);
            header.header = "专题";
            header.hasMore = true;
            list.add(pointer, header);
            pointer++;
            for (int i = pointer; i < sizes[3] + pointer; i++) {
                if (i < list.size()) {
                    NovelModel.Novel item = list.get(i);
                    item.viewType = 3;
                }
            }
        }
        // A single full refresh, after all headers are inserted and all types are set.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Reloads without the loading view; handleData ends the refreshing state once four
        // responses are handled.
        loadData(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    static class Item1ViewHolder extends BaseViewHolder {
        @BindView(R.id.books_item1_cover)
        ImageView mCover;

        @BindView(R.id.books_item1_name)
        TextView mName;

        @BindView(R.id.books_item1_author)
        TextView mAuthor;


        Item1ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item2ViewHolder extends BaseViewHolder {

        @BindView(R.id.books_item2_cover)
        ImageView mCover;

        @BindView(R.id.books_item2_name)
        TextView mName;

        @BindView(R.id.books_item2_author)
        TextView mAuthor;

        @BindView(R.id.books_item2_desc)
        TextView mDesc;

        @BindView(R.id.books_item2_state)
        TextView mState;

        @BindView(R.id.books_item2_tags)
        TagContainerLayout mTags;

        /**
         * Tags are drawn with no radius, zero border width, a transparent border colour, and at
         * most one line.
         */
        Item2ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            mTags.setBorderRadius(0f);
            mTags.setBorderWidth(0f);
            mTags.setBorderColor(Color.parseColor("#00000000"));
            mTags.setTagVerticalPadding(6);
            mTags.setTheme(0);
            mTags.setMaxLines(1);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {

        @BindView(R.id.books_header_title)
        TextView mTitle;

        @BindView(R.id.books_header_more)
        TextView mMore;

        HeaderViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item3ViewHolder extends BaseViewHolder {

        @BindView(R.id.books_item3_cover)
        ImageView mCover;

        @BindView(R.id.books_item3_title)
        TextView mTitle;

        Item3ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    /**
     * Layouts and bindings are keyed by Novel.viewType: 0 is a header, 1 a grid cell, 2 a list row
     * with tags, and 3 a special cover.
     */
    private class ChosenAdapter extends BaseAdapter<NovelModel.Novel, BaseViewHolder> {

        ChosenAdapter(List<NovelModel.Novel> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
           // An unknown viewType falls through and returns null.
           switch (viewType) {
               case 0:
                   View header = inflater.inflate(R.layout.layout_books_header, parent, false);
                   return new HeaderViewHolder(header, listener);
               case 1:
                   View item1 = inflater.inflate(R.layout.layout_books_item1, parent, false);
                   return new Item1ViewHolder(item1, listener);
               case 2:
                   View item2 = inflater.inflate(R.layout.layout_books_item2, parent, false);
                   return new Item2ViewHolder(item2, listener);
               case 3:
                   View item3 = inflater.inflate(R.layout.layout_books_item3, parent, false);
                   return new Item3ViewHolder(item3, listener);
           }
            return null;
        }

        @Override
        public void setView(BaseViewHolder holder, int position) {
            NovelModel.Novel model = getModel(position);
            if (model != null) {
                int viewType = model.viewType;
                switch (viewType) {
                    case 0:
                        HeaderViewHolder header = (HeaderViewHolder) holder;
                        header.mTitle.setText(model.header);
                        // INVISIBLE rather than GONE keeps the "more" label's space, so header
                        // titles line up whether or not it shows.
                        if (model.hasMore) {
                            header.mMore.setVisibility(View.VISIBLE);
                        } else {
                            header.mMore.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        Item1ViewHolder item1 = (Item1ViewHolder) holder;
                        item1.mName.setText(model.name);
                        item1.mAuthor.setText(model.author);
                        // Covers are loaded only while the activity exists and is not finishing.
                        if (activity != null && !activity.isFinishing()) {
                            Glide.with(activity).load(model.cover).into(item1.mCover);
                        }
                        break;
                    case 2:
                        Item2ViewHolder item2 = (Item2ViewHolder) holder;
                        item2.mName.setText(model.name);
                        item2.mAuthor.setText(model.author);
                        item2.mDesc.setText(model.desc);
                        String state = "";
                        String colorStr = "";

                        // A state of 1 gets the first label and colour; any other value, including
                        // 0, gets the second.
                        if (model.state == 1) {
                            state = "连载中";
                            colorStr = "#9cccfc";
                        } else {
                            state = "已完结";
                            colorStr = "#fda43f";
                        }

                        item2.mState.setTextColor(Color.parseColor(colorStr));
                        item2.mState.setText(state);
                        // Null tags set an empty list, so a recycled holder does not keep the
                        // previous book's tags.
                        if (model.tags != null) {
                            List<BookModel.BookTag> bookTags = model.tags;
                            List<String> tags = new ArrayList<>();
                            for (BookModel.BookTag bookTag :
                                    bookTags) {
                                tags.add(bookTag.name);
                            }

                            item2.mTags.setTags(tags);
                        } else {
                            item2.mTags.setTags(new ArrayList<String>());
                        }
                        if (activity != null && !activity.isFinishing()) {
                            Glide.with(activity).load(model.cover).into(item2.mCover);
                        }
                        break;
                    case 3:
                        Item3ViewHolder item3 = (Item3ViewHolder) holder;
                        item3.mTitle.setText(model.name);
                        if (activity != null && !activity.isFinishing()) {
                            // Special rows load img, not cover.
                            Glide.with(activity).load(model.img).into(item3.mCover);
                        }
                        break;
                }
            }
        }

        @Override
        public int getType(int position) {
            NovelModel.Novel model = getModel(position);
            // A missing model reports 0, the header type.
            return model != null ? model.viewType : 0;
        }
    }

}
