/*
 * Lets a signed-in user set a new password. The title-bar text button calls modifyPass, which
 * validates the two input fields and then sends a profile edit request with the stored auth token,
 * the stored password and the new one. initData must load the user from App first, or the request
 * is skipped. A reply code from 1000 to 1999 ends the session: it closes AccountActivity, logs
 * out, opens LoginActivity and finishes this screen.
 */
package com.dalnevo.reader.view.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.app.AppManager;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.UserModel;

import retrofit2.Call;

public class ModifyPassActivity extends BaseActivity {

    @BindView(R.id.modify_pass_1)
    EditText mPasswd1;
    @BindView(R.id.modify_pass_2)
    EditText mPasswd2;

    /**
     * Trimmed new password, written by checkInput and read by modifyPass.
     */
    private String password;

    private UserModel.UserData member;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_modify_pass, container, false);
    }

    @Override
    public void initView() {
        setTitle("修改密码");
        setTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPass();
            }
        });
    }

    @Override
    public void initData() {
        member = App.getUserData();
    }

    private void modifyPass() {
        // checkInput runs first in the && chain, so password is filled before the call. If service
        // or member is null after valid input, nothing is sent and no message is shown.
        if (checkInput() && service != null && member != null) {
            Call<String> call = service.changePassword(API.BASE_URL, "profile", member.auth,
                    App.versionName, "edit", member.passwd, password);
            call.enqueue(new StringCallBack<UserModel.UserData>(call, ModifyPassActivity.this, UserModel.UserData.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel.UserData> response) {
                    boolean parsed = false;
                    // Example: code 1000 passes the range test; code 2000 fails it and the method
                    // returns false.
                    if (response.code >= 1000 && response.code < 2000) {
                        parsed = true;
                        ModifyPassActivity.this.showToast(response.msg);
                        AppManager.finish(AccountActivity.class);
                        App.logout();
                        route(LoginActivity.class);
                        finish();
                    }
                    return parsed;
                }
            });
        }
    }

    private boolean checkInput() {
        password = mPasswd1.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入新密码");
            return false;
        }
        String confirm_password = mPasswd2.getText().toString().trim();
        // Both fields are trimmed before comparing, so "abc " and "abc" match. On a mismatch, both
        // fields are cleared and focus returns to the first one.
        if (!password.equals(confirm_password)) {
            showToast("两次输入不一致");
            mPasswd2.setText("");
            mPasswd1.setText("");
            mPasswd1.requestFocus();
            return false;
        }
        return true;
    }


}
