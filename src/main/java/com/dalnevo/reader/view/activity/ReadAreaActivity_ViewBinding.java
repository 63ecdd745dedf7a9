/*
 * Connects ReadAreaActivity to its BGARefreshLayout and RecyclerView, and unbind drops both
 * references. The one-argument constructor searches the activity window's decor view, so the
 * activity's content must already contain both ids or the lookups throw.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.dalnevo.reader.R;

public class ReadAreaActivity_ViewBinding implements Unbinder {
  private ReadAreaActivity target;

  @UiThread
  public ReadAreaActivity_ViewBinding(ReadAreaActivity target) {
    // Delegates with the window's decor view as the search root, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadAreaActivity_ViewBinding(ReadAreaActivity target, View source) {
    this.target = target;

    target.mRefresher = Utils.findRequiredViewAsType(source, R.id.read_area_refresher, "field 'mRefresher'", BGARefreshLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.read_area_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAreaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null first means any repeated unbind throws instead of clearing the fields
    // twice.
    this.target = null;

    target.mRefresher = null;
    target.mRecycler = null;
  }
}
