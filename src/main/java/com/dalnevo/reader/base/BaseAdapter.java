/*
 * Generic RecyclerView adapter over a caller-owned list. It delegates holder creation to getHolder
 * and binding to setView, and it hands the item click listener to each new holder.
 */
package com.dalnevo.reader.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Kept by reference, not copied, so changes to the caller's list show after a notify call.
     */
    private final List<T> list;
    private OnItemClickListener listener;

    public BaseAdapter(List<T> list) {
        this.list = list;
    }

    public abstract VH getHolder(LayoutInflater inflater, ViewGroup parent, int viewType, OnItemClickListener listener);

    public abstract void setView(VH holder, int position);

    public int getType(int position) {
        return 0;
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position, for example
     * position -1.
     */
    public T getModel(int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    /**
     * Read only when a holder is created, so it should be set before the first rows bind; existing
     * holders keep the listener they received.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return getHolder(LayoutInflater.from(parent.getContext()), parent, viewType, listener);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        setView(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getType(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
