/*
 * Base for the app's activities that builds a shared layout and runs a fixed startup sequence.
 * onCreate registers with AppManager, gets the API service, lets the subclass pick a presenter and
 * attaches it. It then stacks the title bar over the view from loadView, binds views with
 * ButterKnife, and calls initView and then initData. Protected hooks switch the title bar, the
 * back button and the status bar tint. The class also implements IBaseView with a lazily created
 * loading dialog and toasts, wraps startActivity in route helpers, and reads intent extras with
 * defaults.
 */
package com.dalnevo.reader.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.AppManager;
import com.dalnevo.reader.http.APIService;
import com.dalnevo.reader.http.Http;
import com.dalnevo.reader.presenter.AbsPresenter;

import java.io.Serializable;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    protected final String TAG = getClass().getSimpleName();

    protected Context context;
    protected Activity activity;
    protected APIService service;
    protected AbsPresenter presenter;
    protected View mRoot;
    protected View mTitleBar;

    private TextView mTitleText;
    private TextView mRightText;
    private ImageView mRightIcon;
    private ProgressDialog mLoading;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that AppManager.finish can reach this activity; onDestroy removes
        // it.
        AppManager.add(this);
        context = this;
        activity = this;
        service = Http.getService();
        // Subclasses assign presenter in initPresenter, and it is attached before the layout and
        // bound views exist.
        initPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // A vertical root holds the shared title bar above the subclass content.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitleBar = inflater.inflate(R.layout.layout_base_titlebar, root, false);
        mTitleText = mTitleBar.findViewById(R.id.base_titlebar_title);
        mRightText = mTitleBar.findViewById(R.id.base_titlebar_right_text);
        mRightIcon = mTitleBar.findViewById(R.id.base_titlebar_right_icon);
        View back = mTitleBar.findViewById(R.id.base_titlebar_back);
        // When back is unsupported, the button is removed from the layout (GONE) rather than only
        // hidden.
        if (isSupportBack()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }
        mTitleBar.setVisibility(isTitleBarShow() ? View.VISIBLE : View.GONE);
        root.addView(mTitleBar);
        // Height 0 with weight 1 makes the content fill whatever height the title bar leaves,
        // whether or not the bar is shown.
        root.addView(loadView(inflater, root), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mRoot = root;
        setContentView(root);

        // Window.setStatusBarColor exists only from Lollipop (API 21), so older versions keep the
        // theme's status bar.
        if (isStatusBarTint() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.base_titlebar_bg));
        }

        // Bound after setContentView because ButterKnife looks views up in the activity content;
        // initView and initData then run on bound fields, in that order.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    public abstract View loadView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    public abstract void initData();

    /**
     * Hook for subclasses to set presenter; the default leaves it null, and the attach and detach
     * calls are then skipped.
     */
    public void initPresenter() {
    }

    protected boolean isTitleBarShow() {
        return true;
    }

    protected boolean isSupportBack() {
        return true;
    }

    protected boolean isShowWarning() {
        return true;
    }

    protected boolean isStatusBarTint() {
        return true;
    }

    @Override
    public <T> void updateView(T t) {
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread so that presenters may call it from any thread; the dialog is
        // created once and reused, and it is not shown on a finishing activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (mLoading == null) {
                    mLoading = new ProgressDialog(context);
                    mLoading.setMessage("加载中...");
                    mLoading.setCanceledOnTouchOutside(false);
                }
                if (!mLoading.isShowing()) {
                    mLoading.show();
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        // Also posted to the UI thread; does nothing if the dialog was never created or is already
        // dismissed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoading != null && mLoading.isShowing()) {
                    mLoading.dismiss();
                }
            }
        });
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setTitleRightText(String text) {
        mRightText.setText(text);
    }

    /**
     * Unlike the one-argument version, this also makes the text visible.
     */
    public void setTitleRightText(String text, View.OnClickListener listener) {
        mRightText.setText(text);
        mRightText.setOnClickListener(listener);
        mRightText.setVisibility(View.VISIBLE);
    }

    public void setTitleRightIcon(int resId, View.OnClickListener listener) {
        mRightIcon.setImageResource(resId);
        mRightIcon.setOnClickListener(listener);
        mRightIcon.setVisibility(View.VISIBLE);
    }

    public void route(Class<?> cls) {
        route(cls, null);
    }

    /**
     * Every route variant builds the intent through newIntent; null extras add nothing.
     */
    public void route(Class<?> cls, Bundle extras) {
        startActivity(newIntent(cls, extras));
    }

    public void route(Class<?> cls, int requestCode) {
        route(cls, null, requestCode);
    }

    /**
     * The result comes back through onActivityResult with this requestCode.
     */
    public void route(Class<?> cls, Bundle extras, int requestCode) {
        startActivityForResult(newIntent(cls, extras), requestCode);
    }

    private Intent newIntent(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Falls back to Bundle.EMPTY, so every getter below returns its default when the activity was
     * started without extras.
     */
    private Bundle extras() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras : Bundle.EMPTY;
    }

    public int getIntParam(String key, int def) {
        return extras().getInt(key, def);
    }

    public String getStringParam(String key, String def) {
        return extras().getString(key, def);
    }

    public double getDoubleParam(String key, double def) {
        return extras().getDouble(key, def);
    }

    /**
     * The cast is unchecked: a stored value of another type is not detected here, and it fails
     * with ClassCastException where the caller uses it as T.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(String key, T def) {
        Serializable value = extras().getSerializable(key);
        return value != null ? (T) value : def;
    }

    /**
     * Returns null when the key is absent; no default is offered.
     */
    public List<?> getListParam(String key) {
        return (List<?>) extras().getSerializable(key);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to EasyPermissions, with this activity as the receiver of its
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, which avoids a leaked-window error.
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
        // Releases the ButterKnife bindings, then the presenter's view reference, then the
        // AppManager entry.
        unbinder.unbind();
        if (presenter != null) {
            presenter.detachView();
        }
        AppManager.remove(this);
        super.onDestroy();
    }
}
