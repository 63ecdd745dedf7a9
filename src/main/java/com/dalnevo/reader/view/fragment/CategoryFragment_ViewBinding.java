/*
 * Fills a CategoryFragment's refresh layout and recycler from the root view by id and nulls them
 * on unbind, after which the binding is spent.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.dalnevo.reader.R;

public class CategoryFragment_ViewBinding implements Unbinder {
  private CategoryFragment target;

  @UiThread
  public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
    this.target = target;

    // Both views must be present: a missing one aborts the constructor with an exception.
    target.mRefresher = Utils.findRequiredViewAsType(source, R.id.fragment_category_refresher, "field 'mRefresher'", BGARefreshLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_category_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFragment target = this.target;
    // A second unbind finds the target already cleared and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefresher = null;
    target.mRecycler = null;
  }
}
