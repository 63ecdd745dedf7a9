/*
 * Draws one frame of a slide-over turn: the outgoing page stays put, the incoming one is shifted
 * by the finger offset and drawn over it, and a shadow strip marks its leading edge.
 */
package com.dalnevo.reader.widget.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.dalnevo.reader.model.ChapterModel;

import java.util.List;

/**
 * 覆盖翻页：新的一页跟随手指滑入，盖住旧的一页
 */
public class OverlappedWidget extends BaseReadView {

    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
            new int[]{0x66000000, 0x00000000});

    public OverlappedWidget(Context context, String bookId, String sourceId, List<ChapterModel.Chapter> chapters,
                            OnReadStateChangeListener listener) {
        super(context, bookId, sourceId, chapters, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        int width = getWidth(), shadow = width / 25;
        // With width 1080 and mOffset -300 on a next turn the incoming page starts at x = 780;
        // going back with mOffset 300 it starts at -780, so its right edge is at 300.
        int left = (int) (mNext ? width + mOffset : mOffset - width); // 滑入页的左边缘
        drawPage(canvas, mFrom);
        canvas.save();
        canvas.translate(left, 0);
        drawPage(canvas, mTo);
        canvas.restore();
        if (mNext) {
            mShadow.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
            mShadow.setBounds(left - shadow, 0, left, getHeight());
        } else {
            mShadow.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            mShadow.setBounds(left + width, 0, left + width + shadow, getHeight());
        }
        mShadow.draw(canvas);
    }
}
