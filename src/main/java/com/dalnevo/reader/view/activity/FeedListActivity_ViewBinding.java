/*
 * Sets FeedListActivity's RecyclerView field from the view tree and clears it on unbind; without
 * an explicit root, the window's decor view is searched.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class FeedListActivity_ViewBinding implements Unbinder {
  private FeedListActivity target;

  @UiThread
  public FeedListActivity_ViewBinding(FeedListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedListActivity_ViewBinding(FeedListActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if this id is missing under source or is not a RecyclerView.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.feed_list_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedListActivity target = this.target;
    // The first unbind clears target, so a second call stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
