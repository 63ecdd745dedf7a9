/*
 * Paints a reader view's background for a theme number: 9 to 15 select a drawable, and 1 to 8
 * select a colour.
 */
package com.dalnevo.reader.manager;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.dalnevo.reader.R;

/**
 * 阅读背景：主题 1~8 为颜色，9~15 为图片
 */
public class ThemeManager {

    private static final int[] COLORS = {
            R.color.read_theme1, R.color.read_theme2, R.color.read_theme3, R.color.read_theme4,
            R.color.read_theme5, R.color.read_theme6, R.color.read_theme7, R.color.read_theme8
    };
    private static final int[] DRAWABLES = {
            R.drawable.ic_theme9, R.drawable.ic_theme10, R.drawable.ic_theme11, R.drawable.ic_theme12,
            R.drawable.ic_theme13, R.drawable.ic_theme14, R.drawable.ic_theme15
    };

    public static void setReaderTheme(int theme, View view) {
        if (theme >= 9 && theme <= 15) {
            // Theme 9 maps to index 0, so theme 12 uses DRAWABLES[3].
            view.setBackgroundResource(DRAWABLES[theme - 9]);
        } else {
            // Any number outside 1 to 15, such as 0 or 20, falls back to index 7, the colour of
            // theme 8, which is also SettingManager's default.
            int index = theme >= 1 && theme <= 8 ? theme - 1 : 7;
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), COLORS[index]));
        }
    }
}
