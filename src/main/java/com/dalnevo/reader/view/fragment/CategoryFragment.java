/*
 * Shows book categories in a three-column grid. It fetches them over HTTP the first time the
 * fragment becomes visible and again on pull-to-refresh. Each category is flattened into one
 * header row, up to nine tag cells and, if it has more tags, a "more" row. The adapter holds the
 * same list object that generateData fills, so clearing and refilling that list in place is what
 * changes the grid. Each row's type field decides its view type, its span width and what a tap
 * does. loadData fetches on an IO thread, doParse and handleData keep the parsed categories and
 * rebuild the rows, and loadComplete stops the progress indicators and redraws.
 */
package com.dalnevo.reader.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;
import cn.bingoogolapple.refreshlayout.BGARefreshViewHolder;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.model.CategoryModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.BookListActivity;
import com.dalnevo.reader.view.dialog.CategoryDialog;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.fragment_category_refresher)
    BGARefreshLayout mRefresher;
    @BindView(R.id.fragment_category_recycler)
    RecyclerView mRecycler;

    /**
     * Flat rows shown by the adapter; the same instance is handed to CategoryAdapter, so it must
     * be cleared and refilled in place, never reassigned, or the grid stops seeing updates.
     */
    private List<CategoryModel.Base> list;
    private CategoryAdapter mAdapter;
    /**
     * Categories from the last accepted parse; a row's parentIndex indexes into this list, which a
     * "more" tap uses to reach the full tag list.
     */
    private List<CategoryModel.Category> categories;
    /**
     * Once set, later visibility changes do not reload; after the first load, new data comes only
     * from pull-to-refresh.
     */
    private boolean isLoaded = false; //是否已经加载了数据

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void initView() {
        // Registers this fragment so a pull-down calls onBGARefreshLayoutBeginRefreshing.
        mRefresher.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, false);
        mRefresher.setRefreshViewHolder(refreshViewHolder);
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
        // The null guards set up the list, adapter, layout manager, decoration and click listener
        // only once, while the loadData call at the end runs on every initData call.
        if (list == null) list = new ArrayList<>();
        if (mAdapter == null) {
            mAdapter = new CategoryAdapter(list);
            final GridLayoutManager manager = new GridLayoutManager(context, 3);
            mRecycler.setLayoutManager(manager);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Tag rows (type 1) take one of the three columns, so tags sit three to a
                    // line; headers, "more" rows and any other type take the full width.
                    int viewType = mAdapter.getType(position);
                    return viewType == 1 ? 1 : 3;
                }
            });
            mRecycler.setLayoutManager(manager);
            //添加分割线
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1),
                                                                    true));
            mRecycler.setAdapter(mAdapter);
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CategoryModel.Base model = mAdapter.getModel(position);
                    if (model != null) {
                        // For a "more" row, opens the tag dialog with the parent category's whole
                        // tag list, including the tags past the nine shown in the grid.
                        if (model.type == 2) { //跳转到标签对话框页面
                            Bundle params = new Bundle();
                            params.putString("title", model.header);
                            params.putSerializable("tags", (Serializable) categories.get(model.parentIndex).tags);
                            route(CategoryDialog.class, params);
                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else if (model.type == 0) { //跳转到图书列表页面
                            String categotyID = null;
                            // Only a Category row carries an id; if the row is not one or its id
                            // is null, the tap does nothing.
                            if (model instanceof CategoryModel.Category) {
                                CategoryModel.Category c = (CategoryModel.Category) model;
                                categotyID = c.id;
                            }
                            if (categotyID != null) {
                                Bundle params = new Bundle();
                                params.putInt("type", BookListActivity.TYPE_CATEGOTY);
                                params.putString("title", model.header);
                                params.putString("categoty_id", categotyID);
                                route(BookListActivity.class, params);
                            }
                        } else if (model.type == 1) { //跳转到图书列表页面
                            String tagId = null;
                            // Same rule for tag rows: a tap without a Tag instance or id does
                            // nothing.
                            if (model instanceof CategoryModel.Tag) {
                                CategoryModel.Tag t = (CategoryModel.Tag) model;
                                tagId = t.id;
                            }
                            if (tagId != null) {
                                Bundle params = ParamsUtils.newBuilder()
                                        .addParam("type", BookListActivity.TYPE_CATEGOTY)
                                        .addParam("title", model.category)
                                        .addParam("tag_id", tagId)
                                        .build();
                                route(BookListActivity.class, params);
                            }
                        }
                    }
                }
            });
        }
        loadData(true);
    }

    /**
     * showLoading is true for the first load and false for pull-to-refresh, where the refresh
     * header already shows progress; with no service nothing runs and no indicator is shown or
     * stopped.
     */
    private void loadData(boolean showLoading) {
        if (service != null) {
            if (showLoading) showLoading();
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The blocking execute runs on an IO thread because of subscribeOn below; a
                    // non-2xx response and an IOException both go to onError.
                    Call<String> call = service.novelCategories(API.BASE_URL, "getNovelClassList",
                                                                "novel");
                    try {
                        Response<String> response = call.execute();
                        if (response.isSuccessful()) {
                            subscriber.onNext(response.body());
                        } else {
                            subscriber.onError(new Throwable(response.message()));
                        }
                    } catch (IOException e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            loadComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the rows stay as they were and only the indicators are
                            // stopped.
                            loadComplete();
                        }

                        @Override
                        public void onNext(String result) {
                            // The source emits at most one value and never signals completion
                            // itself, so onNext calls onCompleted to stop the indicators and
                            // redraw.
                            doParse(result);
                            onCompleted();
                        }
                    });
        }
    }


    private void doParse(String result) {
        BaseResponse<CategoryModel.Category> parsed = HttpUtils.parse(result,
                                                                      CategoryModel.Category.class);
        // Only code 1001 replaces the data; any other code leaves the rows unchanged, but the
        // caller still runs loadComplete.
        if (parsed.code >= 1000 && parsed.code < 2000) {
            if (parsed.code == 1001) {
                handleData(parsed.list);
            }
        }
    }

    private void handleData(List<CategoryModel.Category> data) {
        // A null list keeps both the previous rows and the previous categories.
        if (data != null) {
            categories = data;
            this.list.clear();
            generateData();
        }
    }

    /**
     * Rows are appended in order, so pointer always equals list.size(). Example: a first category
     * with 12 tags yields a header at 0, tags at 1-9 and "more" at 10, leaving pointer at 11; a
     * next category with 4 tags adds its header at 11 and tags at 12-15.
     */
    private void generateData() {
        int pointer = 0;
        int index = 0;
        for (CategoryModel.Category category : categories) {
            category.type = 0;
            category.header = category.name;
            // setView colours this text from index 4 to one before its end, so only the count is
            // highlighted, not the fixed text around it.
            category.info = "近期新增" + category.bookcount + "本";
            category.parentIndex = index;
            list.add(pointer, category);
            ++pointer;
            if (category.tags != null) {
                int size;
                // At most nine tags are shown, which fill three full grid lines.
                if (category.tags.size() > 9) {
                    size = 9;
                } else {
                    size = category.tags.size();
                }
                for (int i = pointer; i < pointer + size; i++) {
                    // i - pointer maps the list position back to a tag index from 0 to size - 1.
                    CategoryModel.Tag item1 = category.tags.get(i - pointer);
                    item1.type = 1;
                    // header keeps the category name, and category is given the tag's name, which
                    // setView shows and the tag tap uses as its title.
                    item1.header = category.header;
                    item1.category = item1.name;
                    item1.parentIndex = index;
                    list.add(i, item1);
                }
                pointer += size;
                // A "more" row is added only when tags were cut off; a category with exactly nine
                // tags gets none.
                if (category.tags.size() > 9) {
                    CategoryModel.Base item2 = new CategoryModel.Base(2);
                    item2.header = category.header;
                    item2.info = "更多";
                    item2.parentIndex = index;
                    list.add(pointer, item2);
                    ++pointer;
                }
            }
            ++index;
        }
    }

    private void loadComplete() {
        // Runs on the UI thread, where view and adapter calls must happen.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                mRefresher.endRefreshing();
                // A full redraw is used because the rows may have been rebuilt from scratch.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadData(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false declines load-more, since all categories come in one request.
        return false;
    }

    /**
     * Adapter over the flat rows; each row's type field is used as its view type.
     */
    private class CategoryAdapter extends BaseAdapter<CategoryModel.Base, BaseViewHolder> {

        CategoryAdapter(List<CategoryModel.Base> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType,
                                        OnItemClickListener listener) {
            BaseViewHolder holder = null;
            // 0 is a category header, 1 a tag cell and 2 a "more" row; any other type leaves the
            // holder null.
            switch (viewType) {
                case 0: {
                    View view = inflater.inflate(R.layout.layout_category_header, parent, false);
                    holder = new HeaderViewHolder(view, listener);
                }
                break;
                case 1: {
                    View view = inflater.inflate(R.layout.layout_category_item1, parent, false);
                    holder = new Item1ViewHolder(view, listener);
                }
                break;
                case 2: {
                    View view = inflater.inflate(R.layout.layout_category_item2, parent, false);
                    holder = new Item2ViewHolder(view, listener);
                }
                break;
            }
            return holder;
        }

        @Override
        public void setView(BaseViewHolder holder, int position) {
            CategoryModel.Base model = getModel(position);
            if (model != null) {
                switch (model.type) {
                    case 0: {
                        HeaderViewHolder vh = (HeaderViewHolder) holder;
                        vh.mTitle.setText(model.header);
                        SpannableString span = new SpannableString(model.info);
                        // Start 4 skips the four-character prefix built in generateData and the
                        // end stops before the last character. Example: bookcount 25 gives a
                        // 7-character string, so the span covers indexes 4 and 5, the digits.
                        span.setSpan(new ForegroundColorSpan(Color.parseColor("#eeaf8b")),
                                     4,
                                     model.info.length() - 1,
                                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        vh.mInfo.setText(span);
                    }
                    break;
                    case 1: {
                        Item1ViewHolder vh = (Item1ViewHolder) holder;
                        vh.mTitle.setText(model.category);
                    }
                    break;
                    case 2: {
                        Item2ViewHolder vh = (Item2ViewHolder) holder;
                        vh.mMore.setText(model.info);
                    }
                    break;
                }
            }
        }

        @Override
        public int getType(int position) {
            CategoryModel.Base model = getModel(position);
            // A position without a model is treated as type 0, a full-width header.
            return model != null ? model.type : 0;
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {

        @BindView(R.id.category_header_title)
        TextView mTitle;
        @BindView(R.id.category_header_info)
        TextView mInfo;

        HeaderViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    static class Item1ViewHolder extends BaseViewHolder {

        @BindView(R.id.category_item1_title)
        TextView mTitle;

        Item1ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            // Only the title view is clickable; listener comes from BaseViewHolder, and
            // getAdapterPosition gives the row's position at the moment of the tap.
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    static class Item2ViewHolder extends BaseViewHolder {

        @BindView(R.id.category_item2_more)
        TextView mMore;

        Item2ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
            // Same tap handling as Item1ViewHolder, on the "more" text.
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
