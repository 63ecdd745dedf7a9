/*
 * Shows a grid of book entries in one of three modes, chosen by the "type" launch parameter. The
 * special mode pages through one list with asynchronous callbacks and loads the next page when the
 * user scrolls near the end. The two ranking modes fetch three rankings one after another on an IO
 * thread and gather them into tempList and sizes. Then, on the main thread, they copy the rankings
 * into the adapter's list and insert headers and buttons around them. Pull-to-refresh restarts at
 * page 1, and a tap routes to a detail, ranking or special screen according to the tapped entry's
 * view type.
 */
package com.dalnevo.reader.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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

import com.bumptech.glide.Glide;
import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.AreaModel;
import com.dalnevo.reader.utils.ParamsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReadAreaActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public static final String PARAMS_KEY_TITLE = "title";
    public static final String PARAMS_KEY_TYPE = "type";

    /**
     * Ranking ids fetched in order for the boy mode; index 0 feeds the first section, while
     * indexes 1 and 2 feed the next sections and are also the targets of the two section buttons.
     */
    private static final String[] BOY_RIDS = {"1320", "1319", "1317"};
    /**
     * The same three-slot layout as BOY_RIDS, used when type is TYPE_GIRL.
     */
    private static final String[] GRIL_RIDS = {"1338", "1337", "1335"};

    public static final int TYPE_SPECIAL = 0;
    public static final int TYPE_BOY = 1;
    public static final int TYPE_GIRL = 2;
    private static final int PAGE_SIZE = 10;

    @BindView(R.id.read_area_refresher) BGARefreshLayout mRefresher;
    @BindView(R.id.read_area_recycler) RecyclerView mRecycler;

    /**
     * 1-based page of the special list; it is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int page = 1;
    /**
     * True only between a pull-to-refresh start and hideRefresh; generateData1 reads it to replace
     * rather than append.
     */
    private boolean isRefresh;
    /**
     * Blocks the scroll listener from starting a second page request while one is in flight.
     */
    private boolean isLoadingMore = false;

    private AreaAdapter mAdapter;
    private List<AreaModel.Area> list;
    /**
     * Collects the three rankings on the IO thread so the adapter's list is only touched on the
     * main thread.
     */
    private List<AreaModel.Area> tempList;
    private GridLayoutManager layoutManager;
    /**
     * Number of entries each of the three ranking requests returned, in request order;
     * generateData2 uses these to place headers and buttons.
     */
    private int[] sizes = {0, 0, 0};
    /**
     * Set once all ranking calls have run, and consumed by swapTempList so a list is copied in
     * only once.
     */
    private boolean isTempReady;
    /**
     * Last parsed response; the scroll listener reads its total_page to stop paging.
     */
    private AreaModel areaModel;
    private int type;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_read_area, container, false);
    }

    @Override
    public void initView() {
        // Without a title parameter, the default title text is used; without a type parameter, the
        // screen is in special mode.
        String title = getStringParam(PARAMS_KEY_TITLE, "专题");
        setTitle(title);
        type = getIntParam(PARAMS_KEY_TYPE, TYPE_SPECIAL);

        boolean isSpecial = type == TYPE_SPECIAL;

        mRefresher.setDelegate(this);
        BGARefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, false);
        mRefresher.setRefreshViewHolder(refreshViewHolder);
        // Only the special mode pages, so only it gets the near-end scroll check.
        if (isSpecial) {
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Reacts to downward scrolls only.
                    if (dy > 0) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                        // Fires when the last visible row is within 3 of the end. For example,
                        // with 10 items, the first visible at 4 and 3 visible, 7 >= 7 starts page
                        // 2, provided no load is running and the server reported more pages.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 3
                                && !isLoadingMore && page < areaModel.total_page) {
                            page += 1;
                            isLoadingMore = true;
                            loadData(false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // Containers and the adapter are created only once, so a repeat call to initData just
        // reloads data.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (tempList == null) {
            tempList = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new AreaAdapter(list);
            layoutManager = new GridLayoutManager(context, 3);
            mRecycler.setLayoutManager(layoutManager);
            // In the 3-column grid, type 1 entries take one column each, so three sit side by
            // side; headers, buttons and other types span the whole row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mAdapter.getItemViewType(position);
                    if (viewType == 1) return 1;
                    return 3;
                }
            });
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    AreaModel.Area model = mAdapter.getModel(position);
                    if (model == null) return;

                    // Book rows open the detail screen; headers (type 0) fall through every branch
                    // and do nothing.
                    if (model.viewType == 1
                            || model.viewType == 2
                            || model.viewType == 4) {
                        Bundle params = ParamsUtils.newBuilder()
                                .addParam("book", model)
                                .build();
                        route(BookDetailActivity.class, params);
                    } else if (model.viewType == 3){

                        String title;
                        String rid;
                        // The button text decides which ranking opens: the completed-section
                        // button maps to rid index 1, and any other button maps to index 2, in the
                        // list of the current gender.
                        if ("进入完结专区".equals(model.btn)) {
                            if (type == TYPE_GIRL) {
                                title = "女生完结榜";
                                rid = GRIL_RIDS[1];
                            } else {
                                title = "男生完结榜";
                                rid = BOY_RIDS[1];
                            }

                        } else {
                            if (type == TYPE_GIRL) {
                                title = "女生最佳榜";
                                rid = GRIL_RIDS[2];
                            } else {
                                title = "男生最佳榜";
                                rid = BOY_RIDS[2];
                            }
                        }
                        Bundle params = new Bundle();
                        params.putString("title", title);
                        params.putInt("type", BookListActivity.TYPE_RANKING_SIGNLE);
                        params.putString("rid", rid);
                        route(BookListActivity.class, params);
                    } else if (model.viewType == 5) {
                        Bundle params = ParamsUtils.newBuilder()
                                .addParam("special", model)
                                .build();
                        route(SpecialBooksActivity.class, params);
                    }
                }
            });
            mRecycler.setLayoutManager(layoutManager);
            mRecycler.setAdapter(mAdapter);
        }

        loadData(true);
    }

    /**
     * Dispatches by the type read in initView; any value other than special or girl loads the boy
     * rankings.
     */
    private void loadData(boolean showLoading) {
        if (type == TYPE_SPECIAL) {
            loadSpecials(showLoading);
        } else if (type == TYPE_GIRL) {
            loadGirls(showLoading);
        } else {
            loadBoys(showLoading);
        }
    }

    /**
     * Builds one weekly first-page request per ranking, with page sizes 3, 6 and 5 for the three
     * sections. Nothing happens when service is null.
     */
    private void loadBoys(boolean showLoading) {
        if (service != null) {
            List<Call<String>> calls = new ArrayList<>();
            for (int i = 0; i < BOY_RIDS.length; i++) {
                int pageSize;
                // The second section's first 3 entries appear as grid cells and the rest as rows,
                // so 6 gives two rows of 3 and 3 rows; see generateData2.
                if (i == 0) {
                    pageSize = 3;
                } else if (i == 1) {
                    pageSize = 6;
                } else {
                    pageSize = 5;
                }
                Call<String> call = service.novelRankingList(
                        API.BASE_URL, "getRankList", "novel", BOY_RIDS[i], "week", 1, pageSize);
                calls.add(call);
            }
            if (showLoading) showLoading();
            doCalls(calls);
        }
    }

    /**
     * Same as loadBoys, but with the girl ranking ids.
     */
    private void loadGirls(boolean showLoading) {
        if (service != null) {
            List<Call<String>> calls = new ArrayList<>();
            for (int i = 0; i < GRIL_RIDS.length; i++) {
                int pageSize;
                if (i == 0) {
                    pageSize = 3;
                } else if (i == 1) {
                    pageSize = 6;
                } else {
                    pageSize = 5;
                }
                Call<String> call = service.novelRankingList(
                        API.BASE_URL, "getRankList", "novel", GRIL_RIDS[i], "week", 1, pageSize);
                calls.add(call);
            }
            if (showLoading) showLoading();
            doCalls(calls);
        }
    }

    /**
     * Requests one page of the special list. The loading indicator is shown only when the callback
     * is given this activity as its host.
     */
    private void loadSpecials(boolean showLoading) {
        if (service != null) {
            Call<String> call = service.novelSpecialList(
                    API.BASE_URL, "novel_special", "novel", page, PAGE_SIZE);
            StringCallBack<AreaModel> cb = new StringCallBack<AreaModel>(call, showLoading ? this : null, AreaModel.class) {

                @Override
                public boolean onParsed(BaseResponse<AreaModel> parsed) {
                    // Codes from 1000 up to but not including 2000 count as success; other codes
                    // return false and leave the list unchanged.
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        hadleData(parsed.data);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // Rolls the page back on failure so the next scroll asks for the same page
                    // again.
                    if (!success && page > 1) page -= 1;
                    // Ends the pull animation if one was running, and clears isLoadingMore so
                    // paging can continue.
                    hideRefresh();
                }
            };
            call.enqueue(cb);
        }
    }

    private void hadleData(AreaModel data) {

        areaModel = data;

        generateData1();
    }

    /**
     * Replaces the list on refresh and otherwise appends, so load-more pages accumulate. Every
     * special entry is given view type 5.
     */
    private void generateData1() {
        if (areaModel == null || areaModel.dataList == null) {
            return;
        }

        if (isRefresh) {
            list.clear();
        }

        for (AreaModel.Area area : areaModel.dataList) {
            area.viewType = 5;
            list.add(area);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the calls in order inside one Observable on the IO scheduler, and delivers completion
     * or error on the main thread. Both paths hide the indicators and rebuild the list in the same
     * way.
     */
    private void doCalls(final List<Call<String>> calls) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // Resets per-load state before any response arrives, so stale counts from an
                // earlier load do not survive.
                tempList.clear();
                Arrays.fill(sizes, 0);
                for (int i = 0; i < calls.size(); i++) {
                    // The Boolean results are emitted but not used; a failed call leaves its sizes
                    // slot at 0, and its section is skipped.
                    subscriber.onNext(doCall(calls.get(i), i));
                }
                isTempReady = true;
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                        hideRefresh();
                        swapTempList();
                        generateData2();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        hideRefresh();
                        swapTempList();
                        generateData2();
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(Boolean b) {
                    }
                });
    }

    /**
     * Executes synchronously on the calling thread and returns true only for an HTTP success whose
     * parsed code falls in [1000, 2000).
     */
    private boolean doCall(Call<String> call, int index) {
        try {
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                BaseResponse<AreaModel> parsed = HttpUtils.parse(response.body(), AreaModel.class);
                if (parsed != null && (parsed.code >= 1000 && parsed.code < 2000)) {
                    handleData(parsed.data, index);
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records how many entries this ranking returned and appends them in request order, so the
     * entries of ranking i follow those of ranking i-1 in tempList. Indexes past the three slots
     * of sizes are ignored.
     */
    private void handleData(AreaModel data, int index) {
        if (data == null || data.dataList == null || index >= 3) return;

        this.areaModel = data;

        sizes[index] = data.dataList.size();
        tempList.addAll(data.dataList);
    }

    // Takes the rankings that arrived into the adapter's list, on the main thread, once all three requests are answered
    private void swapTempList() {
        if (isTempReady) {
            isTempReady = false;
            list.clear();
            list.addAll(tempList);
        }
    }

    // Inserts section headers and buttons around the three loaded rankings and assigns item view types
    private void generateData2() {
        // pointer tracks the next insert position as headers and buttons push the ranking entries
        // down. For sizes {3, 6, 5}, the header goes at 0, entries at 1–3 (type 1), header at 4,
        // entries at 5–7 (type 1) and 8–10 (type 2), button at 11, header at 12, entries at 13–17
        // (type 4, numbered 1–5), and button at 18: 19 items in all.
        int pointer = 0;
        if (sizes[0] > 0) {
            AreaModel.Area area = new AreaModel.Area(0);
            area.header = "火热推荐";
            list.add(pointer, area);
            pointer += 1;

            // Runs over positions 1 to sizes[0], the entries that directly follow the new header.
            for (int i = pointer; i < sizes[0] + 1; i++) {
                area = list.get(i);
                area.viewType = 1;
            }

            // Points just past the first section, which the following header insert relies on.
            pointer = sizes[0] + 1;
        }

        if (sizes[1] > 0) {
            AreaModel.Area area = new AreaModel.Area(0);
            area.header = "完结力荐";
            list.add(pointer, area);
            pointer += 1;

            for (int i = pointer; i < sizes[1] + pointer; i++) {
                area = list.get(i);
                // The first three entries of the second section become grid cells, and the rest
                // become full-width rows.
                if (i < pointer + 3) {
                    area.viewType = 1;
                } else {
                    area.viewType = 2;
                }
            }

            pointer += sizes[1];

            area = new AreaModel.Area(3);
            area.btn = "进入完结专区";
            list.add(pointer, area);
            pointer += 1;
        }

        if (sizes[2] > 0) {
            AreaModel.Area area = new AreaModel.Area(0);
            area.header = type == TYPE_GIRL ? "女生最佳" : "男生最佳";
            list.add(pointer, area);
            pointer += 1;

            int k = 1;
            for (int i = pointer; i < sizes[2] + pointer; i++) {
                area = list.get(i);
                area.viewType = 4;
                // index gives the 1-based rank shown in the type 4 row.
                area.index = k;
                k += 1;
            }

            pointer += sizes[2];

            area = new AreaModel.Area(3);
            area.btn = type == TYPE_GIRL ? "进入女生最佳" : "进入男生最佳";
            list.add(pointer, area);
            pointer += 1;
        }
    }

    private class AreaAdapter extends BaseAdapter<AreaModel.Area, BaseViewHolder> {

        AreaAdapter(List<AreaModel.Area> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case 0: {
                    View view = inflater.inflate(R.layout.layout_read_area_header, parent, false);
                    holder = new HeaderViewHolder(view, listener);
                    break;
                }
                case 1: {
                    View view = inflater.inflate(R.layout.layout_read_area_item1, parent, false);
                    holder = new Item1ViewHolder(view, listener);
                    break;
                }
                case 2: {
                    View view = inflater.inflate(R.layout.layout_read_area_item2, parent, false);
                    holder = new Item2ViewHolder(view, listener);
                    break;
                }
                case 3: {
                    View view = inflater.inflate(R.layout.layout_read_area_item3, parent, false);
                    holder = new Item3ViewHolder(view, listener);
                    break;
                }
                case 4: {
                    View view = inflater.inflate(R.layout.layout_read_area_item4, parent, false);
                    holder = new Item4ViewHolder(view, listener);
                    break;
                }
                case 5: {
                    View view = inflater.inflate(R.layout.layout_read_area_item5, parent, false);
                    holder = new Item5ViewHolder(view, listener);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void setView(BaseViewHolder holder, int position) {
            AreaModel.Area model = getModel(position);
            if (model == null) return;
            // Casts by the entry's viewType, which matches the holder only because getType returns
            // that same field.
            switch (model.viewType) {
                case 0: {
                    HeaderViewHolder vh = (HeaderViewHolder) holder;
                    vh.mHeader.setText(model.header);
                    break;
                }
                case 1: {
                    Item1ViewHolder vh = (Item1ViewHolder) holder;
                    vh.mName.setText(model.name);
                    vh.mAuthor.setText(model.author);
                    // Images load only while the activity is alive, because Glide is tied to it.
                    if (activity != null && !activity.isFinishing()) {
                        Glide.with(activity).load(model.cover).into(vh.mCover);
                    }
                    break;
                }
                case 2: {
                    Item2ViewHolder vh = (Item2ViewHolder) holder;
                    vh.mName.setText(model.name);
                    vh.mDesc.setText(model.desc);

                    String state;
                    String color;
                    // A state of 1 gets one label and color, and every other value gets the other
                    // pair.
                    if (model.state == 1) {
                        state = "连载中";
                        color = "#9cccfc";
                    } else {
                        state = "已完结";
                        color = "#fda43f";
                    }

                    vh.mState.setTextColor(Color.parseColor(color));
                    vh.mState.setText(state);
                    break;
                }
                case 3: {
                    Item3ViewHolder vh = (Item3ViewHolder) holder;
                    vh.mBtn.setText(model.btn);
                    break;
                }
                case 4: {
                    Item4ViewHolder vh = (Item4ViewHolder) holder;
                    vh.mName.setText(model.name);
                    vh.mAuthor.setText(model.author);
                    vh.mIndex.setText(String.valueOf(model.index));
                    break;
                }
                case 5: {
                    Item5ViewHolder vh = (Item5ViewHolder) holder;
                    vh.mName.setText(model.name);
                    if (model.img != null && activity != null && !activity.isFinishing()) {
                        Glide.with(activity).load(model.img).into(vh.mCover);
                    }
                    break;
                }
            }
        }

        @Override
        public int getType(int position) {
            AreaModel.Area model = getModel(position);
            // A missing entry reports type 0 and so gets a header holder.
            return model != null ? model.viewType : 0;
        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Marks the refresh so hideRefresh ends the animation and generateData1 clears old
        // entries.
        isRefresh = true;
        page = 1;
        loadData(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false keeps the layout from running its own load-more; special-mode paging
        // comes only from the scroll listener.
        return false;
    }

    private void hideRefresh() {
        // endRefreshing is called only if a pull refresh started; both flags are always cleared,
        // whatever the outcome.
        if (isRefresh) {
            mRefresher.endRefreshing();
        }
        isRefresh = false;
        isLoadingMore = false;
    }

    /**
     * The view fields of this and the following holders are filled by binding classes like the one
     * for Item1ViewHolder.
     */
    static class HeaderViewHolder extends BaseViewHolder {

        @BindView(R.id.read_area_header_icon) View mIcon;
        @BindView(R.id.read_area_header_title) TextView mHeader;

        public HeaderViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item1ViewHolder extends BaseViewHolder {

        @BindView(R.id.read_area_item1_cover) ImageView mCover;
        @BindView(R.id.read_area_item1_name) TextView mName;
        @BindView(R.id.read_area_item1_author) TextView mAuthor;

        public Item1ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item2ViewHolder extends BaseViewHolder {

        @BindView(R.id.read_area_item2_name) TextView mName;
        @BindView(R.id.read_area_item2_state) TextView mState;
        @BindView(R.id.read_area_item2_desc) TextView mDesc;

        public Item2ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item3ViewHolder extends BaseViewHolder {

        @BindView(R.id.read_area_item3_btn) TextView mBtn;

        Item3ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item4ViewHolder extends BaseViewHolder {

        @BindView(R.id.read_area_item4_index) TextView mIndex;
        @BindView(R.id.read_area_item4_name) TextView mName;
        @BindView(R.id.read_area_item4_author) TextView mAuthor;

        Item4ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    static class Item5ViewHolder extends BaseViewHolder {

        @BindView(R.id.read_area_item5_cover) ImageView mCover;
        @BindView(R.id.read_area_item5_name) TextView mName;

        Item5ViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

}
