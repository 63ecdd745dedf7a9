/*
 * Drives text-to-speech reading through the iFlytek cloud SpeechSynthesizer for a presenter.
 * Reading starts in two steps: initTTS stores the text and creates the synthesizer, then the init
 * listener marks playback and calls startReading, which applies voice and speed from
 * SettingManager before speaking. The progress callback keeps stopPosition current. This lets
 * setVoicer and setSpeed tear the synthesizer down, trim ttsContent to resume a little before that
 * point, and rebuild it. An optional CountDownTimer from setCloseTime stops reading when it
 * finishes, and stopReading, also run when the view detaches, destroys both the synthesizer and
 * the timer.
 */
package com.dalnevo.reader.presenter.impl;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.presenter.AbsPresenter;
import com.dalnevo.reader.view.listener.OnTTSReadListener;

public class TTSPresenter extends AbsPresenter {

    /**
     * Null until initTTS and again after stopReading destroys it; each method that uses it checks
     * for null first.
     */
    private SpeechSynthesizer mTTS;

    private OnTTSReadListener listener;

    /**
     * Text currently being read; updateContent replaces it with a suffix of itself, so after a
     * voice or speed change it no longer holds the full original text.
     */
    private String ttsContent;

    /**
     * isPlaying turns true only when the synthesizer initialises successfully and false on
     * stopReading or a synthesis error, so it stays true after a normal completion; isPaused
     * tracks pauseReading and resumeReading.
     */
    private boolean isPlaying = false;
    private boolean isPaused = false;
    /**
     * End position last reported by onSpeakProgress, measured within the current ttsContent.
     */
    private int stopPosition = 0;
    private CountDownTimer timer;


    public void setListener(OnTTSReadListener listener) {
        this.listener = listener;
    }

    public void initTTS(String ttsContent) {
        this.ttsContent = ttsContent;
        // An existing synthesizer is reused, so the init listener does not fire again and the new
        // text is only stored, not spoken; speaking it then needs startReading.
        if (mTTS == null) {
            mTTS = SpeechSynthesizer.createSynthesizer(activity, ttsInitListener);
        }
    }

    private void setParams() {
        if (mTTS != null) {
            //先清除可能存在的参数
            mTTS.setParameter(SpeechConstant.PARAMS, null);
            // 设置使用云端引擎
            mTTS.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // Any stored voicer value other than 2 falls back to xiaoyan.
            String voicer;
            if (SettingManager.getInstance().getTTSReadVoicer() == 2) {
                voicer = "xiaoyu";
            } else {
                voicer = "xiaoyan";
            }
            mTTS.setParameter(SpeechConstant.VOICE_NAME, voicer);
            int ttsReadSpeed = SettingManager.getInstance().getTTSReadSpeed();
            // The speed setting is passed as its decimal string, e.g. 60 becomes "60"; pitch and
            // volume below are fixed rather than read from settings.
            mTTS.setParameter(SpeechConstant.SPEED, "" + ttsReadSpeed);
            mTTS.setParameter(SpeechConstant.PITCH, "50");
            mTTS.setParameter(SpeechConstant.VOLUME, "30");
            //设置播放器音频流类型
            mTTS.setParameter(SpeechConstant.STREAM_TYPE, "3");
            // 设置播放合成音频打断音乐播放
            mTTS.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        }
    }

    /**
     * 朗读者设置，保存后从暂停位置重新开始朗读
     *
     * @param voicer 为 2 时使用 xiaoyu，否则使用 xiaoyan
     */
    public void setVoicer(int voicer) {
        SettingManager.getInstance().setTTSReadVoicer(voicer);
        // The sleep timer is detached before stopReading, which would otherwise cancel it, and
        // reattached afterwards so the close-time countdown keeps running across the restart.
        CountDownTimer keep = timer;
        timer = null;
        stopReading();
        timer = keep;
        // stopReading destroyed the synthesizer, so initTTS builds a new one and its init callback
        // speaks the trimmed text with the new voice applied by setParams.
        updateContent();
        initTTS(ttsContent);
    }


    /**
     * 朗读语速设置，保存后从暂停位置重新开始朗读
     *
     * @param speed 语速
     */
    public void setSpeed(int speed) {
        SettingManager.getInstance().setTTSReadSpeed(speed);
        // Same restart sequence as setVoicer, keeping the sleep timer alive across stopReading.
        CountDownTimer keep = timer;
        timer = null;
        stopReading();
        timer = keep;
        updateContent();
        initTTS(ttsContent);
    }

