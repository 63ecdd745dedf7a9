// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: produces no sound, but "speaks" the text on
// main-looper Handler steps paced by the SPEED parameter, delivering begin, progress and completion as the
// SDK does. isSpeaking() stays true while paused and turns false before onCompleted; nothing is delivered
// after stopSpeaking or destroy.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private static final int STEP_CHARS = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();
    private String mText;
    private SynthesizerListener mListener;
    private int mPos;
    private boolean mSpeaking;
    private boolean mPaused;

    /**
     * Each step reports only onSpeakProgress. onBufferProgress and onEvent are never called here,
     * while the iFlytek SDK reports synthesis buffering through onBufferProgress.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            int begin = mPos;
            mPos = Math.min(begin + STEP_CHARS, mText.length());
            mListener.onSpeakProgress(mPos * 100 / Math.max(1, mText.length()), begin, mPos);
            if (!mSpeaking || mPaused) {
                return;
            }
            if (mPos < mText.length()) {
                mHandler.postDelayed(this, stepDelay());
            } else {
                mSpeaking = false;
                mListener.onCompleted(null);
            }
        }
    };

    /**
     * The context is ignored and a synthesizer is always returned. The iFlytek SDK gives null here
     * until SpeechUtility.createUtility has been called.
     */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        synthesizer.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ErrorCode.SUCCESS);
            }
        });
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    // SPEED runs 0..100, 50 by default: about 7 characters a second at 50.
    private long stepDelay() {
        String speed = mParams.get(SpeechConstant.SPEED);
        return STEP_CHARS * 60000L / (200 + 4 * (speed == null ? 50 : Integer.parseInt(speed)));
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        mHandler.removeCallbacksAndMessages(null);
        mText = text;
        mListener = listener;
        mPos = 0;
        mSpeaking = true;
        mPaused = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        mHandler.postDelayed(mStep, stepDelay());
        return ErrorCode.SUCCESS;
    }

    public boolean isSpeaking() {
        return mSpeaking;
    }

    public void pauseSpeaking() {
        if (mSpeaking && !mPaused) {
            mPaused = true;
            mHandler.removeCallbacks(mStep);
            mListener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (mSpeaking && mPaused) {
            mPaused = false;
            mListener.onSpeakResumed();
            mHandler.postDelayed(mStep, stepDelay());
        }
    }

    public void stopSpeaking() {
        mHandler.removeCallbacksAndMessages(null);
        mSpeaking = false;
        mPaused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
