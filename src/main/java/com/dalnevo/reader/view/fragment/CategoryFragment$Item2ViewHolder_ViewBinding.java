/*
 * Wires the "more" TextView of a CategoryFragment second-item holder: the constructor finds it by
 * id inside the given view and stores it on the holder, and unbind later clears it.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class CategoryFragment$Item2ViewHolder_ViewBinding implements Unbinder {
  private CategoryFragment.Item2ViewHolder target;

  @UiThread
  public CategoryFragment$Item2ViewHolder_ViewBinding(CategoryFragment.Item2ViewHolder target,
      View source) {
    this.target = target;

    target.mMore = Utils.findRequiredViewAsType(source, R.id.category_item2_more, "field 'mMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFragment.Item2ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its field is cleared, so any later unbind fails at the check
    // above instead of running twice.
    this.target = null;

    target.mMore = null;
  }
}
