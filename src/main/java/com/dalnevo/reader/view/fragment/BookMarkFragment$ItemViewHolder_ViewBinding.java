/*
 * Binds a bookmark row's view holder to the content, chapter and time text views of its layout,
 * and clears those references on unbind.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class BookMarkFragment$ItemViewHolder_ViewBinding implements Unbinder {
  private BookMarkFragment.ItemViewHolder target;

  @UiThread
  public BookMarkFragment$ItemViewHolder_ViewBinding(BookMarkFragment.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.book_mark_item_content, "field 'mContent'", TextView.class);
    target.mChapter = Utils.findRequiredViewAsType(source, R.id.book_mark_item_chapter, "field 'mChapter'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.book_mark_item_time, "field 'mTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookMarkFragment.ItemViewHolder target = this.target;
    // Because target is nulled before the fields, this check makes unbind one-shot, and a repeat
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the holder's references to the row's views.
    target.mContent = null;
    target.mChapter = null;
    target.mTime = null;
  }
}
