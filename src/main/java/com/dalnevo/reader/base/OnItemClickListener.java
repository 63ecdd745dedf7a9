/*
 * Receives the adapter position of a clicked row from BaseViewHolder.
 */
package com.dalnevo.reader.base;

public interface OnItemClickListener {

    void onItemClick(int position);
}
