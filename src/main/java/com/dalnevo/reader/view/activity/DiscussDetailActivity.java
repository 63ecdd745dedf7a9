/*
 * Reuses ReviewDetailActivity and replaces only initView, without calling the parent's version, to
 * set its own title.
 */
package com.dalnevo.reader.view.activity;

/**
 * 讨论详情：与书评详情同一占位页面
 */
public class DiscussDetailActivity extends ReviewDetailActivity {

    @Override
    public void initView() {
        setTitle("讨论详情");
    }
}
