/*
 * Attaches a ResultFragment's RecyclerView and the text view with id fragment_result_empty, both
 * found under the fragment's root view, and detaches them on unbind. After unbind, the fragment
 * must not use either field, because both are null.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ResultFragment_ViewBinding implements Unbinder {
    private ResultFragment target;

    @UiThread
    public ResultFragment_ViewBinding(ResultFragment target, View source) {
        this.target = target;

        target.mRecycler = Utils.findRequiredViewAsType(source, R.id.fragment_result_recycler, "field 'mRecycler'", RecyclerView.class);
        // Both views are required: if either id is absent from source, construction fails instead
        // of leaving a null field.
        target.mEmpty = Utils.findRequiredViewAsType(source, R.id.fragment_result_empty, "field 'mEmpty'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResultFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecycler = null;
        target.mEmpty = null;
    }
}
