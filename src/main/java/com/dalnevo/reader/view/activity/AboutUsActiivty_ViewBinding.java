/*
 * Binds the about screen's three view fields to views found by id under a source view, and routes
 * taps on the root layout to onRootClick. The constructor must run before the activity touches
 * mRoot, mVersion or mDebugInfo. unbind reverses the work exactly once, nulling the fields and
 * detaching the click listener.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class AboutUsActiivty_ViewBinding implements Unbinder {
  private AboutUsActiivty target;

  /**
   * Keeps the root view after binding so that unbind can remove its click listener.
   */
  private View view2131624067;

  @UiThread
  public AboutUsActiivty_ViewBinding(AboutUsActiivty target) {
    // The activity's decor view is the source, so every id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutUsActiivty_ViewBinding(final AboutUsActiivty target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is absent, and its message names both the field and the method
    // that need this view.
    view = Utils.findRequiredView(source, R.id.activity_aboutus_root, "field 'mRoot' and method 'onRootClick'");
    target.mRoot = Utils.castView(view, R.id.activity_aboutus_root, "field 'mRoot'", RelativeLayout.class);
    view2131624067 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a burst of taps
    // calls onRootClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRootClick();
      }
    });
    target.mVersion = Utils.findRequiredViewAsType(source, R.id.activity_aboutus_version, "field 'mVersion'", TextView.class);
    target.mDebugInfo = Utils.findRequiredViewAsType(source, R.id.aboutus_debug_info, "field 'mDebugInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutUsActiivty target = this.target;
    // A second call throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mVersion = null;
    target.mDebugInfo = null;

    // The listener is removed before the reference is dropped, so the view no longer points back
    // to the activity.
    view2131624067.setOnClickListener(null);
    view2131624067 = null;
  }
}
