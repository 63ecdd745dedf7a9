/*
 * Null-safe TextView text and word-count formatting for display.
 */
package com.dalnevo.reader.helper;

import android.widget.TextView;

import java.util.Locale;

public class TextHelper {

    public static void setText(TextView view, String text) {
        view.setText(text == null ? "" : text);
    }

    public static String formatCount(long count) {
        if (count < 10000) {
            return count + "字";
        }
        // 12345 gives 1.2345, shown as "1.2万字".
        return String.format(Locale.CHINA, "%.1f万字", count / 10000.0);
    }
}
