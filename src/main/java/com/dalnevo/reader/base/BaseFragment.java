/*
 * Base for the app's fragments. It captures the context, host activity and API service on attach,
 * registers with EventBus when the class allows it, and builds its view from loadView, optionally
 * wrapped under the shared title bar. After binding with ButterKnife it calls initView. onVisible
 * is raised whenever the bound view is both user-visible and not hidden, triggered by
 * onActivityCreated, setUserVisibleHint and, for fragments opted in with setAddIn,
 * onHiddenChanged. Loading calls go to the host activity, and arguments are read with defaults.
 */
package com.dalnevo.reader.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnevo.reader.R;
import com.dalnevo.reader.http.APIService;
import com.dalnevo.reader.http.Http;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.io.Serializable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment implements IBaseView {
    protected final String TAG = getClass().getSimpleName();

    protected Context context;
    protected Activity activity;
    protected APIService service;

    private String name;
    private boolean isAddIn = false;
    private boolean isViewBound = false;
    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
        service = Http.getService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration belongs to this fragment instance and is undone in onDestroy.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // 没有 @Subscribe 方法的类不需要注册
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = loadView(inflater, container);
        if (isTitleBarShow()) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // name must be set through setName before the view is created, because the title reads
            // it only here.
            View titleBar = inflater.inflate(R.layout.layout_base_titlebar, root, false);
            ((TextView) titleBar.findViewById(R.id.base_titlebar_title)).setText(name);
            View back = titleBar.findViewById(R.id.base_titlebar_back);
            if (isSupportBack()) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back finishes the whole host activity, not only this fragment.
                        activity.finish();
                    }
                });
            } else {
                back.setVisibility(View.GONE);
            }
            root.addView(titleBar);
            // Same weighting as BaseActivity: the content takes all the height below the bar.
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            view = root;
        }
        // Binds against the final view, wrapped or not, and marks the view as ready for
        // checkVisible.
        unbinder = ButterKnife.bind(this, view);
        isViewBound = true;
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First chance to report visibility for a fragment that is already visible when it is
        // created.
        checkVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hint can arrive before the view exists; checkVisible then does nothing until
        // onActivityCreated.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            checkVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only fragments marked with setAddIn(true) react to being shown again through a hide/show
        // transaction.
        if (!hidden && isAddIn) {
            checkVisible();
        }
    }

    /**
     * onVisible fires only when the view is bound, the user-visible hint is true and the fragment
     * is not hidden; it fires again each time these become true, so subclasses get repeated calls.
     */
    private void checkVisible() {
        if (isViewBound && getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that visibility changes after the view is gone no longer reach onVisible.
        isViewBound = false;
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked because registration in onCreate may have failed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public abstract View loadView(LayoutInflater inflater, ViewGroup container);

    public abstract void initView();

    public abstract void initData();

    protected boolean isTitleBarShow() {
        return false;
    }

    protected boolean isSupportBack() {
        return true;
    }

    protected void onVisible() {
    }

    @Override
    public <T> void updateView(T t) {
    }

    @Override
    public void showLoading() {
        // With a host that is not an IBaseView, these loading calls do nothing.
        if (activity instanceof IBaseView) {
            ((IBaseView) activity).showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (activity instanceof IBaseView) {
            ((IBaseView) activity).hideLoading();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Opts in to onVisible calls driven by onHiddenChanged; whoever adds the fragment must set it.
     */
    public void setAddIn(boolean addIn) {
        isAddIn = addIn;
    }

    public void route(Class<?> cls) {
        route(cls, null);
    }

    public void route(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /**
     * Uses Bundle.EMPTY when no arguments were set, so the getters return their defaults.
     */
    private Bundle arguments() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments : Bundle.EMPTY;
    }

    public int getIntParam(String key, int def) {
        return arguments().getInt(key, def);
    }

    public String getStringParam(String key, String def) {
        return arguments().getString(key, def);
    }

    /**
     * Same unchecked cast as BaseActivity.getSerializable: a wrong type fails at the caller, not
     * here.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T getSerializable(String key, T def) {
        Serializable value = arguments().getSerializable(key);
        return value != null ? (T) value : def;
    }
}
