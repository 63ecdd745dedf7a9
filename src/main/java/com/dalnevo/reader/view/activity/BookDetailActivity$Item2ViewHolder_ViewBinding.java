/*
 * Binds the three views of a related-item row (cover image, name text and author text) from the
 * row view into an Item2ViewHolder, and unbind() clears them again. Each lookup fails with an
 * exception quoting the field description if the id is missing or the view has another type.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class BookDetailActivity$Item2ViewHolder_ViewBinding implements Unbinder {
  private BookDetailActivity.Item2ViewHolder target;

  @UiThread
  public BookDetailActivity$Item2ViewHolder_ViewBinding(BookDetailActivity.Item2ViewHolder target,
      View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.related_item_cover, "field 'mCover'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.related_item_name, "field 'mName'", TextView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, R.id.related_item_author, "field 'mAuthor'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity.Item2ViewHolder target = this.target;
    // A second unbind() finds target already nulled and throws, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCover = null;
    target.mName = null;
    target.mAuthor = null;
  }
}
