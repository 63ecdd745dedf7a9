/*
 * Shows the signed-in user's profile for editing, links social accounts and uploads a new avatar.
 * initData copies App.getUserData() into member and updateView fills the fields. The title's right
 * button runs updateProfile, which reads the fields, posts them, updates App's cached user and
 * closes the screen on success. An avatar pick leads to a crop into outUri, then a preview and a
 * multipart upload. A SnsModel reaching updateView, from the WFAuthActivity result or elsewhere,
 * is stored in snsModel and bound by snsBind; on success generateData records it in member and
 * redraws.
 */
package com.dalnevo.reader.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.adorkable.iosdialog.AlertDialog;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.app.Constant;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.event.UserUpdateEvent;
import com.dalnevo.reader.helper.TextHelper;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.CommonModel;
import com.dalnevo.reader.model.SnsModel;
import com.dalnevo.reader.model.UserModel;
import com.dalnevo.reader.presenter.impl.SnsPresenter;
import com.dalnevo.reader.utils.TimeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Relies on BaseActivity's presenter, service, activity and context fields; every request here is
 * skipped when service or member is null.
 */
public class AccountActivity extends BaseActivity {

    /**
     * Key under which onActivityResult reads a serializable SnsModel from the extras of the
     * REQUEST_CODE_WFAUTH result.
     */
    public static final String PARAM_KEY_WFAUTH = "wf_auth";
    /**
     * Differs from 1001 and 1002 so onActivityResult can tell the three results apart.
     */
    public static final int REQUEST_CODE_WFAUTH = 1003;

    @BindView(R.id.account_avatar)
    CircleImageView mAvatar;
    @BindView(R.id.account_username)
    TextView mName;
    @BindView(R.id.account_nickname)
    EditText mNick;
    @BindView(R.id.account_email)
    EditText mEmail;
    @BindView(R.id.account_phone)
    EditText mPhone;
    @BindView(R.id.account_uid)
    TextView mUID;
    @BindView(R.id.account_signature)
    EditText mSign;
    @BindView(R.id.account_dalnevo_state)
    TextView mDalneVoState;
    @BindView(R.id.account_weibo_state)
    TextView mWeiBoState;
    @BindView(R.id.account_weixin_state)
    TextView mWeiXinState;
    @BindView(R.id.account_qq_state)
    TextView mQQState;

    /**
     * Holds the cached user; its auth value goes with every request, and generateData mutates its
     * bindweibo in place.
     */
    private UserModel.UserData member;
    /**
     * nickname, email, phone and signature are filled by checkInput just before a save and reused
     * on success, so App's cache gets exactly the values that were sent.
     */
    private String nickname;
    private String email;
    private String phone;
    private String signature;
    /**
     * Pending bind data; while non-null, onResume leaves the loading indicator for snsBind's
     * onFinish to hide.
     */
    private SnsModel snsModel;
    /**
     * File URI the crop activity writes to; set when an image is picked, then read for the preview
     * and the upload.
     */
    private Uri outUri;

    private static final int REQUEST_CODE_CHOOSE = 1001;
    private static final int REQUEST_CODE_CROP = 1002;

