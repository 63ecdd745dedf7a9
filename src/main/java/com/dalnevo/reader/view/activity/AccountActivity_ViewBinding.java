/*
 * Binds the account screen to its layout, which is done in two passes. First it fills eleven view
 * fields for the avatar, the profile text, the four linked-account states and the UID. Then it
 * attaches debouncing click listeners to seven buttons, each calling one handler on
 * AccountActivity, and keeps each clicked view in its own field. unbind works only once: it nulls
 * all eleven fields, then detaches and forgets the seven listeners, so the views stop holding the
 * activity.
 */
package com.dalnevo.reader.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  /**
   * Each of the seven view fields holds one clicked button until unbind, which needs it to clear
   * that button's listener.
   */
  private View view2131624072;

  private View view2131624087;

  private View view2131624091;

  private View view2131624095;

  private View view2131624099;

  private View view2131624103;

  private View view2131624104;

  @UiThread
  public AccountActivity_ViewBinding(AccountActivity target) {
    // With no source view given, the window's decor view is searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    // view is a temporary slot reused for each button lookup below.
    View view;
    // Each lookup finds a view and casts it to the named type, and fails at once if the id is
    // missing or the type does not match.
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.account_avatar, "field 'mAvatar'", CircleImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.account_username, "field 'mName'", TextView.class);
    // Nickname, email, phone and signature are bound as EditText, so they can be edited. Name and
    // UID are TextView and only display text.
    target.mNick = Utils.findRequiredViewAsType(source, R.id.account_nickname, "field 'mNick'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.account_email, "field 'mEmail'", EditText.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.account_phone, "field 'mPhone'", EditText.class);
    target.mUID = Utils.findRequiredViewAsType(source, R.id.account_uid, "field 'mUID'", TextView.class);
    target.mSign = Utils.findRequiredViewAsType(source, R.id.account_signature, "field 'mSign'", EditText.class);
    // These four labels show the state for the DalneVo, Weibo, WeiXin and QQ entries, each of
    // which has its own button bound below.
    target.mDalneVoState = Utils.findRequiredViewAsType(source, R.id.account_dalnevo_state, "field 'mDalneVoState'", TextView.class);
    target.mWeiBoState = Utils.findRequiredViewAsType(source, R.id.account_weibo_state, "field 'mWeiBoState'", TextView.class);
    target.mWeiXinState = Utils.findRequiredViewAsType(source, R.id.account_weixin_state, "field 'mWeiXinState'", TextView.class);
    target.mQQState = Utils.findRequiredViewAsType(source, R.id.account_qq_state, "field 'mQQState'", TextView.class);
    // The button ids are separate from the display views: account_avatar_btn is clicked, while
    // account_avatar shows the image. The buttons are not stored on the activity, only in this
    // binding.
    view = Utils.findRequiredView(source, R.id.account_avatar_btn, "method 'avatarClick'");
    view2131624072 = view;
    // The debouncing listener ignores clicks that follow quickly after one another, so a fast
    // double tap calls avatarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_dalnevo_btn, "method 'dalnevoClick'");
    view2131624087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dalnevoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_weibo_btn, "method 'weiboClick'");
    view2131624091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weiboClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_qq_btn, "method 'qqClick'");
    view2131624095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.qqClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_weixin_btn, "method 'weixinClick'");
    view2131624099 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.weixinClick();
      }
    });
    // The password button and the logout button are bound in the same way and end the list of
    // seven handlers.
    view = Utils.findRequiredView(source, R.id.account_modify_pass, "method 'modifyPasswd'");
    view2131624103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyPasswd();
      }
    });
    view = Utils.findRequiredView(source, R.id.account_logout_btn, "method 'logout'");
    view2131624104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountActivity target = this.target;
    // Clearing target first makes any later call fail here, instead of nulling an activity's
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are nulled before the buttons are released, so the activity keeps no
    // views after unbinding.
    target.mAvatar = null;
    target.mName = null;
    target.mNick = null;
    target.mEmail = null;
    target.mPhone = null;
    target.mUID = null;
    target.mSign = null;
    target.mDalneVoState = null;
    target.mWeiBoState = null;
    target.mWeiXinState = null;
    target.mQQState = null;

    // Each button loses its listener and then its stored reference, in the same order the buttons
    // were bound.
    view2131624072.setOnClickListener(null);
    view2131624072 = null;
    view2131624087.setOnClickListener(null);
    view2131624087 = null;
    view2131624091.setOnClickListener(null);
    view2131624091 = null;
    view2131624095.setOnClickListener(null);
    view2131624095 = null;
    view2131624099.setOnClickListener(null);
    view2131624099 = null;
    view2131624103.setOnClickListener(null);
    view2131624103 = null;
    view2131624104.setOnClickListener(null);
    view2131624104 = null;
  }
}
