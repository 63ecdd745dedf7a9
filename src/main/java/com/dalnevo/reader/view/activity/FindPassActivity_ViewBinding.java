/*
 * Connects FindPassActivity's two tab text views and its edit field to the activity. A debouncing
 * listener on each tab sends its clicks to selectTab1 or selectTab2. The one-argument constructor
 * searches the window's decor view, so the activity's content must be set before binding. unbind
 * nulls the fields, detaches both listeners and throws if it is called twice.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class FindPassActivity_ViewBinding implements Unbinder {
  private FindPassActivity target;

  private View tab1View;
  private View tab2View;

  @UiThread
  public FindPassActivity_ViewBinding(FindPassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPassActivity_ViewBinding(final FindPassActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.find_pass_username, "field 'mTab1' and method 'selectTab1'");
    target.mTab1 = Utils.castView(view, R.id.find_pass_username, "field 'mTab1'", TextView.class);
    // The tab views are kept here so that unbind can remove their listeners after the activity's
    // fields are nulled.
    tab1View = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap calls selectTab1
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTab1();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_pass_email, "field 'mTab2' and method 'selectTab2'");
    target.mTab2 = Utils.castView(view, R.id.find_pass_email, "field 'mTab2'", TextView.class);
    tab2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTab2();
      }
    });
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.find_pass_edit, "field 'mEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab1 = null;
    target.mTab2 = null;
    target.mEdit = null;

    tab1View.setOnClickListener(null);
    tab1View = null;
    tab2View.setOnClickListener(null);
    tab2View = null;
  }
}