    /**
     * 更新为暂停位置之后的内容
     */
    private void updateContent() {
        // Backs up 8 positions so a few characters before the pause are read again: stopPosition
        // 120 gives substring(112), while 5 becomes -3 and is clamped to 0.
        stopPosition -= 8;
        if (stopPosition < 0) {
            stopPosition = 0;
        }

        // A position past the end, e.g. 500 on 300 characters, restarts from the last 10
        // characters (290); text shorter than 10 restarts from 0.
        if (stopPosition > ttsContent.length()) {
            stopPosition = Math.max(0, ttsContent.length() - 10);
        }
        ttsContent = ttsContent.substring(stopPosition);
    }


    /**
     * 朗读关闭设置：到时后停止朗读
     *
     * @param minutes 分钟数
     */
    public void setCloseTime(int minutes) {
        // Any earlier timer is cancelled first, so only the latest close time applies; when
        // nothing is playing the call just clears the timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isPlaying) {
            // 30 minutes gives 1,800,000 ms, ticking every 60,000 ms; onTick only logs the whole
            // minutes left.
            timer = new CountDownTimer(minutes * 60 * 1000, 1 * 60 * 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.d(TAG, "onTick: 剩余时间：" + millisUntilFinished / 1000 / 60 + "分钟");
                }

                @Override
                public void onFinish() {
                    // stopReading also cancels and clears this same timer.
                    stopReading();
                }
            };
            timer.start();
        }
    }

    public void startReading(String content) {
        // Empty or null content is treated as a request to stop.
        if (!TextUtils.isEmpty(content)) {
            ttsContent = content;
            // While the synthesizer is still speaking, the new text is stored but not started;
            // nothing starts while mTTS is null either.
            if (mTTS != null && !mTTS.isSpeaking()) {
                // Parameters are re-read from SettingManager on every start, which is how voice
                // and speed changes take effect.
                setParams();
                mTTS.startSpeaking(content, ttsListener);
            }
        } else {
            stopReading();
        }
    }

    public void stopReading() {
        if (mTTS != null) {
            if (mTTS.isSpeaking()) {
                mTTS.stopSpeaking();
            }
            // The synthesizer is destroyed, not just stopped, so reading again needs initTTS.
            mTTS.destroy();
            mTTS = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPlaying = false;
        isPaused = false;
    }

    public void pauseReading() {
        if (mTTS != null) {
            if (mTTS.isSpeaking()) {
                // Pausing applies only while speaking and not already paused, so repeated calls do
                // nothing.
                if (!isPaused) {
                    mTTS.pauseSpeaking();
                    isPaused = true;
                }
            }
        }
    }

    public void resumeReading() {
        if (mTTS != null) {
            if (mTTS.isSpeaking()) {
                // Resuming applies only to a pause made through pauseReading, and only while the
                // synthesizer still reports speaking.
                if (isPaused) {
                    mTTS.resumeSpeaking();
                    isPaused = false;
                }
            }
        }
    }

    /**
     * Asks the synthesizer directly, unlike isPlaying, which reflects this presenter's own flag.
     */
    public boolean isSpeaking() {
        return mTTS != null && mTTS.isSpeaking();
    }

    /**
     * 正在播放中
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 是否停顿
     */
    public boolean isPaused() {
        return isPaused;
    }


    /**
     * 初始化监听。
     */
    private InitListener ttsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code == ErrorCode.SUCCESS) { //初始化成功，之后可以调用startSpeaking方法

                // Set before speaking so setCloseTime can create a timer as soon as initialisation
                // succeeds.
                isPlaying = true;
                startReading(ttsContent);   //直接开始朗读

            } else {
                showToast("讯飞语音初始化失败");
                if (listener != null) {
                    listener.onTTSInitError();
                }
            }
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener ttsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            Log.d(TAG, "onSpeakBegin");
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度
        }

        @Override
        public void onSpeakPaused() {
            Log.d(TAG, "onSpeakPaused");
        }

        @Override
        public void onSpeakResumed() {
            Log.d(TAG, "onSpeakResumed");
        }

        // Records endPos as the resume point that updateContent uses.
        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
            stopPosition = endPos;
        }

        @Override
        public void onCompleted(SpeechError error) {
            Log.d(TAG, "onCompleted");
            // Success only notifies the listener and leaves isPlaying true; an error shows its
            // description, clears isPlaying and reports onReadError.
            if (error == null) {
                if (listener != null) {
                    listener.onReadComplete();
                }
            } else {
                String errmsg = error.getErrorDescription();
                showToast(errmsg);
                isPlaying = false;
                if (listener != null) {
                    listener.onReadError();
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    @Override
    public void detachView() {
        // Releasing the synthesizer and timer here ends speech and the countdown when the view
        // goes away.
        super.detachView();
        stopReading();
    }
}
