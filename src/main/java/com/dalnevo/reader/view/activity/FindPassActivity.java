/*
 * Runs a password recovery screen where the user picks, by one of two tabs, whether to identify
 * the account by username or by email, then types it into a single text field. The tab handlers
 * keep type, the field's input type and its hint in step with each other. checkInput reads the
 * trimmed field into content and uses type to pick the message shown for empty input. showAutoReg
 * shows a confirmation dialog that names a given account.
 */
package com.dalnevo.reader.view.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;

public class FindPassActivity extends BaseActivity {

    @BindView(R.id.find_pass_username)
    TextView mTab1;
    @BindView(R.id.find_pass_email)
    TextView mTab2;
    @BindView(R.id.find_pass_edit)
    EditText mEdit;

    /**
     * Holds the trimmed text of mEdit. checkInput rewrites it each time it runs.
     */
    private String content;
    /**
     * 0 means username mode and 1 means email mode. checkInput reads it to choose which prompt to
     * show.
     */
    private int type = 0;

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_find_pass, container, false);
    }

    @Override
    public void initView() {
        setTitle("找回密码");
        setTitleRightText("发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Builds the message with the username placed inside it, then creates a two-button dialog and
     * marks it not cancelable before showing it.
     */
    private void showAutoReg(String username) {
        String msg = "已经发现此设备原始注册的账号为" + username + "，确认可以直接修改密码";

        AlertDialog dialog = new AlertDialog(context).builder()
                .setTitle("提示").setMsg(msg)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setCancelable(false);
        dialog.show();
    }

    @OnClick(R.id.find_pass_username)
    public void selectTab1() {
        // Disabling the tapped tab and enabling the other marks which mode is active. A disabled
        // view receives no clicks, so tapping the current tab again does nothing.
        mTab1.setEnabled(false);
        mTab2.setEnabled(true);

        type = 0;
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        mEdit.setHint(R.string.hint_input_username);
    }

    @OnClick(R.id.find_pass_email)
    public void selectTab2() {
        mTab2.setEnabled(false);
        mTab1.setEnabled(true);

        type = 1;
        // Adding the email-address variation to the text class tells the keyboard to offer an
        // email layout.
        mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEdit.setHint(R.string.hint_input_email);
    }

    /**
     * Returns false and shows a toast when the trimmed field is empty. For example, a field
     * holding only spaces trims to an empty string. Otherwise it returns true, and content holds
     * the text.
     */
    private boolean checkInput() {
        boolean result = true;
        content = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            result = false;
            if (type == 0) {
                showToast("请输入用户名");
            } else {
                showToast("请输入邮箱");
            }
        }

        return result;
    }
}
