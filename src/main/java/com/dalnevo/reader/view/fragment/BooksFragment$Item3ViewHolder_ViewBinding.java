/*
 * Binds an Item3ViewHolder's cover image and title text view to children of one row view, and
 * nulls both on unbind, which may run only once.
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

public class BooksFragment$Item3ViewHolder_ViewBinding implements Unbinder {
  private BooksFragment.Item3ViewHolder target;

  @UiThread
  public BooksFragment$Item3ViewHolder_ViewBinding(BooksFragment.Item3ViewHolder target,
      View source) {
    this.target = target;

    // Both views must sit under source with these ids and types, or this constructor throws before
    // the holder can be used.
    target.mCover = Utils.findRequiredViewAsType(source, R.id.books_item3_cover, "field 'mCover'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.books_item3_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksFragment.Item3ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mTitle = null;
  }
}
