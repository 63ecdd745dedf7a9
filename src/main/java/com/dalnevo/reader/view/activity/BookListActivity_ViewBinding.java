/*
 * Connects BookListActivity's tab strip and pager fields to their views and clears them again.
 * Construction finds both views by id under a root view, and unbind sets both fields back to null.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class BookListActivity_ViewBinding implements Unbinder {
  private BookListActivity target;

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target) {
    // When no root is given, the activity window's decor view is searched, so the layout must
    // already be attached to the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookListActivity_ViewBinding(BookListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the field, when the id is absent
    // or the view has a different type.
    target.mTab = Utils.findRequiredViewAsType(source, R.id.book_list_tab, "field 'mTab'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.book_list_pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListActivity target = this.target;
    // The target reference is dropped during the first unbind, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mPager = null;
  }
}
