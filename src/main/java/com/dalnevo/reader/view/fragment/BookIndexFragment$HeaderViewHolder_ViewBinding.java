/*
 * Wires a book index header view holder to its inflated layout by finding two required TextViews
 * by id and storing them in the holder. The constructor must run before the holder uses its
 * fields, and unbind clears them again.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class BookIndexFragment$HeaderViewHolder_ViewBinding implements Unbinder {
  private BookIndexFragment.HeaderViewHolder target;

  @UiThread
  public BookIndexFragment$HeaderViewHolder_ViewBinding(BookIndexFragment.HeaderViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view that is not a TextView raises an exception whose message names the
    // field.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.book_index_header_title, "field 'mTitle'", TextView.class);
    target.mDownload = Utils.findRequiredViewAsType(source, R.id.book_index_header_download, "field 'mDownload'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookIndexFragment.HeaderViewHolder target = this.target;
    // The target is nulled before its fields, so a second unbind call fails here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mDownload = null;
  }
}
