/*
 * Fills an Item1ViewHolder's cover image, name, author, state, tag container and add button from
 * views found under one item view, and releases them on unbind. Construction and unbinding pair
 * up: the constructor sets the six fields, unbind nulls the same six and throws if called twice.
 */
package com.dalnevo.reader.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.dalnevo.reader.R;

public class ResultFragment$Item1ViewHolder_ViewBinding implements Unbinder {
    private ResultFragment.Item1ViewHolder target;

    @UiThread
    public ResultFragment$Item1ViewHolder_ViewBinding(ResultFragment.Item1ViewHolder target, View source) {
        this.target = target;

        // Each lookup finds the view by id under source and casts it to the given class; if the id
        // is missing, it fails with an error naming the quoted field, so the layout and holder
        // must stay in step.
        target.mCover = Utils.findRequiredViewAsType(source, R.id.result_item1_cover, "field 'mCover'", ImageView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.result_item1_name, "field 'mName'", TextView.class);
        target.mAuthor = Utils.findRequiredViewAsType(source, R.id.result_item1_author, "field 'mAuthor'", TextView.class);
        target.mState = Utils.findRequiredViewAsType(source, R.id.result_item1_state, "field 'mState'", TextView.class);
        target.mTags = Utils.findRequiredViewAsType(source, R.id.result_item1_tags, "field 'mTags'", TagContainerLayout.class);
        target.mAddBtn = Utils.findRequiredViewAsType(source, R.id.result_item1_add, "field 'mAddBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ResultFragment.Item1ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCover = null;
        target.mName = null;
        target.mAuthor = null;
        target.mState = null;
        target.mTags = null;
        target.mAddBtn = null;
    }
}
