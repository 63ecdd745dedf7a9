/*
 * Runs a login screen with three ways in: a device lookup offered in a dialog, a typed user name
 * and password, and third-party sign-in. Third-party identities arrive as an SnsModel, either from
 * the presenter through updateView or from WFAuthActivity through onActivityResult. Both routes
 * store it in snsModel and call snsLogin. If no account is bound to that identity, a chain of
 * calls runs: snsUserName gets a name, snsRegister creates an account, snsBind attaches the
 * identity, and snsLogin is tried again. Each callback counts codes 1000 to 1999 as a server
 * answer, and every successful path ends in App.login followed by afterLogin.
 */
package com.dalnevo.reader.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.umeng.socialize.UMShareAPI;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.SnsModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.presenter.impl.SnsPresenter;
import com.dalnevo.reader.utils.ParamsUtils;
import com.dalnevo.reader.utils.StringUtils;
import com.dalnevo.reader.utils.TimeUtils;

import retrofit2.Call;

public class LoginActivity extends BaseActivity {
    /**
     * Key under which the WFAuthActivity result Intent must carry a serializable SnsModel;
     * onActivityResult reads it with getSerializable.
     */
    public static final String PARAM_KEY_WFAUTH = "wf_auth";
    /**
     * Passed to route when opening WFAuthActivity; onActivityResult only reads a result that has
     * this code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_WFAUTH = 1000;

    @BindView(R.id.login_username)
    EditText etUsername;
    @BindView(R.id.login_password)
    EditText etPassword;

    /**
     * Filled by checkInput from the form for a password login, or by snsRegister with the server's
     * name and a random password. A later registration overwrites typed values.
     */
    private String username;
    private String password;

    /**
     * Latest third-party identity, set by updateView or onActivityResult. snsLogin, snsUserName,
     * snsRegister and snsBind each do nothing while it is null.
     */
    private SnsModel snsModel;

