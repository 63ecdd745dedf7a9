/*
 * Registers a reader account, either from a form or through a third-party sign-in, then logs the
 * user in and closes the login screens. The form path runs checkInput, then doRegister, then
 * afterRegister. The third-party path starts when a Weibo, QQ or WeChat button calls the
 * SnsPresenter auth methods, or when WFAuthActivity returns a result; any SnsModel passed to
 * updateView triggers snsLogin. If the server finds no linked account, the chain runs snsUserName,
 * snsRegister, snsBind and then snsLogin again. The fields username, password, email and snsModel
 * carry state between these asynchronous steps, so each step reads what the previous one stored.
 */
package com.dalnevo.reader.view.activity;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.umeng.socialize.UMShareAPI;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.app.AppManager;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.SnsModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.presenter.impl.SnsPresenter;
import com.dalnevo.reader.utils.CheckUtils;
import com.dalnevo.reader.utils.StringUtils;
import com.dalnevo.reader.utils.TimeUtils;

import retrofit2.Call;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.register_username)
    EditText etName;
    @BindView(R.id.register_password1)
    EditText etPass1;
    @BindView(R.id.register_password2)
    EditText etPass2;
    @BindView(R.id.register_email)
    EditText etEmail;

    public static final String PARAM_KEY_ACTION = "action";
    public static final int ACTION_NEXT = 0;
    public static final int ACTION_BACK = 1;
    /**
     * Decides what afterRegister does once registration is done; it stays ACTION_BACK unless the
     * caller passes ACTION_NEXT under PARAM_KEY_ACTION.
     */
    private int action = ACTION_BACK;
    public static final int REQUEST_CODE_WFAUTH = 1001;
    public static final String PARAM_KEY_WFAUTH = "wf_auth";

    /**
     * Filled by checkInput for the form path, but snsRegister overwrites username and password
     * with the generated name and random password.
     */
    private String username;
    private String password;
    private String email;
    /**
     * Holds the third-party identity for the whole sns chain; snsBind and the repeated snsLogin
     * read it again after the register step.
     */
    private SnsModel snsModel;

    @Override
    public void initPresenter() {
        presenter = new SnsPresenter();
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_register, container, false);
    }

    @Override
    public void initView() {
        setTitle("注册");
        // Read here rather than in a field initializer because the intent params are only
        // available once the activity is set up.
        action = getIntParam(PARAM_KEY_ACTION, ACTION_BACK);
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.register_btn)
    public void register(View view) {
        if (checkInput()) {
            doRegister();
        }
    }

    /**
     * Sends the form values together with the device's ANDROID_ID. Any code from 1000 to 1999
     * counts as a server answer worth reading: for example, 1003 with success 1 logs in, while
     * 2001 only shows msg.
     */
    private void doRegister() {
        if (service != null) {
            showLoading();
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<String> call = service.register(API.BASE_URL, "register", username, password, email, device);
            call.enqueue(new StringCallBack<UserModel>(call, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> parsed) {
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        if (parsed.success == 1 && parsed.data != null && parsed.data.member != null) {
                            showToast("注册成功");
                            UserModel model = parsed.data;
                            // The response does not carry the plain password, so the typed one is
                            // stored on the member before App.login keeps the model.
                            model.member.passwd = password;
                            // Missing u_* fields are filled from their plain counterparts, so code
                            // that reads u_uid, u_name or u_avatar gets a value whenever the
                            // server sent the other form.
                            if (TextUtils.isEmpty(model.member.u_uid)) {
                                model.member.u_uid = model.member.uid;
                            }
                            if (TextUtils.isEmpty(model.member.u_name)) {
                                model.member.u_name = model.member.username;
                            }
                            if (TextUtils.isEmpty(model.member.u_avatar)) {
                                model.member.u_avatar = model.member.avatar;
                            }
                            // Appends the current time as a query string, so an avatar path like
                            // "a.png" becomes "a.png?" plus the time, giving a new URL on each
                            // login.
                            model.member.u_avatar += "?" + TimeUtils.getCurrentTime();
                            App.login(model);
                            afterRegister();
                            return true;
                        } else {
                            showToast(parsed.msg);
                        }
                    } else {
                        showToast(parsed.msg);
                    }
                    return false;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                    // Only failure hides the spinner here; on success afterRegister hides it
                    // before leaving.
                    if (!success) {
                        hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Opens MainActivity only for ACTION_NEXT, and always closes LoginActivity and this screen, so
     * pressing back after signing up does not return to either form.
     */
    private void afterRegister() {
        hideLoading();
        if (action == ACTION_NEXT) {
            route(MainActivity.class);
        }
        AppManager.finish(LoginActivity.class);
        finish();
    }

    @OnClick(R.id.register_sns_dalnevo)
    public void registerDalnevo(View v) {
        route(WFAuthActivity.class, REQUEST_CODE_WFAUTH);
    }

    @OnClick(R.id.register_sns_weibo)
    public void registerWeiBo(View v) {
        // The instanceof guard keeps a click from doing anything if initPresenter set a different
        // presenter.
        if (presenter instanceof SnsPresenter) {
            ((SnsPresenter) presenter).wbAuth();
        }
    }

    @OnClick(R.id.register_sns_qq)
    public void registerQQ(View v) {
        if (presenter instanceof SnsPresenter) {
            ((SnsPresenter) presenter).qqAuth();
        }
    }

    @OnClick(R.id.register_sns_weixin)
    public void registerWeiXin(View v) {
        if (presenter instanceof SnsPresenter) {
            ((SnsPresenter) presenter).wxAuth();
        }
    }

    /**
     * Any SnsModel passed here, whether from onActivityResult or elsewhere, is stored and starts
     * the login with that third-party identity.
     */
    @Override
    public <T> void updateView(T t) {
        super.updateView(t);
        if (t != null && t instanceof SnsModel) {
            snsModel = (SnsModel) t;
            snsLogin();
        }
    }

    /**
     * Logs in with the third-party id, token and expiry; the user name is sent in two parameters
     * and the device id is read again. The spinner is left showing so the later steps can keep it
     * up.
     */
    private void snsLogin() {
        if (service != null && snsModel != null) {
            showLoading();
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<String> call = service.snsLogin(API.BASE_URL,
                    "login_forweibo",
                    App.versionName,
                    snsModel.platform,
                    snsModel.userId,
                    snsModel.accesstoken,
                    snsModel.expiration,
                    snsModel.userName,
                    snsModel.userName,
                    device,
                    0,
                    snsModel.unionid,
                    "");
            call.enqueue(new StringCallBack<UserModel>(call, this, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> parsed) {
                    // A code in range without success 1 and a member is taken to mean no account
                    // is bound yet. That case starts the name, register and bind chain instead of
                    // showing an error.
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        UserModel data = parsed.data;
                        if (parsed.success == 1 && data != null && data.member != null) {
                            data.member.u_avatar += "?" + TimeUtils.getCurrentTime();
                            App.login(data);
                            afterRegister();
                            return true;
                        } else {
                            // no linked account yet: get a free user name, register and bind it
                            snsUserName();
                        }
                    }
                    return false;
                }

                @Override
                public void onFinish(boolean success, String msg) {
                    super.onFinish(success, msg);
                }
            });
        }
    }

    /**
     * Asks the server for a usable name, built from the third-party name plus five random
     * characters; for example, "Lily" becomes "Lily" followed by five random characters. The
     * accepted name comes back in msg and is passed to snsRegister.
     */
    private void snsUserName() {
        if (service != null && snsModel != null) {
            Call<String> call = service.snsUserName(API.BASE_URL, "getUserName", App.versionName, snsModel.userName + StringUtils.getRandomString(5));
            call.enqueue(new StringCallBack<CommonModel>(call, this, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> parsed) {
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        String username = parsed.msg;
                        snsRegister(username);
                        return true;
                    } else {
                        showToast(parsed.msg);
                    }
                    return false;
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

    /**
     * Registers a normal account under the server-chosen name with a random nine-character
     * password. The password is sent in both password positions and the email fields are left
     * empty, so no form input is needed.
     */
    private void snsRegister(String name) {
        if (service != null && name != null) {
            username = name;
            password = StringUtils.getRandomString(9);
            String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Call<String> call = service.snsRegister(API.BASE_URL, "register", App.versionName, username, password, password, device, "", "");
            call.enqueue(new StringCallBack<UserModel>(call, this, UserModel.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel> parsed) {
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        UserModel data = parsed.data;
                        if (data != null && data.member != null) {
                            // The auth value from the new member is what snsBind sends to link the
                            // third-party identity to this account.
                            snsBind(data.member.auth);
                            return true;
                        } else {
                            showToast(parsed.msg);
                        }
                    }
                    return false;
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

    /**
     * Links the snsModel identity to the freshly registered account. On a code in range it calls
     * snsLogin again, which should now find the bound account and finish through afterRegister.
     */
    private void snsBind(String auth) {
        if (service != null && snsModel != null &&  auth != null) {
            Call<String> call = service.bindSnsAccount(API.BASE_URL,
                    "weibobind",
                    App.versionName,
                    auth,
                    snsModel.platform,
                    snsModel.userId,
                    snsModel.accesstoken,
                    snsModel.expiration,
                    snsModel.userName,
                    snsModel.userName,
                    snsModel.unionid);
            call.enqueue(new StringCallBack<CommonModel>(call, this, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> parsed) {
                    if (parsed.code >= 1000 && parsed.code < 2000) {
                        snsLogin();
                        return true;
                    } else {
                        showToast("注册失败");
                    }
                    return false;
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

    /**
     * Checks the fields in order and stops at the first empty or mismatched one, showing a toast
     * for it. The values are trimmed, so "  abc " and "abc" count as the same password.
     */
    private boolean checkInput() {
        username = etName.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showToast("请输入用户名");
            return false;
        }
        password = etPass1.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return false;
        }
        String p2 = etPass2.getText().toString().trim();
        if (TextUtils.isEmpty(p2)) {
            showToast("请输入确认密码");
            return false;
        }
        if (!password.equals(p2)) {
            showToast("两次密码不一致");
            return false;
        }
        email = etEmail.getText().toString().trim();
        // Email is optional: an empty value passes, and a non-empty one passes only if
        // CheckUtils.checkEmail accepts it.
        return TextUtils.isEmpty(email) || CheckUtils.checkEmail(email);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the Umeng share SDK so that the Weibo, QQ and WeChat auth flows started by
        // the presenter can receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_WFAUTH:
                    // WFAuthActivity returns its SnsModel as a Serializable extra under
                    // PARAM_KEY_WFAUTH; it then enters the same updateView path as the other
                    // platforms.
                    snsModel = (SnsModel) data.getExtras().getSerializable(PARAM_KEY_WFAUTH);
                    if (snsModel != null) {
                        showLoading();
                        updateView(snsModel);
                    }
                    break;
            }
        }
    }
}
