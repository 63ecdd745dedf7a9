/*
 * Binds ReadActivity.ItemViewHolder's mImage field to the CircleImageView with id
 * pagebg_item_image inside the given item view. unbind clears it and throws on a second call.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReadActivity$ItemViewHolder_ViewBinding implements Unbinder {
  private ReadActivity.ItemViewHolder target;

  /**
   * There is no one-argument constructor here, so callers must pass the item's view as source.
   */
  @UiThread
  public ReadActivity$ItemViewHolder_ViewBinding(ReadActivity.ItemViewHolder target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.pagebg_item_image, "field 'mImage'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadActivity.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
  }
}
