/*
 * Connects a font list ViewHolder to its name text, check image and status text by looking up each
 * id under the row's view, and nulls these fields in unbind. Every lookup is required and checked
 * against the type, so a row layout that lacks one of these ids fails at construction.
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

public class FontListActivity$ViewHolder_ViewBinding implements Unbinder {
  private FontListActivity.ViewHolder target;

  @UiThread
  public FontListActivity$ViewHolder_ViewBinding(FontListActivity.ViewHolder target, View source) {
    this.target = target;

    target.mFontName = Utils.findRequiredViewAsType(source, R.id.font_name, "field 'mFontName'", TextView.class);
    target.mFontCheck = Utils.findRequiredViewAsType(source, R.id.font_checked, "field 'mFontCheck'", ImageView.class);
    target.mFontStatus = Utils.findRequiredViewAsType(source, R.id.font_status, "field 'mFontStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FontListActivity.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call has already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFontName = null;
    target.mFontCheck = null;
    target.mFontStatus = null;
  }
}
