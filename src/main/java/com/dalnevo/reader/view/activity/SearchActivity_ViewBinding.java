/*
 * Sets SearchActivity's input field from the view tree and sends clicks on the search button to
 * onSearchClick through a debouncing listener. unbind clears the field and detaches that listener.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Keeps the search button so unbind can remove its listener; no field of the activity refers to
   * this view.
   */
  private View view2131624305;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    target.mInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mInput'", EditText.class);
    // Only the method is bound for this id, so the untyped lookup is enough and no cast is needed.
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'onSearchClick'");
    view2131624305 = view;
    // Repeated taps before the main thread re-enables the listener are dropped, so one burst of
    // taps runs a single search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInput = null;

    // Detaching the listener releases the captured activity before the stored view is cleared.
    view2131624305.setOnClickListener(null);
    view2131624305 = null;
  }
}
