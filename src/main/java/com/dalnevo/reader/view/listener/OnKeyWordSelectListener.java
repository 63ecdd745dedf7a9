/*
 * Callback that receives a keyword once the user picks one.
 */
package com.dalnevo.reader.view.listener;

public interface OnKeyWordSelectListener {

    void onKeyWordSelected(String keyword);
}
