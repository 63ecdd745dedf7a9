/*
 * Binds an item row's name, state and description text views to its holder: the constructor looks
 * up each one by id under the root view, and unbind clears all three plus its own target, after
 * which a repeat call throws.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReadAreaActivity$Item2ViewHolder_ViewBinding implements Unbinder {
  private ReadAreaActivity.Item2ViewHolder target;

  @UiThread
  public ReadAreaActivity$Item2ViewHolder_ViewBinding(ReadAreaActivity.Item2ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not a TextView, and the quoted field
    // name appears in the error.
    target.mName = Utils.findRequiredViewAsType(source, R.id.read_area_item2_name, "field 'mName'", TextView.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.read_area_item2_state, "field 'mState'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.read_area_item2_desc, "field 'mDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAreaActivity.Item2ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mState = null;
    target.mDesc = null;
  }
}
