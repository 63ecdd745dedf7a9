/*
 * Checks the search screen: typed text brings suggestions from "autocomplate", picking one runs
 * "novel_search" by name, and a screen opened with a keyword and keyword_type searches at once, by
 * author for type 1. The last two tests tap "+ 书架" on a result, logged in and logged out, and
 * check the "customNovel" request and the Shelf row in the app database.
 */
package com.dalnevo.reader.store;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalnevo.reader.R;
import com.dalnevo.reader.app.App;
import com.dalnevo.reader.db.entity.Shelf;
import com.dalnevo.reader.model.BookModel;
import com.dalnevo.reader.view.activity.BookDetailActivity;
import com.dalnevo.reader.view.activity.LoginActivity;
import com.dalnevo.reader.view.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchActivityTest extends StoreTestCase {

    /**
     * With a null keyword no extras are set and the screen opens empty; otherwise keyword and
     * keyword_type go in as extras.
     */
    private static SearchActivity open(String keyword, int keywordType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        if (keyword != null) {
            intent.putExtra("keyword", keyword).putExtra("keyword_type", keywordType);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchByTitleOrAuthorWithSuggestions() throws Exception {
        SearchActivity activity = open(null, 0);
        ((EditText) activity.findViewById(R.id.search_input)).setText("长安");
        View content = activity.findViewById(R.id.search_content);
        // Typing alone sends the "autocomplate" request; the suggestion shows without pressing
        // search.
        idleUntilShown(content, "长安月下");
        assertEquals("长安", lastRequest("autocomplate").get("keyword"));

        // Tapping the suggestion runs the search; "+ 书架" appears once the result row is shown.
        click(content, "长安月下");
        idleUntilShown(content, "+ 书架");
        assertEquals(Arrays.asList("网络小说", "小说作者", "长安月下", "沈知意", "连载中  |  98.0万字", "古言", "甜宠", "+ 书架"),
                texts(content));
        Map<String, String> request = lastRequest("novel_search");
        assertEquals("长安月下", request.get("keyword"));
        assertEquals("name", request.get("type"));
        // The first "长安月下" is now the result row, and it opens book "201".
        click(content, "长安月下");
        assertEquals("201", ((BookModel.Book) started(activity, BookDetailActivity.class).getSerializableExtra("book")).id);
    }

    @Test
    public void theAuthorsBooksOpenOnTheAuthorTab() throws Exception {
        View content = open("林远舟", 1).findViewById(R.id.search_content);
        idleUntilShown(content, "山海长明");
        assertEquals("author", lastRequest("novel_search").get("type"));
        assertEquals(Arrays.asList("青云剑歌", "山海长明"), texts(content, R.id.result_item1_name));
    }

    @Test
    public void aNewSearchReplacesTheResultsOrSaysNoneFound() throws Exception {
        SearchActivity activity = open("长安", 0);
        View content = activity.findViewById(R.id.search_content);
        idleUntilShown(content, "长安月下");
        ((EditText) activity.findViewById(R.id.search_input)).setText("");
        // Searching with an empty input shows this toast.
        activity.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

        idleFor(50); // ButterKnife takes the next click only after the looper ran
        ((EditText) activity.findViewById(R.id.search_input)).setText("无此书");
        activity.findViewById(R.id.search_btn).performClick();
        // A search with no hits shows "未搜索到结果" and no result rows, so the earlier results are
        // gone.
        idleUntilShown(content, "未搜索到结果");
        assertEquals("无此书", lastRequest("novel_search").get("keyword"));
        assertEquals(Collections.emptyList(), texts(content, R.id.result_item1_name));
    }

    /** Searches the title and taps "+ 书架" on the result. */
    private static SearchActivity addTheFirstResult() throws Exception {
        SearchActivity activity = open("长安月下", 0);
        View content = activity.findViewById(R.id.search_content);
        idleUntilShown(content, "+ 书架");
        // performClick goes to the button itself, since click() would climb to the enclosing list
        // row and tap that instead.
        find(content, "+ 书架").performClick();
        return activity;
    }

    @Test
    public void addASearchResultToTheShelf() throws Exception {
        logIn();
        // The button turns to "已添加" once the add is done; the request carries the user's auth,
        // bookid "201" and type "add".
        idleUntilShown(addTheFirstResult().findViewById(R.id.search_content), "已添加");
        Map<String, String> request = lastRequest("customNovel");
        assertEquals(App.getUserData().auth, request.get("auth"));
        assertEquals("201", request.get("bookid"));
        assertEquals("add", request.get("type"));
        // The book is also saved to the shelf, with source id "2011".
        Shelf shelf = App.getDB().shelfDao().findByID("201");
        assertEquals("长安月下", shelf.getName());
        assertEquals("2011", shelf.getSourceID());
    }

    @Test
    public void addingToTheShelfLoggedOutOpensLogin() throws Exception {
        // Logged out, the button starts LoginActivity, sends no "customNovel" request and saves
        // nothing.
        started(addTheFirstResult(), LoginActivity.class);
        assertNull(lastRequest("customNovel"));
        assertNull(App.getDB().shelfDao().findByID("201"));
    }
}
