// Stand-in for the Dalnevo (feng) account sign-in page, which belongs to the maker's own service:
// it confirms at once with an identity made from this device's ANDROID_ID.
package com.dalnevo.reader.view.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseActivity;
import com.dalnevo.reader.model.SnsModel;

public class WFAuthActivity extends BaseActivity {

    /**
     * Key under which the result Intent carries the SnsModel back to the caller.
     */
    public static final String PARAM_KEY_WFAUTH = "wf_auth";

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_wf_auth, container, false);
    }

    @Override
    public void initView() {
        setTitle("Dalnevo 账号授权");
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.wf_auth_btn)
    public void authorize(View v) {
        // ANDROID_ID stays the same across presses on one device and user (from Android 8.0 it
        // also depends on the app's signing key), so every identity field built from it repeats.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SnsModel model = new SnsModel();
        model.platform = "feng";
        model.userId = "feng_" + androidId;
        model.accesstoken = "token_" + androidId;
        // Expiration is in epoch seconds, 30 days ahead: 30 * 24 * 3600 = 2,592,000 seconds are
        // added to the current time and the sum is stored as a decimal string.
        model.expiration = String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600);
        model.userName = "feng_" + androidId;
        model.unionid = model.userId;
        Intent data = new Intent();
        data.putExtra(PARAM_KEY_WFAUTH, model);
        // The model goes back with RESULT_OK to the screen that started this one for a result, and
        // finish closes this page right away.
        setResult(RESULT_OK, data);
        finish();
    }
}
