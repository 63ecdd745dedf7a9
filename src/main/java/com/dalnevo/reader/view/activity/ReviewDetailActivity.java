/*
 * Shows a review detail screen whose header, when clicked, moves on to BookDetailActivity. The
 * view is inflated from activity_review_detail, and no data is loaded.
 */
package com.dalnevo.reader.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;

public class ReviewDetailActivity extends BaseActivity {
    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        // Passing false leaves attaching the view to the caller, and container only supplies
        // layout parameters.
        return inflater.inflate(R.layout.activity_review_detail, container, false);
    }

    @Override
    public void initView() {
        setTitle("书评详情");
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.review_detail_header)
    public void boolDetail(View v) {
        route(BookDetailActivity.class);
    }
}
