/*
 * Binds ModifyPassActivity's mPasswd1 and mPasswd2 fields to the modify_pass_1 and modify_pass_2
 * EditTexts, which that activity's checkInput reads. unbind nulls both fields and throws
 * IllegalStateException if called a second time.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ModifyPassActivity_ViewBinding implements Unbinder {
  private ModifyPassActivity target;

  @UiThread
  public ModifyPassActivity_ViewBinding(ModifyPassActivity target) {
    // With only the activity given, ids are looked up in its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyPassActivity_ViewBinding(ModifyPassActivity target, View source) {
    this.target = target;

    target.mPasswd1 = Utils.findRequiredViewAsType(source, R.id.modify_pass_1, "field 'mPasswd1'", EditText.class);
    target.mPasswd2 = Utils.findRequiredViewAsType(source, R.id.modify_pass_2, "field 'mPasswd2'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswd1 = null;
    target.mPasswd2 = null;
  }
}
