/*
 * Binds a header row's views to its holder: the constructor finds the icon and title under the
 * given root view and stores them on the holder, while unbind nulls both and drops its target, so
 * a binding can be cleared only once.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReadAreaActivity$HeaderViewHolder_ViewBinding implements Unbinder {
  private ReadAreaActivity.HeaderViewHolder target;

  @UiThread
  public ReadAreaActivity$HeaderViewHolder_ViewBinding(ReadAreaActivity.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.mIcon = Utils.findRequiredView(source, R.id.read_area_header_icon, "field 'mIcon'");
    target.mHeader = Utils.findRequiredViewAsType(source, R.id.read_area_header_title, "field 'mHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAreaActivity.HeaderViewHolder target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mHeader = null;
  }
}
