/*
 * Binds the three views of a ranking row (icon, title and arrow) into
 * RankingFragment.ItemViewHolder by looking each one up by id in the row view. unbind sets all
 * three back to null.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class RankingFragment$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so that unbind can find the holder and clear its fields.
   */
  private RankingFragment.ItemViewHolder target;

  @UiThread
  public RankingFragment$ItemViewHolder_ViewBinding(RankingFragment.ItemViewHolder target,
      View source) {
    this.target = target;

    // The ids are resolved inside source, so the row view passed in must be the one inflated for
    // this holder.
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.ranking_item_icon, "field 'mIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.ranking_item_title, "field 'mTitle'", TextView.class);
    target.mArrow = Utils.findRequiredViewAsType(source, R.id.ranking_item_arrow, "field 'mArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingFragment.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mTitle = null;
    target.mArrow = null;
  }
}
