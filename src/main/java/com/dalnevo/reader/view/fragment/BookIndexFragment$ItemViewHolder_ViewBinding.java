/*
 * Fills a book index item holder's chapter and cached TextViews from the row view by id, and
 * releases both references on unbind. A binding instance serves exactly one unbind call.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class BookIndexFragment$ItemViewHolder_ViewBinding implements Unbinder {
  private BookIndexFragment.ItemViewHolder target;

  @UiThread
  public BookIndexFragment$ItemViewHolder_ViewBinding(BookIndexFragment.ItemViewHolder target,
      View source) {
    this.target = target;

    // The quoted field name appears only in the error raised when the view is missing or mistyped.
    target.mChapter = Utils.findRequiredViewAsType(source, R.id.book_index_item_chapter, "field 'mChapter'", TextView.class);
    target.mCached = Utils.findRequiredViewAsType(source, R.id.book_index_item_cached, "field 'mCached'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookIndexFragment.ItemViewHolder target = this.target;
    // Reaching this line with a null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChapter = null;
    target.mCached = null;
  }
}
