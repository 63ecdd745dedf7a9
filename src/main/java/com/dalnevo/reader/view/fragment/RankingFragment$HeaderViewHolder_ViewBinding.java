/*
 * Attaches the ranking list header's title TextView to RankingFragment.HeaderViewHolder when
 * constructed and detaches it in unbind. The holder's field is only set between those two calls.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class RankingFragment$HeaderViewHolder_ViewBinding implements Unbinder {
  private RankingFragment.HeaderViewHolder target;

  @UiThread
  public RankingFragment$HeaderViewHolder_ViewBinding(RankingFragment.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.ranking_header_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingFragment.HeaderViewHolder target = this.target;
    // Clearing target before nulling the field makes any later unbind throw instead of running a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
