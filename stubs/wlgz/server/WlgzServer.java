/*
 * Stand-in for the WLGZ web service, which can't be had: a small working server that answers the
 * calls the app makes (POST /V5.6/json/WLGZ/WLGZ.asmx/<Name>, form fields in, {"success","message"}
 * out) and serves the update package under /update/<file>. It starts from the seed data in
 * seed.json (users, branches, outlets, retailers, products, configs, feedback, newest version),
 * checks what it is sent (sign, user, password, codes, paging, dates) and keeps everything saved
 * while it runs in memory. Every answer is computed from that state.
 */
package wlgz.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvoro.lvyeyuan_wlgz_ckzd.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WlgzServer {

    private static final String API_PREFIX = "/V5.6/json/WLGZ/WLGZ.asmx/";
    private static final String UPDATE_PREFIX = "/update/";
    private static final List<String> CALLS = Arrays.asList(
            "Login_ByStore", "GetAccountList_ByStore", "DataSync_WangDian", "GetSystemConfigList",
            "SaveLXInfo_ByStore", "UpdateLXInfo_ByStore", "DeleteLXInfo_ByStore",
            "GetLXHistoryByDate_ByStore", "GetLXHistoryByWLM_ByStore", "GetCusList_ByStore",
            "GetFeedbackList_ByStore", "GetRetailerList_CK", "SaveRetailerPrizeInfo",
            "GetRetailerPrizeList", "GetTrayWlmProductList", "CheckTrayWLM", "SaveTrayWLM",
            "SaveBigBoxCode", "UpdatePassword_ByStore");
    /** Fields of the app's LoginInfo, copied from the user's seed entry ("" when absent). */
    private static final List<String> LOGIN_FIELDS = Arrays.asList(
            "id", "AccountID", "RoleID", "ParttimeDepartmentID", "ManageArea", "FMobilePhone",
            "FItemID", "FName", "FDepartmentID", "State", "FDepartmentName", "NewVersionUrl",
            "NewVersionInfo", "NextVisitInfo", "ExpertGrade", "ManageCrops", "WarningInfo",
            "CheckWLMRule", "IsSaveBigBoxCode", "CheckYXMRule");
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DAY =
            DateTimeFormatter.ofPattern("uuuu-M-d").withResolverStyle(ResolverStyle.STRICT);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A refused call: its message is the reason the app shows. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String reason) {
            super(reason);
        }
    }

    private final JsonObject seed;
    private final String sign;
    private final List<JsonObject> lxRecords = new ArrayList<>();
    private final List<JsonObject> prizes = new ArrayList<>();
    private final Set<String> prizeCodes = new HashSet<>();
    private final Set<String> trayCodes = new HashSet<>();
    private final Set<String> boxWlms = new HashSet<>();
    private final Set<String> boxYxms = new HashSet<>();
    private int lxSeq;
    private int prizeSeq;
    private HttpServer server;

    public WlgzServer(JsonObject seed) {
        this.seed = seed.deepCopy();
        this.sign = MD5Util.MD5(str(this.seed, "signKey"));
    }

    public static JsonObject loadSeed() {
        try (InputStream in = WlgzServer.class.getResourceAsStream("/wlgz/server/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("seed.json not found on the classpath at /wlgz/server/");
            }
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext(API_PREFIX, this::handleApi);
        server.createContext(UPDATE_PREFIX, this::handleUpdate);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int actual = new WlgzServer(loadSeed()).start(port);
        System.out.println("WLGZ stand-in listening on 127.0.0.1:" + actual);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(API_PREFIX.length());
        boolean success;
        String message;
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                throw new Fail("仅支持POST请求");
            }
            Map<String, String> p = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            message = call(name, p, ex.getRequestHeaders().getFirst("Host"));
            success = true;
        } catch (Fail f) {
            success = false;
            message = f.getMessage();
        } catch (RuntimeException e) {
            success = false;
            message = "服务器内部错误：" + e;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void handleUpdate(HttpExchange ex) throws IOException {
        String file = ex.getRequestURI().getPath().substring(UPDATE_PREFIX.length());
        InputStream in = file.equals(str(seed.getAsJsonObject("version"), "file"))
                ? WlgzServer.class.getResourceAsStream("/wlgz/server/" + file) : null;
        if (in == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            send(ex, 200, "application/octet-stream", readAll(in));
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                p.put(k, v);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized String call(String name, Map<String, String> p, String host) throws Fail {
        if (!CALLS.contains(name)) {
            throw new Fail("未知接口");
        }
        if (!sign.equals(p.get("sign"))) {
            throw new Fail("签名错误");
        }
        switch (name) {
            case "Login_ByStore": return login(p, host);
            case "GetAccountList_ByStore": return GSON.toJson(branchesOf(user(p, "UserID")));
            case "DataSync_WangDian": return dataSync(p);
            case "GetSystemConfigList": return GSON.toJson(arr(seed.getAsJsonObject("configs"), req(p, "ConfigKey")));
            case "SaveLXInfo_ByStore": return saveLx(p);
            case "UpdateLXInfo_ByStore": return updateLx(p);
            case "DeleteLXInfo_ByStore": return deleteLx(p);
            case "GetLXHistoryByDate_ByStore": return lxByDate(p);
            case "GetLXHistoryByWLM_ByStore": return lxByWlm(p);
            case "GetCusList_ByStore": return cusList(p);
            case "GetFeedbackList_ByStore": return feedbackList(p);
            case "GetRetailerList_CK": return retailerList(p);
            case "SaveRetailerPrizeInfo": return savePrize(p);
            case "GetRetailerPrizeList": return prizeList(p);
            case "GetTrayWlmProductList": user(p, "UserID"); return GSON.toJson(seed.getAsJsonArray("products"));
            case "CheckTrayWLM": return checkTray(p);
            case "SaveTrayWLM": return saveTray(p);
            case "SaveBigBoxCode": return saveBigBox(p);
            default: return updatePassword(p);
        }
    }

    // ---------------------------------------------------------------- calls

    private String login(Map<String, String> p, String host) throws Fail {
        String userName = req(p, "userName");
        String password = req(p, "password");
        JsonObject u = find("users", "userName", userName);
        if (u == null || userName.isEmpty() || !str(u, "password").equals(password)) {
            throw new Fail("用户名或密码错误");
        }
        JsonObject info = new JsonObject();
        for (String f : LOGIN_FIELDS) {
            info.addProperty(f, str(u, f));
        }
        info.addProperty("State", "1");
        JsonObject version = seed.getAsJsonObject("version");
        if (version.get("code").getAsInt() > toInt(p.get("NowVersion"), 0)) {
            String h = host == null || host.isEmpty() ? "127.0.0.1:" + server.getAddress().getPort() : host;
            info.addProperty("NewVersionUrl", "http://" + h + UPDATE_PREFIX + str(version, "file"));
            info.addProperty("NewVersionInfo", str(version, "info"));
        }
        return GSON.toJson(info);
    }

    private String dataSync(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserID");
        String key = req(p, "Key");
        String branch = key.startsWith("wangdian") ? key.substring("wangdian".length()) : "";
        if (branchName(branchesOf(u), branch) == null) {
            throw new Fail("分公司不存在：" + key);
        }
        String outlets = GSON.toJson(arr(seed.getAsJsonObject("outlets"), branch));
        String checkCode = MD5Util.MD5(outlets);
        if (checkCode.equals(p.get("CheckCode"))) {
            return "";
        }
        JsonObject info = new JsonObject();
        info.addProperty("Key", key);
        info.addProperty("JsonData", outlets);
        info.addProperty("CheckCode", checkCode);
        return GSON.toJson(info);
    }

    private String saveLx(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserID");
        JsonObject main = jsonObject(req(p, "jsonInfo"));
        JsonArray codes = lxCodes(main);
        if (str(main, "LX_Target").isEmpty()) {
            throw new Fail("请选择收货网点");
        }
        String scanTime = str(main, "LX_ScanTime").isEmpty() ? LocalDateTime.now().format(TIME) : scanTime(main);
        JsonObject rec = new JsonObject();
        rec.addProperty("LX_No", "LX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + String.format("%04d", ++lxSeq));
        rec.addProperty("seq", lxSeq);
        rec.addProperty("UserID", str(u, "id"));
        rec.addProperty("AccountID", str(p, "AccountID"));
        rec.addProperty("LX_ScanTime", scanTime);
        rec.addProperty("LX_ScanUser", str(main, "LX_ScanUser").isEmpty() ? str(u, "FName") : str(main, "LX_ScanUser"));
        rec.addProperty("LX_ScanUserName", str(u, "FName"));
        for (String f : Arrays.asList("LX_TargetID", "LX_Target", "LX_TargetAccountID", "LX_State", "Remark")) {
            rec.addProperty(f, str(main, f));
        }
        rec.addProperty("WLMType", str(p, "WLMType").isEmpty() ? str(main, "WLMType") : str(p, "WLMType"));
        rec.add("codes", codes);
        lxRecords.add(rec);
        return str(rec, "LX_No");
    }

    private String updateLx(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserID");
        JsonObject main = jsonObject(req(p, "jsonInfo"));
        JsonObject rec = ownRecord(u, str(main, "LX_No"));
        JsonArray codes = lxCodes(main);
        String scanTime = str(main, "LX_ScanTime").isEmpty() ? "" : scanTime(main);
        rec.add("codes", codes);
        if (!scanTime.isEmpty()) {
            rec.addProperty("LX_ScanTime", scanTime);
        }
        String outlet = str(main, "LX_TargetID");
        if (!outlet.equals(str(rec, "LX_TargetID")) && outletBranch(outlet) != null) {
            rec.addProperty("LX_TargetAccountID", outletBranch(outlet));
        }
        for (String f : Arrays.asList("LX_ScanUser", "LX_TargetID", "LX_Target", "LX_TargetAccountID", "LX_State", "WLMType")) {
            if (!str(main, f).isEmpty()) {
                rec.addProperty(f, str(main, f));
            }
        }
        return "";
    }

    private String deleteLx(Map<String, String> p) throws Fail {
        lxRecords.remove(ownRecord(user(p, "UserID"), req(p, "LX_No")));
        return "";
    }

    private String lxByDate(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserID");
        int limit = positive(p, "limit");
        int page = positive(p, "page");
        LocalDate from = day(req(p, "StartDate"));
        LocalDate to = day(req(p, "EndDate"));
        String wangDian = str(p, "WangDianID");
        List<JsonObject> hits = new ArrayList<>();
        int allNumber = 0;
        for (JsonObject rec : newestFirst(lxRecords, "LX_ScanTime", "seq")) {
            LocalDate d = LocalDate.parse(str(rec, "LX_ScanTime").substring(0, 10));
            if (str(rec, "UserID").equals(str(u, "id")) && !d.isBefore(from) && !d.isAfter(to)
                    && (wangDian.isEmpty() || wangDian.equals(str(rec, "LX_TargetID")))) {
                hits.add(rec);
                allNumber += rec.getAsJsonArray("codes").size();
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject rec : page(hits, limit, page)) {
            out.add(lxInfo(rec, "", allNumber));
        }
        return GSON.toJson(out);
    }

    private String lxByWlm(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserId");
        String wlm = req(p, "WLM");
        List<JsonObject> hits = new ArrayList<>();
        int allNumber = 0;
        for (JsonObject rec : newestFirst(lxRecords, "LX_ScanTime", "seq")) {
            if (str(rec, "UserID").equals(str(u, "id")) && contains(rec.getAsJsonArray("codes"), wlm)) {
                hits.add(rec);
                allNumber += rec.getAsJsonArray("codes").size();
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject rec : hits) {
            out.add(lxInfo(rec, wlm, allNumber));
        }
        return GSON.toJson(out);
    }

    private String cusList(Map<String, String> p) throws Fail {
        user(p, "UserID");
        int limit = positive(p, "limit");
        int page = positive(p, "page");
        String keyword = str(p, "Keyword").trim().toLowerCase();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(seed.getAsJsonObject("outlets"), req(p, "AccountID"))) {
            JsonObject cus = e.getAsJsonObject();
            if (str(cus, "FName").toLowerCase().contains(keyword) || str(cus, "FItemID").equals(keyword)) {
                hits.add(cus);
            }
        }
        return GSON.toJson(paged(hits, limit, page));
    }

    private String feedbackList(Map<String, String> p) throws Fail {
        user(p, "UserID");
        int limit = positive(p, "limit");
        int page = positive(p, "page");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : arr(seed.getAsJsonObject("feedback"), req(p, "AccountID"))) {
            all.add(e.getAsJsonObject());
        }
        return GSON.toJson(paged(newestFirst(all, "AddTime", "ID"), limit, page));
    }

    private String retailerList(Map<String, String> p) throws Fail {
        user(p, "UserId");
        String q = str(p, "RetailerID").trim().toLowerCase();
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("retailers")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "ID").toLowerCase().contains(q) || str(r, "Name").toLowerCase().contains(q)) {
                out.add(r);
            }
        }
        return GSON.toJson(out);
    }

    private String savePrize(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserID");
        String retailerId = req(p, "RetailerID");
        JsonObject retailer = find("retailers", "ID", retailerId);
        if (retailer == null) {
            throw new Fail("零售商不存在：" + retailerId);
        }
        JsonArray codes = jsonArray(req(p, "jsonInfo"));
        if (codes.size() == 0) {
            throw new Fail("请至少录入一个条形码");
        }
        Set<String> seen = new HashSet<>();
        for (JsonElement e : codes) {
            String code = e.isJsonPrimitive() ? e.getAsString() : "";
            if (code.length() != 14) {
                throw new Fail("条形码格式不正确：" + code);
            }
            if (prizeCodes.contains(code)) {
                throw new Fail("条形码已领奖：" + code);
            }
            if (!seen.add(code)) {
                throw new Fail("条形码重复：" + code);
            }
        }
        String accountId = str(retailer, "AccountID");
        String wangDianId = str(p, "WangDianID").isEmpty() ? str(retailer, "WangDianID") : str(p, "WangDianID");
        JsonObject prize = new JsonObject();
        prize.addProperty("ID", String.valueOf(++prizeSeq));
        prize.addProperty("AccountID", accountId);
        prize.addProperty("AccountName", nz(branchName(allBranches(), accountId)));
        prize.addProperty("WangDianID", wangDianId);
        prize.addProperty("WangDianName", outletName(wangDianId));
        prize.addProperty("RetailerID", retailerId);
        prize.addProperty("RetailerName", str(retailer, "Name"));
        prize.addProperty("PrizeCount", String.valueOf(codes.size()));
        prize.addProperty("AddTime", LocalDateTime.now().format(TIME));
        prize.addProperty("AddUserId", str(u, "id"));
        prize.add("lstSub", codes);
        prizes.add(prize);
        prizeCodes.addAll(seen);
        return "";
    }

    private String prizeList(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserID");
        LocalDate from = day(req(p, "StartDate"));
        LocalDate to = day(req(p, "EndDate"));
        JsonArray out = new JsonArray();
        for (JsonObject prize : newestFirst(prizes, "AddTime", "ID")) {
            LocalDate d = LocalDate.parse(str(prize, "AddTime").substring(0, 10));
            if (str(prize, "AddUserId").equals(str(u, "id")) && !d.isBefore(from) && !d.isAfter(to)) {
                out.add(prize);
            }
        }
        return GSON.toJson(out);
    }

    private String checkTray(Map<String, String> p) throws Fail {
        user(p, "UserID");
        String wlm = req(p, "WLM");
        if (wlm.isEmpty()) {
            throw new Fail("物流码不能为空");
        }
        if (trayCodes.contains(wlm)) {
            throw new Fail("该物流码已入库");
        }
        return "";
    }

    private String saveTray(Map<String, String> p) throws Fail {
        user(p, "UserID");
        Set<String> wlms = new HashSet<>();
        for (JsonObject pair : codePairs(req(p, "jsonInfo"), false)) {
            String wlm = str(pair, "WLM");
            if (trayCodes.contains(wlm)) {
                throw new Fail("该物流码已入库：" + wlm);
            }
            if (!wlms.add(wlm)) {
                throw new Fail("物流码重复：" + wlm);
            }
        }
        trayCodes.addAll(wlms);
        return "";
    }

    private String saveBigBox(Map<String, String> p) throws Fail {
        user(p, "UserID");
        Set<String> wlms = new HashSet<>();
        Set<String> yxms = new HashSet<>();
        for (JsonObject pair : codePairs(req(p, "jsonInfo"), true)) {
            String wlm = str(pair, "WLM");
            String yxm = str(pair, "YXM");
            if (boxWlms.contains(wlm) || !wlms.add(wlm)) {
                throw new Fail((boxWlms.contains(wlm) ? "物流码已关联：" : "物流码重复：") + wlm);
            }
            if (boxYxms.contains(yxm) || !yxms.add(yxm)) {
                throw new Fail((boxYxms.contains(yxm) ? "营销码已关联：" : "营销码重复：") + yxm);
            }
        }
        boxWlms.addAll(wlms);
        boxYxms.addAll(yxms);
        return "";
    }

    private String updatePassword(Map<String, String> p) throws Fail {
        JsonObject u = user(p, "UserId");
        if (!str(u, "password").equals(req(p, "OldPassword"))) {
            throw new Fail("原密码错误");
        }
        String newPassword = req(p, "NewPassword");
        if (newPassword.isEmpty()) {
            throw new Fail("新密码不能为空");
        }
        u.addProperty("password", newPassword);
        return "";
    }

    // ---------------------------------------------------------------- helpers

    /** A field that must be sent (it may be empty). */
    private static String req(Map<String, String> p, String key) throws Fail {
        String v = p.get(key);
        if (v == null) {
            throw new Fail("缺少参数：" + key);
        }
        return v;
    }

    private static String str(Map<String, String> p, String key) {
        return nz(p.get(key));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int positive(Map<String, String> p, String key) throws Fail {
        int v = toInt(req(p, key), 0);
        if (v < 1) {
            throw new Fail("分页参数不正确：" + key);
        }
        return v;
    }

    private static LocalDate day(String s) throws Fail {
        try {
            return LocalDate.parse(s.trim(), DAY);
        } catch (RuntimeException e) {
            throw new Fail("日期格式不正确");
        }
    }

    private static String scanTime(JsonObject main) throws Fail {
        try {
            return LocalDateTime.parse(str(main, "LX_ScanTime").trim(), TIME).format(TIME);
        } catch (RuntimeException e) {
            throw new Fail("扫描时间格式不正确");
        }
    }

    /** The named user (UserID or UserId, as the call sends it); unknown -> failure. */
    private JsonObject user(Map<String, String> p, String key) throws Fail {
        JsonObject u = find("users", "id", req(p, key));
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    /** The seed entry of that array whose field has that value, or null. */
    private JsonObject find(String array, String field, String value) {
        for (JsonElement e : seed.getAsJsonArray(array)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray branchesOf(JsonObject u) {
        return arr(seed.getAsJsonObject("branches"), str(u, "id"));
    }

    private JsonArray allBranches() {
        JsonArray all = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("branches").entrySet()) {
            all.addAll(e.getValue().getAsJsonArray());
        }
        return all;
    }

    private static String branchName(JsonArray branches, String accountId) {
        for (JsonElement e : branches) {
            if (str(e.getAsJsonObject(), "AccountID").equals(accountId)) {
                return str(e.getAsJsonObject(), "AccountName");
            }
        }
        return null;
    }

    private String outletName(String itemId) {
        for (JsonElement cus : arr(seed.getAsJsonObject("outlets"), nz(outletBranch(itemId)))) {
            if (str(cus.getAsJsonObject(), "FItemID").equals(itemId)) {
                return str(cus.getAsJsonObject(), "FName");
            }
        }
        return "";
    }

    /** The branch (AccountID) whose outlets hold itemId, or null. */
    private String outletBranch(String itemId) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("outlets").entrySet()) {
            for (JsonElement cus : e.getValue().getAsJsonArray()) {
                if (str(cus.getAsJsonObject(), "FItemID").equals(itemId)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    /** The array under key in a seed map, or an empty array. */
    private static JsonArray arr(JsonObject map, String key) {
        JsonElement e = map.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject jsonObject(String json) throws Fail {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("jsonInfo格式不正确");
        }
    }

    private static JsonArray jsonArray(String json) throws Fail {
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("jsonInfo格式不正确");
        }
    }

    /** The codes of an LX_Info_Main: at least one, none empty, none twice. */
    private static JsonArray lxCodes(JsonObject main) throws Fail {
        JsonElement subs = main.get("lstSubInfo");
        if (subs == null || !subs.isJsonArray() || subs.getAsJsonArray().size() == 0) {
            throw new Fail("请至少录入一个物流码");
        }
        JsonArray codes = new JsonArray();
        for (JsonElement e : subs.getAsJsonArray()) {
            String wlm = e.isJsonObject() ? str(e.getAsJsonObject(), "WLM") : "";
            if (wlm.isEmpty()) {
                throw new Fail("物流码不能为空");
            }
            if (contains(codes, wlm)) {
                throw new Fail("物流码重复：" + wlm);
            }
            codes.add(wlm);
        }
        return codes;
    }

    /** A non-empty array of {WLM,YXM}; WLM always needed, YXM too when needYxm. */
    private static List<JsonObject> codePairs(String json, boolean needYxm) throws Fail {
        List<JsonObject> pairs = new ArrayList<>();
        for (JsonElement e : jsonArray(json)) {
            JsonObject pair = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (str(pair, "WLM").isEmpty()) {
                throw new Fail("物流码不能为空");
            }
            if (needYxm && str(pair, "YXM").isEmpty()) {
                throw new Fail("营销码不能为空：" + str(pair, "WLM"));
            }
            pairs.add(pair);
        }
        if (pairs.isEmpty()) {
            throw new Fail("请至少录入一个物流码");
        }
        return pairs;
    }

    private static boolean contains(JsonArray codes, String code) {
        for (JsonElement e : codes) {
            if (e.getAsString().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject ownRecord(JsonObject u, String lxNo) throws Fail {
        for (JsonObject rec : lxRecords) {
            if (str(rec, "LX_No").equals(lxNo) && str(rec, "UserID").equals(str(u, "id"))) {
                return rec;
            }
        }
        throw new Fail("流向记录不存在：" + lxNo);
    }

    private static JsonObject lxInfo(JsonObject rec, String wlm, int allNumber) {
        JsonObject info = new JsonObject();
        for (String f : Arrays.asList("LX_No", "LX_TargetID", "LX_Target", "LX_ScanTime", "LX_ScanUser", "LX_ScanUserName")) {
            info.addProperty(f, str(rec, f));
        }
        JsonArray codes = rec.getAsJsonArray("codes");
        info.addProperty("LX_Number", String.valueOf(codes.size()));
        info.addProperty("WLM", wlm);
        info.addProperty("ProductName", "");
        info.addProperty("LX_AllNumber", String.valueOf(allNumber));
        info.addProperty("AccountID", str(rec, "LX_TargetAccountID"));
        JsonArray subs = new JsonArray();
        for (JsonElement c : codes) {
            JsonObject sub = new JsonObject();
            sub.addProperty("WLM", c.getAsString());
            subs.add(sub);
        }
        info.add("lstSub", subs);
        return info;
    }

    /** Sorted by a "yyyy-MM-dd HH:mm:ss" field, newest first; ties by a numeric field, highest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> list, final String timeKey, final String numKey) {
        List<JsonObject> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = str(b, timeKey).compareTo(str(a, timeKey));
                return c != 0 ? c : Integer.compare(toInt(str(b, numKey), 0), toInt(str(a, numKey), 0));
            }
        });
        return sorted;
    }

    /** Page (1-based) of limit items; empty past the end. */
    private static List<JsonObject> page(List<JsonObject> all, int limit, int page) {
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + limit));
    }

    /** {totalCounts, result} as CusInfo and JhfkInfo have it. */
    private static JsonObject paged(List<JsonObject> all, int limit, int page) {
        JsonObject out = new JsonObject();
        out.addProperty("totalCounts", all.size());
        JsonArray result = new JsonArray();
        for (JsonObject o : page(all, limit, page)) {
            result.add(o);
        }
        out.add("result", result);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
