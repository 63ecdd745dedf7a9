/*
 * Binds DownloadActivity's list, count text and download button to views by id, and sends button
 * clicks to the activity's download method through a debouncing listener. unbind clears the three
 * fields and removes the click listener. The button is also kept in a field of this class so that
 * unbind can still reach it after the target has been cleared.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  /**
   * Holds the button view so its click listener can be detached in unbind.
   */
  private View view2131624150;

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadActivity_ViewBinding(final DownloadActivity target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.activity_download_recycler, "field 'mRecycler'", RecyclerView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.activity_download_count, "field 'mCount'", TextView.class);
    // The description string names both the field and the method, so a lookup failure message
    // points at both bindings.
    view = Utils.findRequiredView(source, R.id.activity_download_btn, "field 'mButton' and method 'download'");
    target.mButton = Utils.castView(view, R.id.activity_download_btn, "field 'mButton'", Button.class);
    view2131624150 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its posted
    // re-enable, so a quick double tap calls download once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is declared final so the anonymous listener can capture it; the listener keeps
        // the activity reachable until unbind removes it.
        target.download(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mCount = null;
    target.mButton = null;

    // Removing the listener drops its reference to the activity, and the stored view is then
    // cleared as well.
    view2131624150.setOnClickListener(null);
    view2131624150 = null;
  }
}
