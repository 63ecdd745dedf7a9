// Stand-in for the iFlytek speech SDK's InitListener: told on the main thread when the synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
