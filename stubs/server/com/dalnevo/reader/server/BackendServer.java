// Stands in for the app's backend (api/apiClient/index/): answers the 31 APIService calls, routed on `action`,
// from data.json beside this file and from users, shelves, sources and reading marks kept in memory.
package com.dalnevo.reader.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class BackendServer {

    private static final String DATA = "stubs/server/com/dalnevo/reader/server/data.json";
    private static final List<Map<String, String>> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> AUTHS = new HashMap<>();
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static HttpServer server;
    private static String host;
    private static JSONObject data;
    private static final List<JSONObject> books = new ArrayList<>();
    private static final Map<String, JSONObject> tags = new HashMap<>();
    private static final Map<String, JSONObject> ranks = new HashMap<>();
    private static Predicate<Map<String, String>> failing;

    private BackendServer() {
    }

    /** Starts the server once on a free port; returns the base URL for the system property reader.api. */
    public static synchronized String start() {
        if (server == null) {
            try (InputStream in = open()) {
                data = JSON.parseObject(new String(read(in), StandardCharsets.UTF_8));
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            for (Object o : data.getJSONArray("books")) books.add((JSONObject) o);
            for (Object c : data.getJSONArray("categories")) {
                for (Object t : ((JSONObject) c).getJSONArray("tags")) tags.put(((JSONObject) t).getString("id"), (JSONObject) t);
            }
            prepareRanks(data.getJSONArray("rankings"));
            for (Object o : data.getJSONArray("specials")) ((JSONObject) o).put("img", url(((JSONObject) o).getString("img")));
            for (Object o : data.getJSONArray("fonts")) ((JSONObject) o).put("file", url(((JSONObject) o).getString("file")));
            reset();
            server.createContext("/", BackendServer::handle);
            server.start();
        }
        return host + "api/apiClient/index/";
    }

    /** The parameters (query, form and upload data merged) of every API request since the last reset. */
    public static List<Map<String, String>> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** Forgets the requests, the sessions, uploads, failures and every user change; the data file's users come back. */
    public static synchronized void reset() {
        failing = p -> false;
        REQUESTS.clear();
        AUTHS.clear();
        FILES.clear();
        USERS.clear();
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = JSON.parseObject(((JSONObject) o).toJSONString());
            USERS.put(u.getString("username"), u);
        }
    }

    /** Makes the API requests that match fail with an HTTP error, as a broken connection or server does, until the next reset. */
    public static synchronized void fail(Predicate<Map<String, String>> requests) {
        failing = requests;
    }

    private static InputStream open() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("data.json");
        return in != null ? in : new FileInputStream(DATA);
    }

    private static void prepareRanks(JSONArray list) {
        for (Object o : list) {
            JSONObject r = (JSONObject) o;
            if (r.containsKey("id")) {
                ranks.put(r.getString("id"), r);
                r.put("sub", Arrays.asList("week", "month", "total"));
            }
            if (r.containsKey("img")) r.put("img", url(r.getString("img")));
            if (r.containsKey("child")) prepareRanks(r.getJSONArray("child"));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json;charset=utf-8";
        String path = ex.getRequestURI().getPath();
        byte[] in = read(ex.getRequestBody());
        synchronized (BackendServer.class) {
            if (path.startsWith("/files/")) {
                out = file(path.substring(7));
                type = path.endsWith(".ttf") ? "application/octet-stream" : "image/png";
            } else {
                Map<String, String> p = new LinkedHashMap<>();
                parse(ex.getRequestURI().getRawQuery(), p);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] upload = null;
                if (ct != null && ct.startsWith("multipart/")) {
                    upload = part(in, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), "imgupload");
                } else {
                    parse(new String(in, StandardCharsets.UTF_8), p);
                }
                if (p.get("action") == null && p.get("data") != null) {
                    String json = new String(Base64.getDecoder().decode(p.get("data").replace(' ', '+')), StandardCharsets.UTF_8);
                    for (Map.Entry<String, Object> e : JSON.parseObject(json).entrySet()) p.put(e.getKey(), String.valueOf(e.getValue()));
                    p.put("action", p.get("module"));
                }
                REQUESTS.add(p);
                out = failing.test(p) ? null : JSON.toJSONString(answer(p, upload), SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private static JSONObject answer(Map<String, String> p, byte[] upload) {
        String action = String.valueOf(p.get("action"));
        JSONObject b = book(p.get("bookid"));
        JSONObject u = AUTHS.get(p.get("auth"));
        switch (action) {
            case "login": {
                JSONObject user = USERS.get(p.get("username"));
                if (user == null) return fail(2002, "用户不存在");
                if (!user.getString("password").equals(p.get("password"))) return fail(2003, "密码错误");
                return ok("登录成功", member(user));
            }
            case "loginfortoken":
                for (JSONObject user : USERS.values()) {
                    if (!empty(p.get("device")) && p.get("device").equals(user.getString("device"))) return ok("登录成功", member(user));
                }
                return fail(2009, "该设备尚未注册");
            case "register": {
                if (USERS.containsKey(p.get("username"))) return fail(2007, "该用户名已被注册");
                if (p.containsKey("repassword") && !p.get("repassword").equals(p.get("password"))) return fail(2008, "两次输入的密码不一致");
                JSONObject user = new JSONObject();
                user.put("uid", String.valueOf(10001 + USERS.size()));
                for (String k : new String[]{"username", "password", "email", "phone", "device"}) user.put(k, p.get(k));
                user.put("nickname", p.get("username"));
                USERS.put(p.get("username"), user);
                return ok("注册成功", member(user));
            }
            case "login_forweibo":
                for (JSONObject user : USERS.values()) {
                    JSONObject bean = user.getJSONObject("bind") == null ? null : user.getJSONObject("bind").getJSONObject(p.get("platform"));
                    if (bean != null && bean.getString("openid").equals(p.get("openid"))) return ok("登录成功", member(user));
                }
                return envelope(1000, 0, "该账号尚未绑定", null);
            case "getUserName": {
                String name = p.get("username");
                for (int i = 1; USERS.containsKey(name); i++) name = p.get("username") + i;
                return ok(name, null);
            }
            case "weibobind": {
                if (u == null) return fail(2004, "登录已失效，请重新登录");
                for (JSONObject user : USERS.values()) {
                    JSONObject bean = user.getJSONObject("bind") == null ? null : user.getJSONObject("bind").getJSONObject(p.get("platform"));
                    if (user != u && bean != null && bean.getString("openid").equals(p.get("openid"))) return fail(2012, "该账号已绑定其他用户");
                }
                JSONObject bean = new JSONObject();
                bean.put("openid", p.get("openid"));
                bean.put("name", p.get("username"));
                bean.put("token", p.get("accesstoken"));
                if (u.getJSONObject("bind") == null) u.put("bind", new JSONObject());
                u.getJSONObject("bind").put(p.get("platform"), bean);
                return ok("绑定成功", null);
            }
            case "profile":
                if (u == null) return fail(2004, "登录已失效，请重新登录");
                if ("upload".equals(p.get("type"))) {
                    if (upload == null) return fail(2013, "请选择图片");
                    u.put("avatar", "avatar_" + u.getString("uid") + ".jpg");
                    FILES.put(u.getString("avatar"), upload);
                    JSONObject d = new JSONObject();
                    d.put("u_avatar", avatar(u));
                    return ok("头像上传成功", d);
                }
                if (p.containsKey("passwd")) {
                    if (!u.getString("password").equals(p.get("oldpasswd"))) return fail(2011, "原密码错误");
                    u.put("password", p.get("passwd"));
                    return ok("密码修改成功，请重新登录", null);
                }
                for (String k : new String[]{"nickname", "phone", "email", "signature"}) {
                    if (p.containsKey(k)) u.put(k, p.get(k));
                }
                return ok("资料修改成功", userData(u, p.get("auth")));
            case "getNovelClassList": {
                JSONArray list = new JSONArray();
                for (Object o : data.getJSONArray("categories")) {
                    JSONObject c = (JSONObject) ((JSONObject) o).clone();
                    c.put("bookcount", filter(c.getString("id"), null, null, false).size());
                    list.add(c);
                }
                return ok("", list);
            }
            case "rankingtype":
                return ok("", data.getJSONArray("rankings"));
            case "getRankList": {
                JSONObject r = ranks.get(p.get("rid"));
                if (r == null) return fail(2010, "榜单不存在");
                List<JSONObject> list = filter(r.getString("classid"), null, r.getString("state"), false);
                String key = p.get("tab");
                sort(list, "week".equals(key) || "month".equals(key) ? key : "novelCount");
                return ok("", page(list, p));
            }
            case "getNovelList": {
                List<JSONObject> list = filter(p.get("classid"), p.get("tagid"), p.get("state"), "1".equals(p.get("recommend")));
                sort(list, "heats".equals(p.get("order")) ? "novelCount" : "updatetime");
                return ok("", page(list, p));
            }
            case "novel_special": {
                List<JSONObject> list = new ArrayList<>();
                for (Object o : data.getJSONArray("specials")) list.add((JSONObject) o);
                return ok("", page(list, p));
            }
            case "novel_search": {
                String field = "author".equals(p.get("type")) ? "author" : "name";
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject book : books) {
                    if (book.getString(field).contains(String.valueOf(p.get("keyword")))) list.add(book);
                }
                JSONObject d = page(list, p);
                for (Object o : d.getJSONArray("dataList")) {
                    ((JSONObject) o).put("viewType", 1);
                    ((JSONObject) o).put("record", maxSource(book(((JSONObject) o).getString("id"))).getString("id"));
                }
                return ok("", d);
            }
            case "autocomplate": {
                Set<String> words = new LinkedHashSet<>();
                String kw = String.valueOf(p.get("keyword"));
                for (JSONObject book : books) {
                    if (book.getString("name").contains(kw)) words.add(book.getString("name"));
                    if (book.getString("author").contains(kw)) words.add(book.getString("author"));
                }
                return ok("", new ArrayList<>(words).subList(0, Math.min(words.size(), num(p.get("pagesize"), 20))));
            }
            case "androidttflist":
                return ok("", data.getJSONArray("fonts"));
            default:
                break;
        }
        if (!action.matches("getNovelById|related|getNovelSourceList|maxCountSource|newChapter|getNovelChapterList"
                + "|getChapterContent|customNovel|selectSource|seekNewChapter|novel_mark")) return fail(2001, "未知的请求");
        if (b == null) return fail(2005, "书籍不存在");
        JSONObject s = source(b, p.get("sourceid"));
        switch (action) {
            case "getNovelById":
                return ok("", brief(b));
            case "related": {
                JSONArray list = new JSONArray();
                for (JSONObject book : filter(b.getString("classid"), null, null, false)) {
                    if (book != b && list.size() < num(p.get("pagesize"), 10)) list.add(brief(book));
                }
                JSONObject d = new JSONObject();
                d.put("data", list);
                return ok("", d);
            }
            case "getNovelSourceList": {
                JSONArray list = new JSONArray();
                for (Object o : b.getJSONArray("sources")) {
                    JSONObject src = (JSONObject) ((JSONObject) o).clone();
                    src.put("updatetime", b.getLongValue("updatetime") - 3600L * list.size());
                    src.put("newchapter", chapter(b, src, src.getIntValue("count"), false));
                    list.add(src);
                }
                return ok("", list);
            }
            case "maxCountSource":
                return ok("", maxSource(b).getString("id"));
            case "newChapter": {
                if (s == null && u != null) s = source(b, u.getJSONObject("sources").getString(b.getString("id")));
                if (s == null) s = maxSource(b);
                JSONObject d = new JSONObject();
                d.put("newchapter", chapter(b, s, s.getIntValue("count"), false));
                d.put("count", s.getIntValue("count"));
                return ok("", d);
            }
            case "getNovelChapterList": {
                if (s == null) return fail(2006, "书源不存在");
                JSONArray list = new JSONArray();
                for (int i = 1; i <= s.getIntValue("count"); i++) list.add(chapter(b, s, i, false));
                JSONObject d = new JSONObject();
                d.put("dataList", list);
                d.put("data_count", list.size());
                return ok("", d);
            }
            case "getChapterContent": {
                String id = String.valueOf(p.get("chapterid"));
                int cut = id.indexOf('_');
                s = cut < 0 ? null : source(b, id.substring(0, cut));
                int n = s == null ? 0 : num(id.substring(cut + 1), 0);
                if (n < 1 || n > s.getIntValue("count")) return fail(2006, "章节不存在");
                return ok("", chapter(b, s, n, true));
            }
            default:
                break;
        }
        if (u == null) return fail(2004, "登录已失效，请重新登录");
        switch (action) {
            case "customNovel":
                if (!"add".equals(p.get("type"))) return fail(2001, "不支持的操作");
                if (u.getJSONArray("shelf").contains(b.getString("id"))) return ok("已在书架中", null);
                u.getJSONArray("shelf").add(b.getString("id"));
                return ok("已加入书架", null);
            case "selectSource":
                if (s == null) return fail(2006, "书源不存在");
                u.getJSONObject("sources").put(b.getString("id"), s.getString("id"));
                return ok("换源成功", null);
            case "seekNewChapter":
                if (!u.getJSONArray("seek").contains(b.getString("id"))) u.getJSONArray("seek").add(b.getString("id"));
                return ok("已开启更新提醒，有新章节时会通知您", null);
            case "novel_mark": {
                String key = b.getString("id") + "_" + p.get("sourceid");
                JSONObject marks = u.getJSONObject("marks");
                if ("select".equals(p.get("type"))) {
                    JSONObject d = new JSONObject();
                    d.put("dataList", marks.containsKey(key) ? Collections.singletonList(marks.get(key)) : Collections.emptyList());
                    return ok("", d);
                }
                JSONObject log = new JSONObject();
                log.put("b_id", key);
                log.put("b_bookId", b.getString("id"));
                log.put("b_userId", u.getString("uid"));
                log.put("sourceid", p.get("sourceid"));
                log.put("b_num", p.get("num"));
                log.put("b_mark", p.get("mark"));
                log.put("b_speed", Double.parseDouble(p.containsKey("speed") ? p.get("speed") : "0"));
                log.put("b_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                marks.put(key, log);
                return ok("保存成功", null);
            }
            default:
                return fail(2001, "未知的请求");
        }
    }

    private static JSONObject envelope(int code, int success, String msg, Object d) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("success", success);
        o.put("msg", msg);
        o.put("data", d);
        return o;
    }

    private static JSONObject ok(String msg, Object d) {
        return envelope(d instanceof List ? 1001 : 1000, 1, msg, d);
    }

    private static JSONObject fail(int code, String msg) {
        return envelope(code, 0, msg, null);
    }

    /** Logs the user in: a new auth token, and {member: the user's data}. */
    private static JSONObject member(JSONObject u) {
        String auth = UUID.randomUUID().toString().replace("-", "");
        AUTHS.put(auth, u);
        for (String k : new String[]{"shelf", "seek"}) if (u.get(k) == null) u.put(k, new JSONArray());
        for (String k : new String[]{"sources", "marks"}) if (u.get(k) == null) u.put(k, new JSONObject());
        JSONObject d = new JSONObject();
        d.put("member", userData(u, auth));
        return d;
    }

    private static JSONObject userData(JSONObject u, String auth) {
        JSONObject m = new JSONObject();
        m.put("auth", auth);
        m.put("u_uid", u.getString("uid"));
        m.put("u_name", u.getString("username"));
        m.put("u_avatar", avatar(u));
        m.put("u_nickname", u.getString("nickname"));
        m.put("u_email", u.getString("email"));
        m.put("u_phone", u.getString("phone"));
        m.put("u_signature", u.getString("signature"));
        m.put("bindweibo", u.getJSONObject("bind"));
        return m;
    }

    private static String avatar(JSONObject u) {
        return url(u.containsKey("avatar") ? u.getString("avatar") : "avatar_" + u.getString("uid") + ".png");
    }

    private static JSONObject book(String id) {
        for (JSONObject b : books) if (b.getString("id").equals(id)) return b;
        return null;
    }

    private static JSONObject source(JSONObject b, String id) {
        for (Object o : b.getJSONArray("sources")) if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        return null;
    }

    private static JSONObject maxSource(JSONObject b) {
        JSONObject max = null;
        for (Object o : b.getJSONArray("sources")) {
            if (max == null || ((JSONObject) o).getIntValue("count") > max.getIntValue("count")) max = (JSONObject) o;
        }
        return max;
    }

    /** Chapter n (1-based) of a source; its text is the chapter's own paragraph followed by seven of the shared ones. */
    private static JSONObject chapter(JSONObject b, JSONObject s, int n, boolean text) {
        JSONArray c = b.getJSONArray("chapters").getJSONArray(n - 1);
        JSONObject o = new JSONObject();
        o.put("id", s.getString("id") + "_" + n);
        o.put("name", c.getString(0));
        if (text) {
            JSONArray pool = data.getJSONArray("paragraphs");
            StringBuilder sb = new StringBuilder("　　").append(c.getString(1));
            for (int k = 0; k < 7; k++) sb.append("\n　　").append(pool.getString((b.getIntValue("id") + 3 * n + k) % pool.size()));
            o.put("content", sb.toString());
        }
        return o;
    }

    private static JSONObject brief(JSONObject b) {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "author", "desc", "state", "novelCount"}) o.put(k, b.get(k));
        o.put("cover", url("cover_" + b.getString("id") + ".png"));
        JSONArray list = new JSONArray();
        for (Object t : b.getJSONArray("tags")) list.add(tags.get(t));
        o.put("tags", list);
        return o;
    }

    private static List<JSONObject> filter(String classId, String tagId, String state, boolean recommend) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : books) {
            if (recommend && b.getIntValue("recommend") != 1) continue;
            if (!empty(classId) && !classId.equals(b.getString("classid"))) continue;
            if (!empty(tagId) && !b.getJSONArray("tags").contains(tagId)) continue;
            if (!empty(state) && !state.equals(b.getString("state"))) continue;
            list.add(b);
        }
        return list;
    }

    private static void sort(List<JSONObject> list, String key) {
        list.sort((x, y) -> Long.compare(y.getLongValue(key), x.getLongValue(key)));
    }

    /** One page (page from 1, pagesize) of the list: {dataList, total_page, data_count}; books go out in brief. */
    private static JSONObject page(List<JSONObject> all, Map<String, String> p) {
        int size = Math.max(1, num(p.get("pagesize"), 10));
        int from = Math.min(all.size(), (Math.max(1, num(p.get("page"), 1)) - 1) * size);
        JSONArray list = new JSONArray();
        for (JSONObject o : all.subList(from, Math.min(all.size(), from + size))) list.add(o.containsKey("chapters") ? brief(o) : o);
        JSONObject d = new JSONObject();
        d.put("dataList", list);
        d.put("total_page", (all.size() + size - 1) / size);
        d.put("data_count", all.size());
        return d;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "0".equals(s);
    }

    private static int num(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String url(String name) {
        return host + "files/" + name;
    }

    /** An uploaded avatar, a plain colored PNG for any other image, a TrueType font from the classpath for a font. */
    private static byte[] file(String name) throws IOException {
        if (FILES.containsKey(name)) return FILES.get(name);
        if (name.endsWith(".ttf")) try (InputStream in = BackendServer.class.getResourceAsStream(
                name.equals("kaiti.ttf") ? "/fonts/DroidSansMono.ttf" : "/fonts/NotoSerif-Regular.ttf")) {
            return read(in);
        }
        if (!name.endsWith(".png")) return null;
        BufferedImage img = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x808080 | name.hashCode() & 0x7f7f7f);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] part(byte[] body, String boundary, String name) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int h = s.indexOf("name=\"" + name + "\"");
        if (h < 0) return null;
        int start = s.indexOf("\r\n\r\n", h) + 4;
        return Arrays.copyOfRange(body, start, s.indexOf("\r\n--" + boundary, start));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
