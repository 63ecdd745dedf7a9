/*
 * Checks the reading zones screen: the girls' zone lists sections filled by several getRankList
 * calls, and its entry row opens the matching ranking list; the topics zone lists topics that open
 * SpecialBooksActivity. Pull to refresh while BackendServer.fail is set shows that a failed call
 * drops only its own section.
 */
package com.dalnevo.reader.store;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalnevo.reader.R;
import com.dalnevo.reader.server.BackendServer;
import com.dalnevo.reader.view.activity.BookListActivity;
import com.dalnevo.reader.view.activity.ReadAreaActivity;
import com.dalnevo.reader.view.activity.SpecialBooksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;

public class ReadAreaActivityTest extends StoreTestCase {

    /**
     * Builds the activity with the zone type and the screen title as extras.
     */
    private static ReadAreaActivity open(int type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadAreaActivity.class)
                .putExtra("type", type).putExtra("title", title);
        return Robolectric.buildActivity(ReadAreaActivity.class, intent).setup().get();
    }

    @Test
    public void boysAndGirlsZones() throws Exception {
        ReadAreaActivity activity = open(ReadAreaActivity.TYPE_GIRL, "女生专区");
        View list = activity.findViewById(R.id.read_area_recycler);
        // "进入女生最佳" is the last text, so every section has loaded; the last getRankList call asked
        // for rid "1335".
        idleUntilShown(list, "进入女生最佳");
        assertEquals(Arrays.asList("火热推荐", "长安月下", "沈知意", "晚风与你", "温晴", "完结力荐", "晚风与你", "温晴",
                "进入完结专区", "女生最佳", "1", "长安月下", "沈知意", "2", "晚风与你", "温晴", "进入女生最佳"), texts(list));
        assertEquals("1335", lastRequest("getRankList").get("rid"));

        // The entry row starts the single-ranking list with rid "1337" and title "女生完结榜".
        click(list, "进入完结专区");
        Intent next = started(activity, BookListActivity.class);
        assertEquals(BookListActivity.TYPE_RANKING_SIGNLE, next.getIntExtra("type", -1));
        assertEquals("1337", next.getStringExtra("rid"));
        assertEquals("女生完结榜", next.getStringExtra("title"));

        BGARefreshLayout refresher = (BGARefreshLayout) activity.findViewById(R.id.read_area_refresher);
        // Calls for rid "1338" fail: after the refresh the "火热推荐" section is gone while the other
        // sections stay.
        BackendServer.fail(request -> "1338".equals(request.get("rid")));
        refresher.beginRefreshing();
        idleUntil(() -> refresher.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(Arrays.asList("完结力荐", "晚风与你", "温晴", "进入完结专区", "女生最佳", "1", "长安月下", "沈知意",
                "2", "晚风与你", "温晴", "进入女生最佳"), texts(list));
        // After this refresh "火热推荐" is back, so rid "1338" no longer fails, and only the "女生最佳"
        // section from rid "1335" is dropped.
        BackendServer.fail(request -> "1335".equals(request.get("rid")));
        refresher.beginRefreshing();
        idleUntil(() -> refresher.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        assertEquals(Arrays.asList("火热推荐", "长安月下", "沈知意", "晚风与你", "温晴", "完结力荐", "晚风与你", "温晴",
                "进入完结专区"), texts(list));
    }

    @Test
    public void specialTopics() throws Exception {
        ReadAreaActivity activity = open(ReadAreaActivity.TYPE_SPECIAL, "专题");
        View list = activity.findViewById(R.id.read_area_recycler);
        idleUntilShown(list, "新书速递");
        assertEquals(Arrays.asList("经典完本专场", "新书速递"), texts(list));

        // A topic row starts SpecialBooksActivity; built from that Intent it shows the topic's
        // name and description.
        click(list, "经典完本专场");
        Intent next = started(activity, SpecialBooksActivity.class);
        SpecialBooksActivity special = Robolectric.buildActivity(SpecialBooksActivity.class, next).setup().get();
        assertEquals("经典完本专场", ((TextView) special.findViewById(R.id.special_books_name)).getText().toString());
        assertEquals("精选已完结的口碑佳作，一口气读到大结局。",
                ((TextView) special.findViewById(R.id.special_books_content)).getText().toString());
    }
}
