/*
 * Sets CategoryDialog's title text and tag container from the view tree and clears both fields on
 * unbind. The one-argument constructor searches the window's decor view.
 */
package com.dalnevo.reader.view.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class CategoryDialog_ViewBinding implements Unbinder {
  private CategoryDialog target;

  @UiThread
  public CategoryDialog_ViewBinding(CategoryDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoryDialog_ViewBinding(CategoryDialog target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.category_dialog_title, "field 'mTitle'", TextView.class);
    // Throws IllegalStateException if the container id is missing or the view is not a
    // LinearLayout, before initData adds any items to it.
    target.mTags = Utils.findRequiredViewAsType(source, R.id.category_dialog_tags, "field 'mTags'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryDialog target = this.target;
    // The first unbind clears target, so any repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mTags = null;
  }
}
