/*
 * Fills CommentActivity's tab strip field from the view tree and clears it on unbind; the
 * one-argument constructor searches the window's decor view.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if no TabLayout with this id exists under source.
    target.mTab = Utils.findRequiredViewAsType(source, R.id.comment_tab, "field 'mTab'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentActivity target = this.target;
    // unbind may run only once: the target is cleared first, so a repeat call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTab = null;
  }
}
