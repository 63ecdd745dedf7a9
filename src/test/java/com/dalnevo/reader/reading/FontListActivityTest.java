/*
 * Walks through the reading-font list opened from the reader's settings. It downloads a font
 * through the system DownloadManager, chooses it and checks that the reader redraws with the new
 * typeface. Then it switches to the bold system font, and finally leaves without a change. fonts
 * and list point at the screen opened last by openFonts, so the helpers act on that screen. The
 * test completes the download itself by fetching the file from the request's URI into its
 * destination and marking the request successful, which the screen picks up by polling.
 */
package com.dalnevo.reader.reading;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;

import com.dalnevo.reader.R;
import com.dalnevo.reader.base.BaseAdapter;
import com.dalnevo.reader.model.FontModel;
import com.dalnevo.reader.manager.SettingManager;
import com.dalnevo.reader.view.activity.FontListActivity;
import com.dalnevo.reader.widget.reader.BaseReadView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FontListActivityTest extends ReaderTestCase {

    private FontListActivity fonts;
    private RecyclerView list;

    private void openFonts(Intent intent) throws Exception {
        fonts = Robolectric.buildActivity(FontListActivity.class, sent(intent)).setup().get();
        list = (RecyclerView) fonts.findViewById(R.id.font_list_recycler);
        // The list is ready once the downloadable font's row is bound.
        waitFor(() -> find(list, "方正楷体") != null);
    }

    private void choose(String font) throws Exception {
        list.findContainingItemView(find(list, font)).performClick();
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    private FontModel font(int row) {
        // Reads the adapter's model for a row, giving access to the download id the screen stored
        // on it.
        return ((BaseAdapter<FontModel, ?>) list.getAdapter()).getModel(row);
    }

    @Test
    public void chooseOrDownloadAReadingFont() throws Exception {
        open(readIntent(false), 2);
        click(R.id.setting_font_type);
        Intent intent = shadowOf(reader).getNextStartedActivity();
        openFonts(intent);
        DownloadManager downloads = (DownloadManager) fonts.getSystemService(Context.DOWNLOAD_SERVICE);
        // Enqueued first so that the font's request does not get the first id. The lookup below
        // must then use the id the screen stored on row 2.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))); // the system's ids start at 1
        list.findContainingItemView(find(list, "方正楷体")).performClick();
        // Row 2 is the clicked font, and its model's downloadID must name the request just
        // enqueued.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(font(2).downloadID));
        assertTrue(request.getUri().toString().endsWith("/files/kaiti.ttf"));
        assertEquals("方正楷体", request.getTitle());
        File file = new File(request.getDestination().getPath()); // the system's download service saves it
        file.getParentFile().mkdirs();
        // Fetches the file the request points at and writes it to the request's destination.
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL); // at once: the activity polls it in a loop
        // Once the screen sees the successful status, the row shows the downloaded label.
        waitFor(() -> find(list, "已下载") != null);
        choose("方正楷体");
        fonts.findViewById(R.id.base_titlebar_back).performClick();
        // Going back has already saved the choice in SettingManager.
        assertEquals("方正楷体", SettingManager.getInstance().getReadFont());
        BaseReadView before = page();
        // Hands the font screen's result back to the reader, which then builds a new page view.
        shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, sent(shadowOf(fonts).getResultIntent()));
        // Comparing identity makes the wait end only on a replacement page view, not on the old
        // one.
        waitFor(() -> page() != before && page().isPrepared);
        TextPaint paint = ReflectionHelpers.getField(page(), "mTextPaint"), plain = new TextPaint(paint);
        plain.setTypeface(Typeface.DEFAULT);
        // The paint with the chosen typeface must measure the text more than 0.5 px away from a
        // copy using Typeface.DEFAULT, showing the font was applied.
        assertNotEquals(plain.measureText("Reader 123"), paint.measureText("Reader 123"), 0.5f);
        openFonts(intent);
        choose("系统（加粗）");
        fonts.findViewById(R.id.base_titlebar_back).performClick();
        assertEquals("系统（加粗）", SettingManager.getInstance().getReadFont());
        openFonts(intent);
        fonts.findViewById(R.id.base_titlebar_back).performClick();
        // Leaving without a choice returns has_changed as false. The default of true makes this
        // fail if the extra is missing.
        assertFalse(shadowOf(fonts).getResultIntent().getBooleanExtra("has_changed", true));
        assertEquals("系统（加粗）", SettingManager.getInstance().getReadFont());
    }
}
