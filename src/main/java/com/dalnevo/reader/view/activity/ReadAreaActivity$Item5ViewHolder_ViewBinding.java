/*
 * Fills the cover ImageView and name TextView of ReadAreaActivity.Item5ViewHolder from an item
 * view, and unbind reverses that by setting both fields to null.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReadAreaActivity$Item5ViewHolder_ViewBinding implements Unbinder {
  private ReadAreaActivity.Item5ViewHolder target;

  @UiThread
  public ReadAreaActivity$Item5ViewHolder_ViewBinding(ReadAreaActivity.Item5ViewHolder target,
      View source) {
    this.target = target;

    // The cover is looked up as an ImageView, unlike the text-only holders.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.read_area_item5_cover, "field 'mCover'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.read_area_item5_name, "field 'mName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAreaActivity.Item5ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before touching the fields makes unbind single-use, because the check above
    // rejects any later call with IllegalStateException.
    this.target = null;

    target.mCover = null;
    target.mName = null;
  }
}
