/*
 * Checks the order in which StringCallBack reports a call. On success, onParsed must run once
 * while a loading dialog shows, then onFinish(true), and the dialog must be closed afterwards. On
 * a 404, on a 200 body that cannot be parsed, or on a refused connection, only onFinish(false,
 * msg) must run. run() enqueues the call and records each callback as a string. It waits for a
 * finish event and then idles 200 ms more, so a duplicate call would show up in the list.
 */
package com.dalnevo.reader.rules;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.http.API;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.Http;
import com.dalnevo.reader.http.StringCallBack;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringCallBackTest extends AppTestCase {

    private static List<String> run(Call<String> call, FeedBackActivity view) throws Exception {
        List<String> events = new ArrayList<>();
        call.enqueue(new StringCallBack<BookModel.Book>(call, view, BookModel.Book.class) {
            @Override
            public boolean onParsed(BaseResponse<BookModel.Book> parsed) {
                // Records whether the latest dialog is showing at parse time; a true result means
                // it stays open while parsing.
                events.add("parsed " + parsed.data.name + " " + ShadowDialog.getLatestDialog().isShowing());
                return true;
            }

            @Override
            public void onFinish(boolean success, String msg) {
                // The base class's finishing work runs before the event is recorded.
                super.onFinish(success, msg);
                events.add("finish " + success + (success ? "" : " " + msg));
            }
        });
        idleUntil(() -> events.size() > 0 && events.get(events.size() - 1).startsWith("finish"));
        // Extra time after the first finish, so a second finish would be recorded and break the
        // equality checks.
        idleFor(200);
        return events;
    }

    private static Call<String> get(String url) {
        // The URL is passed per call, so the tests can point the same request at other paths.
        return Http.getService().getNovelById(url, "getNovelById", "novel", "101");
    }

    @Test
    public void parsesThenFinishesOnceWhileLoadingShows() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // A FeedBackActivity is passed so a loading dialog can show; the failure runs pass null.
        List<String> events = run(get(API.BASE_URL), activity);
        assertEquals(Arrays.asList("parsed 青云剑歌 true", "finish true"), events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failuresFinishWithoutParsing() throws Exception {
        // Stripping the API path leaves the server root, so the files/ paths are served by the
        // same host.
        String host = API.BASE_URL.replace("api/apiClient/index/", "");
        // A missing file gives 404; font.ttf answers 200 with a body that cannot be parsed, so its
        // message carries 200.
        assertEquals(Arrays.asList("finish false 服务器响应错误：404"), run(get(host + "files/none.txt"), null));
        assertEquals(Arrays.asList("finish false 服务器响应错误：200"), run(get(host + "files/font.ttf"), null));
        // Nothing listens on port 1 of localhost, so the connection is refused; only the prefix is
        // checked, since the rest of the message comes from the failure itself.
        List<String> refused = run(get("http://127.0.0.1:1/"), null);
        assertEquals(1, refused.size());
        assertTrue(refused.get(0).startsWith("finish false "));
    }
}
