// Stand-in for the iFlytek speech SDK's SpeechError: the error onCompleted carries when speaking fails.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