    @Override
    public void initPresenter() {
        // The click handlers cast presenter to SnsPresenter to start the Weibo, QQ and WeChat
        // logins.
        presenter = new SnsPresenter();
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_account, container, false);
    }

    @Override
    public void initView() {
        setTitle("修改账号");
        setTitleRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });
    }

    @Override
    public void initData() {
        member = App.getUserData();
        updateView(member);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an external screen with no bind pending clears any loading indicator;
        // with a bind pending, snsBind's onFinish hides it instead.
        if (snsModel == null) {
            hideLoading();
        }
    }

    @Override
    public <T> void updateView(T data) {
        super.updateView(data);
        // Dispatches on type: UserData refills the form, SnsModel starts a bind, and null or any
        // other type gets only the base behaviour.
        if (data != null) {
            if (data instanceof UserModel.UserData) {
                UserModel.UserData member = (UserModel.UserData) data;
                // Skips the Glide avatar load once the activity is finishing or gone.
                if (activity != null && !activity.isFinishing()) {
                    Glide.with(activity).load(member.u_avatar).into(mAvatar);
                }
                mName.setText(member.u_name);
                TextHelper.setText(mNick, member.u_nickname);
                TextHelper.setText(mEmail, member.u_email);
                TextHelper.setText(mPhone, member.u_phone);
                TextHelper.setText(mUID, member.u_uid);
                TextHelper.setText(mSign, member.u_signature);
                // A label is set to the bound text only when its entry is non-null; null entries
                // leave the label as laid out.
                if (member.bindweibo != null) {
                    if (member.bindweibo.feng != null)
                        mDalneVoState.setText("已绑定");
                    if (member.bindweibo.tencent != null)
                        mQQState.setText("已绑定");
                    if (member.bindweibo.sina != null)
                        mWeiBoState.setText("已绑定");
                    if (member.bindweibo.wechat != null)
                        mWeiXinState.setText("已绑定");
                }
            } else if (data instanceof SnsModel) {
                snsModel = (SnsModel) data;
                snsBind();
            }
        }
    }

    /**
     * Sends the SnsModel's platform, id, token, expiry, name and unionid with the user's auth to
     * the "weibobind" action; nothing is sent when service, snsModel or member is null.
     */
    private void snsBind() {
        if (service != null && snsModel != null && member != null) {
            Call<String> call = service.bindSnsAccount(API.BASE_URL, "weibobind", App.versionName
                    , member.auth, snsModel.platform
                    , snsModel.userId, snsModel.accesstoken
                    , snsModel.expiration, snsModel.userName, snsModel.userName, snsModel.unionid);
            call.enqueue(new StringCallBack<CommonModel>(call, CommonModel.class) {
                @Override
                public boolean onParsed(BaseResponse<CommonModel> response) {
                    // Codes 1000 to 1999 count as success, as in every request here; 1000 binds,
                    // 2000 shows the failure toast.
                    if (response.code >= 1000
                            && response.code < 2000) {
                        showToast("绑定成功");
                        // Records the binding in member so the label updates without reloading the
                        // user.
                        generateData(snsModel);
                        return true;
                    } else {
                        showToast("绑定失败");
                    }
                    return false;
                }

                @Override
                public void onFinish(boolean succeeded, String resp) {
                    super.onFinish(succeeded, resp);
                    // Hides the indicator shown in onActivityResult, whether the bind succeeded or
                    // not.
                    hideLoading();
                }
            });
        }
    }

    /**
     * Copies the SnsModel's id, name and token into the bindweibo slot named by platform ("sina",
     * "tencent", "wechat" or "feng"), creating bindweibo on first use. An unknown platform leaves
     * member unchanged but still redraws.
     */
    private void generateData(SnsModel snsModel) {
        if ("sina".equals(snsModel.platform)) {
            UserModel.SnsBean bean = new UserModel.SnsBean();
            bean.openid = snsModel.userId;
            bean.name = snsModel.userName;
            bean.token = snsModel.accesstoken;
            if (member.bindweibo == null)
                member.bindweibo = new UserModel.SnsBind();
            member.bindweibo.sina = bean;
        } else if ("tencent".equals(snsModel.platform)) {
            UserModel.SnsBean bean = new UserModel.SnsBean();
            bean.openid = snsModel.userId;
            bean.name = snsModel.userName;
            bean.token = snsModel.accesstoken;
            if (member.bindweibo == null)
                member.bindweibo = new UserModel.SnsBind();
            member.bindweibo.tencent = bean;
        } else if ("wechat".equals(snsModel.platform)) {
            UserModel.SnsBean bean = new UserModel.SnsBean();
            bean.openid = snsModel.userId;
            bean.name = snsModel.userName;
            bean.token = snsModel.accesstoken;
            if (member.bindweibo == null)
                member.bindweibo = new UserModel.SnsBind();
            member.bindweibo.wechat = bean;
        } else if ("feng".equals(snsModel.platform)) {
            UserModel.SnsBean bean = new UserModel.SnsBean();
            bean.openid = snsModel.userId;
            bean.name = snsModel.userName;
            bean.token = snsModel.accesstoken;
            if (member.bindweibo == null)
                member.bindweibo = new UserModel.SnsBind();
            member.bindweibo.feng = bean;
        }
        updateView(member);
    }

    private void updateProfile() {
        // Reads the fields first, so the request and the cache update both use the current text.
        checkInput();
        if (service != null && member != null) {
            Call<String> call = service.updateProfile(API.BASE_URL, "profile"
                    , member.auth, App.versionName, "edit", nickname, phone, email, signature);
            call.enqueue(new StringCallBack<UserModel.UserData>(call, this, UserModel.UserData.class) {
                @Override
                public boolean onParsed(BaseResponse<UserModel.UserData> response) {
                    if (response.code >= 1000
                            && response.code < 2000) {
                        showToast(response.msg);
                        // Updates App's cached user with the same trimmed values, so later
                        // App.getUserData() calls return them.
                        App.updateUser(nickname, phone, email, signature);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onFinish(boolean succeeded, String resp) {
                    super.onFinish(succeeded, resp);
                    // Leaves the screen only when the callback reports success; otherwise the
                    // edits stay on screen.
                    if (succeeded) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Trims each field; an empty field becomes an empty string and is sent as is.
     */
    private void checkInput() {
        nickname = mNick.getText().toString().trim();
        email = mEmail.getText().toString().trim();
        phone = mPhone.getText().toString().trim();
        signature = mSign.getText().toString().trim();
    }

    @OnClick(R.id.account_avatar_btn)
    public void avatarClick() {
        // The picked image returns under REQUEST_CODE_CHOOSE and goes to cropping.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_CODE_CHOOSE);
    }

    @OnClick(R.id.account_dalnevo_btn)
    public void dalnevoClick() {
        // Opens WFAuthActivity only when "feng" is unbound; once bound, the click does nothing.
        if (member.bindweibo == null
                || member.bindweibo.feng == null)
            route(WFAuthActivity.class, REQUEST_CODE_WFAUTH);
    }

    @OnClick(R.id.account_weibo_btn)
    public void weiboClick() {
        if (member.bindweibo == null
                || member.bindweibo.sina == null) {
            // presenter is typed in the base class, so the cast is guarded; an unbound account is
            // required, as for QQ and WeChat.
            if (presenter instanceof SnsPresenter) {
                ((SnsPresenter) presenter).wbAuth();
            }
        }
    }

    @OnClick(R.id.account_qq_btn)
    public void qqClick() {
        if (member.bindweibo == null
                || member.bindweibo.tencent == null) {
            if (presenter instanceof SnsPresenter) {
                ((SnsPresenter) presenter).qqAuth();
            }
        }
    }

    @OnClick(R.id.account_weixin_btn)
    public void weixinClick() {
        if (member.bindweibo == null
                || member.bindweibo.wechat == null) {
            if (presenter instanceof SnsPresenter) {
                ((SnsPresenter) presenter).wxAuth();
            }
        }
    }

    @OnClick(R.id.account_modify_pass)
    public void modifyPasswd() {
        route(ModifyPassActivity.class);
    }

    @OnClick(R.id.account_logout_btn)
    public void logout() {
        // Negative button only dismisses; positive calls App.logout() and closes the screen.
        AlertDialog alertDialog = new AlertDialog(context).builder();
        alertDialog.setTitle("提示").setMsg("退出后则不能同步阅读进度和书签，你确定退出？")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.logout();
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks for a square crop scaled to 120x120 JPEG and written to outUri rather than returned in
     * the intent, so outUri must be set first, as onActivityResult does.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Builds the upload metadata as JSON, with an expiry in seconds 43200 past now. If
     * getCurrentTime() gives 1700000000000, the expiry is 1700000000 + 43200 = 1700043200. The
     * JSON is then passed through HttpUtils.encodeBody.
     */
    private String buildData() {
        JSONObject json = new JSONObject();
        json.put("module", "profile");
        json.put("type", "upload");
        json.put("auth", member.auth);
        json.put("apiVersion", App.versionName);
        long nowTime = TimeUtils.getCurrentTime() / 1000l + 43200l; // 12小时
        json.put("expired_date", nowTime);
        String data = json.toJSONString();
        return HttpUtils.encodeBody(data);
    }

    private void uploadAvatar() {
        if (service != null && member != null) {
            // Uploads only when the crop left a file at outUri's path.
            String filePath = outUri.getPath();
            File file = new File(filePath);
            if (file.exists()) {
                String data = buildData();
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // Sends the file as multipart field "imgupload" under its own file name.
                MultipartBody.Part muFile = MultipartBody.Part.createFormData("imgupload", file.getName(), requestBody);

                Call<String> call = service.uploadAvatar(API.BASE_URL, data, "22", "android", App.versionCode, muFile);
                call.enqueue(new StringCallBack<UserModel.UserData>(call, this, UserModel.UserData.class) {
                    @Override
                    public boolean onParsed(BaseResponse<UserModel.UserData> response) {
                        showToast(response.msg);
                        if (response.code >= 1000
                                && response.code < 2000) {
                            UserModel.UserData data = response.data;
                            // Appends "?" and the current time, so ".../a.jpg" becomes
                            // ".../a.jpg?1700000000000". Each upload then yields a new URL, and
                            // loaders do not reuse a cached old avatar.
                            data.u_avatar = data.u_avatar + "?" + TimeUtils.getCurrentTime();
                            App.updateUser(data.u_avatar);
                            // Tells EventBus subscribers to re-read the updated user.
                            EventBus.getDefault().post(new UserUpdateEvent());
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                Uri imgUri = data.getData();
                // Names the crop target by the time to the second, so each pick gets its own file
                // in Constant.DIR_CROP.
                String outPath = "file:///" + Constant.DIR_CROP + File.separator +
                        TimeUtils.getFormatedTime("yyyyMMddHHmmss") + ".jpg";
                outUri = Uri.parse(outPath);
                cropImage(imgUri);
            } else if (requestCode == REQUEST_CODE_CROP) {
                if (outUri != null) {
                    // Shows the cropped bitmap before uploading; the stream closes when the block
                    // ends.
                    try (InputStream in = getContentResolver().openInputStream(outUri)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        mAvatar.setImageBitmap(bitmap);
                        uploadAvatar();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_CODE_WFAUTH) {
                Bundle bundle = data.getExtras();
                snsModel = (SnsModel) bundle.getSerializable(PARAM_KEY_WFAUTH);
                if (snsModel != null) {
                    // Shows the loading indicator before the bind starts; snsBind's onFinish hides
                    // it.
                    showLoading();
                    updateView(snsModel);
                }
            }
        }
    }
}
