/*
 * Shows a vertical list of comment rows in a RecyclerView and opens a review detail screen when
 * any row is tapped. loadView inflates the layout. Each time the fragment becomes visible,
 * onVisible runs initData, which builds the list, adapter and click handling once and then sets
 * isLoaded so later visits do nothing. ReviewAdapter creates an ItemViewHolder for each row from
 * the comment item layout, and the holder carries that row's bound views.
 */
package com.dalnevo.reader.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.base.BaseFragment;
import com.dalnevo.reader.base.BaseViewHolder;
import com.dalnevo.reader.base.OnItemClickListener;
import com.dalnevo.reader.model.CommentModel;
import com.dalnevo.reader.utils.DensityUtils;
import com.dalnevo.reader.view.activity.ReviewDetailActivity;
import com.dalnevo.reader.widget.VerticalSpaceDecoration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends BaseFragment {

    @BindView(R.id.fragment_review_recycler)
    RecyclerView mRecycler;

    /**
     * Backing list handed to the adapter; it is created and filled only once, so the adapter keeps
     * reading this same instance.
     */
    private List<CommentModel> list;
    private ReviewAdapter mAdapter;
    /**
     * Set at the end of initData so that repeated visibility changes don't add a second item
     * decoration or click listener to the RecyclerView.
     */
    private boolean isLoaded = false;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_review, container, false);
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
                mAdapter = new ReviewAdapter(list);
                mRecycler.setLayoutManager(new LinearLayoutManager(context));
                // The decoration spaces rows 1 dp apart, converted to pixels for the device's
                // screen density.
                mRecycler.addItemDecoration(new VerticalSpaceDecoration(DensityUtils.dp2px(context, 1)));
                mRecycler.setAdapter(mAdapter);
                mAdapter.setListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The clicked position is not used, so every row opens the same detail
                        // screen.
                        route(ReviewDetailActivity.class);
                    }
                });
            }
            isLoaded = true;
        }
    }

    private void generateData() {
        // Fills the list with ten default CommentModel instances, which gives the RecyclerView ten
        // rows.
        for (int i = 0; i < 10; i++) {
            CommentModel model = new CommentModel();
            list.add(model);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Reuses initData, whose isLoaded check makes every call after the first do nothing.
        initData();
    }

    /**
     * Passes the shared list to BaseAdapter and creates one ItemViewHolder per row, handing it the
     * click listener it was given.
     */
    private class ReviewAdapter extends BaseAdapter<CommentModel, ReviewFragment.ItemViewHolder> {

        ReviewAdapter(List<CommentModel> list) {
            super(list);
        }

        @Override
        public ReviewFragment.ItemViewHolder getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener) {
            View view = inflater.inflate(R.layout.layout_book_comment_item, parent, false);
            return new ReviewFragment.ItemViewHolder(view, listener);
        }

        @Override
        public void setView(ReviewFragment.ItemViewHolder holder, int position) {

        }
    }


    /**
     * Static, so it holds no reference to the fragment; its fields are ButterKnife bindings to the
     * view ids in the comment item layout.
     */
    static class ItemViewHolder extends BaseViewHolder {

        @BindView(R.id.book_comment_item_avatar)
        CircleImageView mAvatar;
        @BindView(R.id.book_comment_item_name)
        TextView mName;
        @BindView(R.id.book_comment_item_rating)
        RatingBar mRating;
        @BindView(R.id.book_comment_item_time)
        TextView mTime;
        @BindView(R.id.book_comment_item_title)
        TextView mTitle;
        @BindView(R.id.book_comment_item_content)
        TextView mContent;
        @BindView(R.id.book_comment_item_reply)
        TextView mReply;

        /**
         * Hands the row view and click listener to BaseViewHolder, which links row taps to the
         * adapter's listener.
         */
        ItemViewHolder(View itemView, OnItemClickListener l) {
            super(itemView, l);
        }
    }
}
