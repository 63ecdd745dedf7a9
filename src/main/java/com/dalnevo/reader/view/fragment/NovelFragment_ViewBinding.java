/*
 * Wires NovelFragment's tab strip and pager from its inflated layout. The constructor fills mTab
 * and mPager from the source view, and unbind releases both so the fragment no longer holds the
 * views.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class NovelFragment_ViewBinding implements Unbinder {
  private NovelFragment target;

  @UiThread
  public NovelFragment_ViewBinding(NovelFragment target, View source) {
    this.target = target;

    // Each lookup casts the view to the given class, and the description string names the field in
    // the error raised if the id is not found.
    target.mTab = Utils.findRequiredViewAsType(source, R.id.fragment_novel_tab, "field 'mTab'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.fragment_novel_pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NovelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
    target.mPager = null;
  }
}
