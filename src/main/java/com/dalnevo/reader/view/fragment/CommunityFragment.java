/*
 * Shows a community screen inflated from its own layout resource, with the title bar shown and
 * back support turned off; its view and data setup steps do nothing.
 */
package com.dalnevo.reader.view.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseFragment;

public class CommunityFragment extends BaseFragment {

    @Override
    protected boolean isTitleBarShow() {
        return true;
    }

    @Override
    protected boolean isSupportBack() {
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_community, container, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
