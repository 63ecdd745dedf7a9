// Stand-in for the androidtagview library's TagContainerLayout: one TextView chip per tag, in rows that wrap,
// at most maxLines rows (0: no limit); the chips that do not fit get no room. The border setters style the
// container's own outline, the padding and theme setters the chips, existing ones included.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagContainerLayout extends ViewGroup {

    // {chip background, text colour} per theme
    private static final int[][] THEMES = {{0xFFEEEEEE, 0xFF666666}, {0xFFE0F2F1, 0xFF00897B}};

    private final GradientDrawable mBorder = new GradientDrawable();
    private final int mSpacing;
    private final int mTagHorizontalPadding;
    private float mBorderWidth;
    private int mBorderColor = 0xFFDDDDDD;
    private int mTagVerticalPadding;
    private int mTheme;
    private int mMaxLines;
    private int mUsedRight;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSpacing = (int) (4 * density);
        mTagHorizontalPadding = (int) (8 * density);
        mTagVerticalPadding = (int) (4 * density);
        mBorderWidth = density;
        mBorder.setStroke(Math.round(mBorderWidth), mBorderColor);
        setBackground(mBorder);
    }

    public void setBorderRadius(float radius) {
        mBorder.setCornerRadius(radius);
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mBorder.setStroke(Math.round(mBorderWidth), mBorderColor);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        mBorder.setStroke(Math.round(mBorderWidth), mBorderColor);
    }

    public void setTagVerticalPadding(int padding) {
        mTagVerticalPadding = padding;
        restyle();
    }

    public void setTheme(int theme) {
        mTheme = theme;
        restyle();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        requestLayout();
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            // Each chip here is a plain TextView holding its text, so lookups that walk the view
            // tree for text find tag names; the library's tag views are custom views that draw
            // their text themselves.
            TextView chip = new TextView(getContext());
            chip.setText(tag);
            chip.setTextSize(12);
            chip.setSingleLine();
            chip.setEllipsize(TextUtils.TruncateAt.END);
            style(chip);
            addView(chip);
        }
    }

    private void restyle() {
        for (int i = 0; i < getChildCount(); i++) {
            style((TextView) getChildAt(i));
        }
    }

    private void style(TextView chip) {
        int[] theme = THEMES[mTheme % THEMES.length];
        chip.setPadding(mTagHorizontalPadding, mTagVerticalPadding, mTagHorizontalPadding, mTagVerticalPadding);
        chip.setBackgroundColor(theme[0]);
        chip.setTextColor(theme[1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = place(maxRight, false) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(mUsedRight + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l - getPaddingRight(), true);
    }

    // Puts the chips in rows up to maxRight; returns the height of the rows.
    private int place(int maxRight, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int rows = 1;
        mUsedRight = x;
        for (int i = 0; i < getChildCount(); i++) {
            View chip = getChildAt(i);
            int w = chip.getMeasuredWidth();
            int h = chip.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                if (rows == mMaxLines) {
                    for (; layout && i < getChildCount(); i++) {
                        getChildAt(i).layout(0, 0, 0, 0);
                    }
                    break;
                }
                rows++;
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            if (layout) {
                chip.layout(x, y, x + w, y + h);
            }
            mUsedRight = Math.max(mUsedRight, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight - getPaddingTop();
    }
}
