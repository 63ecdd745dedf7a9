/*
 * Base presenter that holds the attached view and its host activity; attachView sets both and
 * detachView clears them. Subclass callbacks that outlive the screen must check view for null.
 */
package com.dalnevo.reader.presenter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dalnevo.reader.base.IBaseView;

public abstract class AbsPresenter {
    protected final String TAG = getClass().getSimpleName();

    protected IBaseView view;
    protected Activity activity;

    public void attachView(IBaseView view) {
        this.view = view;
        // A view that is not an Activity must be a support Fragment, or the cast throws; a
        // fragment that is not yet attached yields a null activity.
        this.activity = view instanceof Activity ? (Activity) view : ((Fragment) view).getActivity();
    }

    public void detachView() {
        view = null;
        activity = null;
    }

    protected void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }
}
