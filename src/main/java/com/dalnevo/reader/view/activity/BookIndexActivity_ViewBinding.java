/*
 * Binds BookIndexActivity's two title views. Each is stored in a field and wired to a click
 * method, showIndex or showMark. unbind() nulls both fields, removes both listeners and throws if
 * called a second time.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class BookIndexActivity_ViewBinding implements Unbinder {
  private BookIndexActivity target;

  private View view2131624143;

  private View view2131624144;

  @UiThread
  public BookIndexActivity_ViewBinding(BookIndexActivity target) {
    // With no explicit root, lookups start at the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookIndexActivity_ViewBinding(final BookIndexActivity target, View source) {
    this.target = target;

    View view;
    // The same view instance is stored in mIndexTitle and given the listener, so the title text
    // itself is the tap target.
    view = Utils.findRequiredView(source, R.id.book_index_title_index, "field 'mIndexTitle' and method 'showIndex'");
    target.mIndexTitle = Utils.castView(view, R.id.book_index_title_index, "field 'mIndexTitle'", TextView.class);
    view2131624143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showIndex(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.book_index_title_mark, "field 'mMarkTitle' and method 'showMark'");
    target.mMarkTitle = Utils.castView(view, R.id.book_index_title_mark, "field 'mMarkTitle'", TextView.class);
    view2131624144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMark(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookIndexActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndexTitle = null;
    target.mMarkTitle = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which
    // reference the activity.
    view2131624143.setOnClickListener(null);
    view2131624143 = null;
    view2131624144.setOnClickListener(null);
    view2131624144 = null;
  }
}