    @Override
    public void initPresenter() {
        // An SnsPresenter lets the third-party buttons start authorization, and it hands its
        // SnsModel back through updateView.
        presenter = new SnsPresenter();
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    @Override
    public void initView() {
        setTitle("");
        mRoot.setBackgroundResource(R.drawable.bg_login);
        // With the title bar transparent, the bg_login background set on mRoot shows behind it.
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void initData() {
        // The device lookup starts as soon as data initialisation runs, before the user has typed
        // anything.
        loginByDeviceId();
    }

    private void loginByDeviceId() {
        if (service != null) {
            // ANDROID_ID is sent with App.deviceToken so the server can match this device to an
            // existing account.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<String> call = service.loginForToken(API.BASE_URL, "loginfortoken", App.deviceToken, android_id);
            call.enqueue(new StringCallBack<UserModel>(call, LoginActivity.this, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> response) {
                    boolean parsed = false;
                    // A code outside 1000 to 1999 leaves parsed false. Within that range, the
                    // device counts as known only when success is 1 and a member is present.
                    if (response.code >= 1000 && response.code < 2000) {
                        UserModel model = response.data;
                        if (response.success == 1 && model != null && model.member != null) {
                            // The current time is appended as a query string, so "a.png" becomes
                            // "a.png?" plus the time and the avatar URL changes with each login.
                            model.member.u_avatar += "?" + TimeUtils.getCurrentTime();
                            parsed = true;
                            // Nothing is stored yet; App.login runs only if the user confirms in
                            // the dialog.
                            showLoginDialog(model);
                        }
                    }
                    return parsed;
                }
            });
        }
    }

    private void showLoginDialog(UserModel model) {
        // setCancelable(false) means the user has to press one of the two buttons. The negative
        // handler takes no action of its own, so the screen stays open for a manual login.
        AlertDialog dialog = new AlertDialog(context).builder().setTitle("提示")
                .setMsg("该设备已注册，是否自动登录？")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // App.login stores the model before afterLogin closes the screen.
                        App.login(model);
                        afterLogin();
                    }
                }).setCancelable(false);
        dialog.show();
    }

    @OnClick(R.id.login_btn)
    public void login(View view) {
        // checkInput fills username and password, which doLogin sends, so it must run first.
        if (checkInput()) {
            doLogin();
        }
    }

    private void doLogin() {
        if (service != null) {
            // The loader shown here is hidden by onFinish when the call fails, or by afterLogin
            // when the login succeeds.
            showLoading();

            Call<String> call = service.login(API.BASE_URL, "login", username, password);

            call.enqueue(new StringCallBack<UserModel>(call, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> response) {
                    boolean parsed = false;
                    if (response.code >= 1000 && response.code < 2000) {
                        if (response.success == 1 && response.data != null && response.data.member != null) {
                            parsed = true;
                            LoginActivity.this.showToast("登录成功");
                            UserModel model = response.data;
                            if (model.member != null) {
                                // The password from the form is copied into the member before
                                // App.login stores the model.
                                model.member.passwd = password;
                                model.member.u_avatar += "?" + TimeUtils.getCurrentTime();
                            }
                            App.login(model);
                            afterLogin();
                        } else {
                            LoginActivity.this.showToast(response.msg);
                        }
                    } else {
                        LoginActivity.this.showToast(response.msg);
                    }
                    return parsed;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // When success is true the loader is left visible; afterLogin hides it just
                    // before finish.
                    if (!success) {
                        hideLoading();
                    }
                }
            });
        }
    }

    private void afterLogin() {
        hideLoading();
        finish();
    }

    @OnClick(R.id.login_forget)
    public void forget(View view) {
        route(FindPassActivity.class);
    }

    @OnClick(R.id.login_register)
    public void register(View view) {
        // RegisterActivity receives the action RegisterActivity.ACTION_NEXT in its bundle.
        Bundle bundle = ParamsUtils.newBuilder()
                .addParam("action", RegisterActivity.ACTION_NEXT)
                .build();
        route(RegisterActivity.class, bundle);
    }

    @OnClick(R.id.login_sns_dalnevo)
    public void loginDalnevo(View view) {
        // The result comes back to onActivityResult tagged with REQUEST_CODE_WFAUTH.
        route(WFAuthActivity.class, REQUEST_CODE_WFAUTH);
    }

    @OnClick(R.id.login_sns_weibo)
    public void loginWeiBo(View view) {
        // The instanceof test guards the cast in case presenter is not the SnsPresenter set in
        // initPresenter.
        if (presenter instanceof SnsPresenter) {
            ((SnsPresenter) presenter).wbAuth();
        }
    }

    @OnClick(R.id.login_sns_qq)
    public void loginQQ(View view) {
        if (presenter instanceof SnsPresenter) {
            ((SnsPresenter) presenter).qqAuth();
        }
    }

    @OnClick(R.id.login_sns_weixin)
    public void loginWeiXin(View view) {
        if (presenter instanceof SnsPresenter) {
            ((SnsPresenter) presenter).wxAuth();
        }
    }

    @Override
    public <T> void updateView(T data) {
        super.updateView(data);
        // Only an SnsModel starts a third-party login; any other data goes only to the superclass.
        if (data != null && data instanceof SnsModel) {
            snsModel = (SnsModel) data;
            snsLogin();
        }
    }

    private void snsLogin() {
        if (service != null && snsModel != null) {
            showLoading();
            // The same device identifier sent by loginByDeviceId goes along with the third-party
            // identity.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // snsModel.userName fills two adjacent arguments, and the version and device token are
            // also included.
            Call<String> call = service.snsLogin(API.BASE_URL, "login_forweibo", App.versionName,
                    snsModel.platform, snsModel.userId, snsModel.accesstoken, snsModel.expiration,
                    snsModel.userName, snsModel.userName, android_id, 0, snsModel.unionid, App.deviceToken);
            call.enqueue(new StringCallBack<UserModel>(call, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> response) {
                    boolean parsed = false;
                    if (response.code >= 1000 && response.code < 2000) {
                        UserModel model = response.data;
                        if (response.success == 1 && model != null && model.member != null) {
                            model.member.u_avatar += "?" + TimeUtils.getCurrentTime();
                            parsed = true;
                            App.login(model);
                            afterLogin();
                        } else {
                            // no account bound yet: fetch a user name and register one
                            parsed = true;
                            // The loader stays up across the whole chain, and each step's onFinish
                            // hides it on failure.
                            snsUserName();
                        }
                    } else {
                        LoginActivity.this.showToast(response.msg);
                    }
                    return parsed;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        hideLoading();
                    }
                }
            });
        }
    }

    private void snsUserName() {
        if (service != null && snsModel != null) {
            // The proposed name is the third-party user name plus a 5-character random suffix. The
            // server's reply decides the final name.
            Call<String> call = service.snsUserName(API.BASE_URL, "getUserName", App.versionName, snsModel.userName + StringUtils.getRandomString(5));
            call.enqueue(new StringCallBack<CommonModel>(call, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> response) {
                    boolean parsed = false;
                    if (response.code >= 1000 && response.code < 2000) {
                        parsed = true;
                        // The accepted name is read from msg, not from data, and passed on as the
                        // new account's user name.
                        String name = response.msg;
                        snsRegister(name);
                    } else {
                        LoginActivity.this.showToast(response.msg);
                    }
                    return parsed;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        hideLoading();
                    }
                }
            });
        }
    }

    private void snsRegister(String name) {
        if (service != null && snsModel != null && name != null) {
            // Keeping the name and password in the fields leaves the credentials of the new
            // account available on the activity after the call.
            username = name;
            // A random 9-character password is generated and sent in two adjacent arguments.
            password = StringUtils.getRandomString(9);
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<String> call = service.snsRegister(API.BASE_URL, "register", App.versionName, username, password, password, android_id, "", "");
            call.enqueue(new StringCallBack<UserModel>(call, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> response) {
                    boolean parsed = false;
                    if (response.code >= 1000 && response.code < 2000) {
                        UserModel model = response.data;
                        // Unlike the other callbacks, this one does not check success; any member
                        // returned with an answered code is enough to go on.
                        if (model != null && model.member != null) {
                            parsed = true;
                            // The new member's auth value identifies the account that snsBind
                            // attaches the third-party identity to.
                            String auth = model.member.auth;
                            snsBind(auth);
                        } else {
                            LoginActivity.this.showToast(response.msg);
                        }
                    }
                    return parsed;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        hideLoading();
                    }
                }
            });
        }
    }

    private void snsBind(String auth) {
        if (service != null && snsModel != null && auth != null) {
            // The identity fields sent here match those snsLogin sends, with snsModel.userName
            // again filling two arguments.
            Call<String> call = service.bindSnsAccount(API.BASE_URL, "weibobind", App.versionName, auth,
                    snsModel.platform, snsModel.userId, snsModel.accesstoken, snsModel.expiration,
                    snsModel.userName, snsModel.userName, snsModel.unionid);
            call.enqueue(new StringCallBack<CommonModel>(call, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> response) {
                    boolean parsed = false;
                    if (response.code >= 1000 && response.code < 2000) {
                        parsed = true;
                        // After binding, snsLogin runs again with the same snsModel, which closes
                        // the loop begun by its unbound branch.
                        snsLogin();
                    } else {
                        LoginActivity.this.showToast("登录失败");
                    }
                    return parsed;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    if (!success) {
                        hideLoading();
                    }
                }
            });
        }
    }

    private boolean checkInput() {
        // The text is trimmed, so input made only of spaces counts as empty and "  bob " is sent
        // as "bob".
        username = etUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast("请输入用户名");
            return false;
        }
        // The password is read only after the user name passes, so one toast at a time names the
        // first missing field.
        password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UMShareAPI receives every activity result, before and regardless of the WFAuth check
        // below.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_WFAUTH) {
            // The extras are read only for RESULT_OK results that carry REQUEST_CODE_WFAUTH.
            snsModel = (SnsModel) data.getExtras().getSerializable(PARAM_KEY_WFAUTH);
            if (snsModel != null) {
                // The loader is shown before updateView; snsLogin then calls showLoading again as
                // it starts the request.
                showLoading();
                updateView(snsModel);
            }
        }
    }
}
