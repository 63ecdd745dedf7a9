/*
 * Shows novel ranking categories as one flat RecyclerView list of header rows and item rows, with
 * pull-to-refresh and items that expand in place. The first time the fragment becomes visible,
 * initData sets up the adapter and requests the ranking types; a pull-to-refresh repeats the
 * request without the loading indicator. generateData flattens each group into a header followed
 * by its items. doExpand inserts or removes an item's sub-entries directly after it in the same
 * list. Tapping an item that cannot expand opens BookListActivity with that ranking's id, title
 * and sub list.
 */
package com.dalnevo.reader.view.fragment;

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
import com.dalnevo.reader.model.RankingModel.RankType;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.view.activity.BookListActivity;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RankingFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.fragment_ranking_refresher)
    BGARefreshLayout mRefresher;

    @BindView(R.id.fragment_ranking_recycler)
    RecyclerView mRecycler;

    /**
     * Flattened rows shared with mAdapter; the click listener and doExpand work with positions in
     * this list.
     */
    private List<RankType> list;
    private RankingAdapter mAdapter;

    /**
     * Set after the first onVisible load so later visibility changes do not reload.
     */
    private boolean isLoaded;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void initView() {
        // Pull-down gestures call back into onBGARefreshLayoutBeginRefreshing.
        mRefresher.setDelegate(this);

        // 设置下拉刷新样式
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
        if (list == null) {
            list = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new RankingAdapter(list);
            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    RankType model = mAdapter.getModel(position);
                    if (model != null) {
                        // Items with sub-entries toggle in place instead of opening a new screen.
                        if (model.hasMore) {
                            doExpand(position, model);
                        } else {
                            // Rows with an icon open the list as TYPE_RANKING and rows without one
                            // as TYPE_RANKING_SIGNLE; sub is cast to Serializable so it can go
                            // into the Bundle.
                            Bundle params = ParamsUtils.newBuilder()
                                    .addParam("type", model.hasIcon ? BookListActivity.TYPE_RANKING : BookListActivity.TYPE_RANKING_SIGNLE)
                                    .addParam("title", model.type)
                                    .addParam("rid", model.id)
                                    .addParam("sub_list", (Serializable) model.sub)
                                    .build();
                            route(BookListActivity.class, params);
                        }
                    }
                }
            });
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
            // 1dp row spacing, converted to pixels.
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1)
                    , false));
            mRecycler.setAdapter(mAdapter);
        }

        // The first load shows the loading indicator, unlike pull-to-refresh.
        loadData(true);
    }

    private void loadData(boolean showLoading){
        if (service != null) {
            // A new Call is made for each load and not stored, so starting a request does not
            // cancel an earlier one.
            Call<String> call = service.novelRankingType(API.BASE_URL, "rankingtype", "novel",
                    App.versionName);
            call.enqueue(new StringCallBack<RankType>(call, showLoading? this: null,
                    RankType.class) {
                @Override
                public boolean onParsed(BaseResponse<RankType> parsed) {
                    boolean handled = false;

                    // Codes 1000 to 1999 count as handled; only 1001 replaces the rows.
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        if (parsed.code == 1001) {
                            handleData(parsed.list);
                        }
                        handled = true;
                    }
                    return handled;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // Stops the refresh header after every request, whether it succeeded or not.
                    mRefresher.endRefreshing();
                }
            });
        }
    }

    /**
     * A null result leaves the current rows in place. Otherwise the whole list is rebuilt, so any
     * expanded items come back collapsed.
     */
    private void handleData(List<RankType> rankTypes) {
        if (rankTypes != null) {
            list.clear();
            generateData(rankTypes);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * pointer marks where the next group starts. For example, group A with 3 items and group B
     * with 2 give A at 0, its items at 1 to 3, pointer 4, B at 4 and its items at 5 to 6. Because
     * list was just cleared, each insert lands at the end.
     */
    private void generateData(List<RankType> rankTypes) {
        int pointer = 0;
        for (RankType rankType : rankTypes) {
            rankType.viewType = 1;
            // Headers use the group's type as their title text.
            rankType.header = rankType.type;
            list.add(pointer, rankType);

            pointer += 1;

            RankType item;
            // Each group must carry a non-null child list, since its size is read here.
            for (int i = 0; i < rankType.child.size(); i++) {
                item = rankType.child.get(i);
                item.viewType = 2;
                item.hasIcon = item.img != null;
                // collapse == 1 marks an item that expands in place. Its own child entries are not
                // added now; they are kept for doExpand.
                item.hasMore = item.collapse == 1;
                item.expanded = false;
                if (item.hasMore && item.child != null) {
                    // Sub-entries get plain item styling and hasMore false, so they cannot expand
                    // in turn.
                    for (RankType r : item.child) {
                        r.viewType = 2;
                        r.hasIcon = false;
                        r.hasMore = false;
                        r.expanded = false;
                    }
                }
                list.add(pointer + i, item);
            }
            pointer += rankType.child.size();
        }
    }


    /**
     * Expanding inserts the sub-entries right after position; collapsing removes the same count
     * from position + 1. For example, at position 2 with 3 sub-entries, expanding fills 3 to 5,
     * and collapsing removes index 3 three times. This works because the sub-entries still sit
     * directly after the item, since they cannot expand themselves.
     */
    private void doExpand(int position, RankType model) {
        // Items marked expandable but without sub-entries do nothing when tapped.
        if (model.child == null) {
            return;
        }
        if (!model.expanded) {
            list.addAll(position + 1, model.child);
            model.expanded = true;
        } else {
            for (int i = 0; i < model.child.size(); i++) {
                list.remove(position + 1);
            }
            model.expanded = false;
        }
        // A full notify keeps all later rows in step with their shifted positions in list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadData(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        return false;
    }

    /**
     * Row for a ranking item, with an icon, a title and an expand arrow.
     */
    static class ItemViewHolder extends BaseViewHolder {
        @BindView(R.id.ranking_item_icon)
        ImageView mIcon;
        @BindView(R.id.ranking_item_title)
        TextView mTitle;
        @BindView(R.id.ranking_item_arrow)
        ImageView mArrow;

        ItemViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.ranking_header_title)
        TextView mTitle;

        HeaderViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }
    }

    private class RankingAdapter extends BaseAdapter<RankType, BaseViewHolder> {

        RankingAdapter(List<RankType> list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            BaseViewHolder holder = null;
            View view;
            // viewType 1 builds a header row and 2 builds an item row; any other value returns
            // null.
            switch (viewType) {
                case 1:
                    view = inflater.inflate(R.layout.layout_ranking_header, parent, false);
                    holder = new HeaderViewHolder(view, listener);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.layout_ranking_item, parent, false);
                    holder = new ItemViewHolder(view, listener);
                    break;
            }
            return holder;
        }

        @Override
        public void setView(BaseViewHolder holder, int position) {
            RankType model = getModel(position);
            if (model != null) {
                switch (model.viewType) {
                    case 1:
                        HeaderViewHolder vh = (HeaderViewHolder) holder;
                        vh.mTitle.setText(model.header);
                        break;
                    case 2:
                        ItemViewHolder vh2 = (ItemViewHolder) holder;
                        vh2.mTitle.setText(model.type);
                        // Glide is only started while the hosting activity exists and is not
                        // finishing, since the load is tied to that activity.
                        if(activity != null && !activity.isFinishing()){
                            Glide.with(activity).load(model.img).into(vh2.mIcon);
                        }

                        // INVISIBLE rather than GONE keeps the icon's space, so titles line up
                        // with and without icons.
                        if (model.hasIcon) {
                            vh2.mIcon.setVisibility(View.VISIBLE);
                        } else {
                            vh2.mIcon.setVisibility(View.INVISIBLE);
                        }

                        if (model.hasMore) {
                            vh2.mArrow.setVisibility(View.VISIBLE);
                            // The arrow points up while the sub-entries are shown and down while
                            // they are hidden.
                            if (model.expanded) {
                                vh2.mArrow.setImageResource(R.drawable.arrow_up_gray);
                            } else {
                                vh2.mArrow.setImageResource(R.drawable.arrow_down_gray);
                            }
                        } else {
                            vh2.mArrow.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }

        }

        @Override
        public int getType(int position) {
            // Types come from the viewType set in generateData; a position without a model reports
            // 0.
            RankType model = getModel(position);
            return model != null ? model.viewType : 0;
        }

    }
}
