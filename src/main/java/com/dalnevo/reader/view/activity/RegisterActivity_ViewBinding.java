/*
 * Wires RegisterActivity to its layout. Four EditText fields for username, two passwords and email
 * are assigned directly, and five buttons get click listeners that forward to register,
 * registerDalnevo, registerWeiBo, registerQQ and registerWeiXin. Each button view is also kept in
 * a field of this binding so unbind can detach its listener. unbind sets the text fields and those
 * references to null, which leaves the binding unusable afterwards.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * These are held by this binding so unbind can reach the clicked views and remove their
   * listeners.
   */
  private View registerBtnView;
  private View dalnevoBtnView;
  private View weiboBtnView;
  private View qqBtnView;
  private View weixinBtnView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    target.etName = Utils.findRequiredViewAsType(source, R.id.register_username, "field 'etName'", EditText.class);
    target.etPass1 = Utils.findRequiredViewAsType(source, R.id.register_password1, "field 'etPass1'", EditText.class);
    target.etPass2 = Utils.findRequiredViewAsType(source, R.id.register_password2, "field 'etPass2'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'etEmail'", EditText.class);
    // One local variable is reused for every button, and it is copied into the matching field
    // before the listener is set so the reference survives for unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.register_btn, "method 'register'");
    registerBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier debounced click is still
    // pending, so a quick double tap does not call register twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_sns_dalnevo, "method 'registerDalnevo'");
    dalnevoBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerDalnevo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_sns_weibo, "method 'registerWeiBo'");
    weiboBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerWeiBo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_sns_qq, "method 'registerQQ'");
    qqBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerQQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_sns_weixin, "method 'registerWeiXin'");
    weixinBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerWeiXin(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etName = null;
    target.etPass1 = null;
    target.etPass2 = null;
    target.etEmail = null;

    // Listeners are cleared before the references are dropped; each listener holds the activity,
    // so leaving it on the view would keep calling into the released activity.
    registerBtnView.setOnClickListener(null);
    registerBtnView = null;
    dalnevoBtnView.setOnClickListener(null);
    dalnevoBtnView = null;
    weiboBtnView.setOnClickListener(null);
    weiboBtnView = null;
    qqBtnView.setOnClickListener(null);
    qqBtnView = null;
    weixinBtnView.setOnClickListener(null);
    weixinBtnView = null;
  }
}
