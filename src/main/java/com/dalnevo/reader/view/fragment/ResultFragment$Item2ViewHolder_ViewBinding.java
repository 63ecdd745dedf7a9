/*
 * Binds an Item2ViewHolder's cover, name, author and type views from one item view and clears them
 * on unbind. Unlike the Item1 binding it has no tag container or add button, and it looks up its
 * own result_item2 ids.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnevo.reader.R;

public class ResultFragment$Item2ViewHolder_ViewBinding implements Unbinder {
    private ResultFragment.Item2ViewHolder target;

    @UiThread
    public ResultFragment$Item2ViewHolder_ViewBinding(ResultFragment.Item2ViewHolder target, View source) {
        this.target = target;

        target.mCover = Utils.findRequiredViewAsType(source, R.id.result_item2_cover, "field 'mCover'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.result_item2_name, "field 'mName'", TextView.class);
        target.mAuthor = Utils.findRequiredViewAsType(source, R.id.result_item2_author, "field 'mAuthor'", TextView.class);
        target.mType = Utils.findRequiredViewAsType(source, R.id.result_item2_type, "field 'mType'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResultFragment.Item2ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // With the stored target cleared first, a repeated unbind finds null and throws rather
        // than silently nulling the fields again.
        this.target = null;

        target.mCover = null;
        target.mName = null;
        target.mAuthor = null;
        target.mType = null;
    }
}
