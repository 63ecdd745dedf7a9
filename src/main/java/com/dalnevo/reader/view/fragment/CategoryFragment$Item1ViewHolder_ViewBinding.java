/*
 * Wires the title TextView of a CategoryFragment first-item holder: the constructor finds it by id
 * in the given view and stores it on the holder, and unbind clears it again.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class CategoryFragment$Item1ViewHolder_ViewBinding implements Unbinder {
  private CategoryFragment.Item1ViewHolder target;

  @UiThread
  public CategoryFragment$Item1ViewHolder_ViewBinding(CategoryFragment.Item1ViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.category_item1_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFragment.Item1ViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
