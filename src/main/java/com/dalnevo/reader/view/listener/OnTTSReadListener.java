/*
 * Callbacks for text-to-speech startup failure, finished reading, and reading errors.
 */
package com.dalnevo.reader.view.listener;

public interface OnTTSReadListener {

    void onTTSInitError();

    void onReadComplete();

    void onReadError();
}
