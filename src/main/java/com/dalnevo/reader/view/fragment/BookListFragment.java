/*
 * Shows a paged list of novels inside a pull-to-refresh layout, fetching either a category list or
 * a ranking list depending on the "type" argument. initView reads the arguments and wires up the
 * refresh delegate and a scroll listener; the first time the fragment becomes visible, onVisible
 * calls initData, which builds the adapter and loads page 1. Both loaders share page, isRefresh
 * and isLoadingMore: handleData replaces or appends rows, and hideRefresh resets the flags after
 * each request. Pull-to-refresh restarts at page 1, scrolling near the end fetches the next page,
 * and tapping a row opens the book detail screen.
 */
package com.dalnevo.reader.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.BookListActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BookListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Page size sent with every request, so each successful load adds at most this many rows.
     */
    private static final int PAGE_SIZE = 10;
    // 1：分类  2：排行榜
    private int type;
    private String categoryId;
    private String tagId;
    private String tab;
    private String rid;

    /**
     * Set once the first load starts, so later visibility changes neither reload nor re-append
     * data.
     */
    private boolean isLoaded = false;
    private LinearLayoutManager layoutManager;
    private List<BookModel.Book> list;
    private BookListAdapter mAdapter;
    /**
     * One-based page of the next request. It is incremented before a load-more and rolled back in
     * onFinish when that request fails, so the same page is asked for again on the next scroll.
     */
    private int page = 1;
    /**
     * Last successful response; its total_page caps paging in the scroll listener.
     */
    private BookModel bookModel;
    /**
     * True while the next response should replace the list instead of extending it. It starts true
     * so the first load replaces, and hideRefresh clears it after any request finishes.
     */
    private boolean isRefresh = true;
    /**
     * Blocks further next-page requests while one is already in flight.
     */
    private boolean isLoadingMore = false;

    @BindView(R.id.book_list_recycler) RecyclerView mRecycler;
    @BindView(R.id.book_list_refresher) BGARefreshLayout mRefresher;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_book_list, container, false);
    }

    @Override
    public void initView() {
        type = getIntParam("type", BookListActivity.TYPE_RANKING_SIGNLE);
        categoryId = getStringParam("categoty_id", null);
        tagId = getStringParam("tag_id", null);
        rid = getStringParam("rid", null);
        tab = getStringParam("tab", null);

        mRefresher.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder =
                new BGANormalRefreshViewHolder(context, false);
        mRefresher.setRefreshViewHolder(refreshViewHolder);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls never trigger paging.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                    // Example: with 10 rows loaded, first visible position 4 and 3 rows on screen,
                    // 4 + 3 = 7 >= 10 - 3, so the next page is requested if total_page allows it
                    // and no load is running.
                    if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3) && !isLoadingMore && page < bookModel.total_page) {
                        // page is bumped before the request because the loaders read the field
                        // directly.
                        page++;
                        isLoadingMore = true;
                        loadData(false);
                    }
                }
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Data is loaded lazily on first visibility rather than in initView, and only once.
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

        // The adapter, layout manager and click listener are created only once; later calls just
        // reload data.
        if (mAdapter == null) {
            mAdapter = new BookListAdapter(list);
            layoutManager = new LinearLayoutManager(context);
            mRecycler.setLayoutManager(layoutManager);
            mRecycler.setAdapter(mAdapter);
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A null model for the tapped position is ignored.
                    BookModel.Book book = mAdapter.getModel(position);
                    if (book != null) {
                        Bundle params = ParamsUtils.newBuilder().addParam("book", book)
                                .build();
                        route(BookDetailActivity.class, params);
                    }
                }
            });
        }

        // Only this initial load shows the loading indicator; refresh and paging pass false.
        loadData(true);
    }

    private void loadData(boolean showLoading) {
        // Any type other than the category type, including an unrecognised one, loads the ranking
        // list.
        if (type == BookListActivity.TYPE_CATEGOTY) {
            loadCategoryList(showLoading);
        } else if (type == BookListActivity.TYPE_RANKING) {
            loadRankingList(showLoading);
        } else {
            loadRankingList(showLoading);
        }
    }

    /**
     * 排行榜列表
     */
    private void loadRankingList(boolean showLoading) {
        if (service != null) {
            Call<String> call = service.novelRankingList(API.BASE_URL, "getRankList", "novel",
                    rid, tab, page, PAGE_SIZE);
            call.enqueue(new StringCallBack<BookModel>(call, showLoading ? this : null, BookModel.class) {
                @Override
                public boolean onParsed(BaseResponse<BookModel> parsed) {
                    boolean success = false;
                    // Codes from 1000 to 1999 count as success; any other code leaves the list
                    // unchanged.
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        success = true;
                        handleData(parsed.data);
                    }
                    return success;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // A failed next-page load undoes the increment made by the scroll listener;
                    // page 1 is never decremented.
                    if (!success && page > 1) page--;
                    hideRefresh();
                }
            });
        }
    }

    /**
     * 分类列表
     */
    private void loadCategoryList(boolean showLoading) {
        if (service != null) {
            // The tab value goes into one of two slots: when it equals "2" it fills the first and
            // the second is null, otherwise the reverse.
            Call<String> call = service.novelCategoryList(API.BASE_URL, "getNovelList", "novel",
                    App.versionName, page, PAGE_SIZE, categoryId, tagId,
                    "2".equals(tab) ? tab : null, "2".equals(tab) ? null : tab);
            call.enqueue(new StringCallBack<BookModel>(call, showLoading ? this : null, BookModel.class) {
                @Override
                public boolean onParsed(BaseResponse<BookModel> parsed) {
                    boolean success = false;
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        success = true;
                        handleData(parsed.data);
                    }
                    return success;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // Same rollback as the ranking loader, so a failed page is not skipped.
                    if (!success && page > 1) page--;
                    hideRefresh();
                }
            });
        }
    }

    private void handleData(BookModel data) {
        // A null body or list is ignored, leaving the current rows and bookModel untouched.
        if (data == null || data.dataList == null) return;
        bookModel = data;
        // On refresh the old rows are dropped first so page 1 replaces them; otherwise the new
        // page is appended.
        if (isRefresh) list.clear();
        list.addAll(data.dataList);
        mAdapter.notifyDataSetChanged();
    }

    private void hideRefresh() {
        // The refresh header is closed only if a refresh was running; both flags are then reset so
        // paging can resume.
        if (isRefresh) mRefresher.endRefreshing();
        isRefresh = false;
        isLoadingMore = false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Restarting at page 1 with isRefresh set makes handleData replace the whole list.
        isRefresh = true;
        page = 1;
        loadData(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false keeps the layout from running its own load-more; paging is driven by the
        // scroll listener instead.
        return false;
    }

    /**
     * 书籍 ViewHolder
     */
    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.books_item2_cover) ImageView mCover;
        @BindView(R.id.books_item2_name) TextView mName;
        @BindView(R.id.books_item2_author) TextView mAuthor;
        @BindView(R.id.books_item2_desc) TextView mDesc;
        @BindView(R.id.books_item2_tags) TagContainerLayout mTags;
        @BindView(R.id.books_item2_state) TextView mState;

        /**
         * Tag styling is set once per holder: no corner radius or border width, a fully
         * transparent border colour and a single line of tags.
         */
        public ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            mTags.setBorderRadius(0);
            mTags.setBorderWidth(0);
            mTags.setBorderColor(Color.parseColor("#00000000"));
            mTags.setTagVerticalPadding(6);
            mTags.setTheme(0);
            mTags.setMaxLines(1);
        }
    }

    /**
     * 将数据和视图进行绑定
     */
    private class BookListAdapter extends BaseAdapter<BookModel.Book, ItemViewHolder> {

        BookListAdapter(List<BookModel.Book> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType,
                                        OnItemClickListener listener) {
            View itemView = inflater.inflate(R.layout.layout_books_item2, parent, false);
            return new ItemViewHolder(itemView, listener);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {
            BookModel.Book book = getModel(position);
            if (book != null) {
                // Cover loading is skipped when the hosting activity is gone or finishing.
                if (activity != null && !activity.isFinishing()) {
                    Glide.with(activity).load(book.cover).into(holder.mCover);
                }
                holder.mName.setText(book.name);
                holder.mAuthor.setText(book.author);
                holder.mDesc.setText(book.desc);
                String state;
                String color;
                // A state of 1 is shown as "连载中"; any other value, including 0, shows "已完结", each
                // with its own text colour.
                if (book.state == 1) {
                    state = "连载中";
                    color = "#9cccfc";
                } else {
                    state = "已完结";
                    color = "#fda43f";
                }
                holder.mState.setText(state);
                holder.mState.setTextColor(Color.parseColor(color));
                // Tags are always reset, to an empty list when the book has none, so a recycled
                // holder never shows another book's tags.
                if (book.tags != null) {
                    List<String> tags = new ArrayList<>();
                    for (BookModel.BookTag tag : book.tags) {
                        tags.add(tag.name);
                    }
                    holder.mTags.setTags(tags);
                } else {
                    holder.mTags.setTags(new ArrayList<String>());
                }
            }
        }
    }
}
