/*
 * Sets a ReviewFragment's single recycler from the root view by id and clears it on unbind.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReviewFragment_ViewBinding implements Unbinder {
  private ReviewFragment target;

  @UiThread
  public ReviewFragment_ViewBinding(ReviewFragment target, View source) {
    this.target = target;

    // The layout must contain this id holding a RecyclerView.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_review_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes this binding one-shot: a later call hits the check above and
    // throws.
    this.target = null;

    target.mRecycler = null;
  }
}
