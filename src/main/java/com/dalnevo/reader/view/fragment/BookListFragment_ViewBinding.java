/*
 * Looks up a BookListFragment's recycler and refresh layout by id under a root view and stores
 * them in its fields, then drops both references when unbound.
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

public class BookListFragment_ViewBinding implements Unbinder {
  private BookListFragment target;

  @UiThread
  public BookListFragment_ViewBinding(BookListFragment target, View source) {
    this.target = target;

    // Throws if the id is absent from the layout or the view has another type; the quoted field
    // name appears in that error.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.book_list_recycler, "field 'mRecycler'", RecyclerView.class);
    target.mRefresher = Utils.findRequiredViewAsType(source, R.id.book_list_refresher, "field 'mRefresher'", BGARefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mRefresher = null;
  }
}
