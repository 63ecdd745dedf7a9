/*
 * Draws a page-curl frame from BaseReadView's turn state. The lifted page is the current one going
 * forward and the incoming one going back, where it starts folded over and unfolds. The top page
 * is clipped to the dragged point's side of the fold, the page beneath to the corner's side with a
 * shadow, and that corner-side outline mirrored across the fold is painted as the page back.
 */
package com.dalnevo.reader.widget.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.dalnevo.reader.model.ChapterModel;

import java.util.List;

/**
 * 仿真翻页：手指拖起页角，折线是页角与拖到的点连线的垂直平分线；
 * 折线一侧露出下一页，翻起的部分沿折线翻到另一侧成为页背
 */
public class PageWidget extends BaseReadView {

    private final Path mPath = new Path();
    private final Matrix mMatrix = new Matrix();
    private final Paint mShadowPaint = new Paint();
    private final float[] mPoly = new float[12];

    public PageWidget(Context context, String bookId, String sourceId, List<ChapterModel.Chapter> chapters,
                      OnReadStateChangeListener listener) {
        super(context, bookId, sourceId, chapters, listener);
    }

    @Override
    protected void drawTurn(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        Page top = mNext ? mFrom : mTo, under = mNext ? mTo : mFrom;
        // 被拖起的页角 (cx, cy) 与它被拖到的点 (px, py)；折线跟随手指
        float cx = w, cy = mStartY < h / 3f ? 0 : h;
        float px = (mNext ? w : -w) + 2 * mOffset;
        // The corner rises by half the larger of the finger's distance from it and h / 5, times a
        // sine that is 0 with the corner at either edge and 1 midway: with h = 1920, a bottom turn
        // from y = 1920 at px = 0 reaches py = 1728.
        float lift = Math.max(Math.abs(mTouchY - cy), h / 5f) / 2 * (float) Math.sin(Math.PI * (cx - px) / (2 * w));
        float py = cy == 0 ? lift : h - lift;
        float dx = cx - px, dy = cy - py;
        // No fold when the corner has barely moved; this also keeps len away from 0 below.
        if (dx < 1) {
            drawPage(canvas, top);
            return;
        }
        float mx = (px + cx) / 2, my = (py + cy) / 2;
        float len = (float) Math.hypot(dx, dy), ux = dx / len, uy = dy / len, shadow = w / 12f;

        canvas.save();
        canvas.clipPath(half(w, h, mx, my, -dx, -dy));
        drawPage(canvas, top);
        canvas.restore();

        canvas.save();
        canvas.clipPath(half(w, h, mx, my, dx, dy));
        drawPage(canvas, under);
        mShadowPaint.setShader(new LinearGradient(mx, my, mx + ux * shadow, my + uy * shadow,
                0x66000000, 0, Shader.TileMode.CLAMP));
        canvas.drawPaint(mShadowPaint);
        canvas.restore();

        // 页背：翻起部分关于折线的镜像
        float k = mx * ux + my * uy;
        mMatrix.setValues(new float[]{1 - 2 * ux * ux, -2 * ux * uy, 2 * k * ux,
                -2 * ux * uy, 1 - 2 * uy * uy, 2 * k * uy, 0, 0, 1});
        // half reuses mPath, so it still holds the corner-side outline from the second call; the
        // reflection has to follow that call.
        mPath.transform(mMatrix);
        canvas.save();
        canvas.clipPath(mPath);
        Drawable bg = getBackground();
        if (bg != null) {
            bg.draw(canvas);
        }
        mShadowPaint.setShader(new LinearGradient(mx, my, mx - ux * shadow, my - uy * shadow,
                0x55000000, 0x22000000, Shader.TileMode.CLAMP));
        canvas.drawPaint(mShadowPaint);
        canvas.restore();
    }

    // 页面矩形中满足 (X - M)·d >= 0 的部分
    private Path half(int w, int h, float mx, float my, float dx, float dy) {
        float[] rect = {0, 0, w, 0, w, h, 0, h};
        int n = 0;
        // Clips the rectangle against one line, keeping corners on the wanted side plus each edge
        // crossing: at most six points, so mPoly has 12 floats.
        for (int i = 0; i < 8; i += 2) {
            float ax = rect[i], ay = rect[i + 1], bx = rect[(i + 2) % 8], by = rect[(i + 3) % 8];
            float fa = (ax - mx) * dx + (ay - my) * dy, fb = (bx - mx) * dx + (by - my) * dy;
            if (fa >= 0) {
                mPoly[n++] = ax;
                mPoly[n++] = ay;
            }
            if (fa >= 0 != fb >= 0) {
                float t = fa / (fa - fb);
                mPoly[n++] = ax + t * (bx - ax);
                mPoly[n++] = ay + t * (by - ay);
            }
        }
        mPath.reset();
        for (int i = 0; i < n; i += 2) {
            if (i == 0) {
                mPath.moveTo(mPoly[i], mPoly[i + 1]);
            } else {
                mPath.lineTo(mPoly[i], mPoly[i + 1]);
            }
        }
        mPath.close();
        return mPath;
    }
}
