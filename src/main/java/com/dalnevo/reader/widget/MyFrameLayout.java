/*
 * A FrameLayout with one runtime flag; while the flag is on it behaves exactly like its parent
 * class.
 */
package com.dalnevo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 朗读时关闭触摸：setTouchEnabled(false) 后拦截并消费所有触摸事件，页面不能翻动
 */
public class MyFrameLayout extends FrameLayout {

    /**
     * Starts true, so the layout handles touches normally until setTouchEnabled(false).
     */
    private boolean touchEnabled = true;

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while disabled routes the gesture to this layout's onTouchEvent, which
        // consumes it, so children get no further events.
        return !touchEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !touchEnabled || super.onTouchEvent(event);
    }
}
