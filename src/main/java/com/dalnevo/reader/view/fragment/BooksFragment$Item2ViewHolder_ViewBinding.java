/*
 * Binds an Item2ViewHolder's six view fields to children of one row view: cover, name, author,
 * description, state, and a tag container from a tag library. It nulls them again on unbind. Every
 * lookup happens in the constructor, and unbind may be called only once.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.dalnevo.reader.R;

public class BooksFragment$Item2ViewHolder_ViewBinding implements Unbinder {
  private BooksFragment.Item2ViewHolder target;

  @UiThread
  public BooksFragment$Item2ViewHolder_ViewBinding(BooksFragment.Item2ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws during construction if source has no view with that id, or if the view is
    // of another type. The quoted field name goes into that error message.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.books_item2_cover, "field 'mCover'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.books_item2_name, "field 'mName'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.books_item2_author, "field 'mAuthor'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.books_item2_desc, "field 'mDesc'", TextView.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.books_item2_state, "field 'mState'", TextView.class);
    target.mTags = Utils.findRequiredViewAsType(source, R.id.books_item2_tags, "field 'mTags'", TagContainerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksFragment.Item2ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields are nulled, so any repeat call is stopped by the check
    // above.
    this.target = null;

    target.mCover = null;
    target.mName = null;
    target.mAuthor = null;
    target.mDesc = null;
    target.mState = null;
    target.mTags = null;
  }
}
