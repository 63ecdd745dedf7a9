/*
 * Connects a book list row's view holder to the views of its row layout, and later drops those
 * links. The constructor looks up each child of source by id and stores it, cast to its widget
 * type, in a holder field. unbind then nulls those fields and the stored target, so it can run
 * only once.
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

public class BookListFragment$ItemViewHolder_ViewBinding implements Unbinder {
  private BookListFragment.ItemViewHolder target;

  @UiThread
  public BookListFragment$ItemViewHolder_ViewBinding(BookListFragment.ItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with the id or the view is of another
    // type, and the quoted field name goes into that error message.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.books_item2_cover, "field 'mCover'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.books_item2_name, "field 'mName'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.books_item2_author, "field 'mAuthor'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.books_item2_desc, "field 'mDesc'", TextView.class);
    target.mTags = Utils.findRequiredViewAsType(source, R.id.books_item2_tags, "field 'mTags'", TagContainerLayout.class);
    target.mState = Utils.findRequiredViewAsType(source, R.id.books_item2_state, "field 'mState'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookListFragment.ItemViewHolder target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mName = null;
    target.mAuthor = null;
    target.mDesc = null;
    target.mTags = null;
    target.mState = null;
  }
}
