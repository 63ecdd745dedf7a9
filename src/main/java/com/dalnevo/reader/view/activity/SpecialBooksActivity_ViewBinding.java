/*
 * Fills SpecialBooksActivity's image view and two text views by id from the view tree and sets
 * them back to null on unbind. The one-argument constructor searches the window's decor view, so
 * the layout must already be set.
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

public class SpecialBooksActivity_ViewBinding implements Unbinder {
  private SpecialBooksActivity target;

  @UiThread
  public SpecialBooksActivity_ViewBinding(SpecialBooksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpecialBooksActivity_ViewBinding(SpecialBooksActivity target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field, if its id is absent or the view
    // has a different type, so a layout missing any of the three views fails here at bind time.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.special_books_image, "field 'mImage'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.special_books_name, "field 'mName'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.special_books_content, "field 'mContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecialBooksActivity target = this.target;
    // target is cleared first, so calling unbind a second time throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mName = null;
    target.mContent = null;
  }
}
