/*
 * Binds the four views of one download list row into a view holder's fields and clears them on
 * unbind, which may be called only once.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class DownloadActivity$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a repeat call is detected.
   */
  private DownloadActivity.ItemViewHolder target;

  @UiThread
  public DownloadActivity$ItemViewHolder_ViewBinding(DownloadActivity.ItemViewHolder target,
      View source) {
    this.target = target;

    // Looks up the view by id and casts it to the given type; the quoted field name only labels
    // the error raised if that fails.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.download_item_title, "field 'mTitle'", TextView.class);
    target.mCheck = Utils.findRequiredViewAsType(source, R.id.download_item_check, "field 'mCheck'", CheckBox.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.download_item_status, "field 'mStatus'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.download_item_progress, "field 'mProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.mTitle = null;
    target.mCheck = null;
    target.mStatus = null;
    target.mProgress = null;
  }
}
