// Stand-in for the app's server (stub server): every call the app makes, answered from catalogue.txt and memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server on localhost: POST /api/&lt;name&gt; (form-urlencoded) replies {"code","mes","data"} with code "200"
 * on success; GET /category (HTML), /img/&lt;name&gt;.png and /audio/&lt;name&gt;.wav serve what the replies name.
 */
public final class StubServer {
    static final String OK = "200";
    private static final String WX_APP_ID = "wx_tellstory_app";

    /** A non-200 reply carrying a readable message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String mes) {
            super(mes, null, false, false);
            this.code = code;
        }
    }

    private static final class User {
        int id, isPerfect;
        String phone = "", password = "", nickname = "", headimg = "", age = "", birthday = "", sex = "";
        String token = "", loginType = "", isVip = "0";
        final LinkedHashSet<Integer> collections = new LinkedHashSet<>(); // oldest first
        final LinkedHashSet<Integer> praises = new LinkedHashSet<>();
        final LinkedHashSet<Integer> played = new LinkedHashSet<>();      // least recent first
    }

    private static final class Message {
        int id, userId, isRead;
        String title, content, createTime;
    }

    private static final class Order {
        int id, userId, status = 1; // 1 unpaid, 2 paid
        String orderSn, name, img, money, createTime;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalogue cat = Catalogue.load();
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();      // phone + "#" + type -> code
    private final Map<String, String> lastCodes = new ConcurrentHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>(); // by order_sn, oldest first
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private int nextUserId = 1, nextMessageId = 1, nextOrderId = 1;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on 127.0.0.1 at this port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last check code generated for this phone (any type), or null. */
    public String lastCheckCode(String phone) {
        return lastCodes.get(phone);
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isEmpty() ? "localhost:" + port() : host) + "/";
            if (path.startsWith("/api/")) {
                Map<String, String> p = new HashMap<>();
                Json.readForm(ex.getRequestURI().getRawQuery(), p);
                Json.readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                Object reply;
                int status = 200;
                try {
                    synchronized (this) {
                        reply = api(path.substring(5), p, base);
                    }
                    if (reply == null) {
                        status = 404;
                        reply = Json.obj("code", "404", "mes", "接口不存在", "data", Json.obj());
                    }
                } catch (Fail f) {
                    reply = Json.obj("code", f.code, "mes", f.getMessage(), "data", Json.obj());
                }
                send(ex, status, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8), false);
            } else if (path.equals("/category")) {
                send(ex, 200, "text/html; charset=utf-8", categoryPage().getBytes(StandardCharsets.UTF_8), false);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                byte[] up = uploads.get(name);
                byte[] png = up != null ? up : images.computeIfAbsent(name, Media::png);
                send(ex, 200, imageType(png), png, true);
            } else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
                String name = path.substring(7, path.length() - 4);
                Catalogue.Episode e = name.matches("ep\\d{1,9}") ? cat.episode(Integer.parseInt(name.substring(2))) : null;
                send(ex, 200, "audio/wav", Media.wav(e != null ? e.seconds() : 2), true);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), false);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            String body = Json.write(Json.obj("code", "500", "mes", "服务器内部错误", "data", Json.obj()));
            send(ex, 500, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), false);
        } finally {
            ex.close();
        }
    }

    /** Sends the body, or the byte range the request asks for when ranges are allowed. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean ranges) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        int from = 0, to = body.length - 1;
        String range = ranges ? ex.getRequestHeaders().getFirst("Range") : null;
        if (ranges) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] se = range.substring(6).split("-", -1);
            if (se[0].isEmpty()) {
                from = Math.max(0, body.length - Integer.parseInt(se[1]));
            } else {
                from = Integer.parseInt(se[0]);
                if (!se[1].isEmpty()) to = Math.min(to, Integer.parseInt(se[1]));
            }
            if (from >= body.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int len = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        if (len > 0) ex.getResponseBody().write(body, from, len);
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return "image/png";
    }

    private String categoryPage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>分类</title><style>"
                + "body{font-family:sans-serif;margin:0;padding:12px;background:#f7f7f7}"
                + "a{display:block;padding:18px 16px;margin:0 0 10px;background:#fff;border-radius:8px;"
                + "color:#333;text-decoration:none;font-size:18px}</style></head><body>\n");
        for (Catalogue.Category c : cat.categories) {
            sb.append("<a href=\"javascript:void(0)\" onclick=\"android.getClass('{&quot;class&quot;:")
                    .append(c.id()).append("}')\">").append(html(c.name())).append("</a>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ calls

    /** Answers one call; null for an unknown name. */
    private Object api(String name, Map<String, String> p, String base) {
        switch (name) {
            case "get_check_code": {
                String phone = need(p, "phone", "请输入手机号");
                String type = str(p, "type");
                if (!type.matches("[123]")) throw fail("验证码类型错误");
                if (type.equals("1") && byPhone(phone) != null) throw fail("该手机号已注册");
                if (type.equals("3") && byPhone(phone) == null) throw fail("该手机号未注册");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(phone + "#" + type, code);
                lastCodes.put(phone, code);
                System.out.println("check code for " + phone + " (type " + type + "): " + code);
                return ok("验证码已发送", null);
            }
            case "register": {
                String phone = need(p, "phone", "请输入手机号");
                checkCode(phone, "1", p);
                String password = newPassword(p);
                if (byPhone(phone) != null) throw fail("该手机号已注册");
                codes.remove(phone + "#1");
                User u = newUser();
                u.phone = phone;
                u.password = password;
                return ok("注册成功", null);
            }
            case "login": {
                String phone = need(p, "phone", "请输入手机号");
                String password = need(p, "password", "请输入密码");
                User u = byPhone(phone);
                if (u == null) throw fail("该手机号未注册");
                if (!u.password.equals(password)) throw fail("密码错误");
                return ok("登录成功", Json.obj("user_id", u.id, "is_perfect", u.isPerfect));
            }
            case "third_login": {
                String token = need(p, "token", "授权信息无效，请重试");
                String type = str(p, "logintype");
                User u = null;
                for (User x : users.values()) {
                    if (x.token.equals(token) && x.loginType.equals(type)) u = x;
                }
                if (u == null) {
                    u = newUser();
                    u.token = token;
                    u.loginType = type;
                    u.nickname = str(p, "nickname");
                    u.headimg = str(p, "headimg");
                    u.sex = str(p, "sex");
                }
                return ok("登录成功", Json.obj("user_id", u.id, "is_perfect", u.isPerfect));
            }
            case "forget_password": {
                String phone = need(p, "phone", "请输入手机号");
                checkCode(phone, "3", p);
                String password = newPassword(p);
                User u = byPhone(phone);
                if (u == null) throw fail("该手机号未注册");
                codes.remove(phone + "#3");
                u.password = password;
                return ok("密码已重置，请重新登录", null);
            }
            case "modify_password": {
                User u = needUser(p);
                if (!u.password.equals(str(p, "npassword"))) throw fail("原密码错误");
                u.password = newPassword(p);
                return ok("密码修改成功", null);
            }
            case "submit_feedback": {
                User u = needUser(p);
                String content = need(p, "content", "请输入反馈内容");
                feedback.add(Json.obj("user_id", u.id, "phone", str(p, "phone"), "content", content, "create_time", now()));
                return ok("感谢您的反馈", null);
            }
            case "perfect_data": {
                User u = needUser(p);
                u.nickname = need(p, "nickname", "请输入昵称");
                u.headimg = str(p, "headimg");
                u.age = str(p, "age");
                u.birthday = str(p, "birthday");
                u.isPerfect = 1;
                return ok("资料已保存", null);
            }
            case "upload_picture": {
                String thumb = need(p, "thumb", "请选择图片");
                String imageName = "upload" + (uploads.size() + 1);
                uploads.put(imageName, picture(thumb, imageName));
                return ok("上传成功", Json.obj("url", img(base, imageName)));
            }
            case "get_user_info": {
                User u = needUser(p);
                return ok("获取成功", Json.obj("my_info", Json.obj("id", u.id, "nickname", u.nickname,
                        "headimg", u.headimg, "is_vip", u.isVip, "age", u.age, "birthday", u.birthday,
                        "phone", u.phone, "sex", u.sex, "is_perfect", u.isPerfect)));
            }
            case "my_message": {
                User u = user(p);
                List<Object> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (u != null && m.userId == u.id) {
                        list.add(Json.obj("id", m.id, "title", m.title, "content", m.content,
                                "create_time", m.createTime, "is_read", m.isRead));
                    }
                }
                return ok(u == null ? "请先登录" : "获取成功", Json.obj("my_message", pager(list, p)));
            }
            case "modify_message_state": {
                User u = needUser(p);
                for (Message m : messages) {
                    if (m.userId == u.id) m.isRead = 1;
                }
                return ok("消息已全部标为已读", null);
            }
            case "message_num": {
                User u = user(p);
                int num = 0;
                for (Message m : messages) {
                    if (u != null && m.userId == u.id && m.isRead == 0) num++;
                }
                return ok("获取成功", Json.obj("num", num));
            }
            case "my_collection": {
                User u = user(p);
                List<Integer> ids = u == null ? List.of() : newestFirst(u.collections);
                return ok(u == null ? "请先登录" : "获取成功", Json.obj("my_collection", pager(stories(ids, u, base), p)));
            }
            case "class": {
                int id = num(p, "categorys_id", 0);
                List<Integer> ids = new ArrayList<>();
                for (Catalogue.Album a : cat.albums.values()) {
                    if (a.categoryId == id) ids.add(a.id);
                }
                return ok("获取成功", Json.obj("store_list", pager(stories(ids, user(p), base), p)));
            }
            case "ranking": {
                List<Catalogue.Album> sorted = new ArrayList<>(cat.albums.values());
                sorted.sort((a, b) -> a.plays != b.plays ? Integer.compare(b.plays, a.plays) : Integer.compare(a.id, b.id));
                List<Integer> ids = new ArrayList<>();
                for (Catalogue.Album a : sorted) ids.add(a.id);
                return ok("获取成功", Json.obj("store", pager(stories(ids, user(p), base), p)));
            }
            case "recent_play":
            case "my_record": {
                User u = user(p);
                List<Integer> ids = u == null ? List.of() : newestFirst(u.played);
                return ok(u == null ? "请先登录" : "获取成功", Json.obj("my_preview", pager(stories(ids, u, base), p)));
            }
            case "series": {
                Catalogue.Series s = cat.series.get(num(p, "series_id", -1));
                if (s == null) throw fail("该系列不存在");
                return ok("获取成功", Json.obj("series", pager(stories(s.albumIds(), user(p), base), p)));
            }
            case "my_subject": {
                List<Object> list = new ArrayList<>();
                for (Catalogue.Topic t : cat.topics.values()) {
                    list.add(Json.obj("id", t.id(), "title", t.title(), "img_url", img(base, "topic" + t.id()),
                            "description", t.description()));
                }
                return ok("获取成功", Json.obj("topic", pager(list, p)));
            }
            case "subject_list": {
                Catalogue.Topic t = cat.topics.get(num(p, "topic_id", 0));
                if (t == null) throw fail("该专题不存在");
                return ok("获取成功", Json.obj("topic", Json.obj("id", t.id(), "title", t.title(),
                        "img_url", img(base, "topic" + t.id()), "description", t.description(),
                        "store", pager(stories(t.albumIds(), user(p), base), p))));
            }
            case "get_hot_search_key": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < cat.hotKeys.size(); i++) {
                    list.add(Json.obj("id", i + 1, "search_key", cat.hotKeys.get(i)));
                }
                return ok("获取成功", Json.obj("search", list));
            }
            case "get_search_result": {
                String key = str(p, "keywords").toLowerCase(Locale.ROOT);
                List<Integer> ids = new ArrayList<>();
                for (Catalogue.Album a : cat.albums.values()) {
                    boolean hit = a.title.toLowerCase(Locale.ROOT).contains(key);
                    for (Catalogue.Episode e : a.episodes) hit |= e.title().toLowerCase(Locale.ROOT).contains(key);
                    if (!key.isEmpty() && hit) ids.add(a.id);
                }
                return ok(ids.isEmpty() ? "没有找到相关故事" : "获取成功",
                        Json.obj("store_list", pager(stories(ids, user(p), base), p)));
            }
            case "story_detail": {
                Catalogue.Album a = album(p);
                Map<String, Object> store = story(a, user(p), base);
                store.put("is_collection", String.valueOf(store.get("is_collection"))); // StoryDetailModel: Strings
                store.put("is_praise", String.valueOf(store.get("is_praise")));
                return ok("获取成功", Json.obj("store", store));
            }
            case "story_episode": {
                Catalogue.Album a = album(p);
                List<Object> list = new ArrayList<>();
                for (Catalogue.Episode e : a.episodes) {
                    list.add(Json.obj("id", e.id(), "store_id", a.id, "title", e.title(),
                            "video_url", base + "audio/ep" + e.id() + ".wav", "time", e.seconds() * 1000, "isPlaying", "0"));
                }
                return ok("获取成功", Json.obj("store", list));
            }
            case "collection": {
                User u = needUser(p);
                Catalogue.Album a = album(p);
                boolean on = u.collections.remove(a.id) ? false : u.collections.add(a.id);
                return ok(on ? "收藏成功" : "已取消收藏", Json.obj("is_collection", on ? 1 : 0));
            }
            case "admiration": {
                User u = needUser(p);
                Catalogue.Album a = album(p);
                boolean on = u.praises.remove(a.id) ? false : u.praises.add(a.id);
                return ok(on ? "点赞成功" : "已取消点赞", Json.obj("is_praise", on ? 1 : 0));
            }
            case "add_play_record": {
                User u = needUser(p);
                Catalogue.Album a = album(p);
                u.played.remove(a.id);
                u.played.add(a.id);
                a.plays++;
                return ok("已记录播放", null);
            }
            case "create_order": {
                User u = needUser(p);
                Catalogue.Album a = album(p);
                Order o = newOrder(u, a.title, img(base, "banner_album" + a.id), a.money);
                return ok("订单创建成功", Json.obj("order_sn", o.orderSn));
            }
            case "create_vip_order": {
                User u = needUser(p);
                Catalogue.Vip v = vip(p);
                Order o = newOrder(u, v.name(), img(base, "vip" + v.id()), v.money());
                return ok("订单创建成功", Json.obj("order_sn", o.orderSn));
            }
            case "vip_confirm_order": {
                Catalogue.Vip v = vip(p);
                return ok("获取成功", Json.obj("order_info", Json.obj("id", v.id(), "img", img(base, "vip" + v.id()),
                        "name", v.name(), "money", v.money(), "description", v.description())));
            }
            case "vip_class": {
                List<Object> list = new ArrayList<>();
                for (Catalogue.Vip v : cat.vips.values()) {
                    list.add(Json.obj("id", v.id(), "name", v.name(), "money", v.money(),
                            "img", img(base, "vip" + v.id()), "description", v.description()));
                }
                return ok("获取成功", Json.obj("vip_category", list));
            }
            case "pay_info": {
                Order o = orders.get(str(p, "order_sn"));
                if (o == null) throw fail("订单不存在");
                if (o.status != 1) throw fail("订单已支付");
                String type = str(p, "pay_type");
                if (type.equals("2")) return ok("获取成功", alipayInfo(o));
                if (type.equals("3")) return ok("获取成功", weixinInfo(o));
                throw fail("不支持的支付方式");
            }
            case "my_order": {
                User u = user(p);
                int type = num(p, "type", 0);
                List<Object> list = new ArrayList<>();
                List<Order> all = new ArrayList<>(orders.values());
                Collections.reverse(all);
                for (Order o : all) {
                    boolean wanted = type == 0 || (type == 3 ? o.status == 1 : o.status == 2);
                    if (u != null && o.userId == u.id && wanted) {
                        list.add(Json.obj("id", o.id, "order_sn", o.orderSn, "name", o.name, "img", o.img,
                                "money", o.money, "status", o.status, "create_time", o.createTime));
                    }
                }
                return ok(u == null ? "请先登录" : "获取成功", Json.obj("order_list", pager(list, p)));
            }
            case "picture": {
                List<Object> list = new ArrayList<>();
                for (String pic : cat.pictures) list.add(Json.obj("img_url", img(base, pic)));
                return ok("获取成功", Json.obj("picture", list));
            }
            case "ad": {
                Catalogue.Ad ad = cat.ad;
                return ok("获取成功", Json.obj("ad", Json.obj("ad_url", img(base, ad.image()), "type", ad.type(),
                        "url_id", ad.urlId(), "name", ad.name(), "href_url", ad.hrefUrl())));
            }
            case "question": {
                int a = 1 + random.nextInt(9), b = 1 + random.nextInt(9);
                return ok("获取成功", Json.obj("question", Json.obj("d", a + "加" + b, "e", a + b)));
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> ok(String mes, Object data) {
        return Json.obj("code", OK, "mes", mes, "data", data == null ? Json.obj() : data);
    }

    private static Fail fail(String mes) {
        return new Fail("400", mes);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key, String mes) {
        String v = str(p, key);
        if (v.isEmpty()) throw fail(mes);
        return v;
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The caller, or null for user_id -1 / unknown (anonymous). */
    private User user(Map<String, String> p) {
        return users.get(num(p, "user_id", -1));
    }

    private User needUser(Map<String, String> p) {
        User u = user(p);
        if (u == null) throw new Fail("401", "请先登录");
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (!u.phone.isEmpty() && u.phone.equals(phone)) return u;
        }
        return null;
    }

    private Catalogue.Album album(Map<String, String> p) {
        Catalogue.Album a = cat.albums.get(num(p, "store_id", -1));
        if (a == null) throw fail("该故事不存在");
        return a;
    }

    private Catalogue.Vip vip(Map<String, String> p) {
        Catalogue.Vip v = cat.vips.get(num(p, "vip_category_id", -1));
        if (v == null) throw fail("该会员类型不存在");
        return v;
    }

    private void checkCode(String phone, String type, Map<String, String> p) {
        String code = need(p, "code", "请输入验证码");
        if (!code.equals(codes.get(phone + "#" + type))) throw fail("验证码错误");
    }

    /** The new password of "password"/"rpassword", which must match. */
    private static String newPassword(Map<String, String> p) {
        String password = need(p, "password", "请输入新密码");
        if (!password.equals(str(p, "rpassword"))) throw fail("两次输入的密码不一致");
        return password;
    }

    /** A new user with the welcome message. */
    private User newUser() {
        User u = new User();
        u.id = nextUserId++;
        users.put(u.id, u);
        Message m = new Message();
        m.id = nextMessageId++;
        m.userId = u.id;
        m.title = cat.welcomeTitle;
        m.content = cat.welcomeContent;
        m.createTime = now();
        messages.add(m);
        return u;
    }

    private Order newOrder(User u, String name, String img, String money) {
        Order o = new Order();
        o.id = nextOrderId++;
        o.userId = u.id;
        o.orderSn = new SimpleDateFormat("'TS'yyyyMMddHHmmss").format(new Date()) + String.format("%04d", o.id);
        o.name = name;
        o.img = img;
        o.money = money;
        o.createTime = now();
        orders.put(o.orderSn, o);
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String img(String base, String name) {
        return base + "img/" + name + ".png";
    }

    private static List<Integer> newestFirst(LinkedHashSet<Integer> ids) {
        List<Integer> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    /** One album as a list item (StoryModel, RangkingModel, SearchResultModel keys; the detail adds nothing). */
    private Map<String, Object> story(Catalogue.Album a, User u, String base) {
        return Json.obj("id", a.id, "store_img", img(base, "album" + a.id), "store_banner", img(base, "banner_album" + a.id),
                "store_title", a.title, "original_money", a.money, "plays", String.valueOf(a.plays), "is_free", a.isFree,
                "is_collection", u != null && u.collections.contains(a.id) ? 1 : 0,
                "is_praise", u != null && u.praises.contains(a.id) ? 1 : 0,
                "description", a.description, "author", a.author, "categorys_id", a.categoryId,
                "episode_num", a.episodes.size());
    }

    private List<Object> stories(List<Integer> ids, User u, String base) {
        List<Object> list = new ArrayList<>();
        for (Catalogue.Album a : cat.albums(ids)) list.add(story(a, u, base));
        return list;
    }

    /** {data: the page, total: item count, last_page: page count} following page (from 1) and psize. */
    private static Map<String, Object> pager(List<?> all, Map<String, String> p) {
        int psize = Math.max(1, num(p, "psize", 10));
        int page = Math.max(1, num(p, "page", 1));
        int from = (int) Math.min(all.size(), (long) (page - 1) * psize);
        int to = Math.min(all.size(), from + psize);
        return Json.obj("data", new ArrayList<>(all.subList(from, to)), "total", all.size(),
                "last_page", (all.size() + psize - 1) / psize);
    }

    /** The uploaded picture's bytes when "thumb" holds base64 image data, else a placeholder. */
    private static byte[] picture(String thumb, String name) {
        String b64 = thumb.startsWith("data:") && thumb.contains(",") ? thumb.substring(thumb.indexOf(',') + 1) : thumb;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(b64.replace(' ', '+'));
            boolean png = bytes.length > 8 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P';
            if (png || !imageType(bytes).equals("image/png")) return bytes;
        } catch (IllegalArgumentException e) {
            // not base64: a placeholder stands for it
        }
        return Media.png(name);
    }

    private String alipayInfo(Order o) {
        String biz = Json.write(Json.obj("out_trade_no", o.orderSn, "total_amount", o.money, "subject", o.name,
                "product_code", "QUICK_MSECURITY_PAY"));
        String s = "app_id=2021000000000000&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(now()) + "&version=1.0";
        return s + "&sign=" + enc(Base64.getEncoder().encodeToString(digest("SHA-256", s)));
    }

    private Map<String, Object> weixinInfo(Order o) {
        Map<String, Object> m = Json.obj("appid", WX_APP_ID, "noncestr", Long.toHexString(random.nextLong()),
                "package", "Sign=WXPay", "partnerid", "1900000109", "prepayid", "wx" + o.orderSn,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Object> e : m.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        StringBuilder sign = new StringBuilder();
        for (byte b : digest("MD5", s + "key=tellstorystub")) sign.append(String.format("%02X", b));
        m.put("sign", sign.toString());
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
