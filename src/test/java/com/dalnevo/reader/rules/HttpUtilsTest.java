/*
 * Checks HttpUtils.parse on JSON bodies. An object under data fills data and leaves list null, an
 * array fills list and leaves data null, and a plain string parses with String.class. A null,
 * empty, non-JSON, top-level array or cut-off body must give null.
 */
package com.dalnevo.reader.rules;

import com.dalnevo.reader.AppTestCase;
import com.dalnevo.reader.http.BaseResponse;
import com.dalnevo.reader.http.HttpUtils;
import com.dalnevo.reader.model.BookModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HttpUtilsTest extends AppTestCase {

    @Test
    public void parseFillsDataOrList() {
        BaseResponse<BookModel.Book> object = HttpUtils.parse(
                "{\"code\":1000,\"success\":1,\"msg\":\"ok\",\"data\":{\"id\":\"101\",\"name\":\"青云剑歌\"}}", BookModel.Book.class);
        assertEquals(1000, object.code);
        assertEquals(1, object.success);
        assertEquals("ok", object.msg);
        assertEquals("青云剑歌", object.data.name);
        assertNull(object.list);

        // Same target type as above; an array under data goes to list, and item 1 holds the second
        // element.
        BaseResponse<BookModel.Book> array = HttpUtils.parse(
                "{\"code\":1001,\"success\":1,\"data\":[{\"id\":\"101\"},{\"id\":\"102\"}]}", BookModel.Book.class);
        assertEquals(1001, array.code);
        assertEquals("102", array.list.get(1).id);
        assertNull(array.data);

        // success and msg may be absent.
        assertEquals("reader1", HttpUtils.parse("{\"code\":1000,\"data\":\"reader1\"}", String.class).data);
    }

    @Test
    public void parseRefusesBadBodies() {
        assertNull(HttpUtils.parse(null, String.class));
        assertNull(HttpUtils.parse("", String.class));
        assertNull(HttpUtils.parse("font font.ttf", String.class));
        assertNull(HttpUtils.parse("[{\"code\":1000}]", String.class));
        assertNull(HttpUtils.parse("{\"code\":1000,\"data\":", String.class));
    }
}
