/*
 * Binds a keyword list row's title TextView into KeyWordFragment.ItemViewHolder. The constructor
 * looks up R.id.keyword_title in the row view and stores it on the holder, and unbind clears it
 * again.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class KeyWordFragment$ItemViewHolder_ViewBinding implements Unbinder {
  private KeyWordFragment.ItemViewHolder target;

  @UiThread
  public KeyWordFragment$ItemViewHolder_ViewBinding(KeyWordFragment.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.keyword_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KeyWordFragment.ItemViewHolder target = this.target;
    // A second unbind call fails here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
