/*
 * Connects a feed list ItemViewHolder to its six views: it looks up each id under the given row
 * view, stores the result in the holder's field, and clears those fields again in unbind. Every
 * lookup is required and checked against the type, so a row layout that lacks an id, or holds the
 * wrong kind of view, makes construction fail instead of leaving a null field. The holder is kept
 * until unbind, which may run only once.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FeedListActivity$ItemViewHolder_ViewBinding implements Unbinder {
  private FeedListActivity.ItemViewHolder target;

  @UiThread
  public FeedListActivity$ItemViewHolder_ViewBinding(FeedListActivity.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.feed_back_item_avatar, "field 'mAvatar'", CircleImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.feed_back_item_name, "field 'mName'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.feed_back_item_time, "field 'mTime'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.feed_back_item_title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.feed_back_item_content, "field 'mContent'", TextView.class);
    target.mReply = Utils.findRequiredViewAsType(source, R.id.feed_back_item_reply, "field 'mReply'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedListActivity.ItemViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws, so each binding allows at most
    // one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatar = null;
    target.mName = null;
    target.mTime = null;
    target.mTitle = null;
    target.mContent = null;
    target.mReply = null;
  }
}
