/*
 * Finds the title and "more" text views under a header view and stores them on the given
 * HeaderViewHodler, then sets them back to null in unbind. The constructor fills both fields, and
 * unbind may run only once.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ResultFragment$HeaderViewHodler_ViewBinding implements Unbinder {
    private ResultFragment.HeaderViewHodler target;

    @UiThread
    public ResultFragment$HeaderViewHodler_ViewBinding(ResultFragment.HeaderViewHodler target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.result_header_title, "field 'mTitle'", TextView.class);
        target.mMore = Utils.findRequiredViewAsType(source, R.id.result_header_more, "field 'mMore'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResultFragment.HeaderViewHodler target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The stored target is cleared before the fields are nulled, so a second unbind call sees
        // null above and throws instead of running again.
        this.target = null;

        target.mTitle = null;
        target.mMore = null;
    }
}
