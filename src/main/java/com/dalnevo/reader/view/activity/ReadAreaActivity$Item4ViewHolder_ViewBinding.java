/*
 * Looks up the index, name and author TextViews of ReadAreaActivity.Item4ViewHolder inside the
 * given item view and assigns them to the holder. unbind later sets the same three fields to null,
 * so the holder keeps no views once released.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ReadAreaActivity$Item4ViewHolder_ViewBinding implements Unbinder {
  private ReadAreaActivity.Item4ViewHolder target;

  @UiThread
  public ReadAreaActivity$Item4ViewHolder_ViewBinding(ReadAreaActivity.Item4ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or is not a TextView, so a layout missing
    // any of these ids fails at bind time.
    target.mIndex = Utils.findRequiredViewAsType(source, R.id.read_area_item4_index, "field 'mIndex'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.read_area_item4_name, "field 'mName'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.read_area_item4_author, "field 'mAuthor'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadAreaActivity.Item4ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndex = null;
    target.mName = null;
    target.mAuthor = null;
  }
}
