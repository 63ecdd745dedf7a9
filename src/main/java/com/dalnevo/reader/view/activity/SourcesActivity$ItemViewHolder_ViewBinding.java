/*
 * Binds one sources list row to its SourcesActivity.ItemViewHolder. Four TextViews and one
 * ImageView are found under the given row view and stored on the holder, and unbind sets them back
 * to null. No listeners are attached, so unbind has nothing to detach.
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

public class SourcesActivity$ItemViewHolder_ViewBinding implements Unbinder {
  private SourcesActivity.ItemViewHolder target;

  /**
   * The source is the row's root view, so each lookup searches only within that row.
   */
  @UiThread
  public SourcesActivity$ItemViewHolder_ViewBinding(SourcesActivity.ItemViewHolder target,
      View source) {
    this.target = target;

    // A missing view or a view of the wrong type throws, and the message names the field.
    target.mName = Utils.findRequiredViewAsType(source, R.id.source_item_name, "field 'mName'", TextView.class);
    target.mPercent = Utils.findRequiredViewAsType(source, R.id.source_item_percent, "field 'mPercent'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.source_item_time, "field 'mTime'", TextView.class);
    target.mUpdate = Utils.findRequiredViewAsType(source, R.id.source_item_update, "field 'mUpdate'", TextView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.sources_item_indicator, "field 'mIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SourcesActivity.ItemViewHolder target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mPercent = null;
    target.mTime = null;
    target.mUpdate = null;
    target.mIndicator = null;
  }
}
