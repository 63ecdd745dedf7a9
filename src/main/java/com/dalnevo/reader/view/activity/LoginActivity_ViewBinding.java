/*
 * Wires LoginActivity to its layout. The constructor fills the username and password EditText
 * fields and attaches a DebouncingOnClickListener to each of seven buttons. Each listener passes
 * the clicked view to one LoginActivity method: login, forget, register, or one of four
 * social-login handlers. Each button view is kept in its own field so that unbind can later remove
 * its listener. unbind also nulls the target fields and must run at most once.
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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Holds the view wired to login, kept only so unbind can clear its listener; the six fields
   * below play the same part for the other buttons.
   */
  private View view2131624185;

  private View view2131624187;

  private View view2131624188;

  private View view2131624190;

  private View view2131624191;

  private View view2131624192;

  private View view2131624193;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so every id must be found somewhere in the
    // activity's current content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.login_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'etPassword'", EditText.class);
    // findRequiredView throws if the id is absent from source, and the description string names
    // the bound method in that error.
    view = Utils.findRequiredView(source, R.id.login_btn, "method 'login'");
    view2131624185 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_forget, "method 'forget'");
    view2131624187 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forget(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_register, "method 'register'");
    view2131624188 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_sns_dalnevo, "method 'loginDalnevo'");
    view2131624190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginDalnevo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_sns_weibo, "method 'loginWeiBo'");
    view2131624191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWeiBo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_sns_qq, "method 'loginQQ'");
    view2131624192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginQQ(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_sns_weixin, "method 'loginWeiXin'");
    view2131624193 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWeiXin(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUsername = null;
    target.etPassword = null;

    // Removing each listener breaks the link from the button views back to the activity captured
    // by the anonymous listeners.
    view2131624185.setOnClickListener(null);
    view2131624185 = null;
    view2131624187.setOnClickListener(null);
    view2131624187 = null;
    view2131624188.setOnClickListener(null);
    view2131624188 = null;
    view2131624190.setOnClickListener(null);
    view2131624190 = null;
    view2131624191.setOnClickListener(null);
    view2131624191 = null;
    view2131624192.setOnClickListener(null);
    view2131624192 = null;
    view2131624193.setOnClickListener(null);
    view2131624193 = null;
  }
}
