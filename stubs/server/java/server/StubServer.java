package server;

// Stands in for the app's remote server: the form API POST /index.php/Api/Index/Index (codes
// 1000-1047 as the app's callers read them) and the files its replies point at. State lives in
// memory, seeded from stubs/server/data/seed.json; the SMS gateway is this process's stdout
// ("SMS to <phone>: <code>").

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final Path DATA = Paths.get("stubs/server/data");
    static final String APK = "/download/app.apk";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PAGE = 10;

    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

    private StubServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
    }

    public static StubServer start(int port) {
        try {
            JsonObject db = new JsonParser().parse(new String(Files.readAllBytes(DATA.resolve("seed.json")), UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StubServer server = new StubServer(http, db);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state; requests are handled while holding this server's lock. */
    public JsonObject db() {
        return db;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8710);
        System.out.println(server.base());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? base() : "http://" + host;
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String type;
        byte[] out;
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/Api/Index/Index")) {
                Map<String, byte[]> form = form(ex);
                JsonObject reply;
                synchronized (this) {
                    reply = api(text(form.get("code")), parse(text(form.get("json"))), form, base);
                }
                out = reply.toString().getBytes(UTF_8);
                type = "application/json; charset=utf-8";
            } else {
                out = file(path);
                type = mime(path);
                if (out == null) {
                    status = 404;
                    out = "not found".getBytes(UTF_8);
                    type = "text/plain";
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private byte[] file(String path) throws IOException {
        synchronized (this) {
            if (uploads.containsKey(path)) return uploads.get(path);
        }
        if (path.equals(APK)) return apk();
        Path root = DATA.resolve("files").toAbsolutePath().normalize();
        Path f = root.resolve(path.replaceFirst("^/+", "")).normalize();
        return f.startsWith(root) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    private static String mime(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** A small zip standing in for the update package (not signed like the app). */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.dm.xiche\"/>".getBytes(UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Form fields by name; a multipart file part also gives "<name>:filename". */
    private static Map<String, byte[]> form(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> form = new HashMap<>();
        if (contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                form.put(name.group(1), content.getBytes(ISO_8859_1));
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (fileName.find()) form.put(name.group(1) + ":filename", fileName.group(1).getBytes(ISO_8859_1));
            }
        } else {
            for (String pair : new String(body, UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes(UTF_8));
            }
        }
        return form;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, UTF_8);
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = new JsonParser().parse(json);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---------------------------------------------------------------- API

    private JsonObject api(String code, JsonObject q, Map<String, byte[]> form, String base) {
        JsonObject user = find("users", "id", first(s(q, "userId"), s(q, "user_id")));
        switch (code) {
            case "1000": {
                String phone = s(q, "phone");
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                String sms = String.valueOf(1000 + random.nextInt(9000));
                obj("sms").addProperty(phone, sms);
                System.out.println("SMS to " + phone + ": " + sms);
                return ok("验证码已发送", "");
            }
            case "1001": {
                String phone = s(q, "phone");
                if (!checkSms(phone, s(q, "code"))) return fail("验证码错误");
                JsonObject u = find("users", "phone", phone);
                if (u == null) {
                    u = new JsonObject();
                    u.addProperty("id", nextId());
                    u.addProperty("phone", phone);
                    u.addProperty("nickname", "用户" + phone.substring(7));
                    for (String k : new String[]{"pic", "birthday", "plate"}) u.addProperty(k, "");
                    u.addProperty("sex", "0");
                    u.addProperty("money", "0.00");
                    u.addProperty("type", "1");
                    u.addProperty("integral", "0");
                    list("users").add(u);
                }
                return ok("登录成功", pick(u, base, "id", "phone"));
            }
            case "1002": {
                byte[] img = form.get("img");
                if (img == null || img.length == 0) return fail("请选择图片");
                String name = text(form.get("img:filename")).toLowerCase();
                String path = "/upload/" + nextId() + (name.endsWith(".png") ? ".png" : ".jpg");
                uploads.put(path, img);
                return ok("上传成功", base + path);
            }
            case "1003":
                if (user == null) return fail("用户不存在");
                return ok("", pick(user, base, "id", "nickname", "pic", "birthday", "phone", "sex"));
            case "1004":
                return update(user, "nickname", s(q, "nickname"), s(q, "nickname"));
            case "1005":
                return ok("退出成功", "");
            case "1006": {
                String phone = s(q, "phone");
                if (user == null) return fail("请先登录");
                if (!checkSms(phone, s(q, "code"))) return fail("验证码错误");
                JsonObject other = find("users", "phone", phone);
                if (other != null && other != user) return fail("该手机号已被其他账号使用");
                user.addProperty("phone", phone);
                return ok("手机号修改成功", phone);
            }
            case "1007":
                if (user == null) return fail("用户不存在");
                return ok("", pick(user, base, "id", "phone", "nickname", "pic", "money", "plate", "type", "integral"));
            case "1008": {
                String pla = s(q, "pla");
                return ok("", rows(where("cards", c -> s(c, "city_id").isEmpty() || s(c, "city_id").equals(pla)), base,
                        "id", "name", "info_one", "info_two", "info_three", "pre_price"));
            }
            case "1009":
                if (user == null) return fail("请先登录");
                return ok("", rows(page(newest(where("payments", p -> s(p, "user_id").equals(s(user, "id")))), q), base,
                        "id", "info", "price", "type", "create_time"));
            case "1010": {
                JsonObject r = new JsonObject();
                r.add("integral", ranking(base, "integral", true));
                JsonObject num = new JsonObject();
                num.addProperty("integral", user == null ? "0" : s(user, "integral"));
                r.add("num", num);
                return ok("", r);
            }
            case "1011":
                return ok("", rows(page(where("messages", m -> true), q), base, "img", "info", "create_time"));
            case "1014": {
                List<String> types = Arrays.asList(s(q, "type_Id").split(","));
                List<JsonObject> stores = where("stores", st -> inCity(st, s(q, "City_Id"))
                        && (s(q, "type_Id").isEmpty() || contains(st.getAsJsonArray("types"), types)));
                List<JsonObject> shown = page(byDistance(stores, q), q);
                JsonArray r = new JsonArray();
                for (JsonObject st : shown) r.add(storeRow(st, q, base));
                if (r.size() == 0) return reply(0, pageNo(q) == 0 ? "附近暂无符合条件的门店" : "没有更多门店啦", r);
                return ok("", r);
            }
            case "1015":
                return ok("", offerRows(page(where("offers", o -> s(o, "store_id").equals(s(q, "sto_Id"))), q), base));
            case "1016": {
                JsonObject st = find("stores", "id", s(q, "sto_Id"));
                if (st == null) return fail("门店不存在");
                List<JsonObject> comments = where("comments", c -> s(c, "store_id").equals(s(st, "id")));
                JsonObject info = pick(st, base, "id", "name", "work_time", "place", "phone", "img", "lat", "lng");
                info.addProperty("num", String.valueOf(comments.size()));
                info.addProperty("distance", distance(st, q));
                JsonObject r = new JsonObject();
                r.add("info", info);
                r.add("fav", offerRows(where("offers", o -> s(o, "store_id").equals(s(st, "id"))), base));
                r.add("lab", rows(where("types", t -> contains(st.getAsJsonArray("types"), Collections.singletonList(s(t, "id")))),
                        base, "id", "img", "name"));
                r.add("com", commentRows(comments.subList(0, Math.min(3, comments.size())), base));
                return ok("", r);
            }
            case "1017": {
                JsonObject r = new JsonObject();
                r.add("info", commentRows(page(where("comments", c -> s(c, "store_id").equals(s(q, "sto_Id"))), q), base));
                return ok("", r);
            }
            case "1018": {
                String city = s(q, "city_Id");
                JsonObject r = new JsonObject();
                r.add("img", rows(where("banners", b -> true), base, "id", "ad_head"));
                r.add("fav", offerRows(page(where("offers", o -> inCity(find("stores", "id", s(o, "store_id")), city)), q), base));
                r.add("rec", rows(where("rec", b -> true), base, "img", "url", "title"));
                r.addProperty("pla", city);
                return ok("", r);
            }
            case "1019": {
                JsonObject offer = find("offers", "id", s(q, "good_Id"));
                if (offer == null) return fail("商品不存在");
                JsonObject st = find("stores", "id", s(offer, "store_id"));
                JsonObject r = pick(offer, base, "id", "title", "pre_price", "ori_price", "store_id");
                r.addProperty("name", s(st, "name"));
                JsonArray pics = new JsonArray();
                pics.add(abs(base, s(offer, "img")));
                pics.add(abs(base, s(st, "img")));
                r.add("pic", pics);
                r.addProperty("info", "<p>" + s(offer, "title") + "，原价￥" + s(offer, "ori_price") + "，现价￥"
                        + s(offer, "pre_price") + "。</p><p>适用门店：" + s(st, "name") + "（" + s(st, "place") + "）</p><img src=\""
                        + abs(base, s(offer, "img")) + "\">");
                return ok("", r);
            }
            case "1020": {
                JsonArray r = new JsonArray();
                for (JsonObject st : byDistance(where("stores", st -> inCity(st, s(q, "city_Id"))), q)) r.add(storeRow(st, q, base));
                if (r.size() == 0) return reply(0, "该城市暂无门店", r);
                return ok("", r);
            }
            case "1021": {
                if (user == null) return fail("请先登录");
                String open = "2".equals(s(q, "type")) ? "1" : "0";
                JsonObject r = new JsonObject();
                r.add("img", pick(obj("award_banner"), base, "img", "url"));
                JsonArray fav = new JsonArray();
                for (JsonObject a : page(where("awards", a -> s(a, "open").equals(open) && inCity(a, s(q, "city_Id"))), q)) {
                    if (open.equals("1")) {
                        fav.add(pick(a, base, "id", "title", "img", "pre_price", "nickname", "prize", "plate"));
                    } else {
                        JsonObject row = pick(a, base, "id", "title", "img", "pre_price", "total", "lottery");
                        row.addProperty("per", per(a));
                        fav.add(row);
                    }
                }
                r.add("Fav", fav);
                return ok("", r);
            }
            case "1022": {
                JsonObject award = find("awards", "id", s(q, "fav_Id"));
                if (user == null) return fail("请先登录");
                if (award == null) return fail("活动不存在");
                if (!s(award, "open").equals("0")) return fail("本期已揭晓");
                if (joined(award, user)) return reply(2, "您已参与过本期活动", new JsonPrimitive(""));
                int lottery = Integer.parseInt(s(award, "lottery")), total = Integer.parseInt(s(award, "total"));
                if (lottery >= total) return fail("本期参与人次已满");
                if (!spend(user, money(s(award, "pre_price")), "参与夺宝-" + s(award, "title"))) return fail("余额不足，请先充值");
                JsonObject entry = pick(user, "", "nickname", "phone", "plate", "pic");
                entry.addProperty("id", nextId());
                entry.addProperty("user_id", s(user, "id"));
                entry.addProperty("phone", maskPhone(s(user, "phone")));
                entry.addProperty("create_time", now());
                entry.addProperty("price", s(award, "pre_price"));
                award.getAsJsonArray("entries").add(entry);
                award.addProperty("lottery", String.valueOf(++lottery));
                if (lottery == total) draw(award);
                return ok("参与成功", "");
            }
            case "1023": {
                JsonObject award = find("awards", "id", s(q, "fav_Id"));
                if (award == null) return fail("活动不存在");
                JsonObject info = pick(award, base, "id", "open", "title", "total", "lottery", "pre_price", "pic", "nickname", "prize", "plate");
                info.addProperty("per", per(award));
                info.addProperty("is_join", joined(award, user) ? "1" : "0");
                JsonArray pics = new JsonArray();
                pics.add(abs(base, s(award, "img")));
                pics.add(abs(base, "/img/banner2.png"));
                info.add("pic_s", pics);
                JsonObject r = new JsonObject();
                r.add("info", info);
                r.add("list", rows(newest(toList(award.getAsJsonArray("entries"))), base,
                        "id", "nickname", "phone", "plate", "pic", "create_time", "price", "user_id"));
                return ok("", r);
            }
            case "1024":
                return ok("", rows(where("types", t -> true), base, "id", "name"));
            case "1025": {
                String name = s(q, "name").replaceAll("市$", "");
                JsonObject city = find("cities", "name", name);
                if (city == null) return fail("该城市暂未开通服务");
                return ok("", pick(city, base, "id"));
            }
            case "1026": {
                List<JsonObject> cities = where("cities", c -> true);
                cities.sort(Comparator.comparing(c -> s(c, "first")));
                JsonObject r = new JsonObject();
                for (JsonObject c : cities) {
                    if (!r.has(s(c, "first"))) r.add(s(c, "first"), new JsonArray());
                    JsonObject row = new JsonObject();
                    row.addProperty("city_name", s(c, "name"));
                    row.addProperty("first", s(c, "first"));
                    r.getAsJsonArray(s(c, "first")).add(row);
                }
                return ok("", r);
            }
            case "1027":
                return ok("", rows(where("find", f -> inCity(f, s(q, "cityId"))), base, "id", "title", "img", "url"));
            case "1028": {
                if (user == null) return fail("请先登录");
                if (s(q, "content").trim().isEmpty()) return fail("请填写反馈内容");
                JsonObject fb = new JsonObject();
                fb.addProperty("id", nextId());
                fb.addProperty("userId", s(user, "id"));
                fb.addProperty("content", s(q, "content"));
                fb.addProperty("pic", s(q, "pic"));
                fb.addProperty("create_time", now());
                list("feedback").add(fb);
                return ok("感谢您的反馈", "");
            }
            case "1029": {
                String city = s(q, "city"), plate = s(q, "plate");
                if (plate.isEmpty()) return fail("请先绑定车辆");
                JsonArray r = rows(where("violations", v -> s(v, "plate").equalsIgnoreCase(plate) && !city.isEmpty()
                        && (city.contains(s(v, "city")) || s(v, "city").contains(city))), base, "time", "place", "reason", "fine", "points");
                if (r.size() == 0) return reply(0, "暂无违章记录", r);
                return ok("", r);
            }
            case "1030":
                return update(user, "pic", s(q, "pic"), s(q, "pic"));
            case "1031":
                if (!s(q, "sex").matches("[012]")) return fail("性别有误");
                return update(user, "sex", s(q, "sex"), "");
            case "1032":
                if (!s(q, "birthday").matches("\\d{4}-\\d{2}-\\d{2}")) return fail("日期有误");
                return update(user, "birthday", s(q, "birthday"), "");
            case "1034": {
                if (user == null) return fail("请先登录");
                if (find("comments", "id", s(q, "comId")) == null) return fail("评论不存在");
                if (!where("reports", r -> s(r, "userId").equals(s(user, "id")) && s(r, "comId").equals(s(q, "comId"))).isEmpty()) {
                    return fail("您已举报过该评论");
                }
                JsonObject report = new JsonObject();
                report.addProperty("userId", s(user, "id"));
                report.addProperty("comId", s(q, "comId"));
                list("reports").add(report);
                return ok("举报成功，我们会尽快处理", "");
            }
            case "1035":
                return pay(user, q);
            case "1036": {
                if (user == null) return fail("请先登录");
                JsonObject st = find("stores", "id", s(q, "storeId"));
                if (st == null) return fail("门店不存在");
                BigDecimal price = money(s(st, "price"));
                if (!spend(user, price, "洗车消费-" + s(st, "name"))) return fail("余额不足，请先充值");
                return ok("支付成功", price.toPlainString());
            }
            case "1037": {
                if (user == null) return fail("请先登录");
                JsonArray r = new JsonArray();
                for (JsonObject c : page(newest(where("washcards", c -> s(c, "user_id").equals(s(user, "id")))), q)) {
                    JsonObject row = pick(c, base, "id", "card_name", "create_time", "verify_time");
                    row.addProperty("is_verify", c.get("is_verify").getAsInt());
                    r.add(row);
                }
                return ok("", r);
            }
            case "1038": {
                JsonObject r = new JsonObject();
                r.addProperty("content", s(db, "rule"));
                return ok("", r);
            }
            case "1039":
                return ok("", list("recharge"));
            case "1040":
                if (user == null) return fail("请先登录");
                if (s(user, "plate").isEmpty() || !s(user, "plate").equals(s(q, "plate"))) return fail("未找到该车辆");
                user.addProperty("plate", "");
                for (JsonObject a : where("appointments", a -> s(a, "user_id").equals(s(user, "id")) && a.get("status").getAsInt() == 0)) {
                    cancel(a);
                }
                return ok("解绑成功", "");
            case "1041": {
                JsonObject st = find("stores", "id", s(q, "store_id"));
                if (user == null) return fail("请先登录");
                if (st == null) return fail("门店不存在");
                String start = s(q, "start_time");
                LocalDateTime at;
                try {
                    at = LocalDateTime.parse(start, TIME);
                } catch (RuntimeException e) {
                    return fail("预约时间有误");
                }
                if (!slots(st).contains(start.substring(11, 16)) || !start.endsWith(":00")) return fail("该时段不可预约");
                if (booked(s(st, "id"), start)) return fail("该时段已约满，请选择其他时段");
                JsonObject a = new JsonObject();
                a.addProperty("id", nextId());
                a.addProperty("user_id", s(user, "id"));
                a.addProperty("store_id", s(st, "id"));
                a.addProperty("start_time", start);
                a.addProperty("end_time", at.plusHours(1).format(TIME));
                a.addProperty("create_time", now());
                a.addProperty("cancel_time", "");
                a.addProperty("status", 0);
                list("appointments").add(a);
                return ok("预约成功", s(a, "id"));
            }
            case "1042": {
                JsonObject a = find("appointments", "id", s(q, "id"));
                if (a == null || user == null || !s(a, "user_id").equals(s(user, "id")) || a.get("status").getAsInt() != 0) {
                    return fail("该预约不可取消");
                }
                cancel(a);
                return ok("取消预约成功", "");
            }
            case "1043": {
                List<JsonObject> mine = newest(where("appointments", a -> user != null && s(a, "user_id").equals(s(user, "id"))));
                JsonArray r = new JsonArray();
                for (JsonObject a : page(mine, q)) {
                    JsonObject row = pick(a, base, "id", "user_id", "store_id", "start_time", "end_time", "create_time", "cancel_time");
                    row.addProperty("status", a.get("status").getAsInt());
                    row.addProperty("store_name", s(find("stores", "id", s(a, "store_id")), "name"));
                    r.add(row);
                }
                if (mine.isEmpty()) return reply(0, "暂无预约记录", r);
                return ok("", r);
            }
            case "1044": {
                JsonObject st = find("stores", "id", s(q, "store_id"));
                if (user == null) return fail("请先登录");
                if (st == null) return fail("门店不存在");
                JsonObject r = new JsonObject();
                r.addProperty("store_id", s(st, "id"));
                r.addProperty("store_name", s(st, "name"));
                r.addProperty("img", abs(base, s(st, "img")));
                r.addProperty("money", s(st, "price"));
                r.addProperty("balance", s(user, "money"));
                return ok("", r);
            }
            case "1045": {
                JsonObject st = find("stores", "id", s(q, "store_id"));
                if (st == null) return fail("门店不存在");
                JsonArray time = new JsonArray();
                for (String slot : slots(st)) {
                    JsonObject t = new JsonObject();
                    t.addProperty("time", slot);
                    t.addProperty("status", booked(s(st, "id"), s(q, "date") + " " + slot + ":00") ? 0 : 1);
                    time.add(t);
                }
                JsonObject r = new JsonObject();
                r.addProperty("introduction", s(db, "intro"));
                r.add("time", time);
                return ok("", r);
            }
            case "1046":
                return ok("", ranking(base, "game", false));
            case "1047": {
                JsonObject r = obj("version").deepCopy();
                r.addProperty("new_url", base + APK);
                return ok("", r);
            }
            default:
                return fail("未知的请求");
        }
    }

    // ---------------------------------------------------------------- rules

    /** 1035: type 1 buys a wash card, type 2 recharges; pay_type 1 Alipay, 2 WeChat, 3 balance. */
    private JsonObject pay(JsonObject user, JsonObject q) {
        if (user == null) return fail("请先登录");
        boolean card = "1".equals(s(q, "type"));
        JsonObject forSale = find("cards", "id", s(q, "cardId"));
        if (card && forSale == null) return fail("洗车卡不存在");
        BigDecimal price = card ? money(s(forSale, "pre_price")) : money(s(q, "price"));
        if (price == null || price.signum() <= 0) return fail("金额有误");
        String info = card ? "购买" + s(forSale, "name") : "账户充值";
        switch (s(q, "pay_type")) {
            case "3": {
                if (!card) return fail("余额不能用于充值");
                if (!spend(user, price, info)) return fail("余额不足，请选择其他支付方式");
                JsonObject c = new JsonObject();
                c.addProperty("id", nextId());
                c.addProperty("user_id", s(user, "id"));
                c.addProperty("card_id", s(forSale, "id"));
                c.addProperty("card_name", s(forSale, "name"));
                c.addProperty("create_time", now());
                c.addProperty("is_verify", 0);
                c.addProperty("verify_time", "");
                list("washcards").add(c);
                return ok("支付成功", "");
            }
            case "1":
            case "2": {
                JsonObject order = new JsonObject();
                order.addProperty("id", nextId());
                order.addProperty("user_id", s(user, "id"));
                order.addProperty("type", s(q, "type"));
                order.addProperty("pay_type", s(q, "pay_type"));
                order.addProperty("card_id", card ? s(forSale, "id") : "");
                order.addProperty("price", price.toPlainString());
                order.addProperty("status", "0");
                list("orders").add(order);
                if ("1".equals(s(q, "pay_type"))) {
                    // The order string has a fixed app_id and a literal sign value, not an RSA
                    // signature over the parameters, so a real Alipay SDK would reject it;
                    // Alipay's app payment requires that signature.
                    return ok("下单成功", "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&out_trade_no="
                            + s(order, "id") + "&total_amount=" + price.toPlainString() + "&subject=" + info + "&sign=stub");
                }
                JsonObject wx = new JsonObject();
                String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                String stamp = String.valueOf(System.currentTimeMillis() / 1000);
                wx.addProperty("appid", "wx0000000000000000");
                wx.addProperty("partnerid", "1900000000");
                wx.addProperty("prepayid", "wx" + s(order, "id"));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("noncestr", nonce);
                wx.addProperty("timestamp", stamp);
                // The sign is the upper-cased hex of a Java String.hashCode over order id, nonce
                // and timestamp, whereas WeChat Pay signs the sorted request parameters with MD5
                // or HMAC-SHA256 and the merchant key; appid and partnerid are fixed values here.
                wx.addProperty("sign", Integer.toHexString((s(order, "id") + nonce + stamp).hashCode()).toUpperCase());
                return ok("下单成功", wx);
            }
            default:
                return fail("支付方式有误");
        }
    }

    /** Takes price from the user's balance and records the spend; false if the balance is short. */
    private boolean spend(JsonObject user, BigDecimal price, String info) {
        BigDecimal balance = money(s(user, "money"));
        if (balance == null || balance.compareTo(price) < 0) return false;
        user.addProperty("money", balance.subtract(price).toPlainString());
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId());
        p.addProperty("user_id", s(user, "id"));
        p.addProperty("info", info);
        p.addProperty("price", price.toPlainString());
        p.addProperty("type", "2");
        p.addProperty("create_time", now());
        list("payments").add(p);
        return true;
    }

    private JsonObject update(JsonObject user, String key, String value, String data) {
        if (user == null) return fail("用户不存在");
        if (value.isEmpty()) return fail("内容不能为空");
        user.addProperty(key, value);
        return ok("修改成功", data);
    }

    private boolean checkSms(String phone, String code) {
        return !code.isEmpty() && code.equals(s(obj("sms"), phone));
    }

    private static boolean joined(JsonObject award, JsonObject user) {
        if (user == null) return false;
        for (JsonElement e : award.getAsJsonArray("entries")) {
            if (s(e.getAsJsonObject(), "user_id").equals(s(user, "id"))) return true;
        }
        return false;
    }

    /** A full award is drawn at once among its listed entries. */
    private void draw(JsonObject award) {
        JsonArray entries = award.getAsJsonArray("entries");
        int n = random.nextInt(entries.size());
        JsonObject winner = entries.get(n).getAsJsonObject();
        award.addProperty("open", "1");
        award.addProperty("nickname", s(winner, "nickname"));
        award.addProperty("pic", s(winner, "pic"));
        award.addProperty("prize", now());
        award.addProperty("plate", String.valueOf(10000001 + n));
    }

    private static String per(JsonObject award) {
        int total = Integer.parseInt(s(award, "total"));
        return String.valueOf(total == 0 ? 0 : Integer.parseInt(s(award, "lottery")) * 100 / total);
    }

    /** Hourly slots inside the store's work_time, e.g. "08:00-20:00" gives 08:00 .. 19:00. */
    private static List<String> slots(JsonObject store) {
        List<String> slots = new ArrayList<>();
        Matcher m = Pattern.compile("(\\d+):(\\d+)\\D+(\\d+):(\\d+)").matcher(s(store, "work_time"));
        if (!m.find()) return slots;
        int from = Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2));
        int to = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
        for (int t = from; t + 60 <= to; t += 60) slots.add(String.format("%02d:%02d", t / 60, t % 60));
        return slots;
    }

    private static void cancel(JsonObject appointment) {
        appointment.addProperty("status", 2);
        appointment.addProperty("cancel_time", now());
    }

    /** One car per slot: a slot with a live booking is full. */
    private boolean booked(String storeId, String start) {
        return !where("appointments", a -> s(a, "store_id").equals(storeId) && s(a, "start_time").equals(start)
                && a.get("status").getAsInt() == 0).isEmpty();
    }

    /** Ranking rows from the seeded ranking and the real users, highest points (wash "integral" or "game") first. */
    private JsonArray ranking(String base, String points, boolean withId) {
        List<JsonObject> all = where("ranking", r -> true);
        all.addAll(where("users", u -> true));
        all.sort(Comparator.comparingInt((JsonObject r) -> Integer.parseInt(first(s(r, points), "0"))).reversed());
        JsonArray rows = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            JsonObject row = withId ? pick(all.get(i), base, "id", "nickname", "pic") : pick(all.get(i), base, "nickname", "pic");
            row.addProperty("integral", first(s(all.get(i), points), "0"));
            row.addProperty("order", i + 1);
            rows.add(row);
        }
        return rows;
    }

    /** A store, find item or award of the city; no city sent matches every city. */
    private static boolean inCity(JsonObject row, String cityId) {
        return row != null && (cityId.isEmpty() || s(row, "city_id").equals(cityId));
    }

    private static List<JsonObject> byDistance(List<JsonObject> stores, JsonObject q) {
        stores.sort(Comparator.comparingInt(st -> distance(st, q)));
        return stores;
    }

    private static JsonObject storeRow(JsonObject st, JsonObject q, String base) {
        JsonObject row = pick(st, base, "id", "name", "img", "phone", "place", "lng", "lat", "work_time");
        row.addProperty("distance", distance(st, q));
        return row;
    }

    /** Whole metres (haversine) from the request's lat/lng to the store. */
    static int distance(JsonObject store, JsonObject q) {
        double lat1 = Math.toRadians(num(q, "lat")), lat2 = Math.toRadians(num(store, "lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(num(store, "lng") - num(q, "lng"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
    }

    private static JsonArray offerRows(List<JsonObject> offers, String base) {
        return rows(offers, base, "id", "img", "title", "pre_price", "ori_price", "top");
    }

    private static JsonArray commentRows(List<JsonObject> comments, String base) {
        return rows(comments, base, "id", "pic", "phone", "content", "grade", "create_time", "nickname", "reply");
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private JsonObject obj(String name) {
        if (!db.has(name)) db.add(name, new JsonObject());
        return db.getAsJsonObject(name);
    }

    private JsonObject find(String name, String key, String value) {
        List<JsonObject> found = where(name, o -> !value.isEmpty() && s(o, key).equals(value));
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : toList(list(name))) if (test.test(o)) out.add(o);
        return out;
    }

    private static List<JsonObject> toList(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static int pageNo(JsonObject q) {
        try {
            return Math.max(0, Integer.parseInt(s(q, "page")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JsonObject> page(List<JsonObject> rows, JsonObject q) {
        int from = Math.min(rows.size(), pageNo(q) * PAGE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    private static boolean contains(JsonArray values, List<String> any) {
        for (JsonElement e : values) if (any.contains(e.getAsString())) return true;
        return false;
    }

    /** Copies keys as strings; image keys get the server's address in front of a local path. */
    private static JsonObject pick(JsonObject src, String base, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            String v = s(src, k);
            out.addProperty(k, k.equals("img") || k.equals("pic") || k.equals("ad_head") || k.equals("url") ? abs(base, v) : v);
        }
        return out;
    }

    private static JsonArray rows(List<JsonObject> src, String base, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : src) out.add(pick(o, base, keys));
        return out;
    }

    private static String abs(String base, String v) {
        return v.startsWith("/") ? base + v : v;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String first(String a, String b) {
        return a.isEmpty() ? b : a;
    }

    private static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String maskPhone(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private String nextId() {
        int id = db.get("seq").getAsInt() + 1;
        db.addProperty("seq", id);
        return String.valueOf(id);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static JsonObject ok(String msg, String data) {
        return reply(1, msg, new JsonPrimitive(data));
    }

    private static JsonObject ok(String msg, JsonElement data) {
        return reply(1, msg, data);
    }

    private static JsonObject fail(String msg) {
        return reply(0, msg, new JsonPrimitive(""));
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("resCode", code);
        r.addProperty("resMsg", msg.isEmpty() ? (code == 1 ? "成功" : "失败") : msg);
        r.add("resData", data);
        return r;
    }
}
