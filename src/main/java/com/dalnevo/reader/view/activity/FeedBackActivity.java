/*
 * Supplies BaseActivity's hooks for this screen: it inflates the screen's layout and sets a title
 * plus right-hand title text with a click listener.
 */
package com.dalnevo.reader.view.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        // Passing false returns the view unattached, but the container's layout parameters are
        // still used.
        return inflater.inflate(R.layout.activity_feed_back, container, false);
    }

    @Override
    public void initView() {
        setTitle("编辑");
        setTitleRightText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void initData() {

    }
}
