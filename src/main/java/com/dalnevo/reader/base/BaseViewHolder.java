/*
 * Binds a subclass's ButterKnife fields to the item view and reports clicks on the whole item to
 * an OnItemClickListener.
 */
package com.dalnevo.reader.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    protected OnItemClickListener listener;
    protected View mContainer;

    public BaseViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        mContainer = itemView;
        ButterKnife.bind(this, itemView);
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a subclass that reassigns it takes effect;
                // getAdapterPosition can be -1 (NO_POSITION) while the adapter is updating.
                if (BaseViewHolder.this.listener != null) {
                    BaseViewHolder.this.listener.onItemClick(getAdapterPosition());
                }
            }
        });
    }
}
