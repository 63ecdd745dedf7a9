/*
 * Shows an about screen whose label reads the version name held in the static field
 * App.versionName. A long press on the root layout fills a hidden text view with the Android ID,
 * App.deviceToken and App.versionCode and makes it visible. A plain tap on the same root closes
 * the screen with a fade. Views and the tap handler are wired through the Butter Knife annotations
 * on the fields and on onRootClick.
 */
package com.dalnevo.reader.view.activity;

import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.base.BaseActivity;

public class AboutUsActiivty extends BaseActivity {
    @BindView(R.id.activity_aboutus_root)
    RelativeLayout mRoot;
    @BindView(R.id.activity_aboutus_version)
    TextView mVersion;
    @BindView(R.id.aboutus_debug_info)
    TextView mDebugInfo;

    /**
     * The screen draws no title bar, so its layout fills the window.
     */
    @Override
    protected boolean isTitleBarShow() {
        return false;
    }

    @Override
    public View loadView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_aboutus, container, false);
    }

    @Override
    public void initView() {

        // The label is built by filling the version name into the "版本：%s" template.
        mVersion.setText(String.format("版本：%s", App.versionName));
        // Returning true consumes the long press, so Android does not also deliver a click to
        // onRootClick, which would close the screen.
        mRoot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDebugInfo();
                return true;
            }
        });
    }

    /**
     * 长按时显示设备与版本信息
     */
    private void showDebugInfo() {
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // setText starts the block afresh, so a repeated long press rewrites the three lines
        // instead of stacking them, and the appends then add the remaining lines.
        mDebugInfo.setText(String.format("android id: %s\n", androidId));
        mDebugInfo.append(String.format("device token: %s\n", App.deviceToken));
        mDebugInfo.append(String.format("version code: %s\n", App.versionCode));
        // The debug text stays out of sight until the first long press makes it visible.
        mDebugInfo.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.activity_aboutus_root)
    public void onRootClick() {
        finish();
    }

    @Override
    public void finish() {
        // The fade pair is applied right after super.finish so that it replaces the default exit
        // animation for this screen.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
