/*
 * Binds a SetFlipActivity's views and click handlers and later undoes that binding. The
 * constructor stores two check-mark ImageViews in the activity's fields and gives two buttons
 * debounced click listeners that forward to the activity's simulate and cover methods. The button
 * views are kept so unbind can detach their listeners. Construction has to come first, and unbind
 * may run only once afterwards.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class SetFlipActivity_ViewBinding implements Unbinder {
  private SetFlipActivity target;

  /**
   * Held only so unbind can remove the listener on the simulate button.
   */
  private View view2131624234;

  private View view2131624237;

  @UiThread
  public SetFlipActivity_ViewBinding(SetFlipActivity target) {
    // Searches the whole window decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetFlipActivity_ViewBinding(final SetFlipActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws, and the quoted text names the field in the
    // message.
    target.mSimuChecked = Utils.findRequiredViewAsType(source, R.id.set_flip_simulate_checked, "field 'mSimuChecked'", ImageView.class);
    target.mCoverChecked = Utils.findRequiredViewAsType(source, R.id.set_flip_cover_checked, "field 'mCoverChecked'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.set_flip_simulate_btn, "method 'simulate'");
    view2131624234 = view;
    // The debouncing listener drops repeat clicks that arrive before the main thread resets it, so
    // a double tap calls simulate once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.simulate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_flip_cover_btn, "method 'cover'");
    view2131624237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cover(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetFlipActivity target = this.target;
    // A second unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSimuChecked = null;
    target.mCoverChecked = null;

    // Removing the listeners stops the buttons from keeping the activity reachable through the
    // anonymous classes.
    view2131624234.setOnClickListener(null);
    view2131624234 = null;
    view2131624237.setOnClickListener(null);
    view2131624237 = null;
  }
}
