/*
 * Binds the single TextView of ReadAreaActivity.Item3ViewHolder from an item view and releases it
 * again. The constructor fills the holder's field, and unbind clears it, after which this binding
 * cannot be reused.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReadAreaActivity$Item3ViewHolder_ViewBinding implements Unbinder {
  private ReadAreaActivity.Item3ViewHolder target;

  @UiThread
  public ReadAreaActivity$Item3ViewHolder_ViewBinding(ReadAreaActivity.Item3ViewHolder target,
      View source) {
    this.target = target;

    target.mBtn = Utils.findRequiredViewAsType(source, R.id.read_area_item3_btn, "field 'mBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAreaActivity.Item3ViewHolder target = this.target;
    // A second unbind call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtn = null;
  }
}
