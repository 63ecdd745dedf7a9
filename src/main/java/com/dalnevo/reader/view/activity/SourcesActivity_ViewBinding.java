/*
 * Sets SourcesActivity's RecyclerView field from the view tree and clears it on unbind; without an
 * explicit root, the window's decor view is searched.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class SourcesActivity_ViewBinding implements Unbinder {
  private SourcesActivity target;

  @UiThread
  public SourcesActivity_ViewBinding(SourcesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SourcesActivity_ViewBinding(SourcesActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if this id is missing under source or refers to a view that is
    // not a RecyclerView.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.activity_sources_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SourcesActivity target = this.target;
    // Clearing target on the first unbind makes any later call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
