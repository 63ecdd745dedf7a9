/*
 * Attaches a click listener to the review detail header that calls
 * ReviewDetailActivity.boolDetail, and removes it again on unbind. The header view is kept in a
 * field so unbind can reach it.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReviewDetailActivity_ViewBinding implements Unbinder {
  private ReviewDetailActivity target;

  private View reviewDetailHeaderView;

  @UiThread
  public ReviewDetailActivity_ViewBinding(ReviewDetailActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set or the header lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReviewDetailActivity_ViewBinding(final ReviewDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.review_detail_header, "method 'boolDetail'");
    reviewDetailHeaderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.boolDetail(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener keeps the header from calling into the activity after release.
    reviewDetailHeaderView.setOnClickListener(null);
    reviewDetailHeaderView = null;
  }
}
