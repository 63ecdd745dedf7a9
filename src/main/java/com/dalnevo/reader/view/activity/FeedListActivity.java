/*
 * Shows a scrolling list of feedback entries, with an edit icon in the title bar that opens
 * FeedBackActivity. initData builds the list and adapter once, fills the list through generateData
 * with ten default-constructed FeedBackModel objects, and gives both to the RecyclerView with a
 * vertical linear layout and a spacing decoration. ItemViewHolder binds the views of each row, and
 * FeedBackAdapter inflates one row layout per item.
 */
package com.dalnevo.reader.view.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.model.FeedBackModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedListActivity extends BaseActivity {

    @BindView(R.id.feed_list_recycler)
    RecyclerView mRecycler;

    private FeedBackAdapter mAdapter;
    private List<FeedBackModel> list;

    @Override
    protected boolean isSupportBack() {
        return true;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_feed_list, container, false);
    }

    @Override
    public void initView() {
        setTitle("反馈建议");
        setTitleRightIcon(R.drawable.ic_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                route(FeedBackActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        // The null checks let initData run again without rebuilding the list, duplicating rows or
        // stacking a second item decoration onto the RecyclerView.
        if (list == null) {
            list = new ArrayList<>();

            generateData();
        }
        if (mAdapter == null) {
            mAdapter = new FeedBackAdapter(list);
            mRecycler.setLayoutManager(new LinearLayoutManager(context));
            int space = DensityUtils.dp2px(context, 1);
            mRecycler.addItemDecoration(new VerticalSpaceDecoration(space));
            mRecycler.setAdapter(mAdapter);

            mAdapter.setListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                }
            });
        }
    }

    /**
     * Appends ten new FeedBackModel objects to list. It must run after list is created, because it
     * adds to that field directly.
     */
    private void generateData() {
        for (int i = 0; i < 10; i++) {
            FeedBackModel model = new FeedBackModel();
            list.add(model);
        }
    }

    /**
     * Row holder whose fields Butter Knife binds from the row layout by id. The click listener is
     * passed to BaseViewHolder unchanged.
     */
    static class ItemViewHolder extends BaseViewHolder {

        @BindView(R.id.feed_back_item_avatar)
        CircleImageView mAvatar;
        @BindView(R.id.feed_back_item_name)
        TextView mName;
        @BindView(R.id.feed_back_item_time)
        TextView mTime;
        @BindView(R.id.feed_back_item_title)
        TextView mTitle;
        @BindView(R.id.feed_back_item_content)
        TextView mContent;
        @BindView(R.id.feed_back_item_reply)
        TextView mReply;

        ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }

    /**
     * Adapter over the activity's list. getHolder inflates each row without attaching it to
     * parent, because the RecyclerView attaches rows itself.
     */
    private class FeedBackAdapter extends BaseAdapter<FeedBackModel, ItemViewHolder> {

        FeedBackAdapter(List<FeedBackModel> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_feed_list_item, parent, false);
            return new ItemViewHolder(view, listener);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {

        }
    }
}
