/*
 * Wires a CategoryFragment header holder to its layout: the constructor looks up two TextViews by
 * id inside the given view and assigns them to the holder, and unbind nulls them again so the
 * holder stops holding those views.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class CategoryFragment$HeaderViewHolder_ViewBinding implements Unbinder {
  private CategoryFragment.HeaderViewHolder target;

  @UiThread
  public CategoryFragment$HeaderViewHolder_ViewBinding(CategoryFragment.HeaderViewHolder target,
      View source) {
    this.target = target;

    // If the id is missing, the lookup fails with an error that names the quoted field, rather
    // than leaving mTitle null.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.category_header_title, "field 'mTitle'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.category_header_info, "field 'mInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryFragment.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mInfo = null;
  }
}
