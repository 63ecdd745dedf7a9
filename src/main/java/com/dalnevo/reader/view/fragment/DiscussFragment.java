/*
 * Shows discussion entries in a RecyclerView and opens the discussion detail screen when an entry
 * is tapped. Data and adapter are built lazily in initData, which onVisible calls each time the
 * fragment becomes visible. The isLoaded flag makes only the first of those calls do any work. The
 * list is filled with ten blank CommentModel objects, and the adapter inflates one discussion item
 * layout per entry.
 */
package com.dalnevo.reader.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.model.CommentModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.view.activity.DiscussDetailActivity;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DiscussFragment extends BaseFragment {

    @BindView(R.id.fragment_disscuss_recycler)
    RecyclerView mRecycler;

    private List<CommentModel> list;
    private DiscussAdapter mAdapter;

    /**
     * Set at the end of the first initData run, so later visibility changes neither rebuild the
     * list nor add a second divider decoration to the RecyclerView.
     */
    private boolean isLoaded = false; //是否已经加载了数据

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_discuss, container, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        if (!isLoaded) {
            if (list == null) {
                list = new ArrayList<>();
                generateData();
            }
            if (mAdapter == null) {
                // The adapter gets the list built just above, so with generateData it starts with
                // ten rows.
                mAdapter = new DiscussAdapter(list);
                mRecycler.setLayoutManager(new LinearLayoutManager(context));
                //添加分割线
                mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context,
                                                                                           1)));
                mRecycler.setAdapter(mAdapter);
                // Every row opens the same DiscussDetailActivity; the clicked position is not
                // passed on.
                mAdapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        route(DiscussDetailActivity.class);
                    }
                });
            }
            isLoaded = true;
        }
    }

    /**
     * Adds ten blank CommentModel entries, one per row, to the list created in initData.
     */
    private void generateData() {
        for (int i = 0; i < 10; i++) {
            CommentModel model = new CommentModel();
            list.add(model);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        initData();
    }

    private class DiscussAdapter extends BaseAdapter<CommentModel, ItemViewHolder> {

        DiscussAdapter(List<CommentModel> list) {
            super(list);
        }

        @Override
        public ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType,
                                        OnItemClickListener l) {
            // Each row uses the same item layout; viewType is ignored.
            View view = inflater.inflate(R.layout.layout_book_discuss_item, parent, false);
            return new ItemViewHolder(view, l);
        }

        @Override
        public void setView(ItemViewHolder holder, int position) {
        }
    }

    static class ItemViewHolder extends BaseViewHolder {

        @BindView(R.id.book_discuss_item_avatar)
        CircleImageView mAvatar;
        @BindView(R.id.book_discuss_item_name)
        TextView mName;
        @BindView(R.id.book_discuss_item_time)
        TextView mTime;
        @BindView(R.id.book_discuss_item_title)
        TextView mTitle;
        @BindView(R.id.book_discuss_item_content)
        TextView mContent;
        @BindView(R.id.book_discuss_item_reply)
        TextView mReply;

        ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }
}
