/*
 * Connects an Item1ViewHolder's cover image, name and author fields to child views of one row
 * view, and clears them again on unbind. The constructor does every lookup at once on the UI
 * thread. Unbind may run only once per binding, and afterwards all three of the holder's view
 * fields are null.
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

public class BooksFragment$Item1ViewHolder_ViewBinding implements Unbinder {
  private BooksFragment.Item1ViewHolder target;

  @UiThread
  public BooksFragment$Item1ViewHolder_ViewBinding(BooksFragment.Item1ViewHolder target,
      View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.books_item1_cover, "field 'mCover'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.books_item1_name, "field 'mName'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.books_item1_author, "field 'mAuthor'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksFragment.Item1ViewHolder target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mName = null;
    target.mAuthor = null;
  }
}
