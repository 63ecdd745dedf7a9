/*
 * Sends clicks on the authorize button to WFAuthActivity.authorize through a debouncing listener
 * and removes that listener on unbind; the activity has no bound view fields.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class WFAuthActivity_ViewBinding implements Unbinder {
  private WFAuthActivity target;

  private View view2131624310;

  @UiThread
  public WFAuthActivity_ViewBinding(WFAuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WFAuthActivity_ViewBinding(final WFAuthActivity target, View source) {
    this.target = target;

    View view;
    // Only the method is bound here, so the description names the method alone and the view is
    // never cast.
    view = Utils.findRequiredView(source, R.id.wf_auth_btn, "method 'authorize'");
    view2131624310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.authorize(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The check and the clearing use the field itself, with no local copy, and a second call still
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching the listener releases the activity it captured.
    view2131624310.setOnClickListener(null);
    view2131624310 = null;
  }
}
