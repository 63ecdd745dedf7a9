/*
 * Attaches FontListActivity's mRecycler field to the RecyclerView with id font_list_recycler when
 * constructed, and detaches it in unbind. The one-argument constructor searches the activity's
 * whole window decor view.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class FontListActivity_ViewBinding implements Unbinder {
  private FontListActivity target;

  @UiThread
  public FontListActivity_ViewBinding(FontListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FontListActivity_ViewBinding(FontListActivity target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.font_list_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontListActivity target = this.target;
    // A second unbind call finds target already null and throws, so a binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
  }
}
