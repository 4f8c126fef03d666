/*
 * 仓库 "PDA" 服务端的替身：仅用于在本地运行和测试 App，数据保存在内存中（由 pda-seed.json 初始化），不是真正的服务器。
 * Stand-in replacement of the warehouse "PDA" server, for running and testing the app here; in-memory data
 * seeded from pda-seed.json. It is not the real server.
 */
package com.syvonia.pdaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PdaServer {
    private static final int PAGE_SIZE = 10;
    private static final String TAG_ID = "^AD1[0-9A-F]{9}$";
    private static final String[] COLLECTIONS = {"roles", "users", "asns", "printlocs", "checks", "boxes",
            "shipments", "bindings", "bases", "storelogs"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Object lock = new Object();
    private final JsonObject db = new JsonObject();
    private HttpServer server;
    private ExecutorService pool;

    /** 请求参数：缺省为 "" */
    static class Q extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        /**
         * Unlike HashMap.get, which gives null for a missing key, this returns "" and also trims
         * stored values, so a stored " 12 " reads as "12"; getOrDefault, containsKey and iteration
         * over entries still see the untrimmed stored values.
         */
        @Override
        public String get(Object k) {
            String v = super.get(k);
            return v == null ? "" : v.trim();
        }
    }

    public static PdaServer start(int port) {
        PdaServer s = new PdaServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.reset();
        s.pool = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/PDA";
    }

    public void reset() {
        String text;
        try (InputStream in = PdaServer.class.getResourceAsStream("/pda-seed.json")) {
            if (in == null) throw new IllegalStateException("pda-seed.json not on the class path");
            text = new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject seed = JsonParser.parseString(text.replace("{base}", getBaseUrl())).getAsJsonObject();
        synchronized (lock) {
            for (String k : new ArrayList<>(db.keySet())) db.remove(k);
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) db.add(e.getKey(), e.getValue());
            for (String c : COLLECTIONS) if (!db.has(c)) db.add(c, new JsonArray());
            if (!db.has("lit")) db.add("lit", new JsonObject());
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public JsonObject data() {
        return db;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        PdaServer s = start(port);
        System.out.println(s.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            String raw = ex.getRequestURI().getPath();
            String path = raw.startsWith("/PDA/") ? raw.substring(4) : raw.startsWith("/light/") ? raw : "";
            Q q = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // 带密码的登录与改用户：参数只从 POST 表单请求体读，URL 查询串里的不收
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.equals("/denglu/login/dlcx") || path.equals("/denglu/login/updateuser"))
                q = type != null && type.startsWith("application/x-www-form-urlencoded") ? query(body) : new Q();
            synchronized (lock) {
                out = route(path, q, body);
            }
            if (out == null) {
                status = 404;
                out = reply(0, "接口不存在: " + raw, null);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = reply(0, "服务器内部错误: " + e, null);
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject route(String p, Q q, String body) {
        switch (p) {
            case "/denglu/login/dlcx": return login(q);
            case "/denglu/login/jscx": return one("t_roles", copy(arr("roles")));
            case "/denglu/login/userlist": return reply(1, "查询成功", page(list("users"), q, "users"));
            case "/denglu/login/adduser": return addUser(q);
            case "/denglu/login/updateuser": return updateUser(q);
            case "/rkjs/pcah/rksh": return asn(q);
            case "/rkjs/pcah/addrksh": return receive(body);
            case "/bzrw/bzmenu/bzcx": return sortQuery(q);
            case "/bzrw/bzmenu/bzse": return sortSet(q);
            case "/fhzx/fhqr/fhqrz": return check(q);
            case "/fhzx/fhqr/fhslx": return countsReply(q.get("fromloc"), q.get("toloc"), "没有该门店的复核数据");
            case "/fhzx/fhqr/fhzx": return pack(q);
            case "/fhzx/fhqr/fhlist": return checkList(q);
            case "/fhzx/fhqr/fhxq": return checkDetail(q);
            case "/fhzx/fhqr/delfh": return deleteChecks(body);
            case "/ckfy/ckz/ckqr": return countsReply(q.get("fromLoc"), q.get("toLoc"), "没有该门店的发运数据");
            case "/ckfy/ckz/ksfy": return ship(q);
            case "/gj/storegj/cx": return bindingList(q, false);
            case "/gj/storegj/search": return bindingList(q, true);
            case "/gj/storegj/zdcx": return storeOfLabel(q);
            case "/gj/storegj/add": return addBinding(q);
            case "/gj/storegj/del": return delBinding(q);
            case "/gj/storegj/baseList": return baseList(q);
            case "/gj/storelog/add": return addLog(q);
            case "/light/on": return light(q, true);
            case "/light/off": return light(q, false);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- 登录与用户

    private JsonObject login(Q q) {
        JsonObject u = find("users", "userId", q.get("userId"));
        if (u == null) return reply(0, "用户不存在", null);
        if (!s(u, "passwd").equals(q.get("password"))) return reply(0, "密码错误", null);
        if ("N".equals(s(u, "isFlag"))) return reply(0, "该用户已离职", null);
        return one("t_user", u.deepCopy(), "登录成功");
    }

    private JsonObject addUser(Q q) {
        String id = q.get("userId"), name = q.get("username");
        if (id.isEmpty() || name.isEmpty()) return reply(0, "工号和姓名不能为空", null);
        JsonObject role = find("roles", "roleId", q.get("role"));
        if (role == null) return reply(0, "角色不存在", null);
        if (find("users", "userId", id) != null) return reply(0, "该工号已存在", null);
        JsonObject u = new JsonObject();
        u.addProperty("userId", id);
        u.addProperty("passwd", "123456");
        u.addProperty("userCnName", name);
        u.addProperty("isAdmin", "N");
        u.addProperty("isFlag", "Y");
        u.addProperty("roleId", s(role, "roleId"));
        u.addProperty("roleName", s(role, "roleName"));
        arr("users").add(u);
        return reply(1, "新增成功", null);
    }

    private JsonObject updateUser(Q q) {
        JsonObject u = find("users", "userId", q.get("userId"));
        if (u == null) return reply(0, "用户不存在", null);
        if (q.get("username").isEmpty() || q.get("password").isEmpty()) return reply(0, "姓名和密码不能为空", null);
        JsonObject role = find("roles", "roleId", q.get("role"));
        if (role == null) return reply(0, "角色不存在", null);
        String state = q.get("state");
        if (!"Y".equals(state) && !"N".equals(state)) return reply(0, "在职状态无效", null);
        u.addProperty("userCnName", q.get("username"));
        u.addProperty("passwd", q.get("password"));
        u.addProperty("roleId", s(role, "roleId"));
        u.addProperty("roleName", s(role, "roleName"));
        u.addProperty("isFlag", state);
        return reply(1, "修改成功", null);
    }

    // ---------------------------------------------------------------- 入库接收

    private JsonObject asn(Q q) {
        JsonObject h = find("asns", "asn", q.get("asn"));
        if (h == null) return reply(0, "ASN单不存在", null);
        if (!"Y".equals(q.get("isAdmin")) && !s(h, "toWh").equals(q.get("roleId")))
            return reply(0, "该ASN单不属于当前仓库", null);
        List<JsonObject> rows = objs(h.getAsJsonArray("details"));
        // 明细一页答完（pages = 1），合计行总在最后：屏幕把它持有的最后一行当合计行
        JsonArray all = new JsonArray();
        for (JsonObject d : rows) all.add(d.deepCopy());
        JsonObject r = new JsonObject();
        r.add("t_details", all);
        r.addProperty("pageNum", 1);
        r.addProperty("pageSize", rows.size());
        r.addProperty("total", rows.size());
        r.addProperty("pages", 1);
        JsonObject t = new JsonObject();
        t.addProperty("asn", "");
        t.addProperty("item", "合计");
        t.addProperty("itemDescSecondary", "");
        t.addProperty("lColor", "");
        t.addProperty("lSize", "");
        for (String k : new String[]{"qtyExpected", "qtyReceived", "qtyDiff", "qtyTiepai"}) {
            int sum = 0;
            for (JsonObject d : rows) sum += n(d, k);
            t.addProperty(k, sum);
        }
        t.addProperty("shipment", n(h, "shipment"));
        all.add(t);
        JsonObject head = h.deepCopy();
        head.remove("details");
        r.add("t_head", head);
        return reply(1, "查询成功", r);
    }

    private JsonObject receive(String body) {
        JsonObject b = parse(body);
        JsonObject head = b == null || !b.has("head") || !b.get("head").isJsonObject() ? null : b.getAsJsonObject("head");
        if (head == null) return reply(0, "请求数据格式错误", null);
        JsonObject h = find("asns", "asn", s(head, "asn"));
        if (h == null) return reply(0, "ASN单不存在", null);
        if (!"N".equals(s(h, "processedFlag"))) return reply(0, "该ASN单已入库", null);
        if (s(head, "receiveBy").isEmpty()) return reply(0, "点货员工号不能为空", null);
        JsonArray ds = b.has("details") && b.get("details").isJsonArray() ? b.getAsJsonArray("details") : new JsonArray();
        for (JsonObject d : objs(ds)) {
            if ("合计".equals(s(d, "item"))) continue;
            for (JsonObject row : objs(h.getAsJsonArray("details"))) {
                if (!s(row, "item").equals(s(d, "item"))) continue;
                row.addProperty("qtyReceived", n(d, "qtyReceived"));
                row.addProperty("qtyTiepai", n(d, "qtyTiepai"));
                row.addProperty("qtyDiff", n(row, "qtyExpected") - n(d, "qtyReceived"));
            }
        }
        h.addProperty("receiveBy", s(head, "receiveBy"));
        h.addProperty("receiveDate", s(head, "receiveDate").isEmpty() ? now() : s(head, "receiveDate"));
        h.addProperty("processedFlag", "Y");
        return reply(1, "入库成功", null);
    }

    // ---------------------------------------------------------------- 播种（分拣标签）

    private JsonObject sortQuery(Q q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : list("printlocs")) {
            String no = q.get("sortLocNo"), sd = q.get("startDate"), ed = q.get("endDate"), to = q.get("toLoc");
            if (!no.isEmpty() && !no.equals(s(o, "sortLocNo")) && !no.equals(s(o, "sortLocNoParent"))) continue;
            if (!q.get("sortStatus").isEmpty() && !q.get("sortStatus").equals(s(o, "sortStatus"))) continue;
            if (!q.get("sortCreateid").isEmpty() && !q.get("sortCreateid").equals(s(o, "sortCreateid"))) continue;
            if (!sd.isEmpty() && (s(o, "startDate").isEmpty() || s(o, "startDate").compareTo(sd) < 0)) continue;
            if (!ed.isEmpty() && (s(o, "endDate").isEmpty() || s(o, "endDate").compareTo(ed) > 0)) continue;
            if (!to.isEmpty() && !"0".equals(to) && !to.equals(s(o, "toLoc"))) continue;
            rows.add(o);
        }
        return reply(1, "查询成功", page(rows, q, "t_loc"));
    }

    private JsonObject sortSet(Q q) {
        JsonObject o = find("printlocs", "sortLocNo", q.get("sortLocNo"));
        if (o == null) o = find("printlocs", "sortLocNoParent", q.get("sortLocNo"));
        if (o == null) return reply(0, "分拣标签不存在", null);
        String st = s(o, "sortStatus"), op = q.get("sortCreateid");
        switch (q.get("zt")) {
            case "1":
                if (!"初始".equals(st)) return reply(0, "该标签当前状态为" + st + "，不能开始", null);
                if (op.isEmpty()) return reply(0, "作业人不能为空", null);
                o.addProperty("sortCreateid", op);
                o.addProperty("zyr", op);
                o.addProperty("startDate", now());
                o.addProperty("sortStatus", "进行中");
                return one("t_printloc", o.deepCopy(), "开始成功");
            case "2":
                if (!"进行中".equals(st)) return reply(0, "该标签当前状态为" + st + "，不能结束", null);
                o.addProperty("endDate", now());
                o.addProperty("sortStatus", "已结束");
                return one("t_printloc", o.deepCopy(), "结束成功");
            case "3":
                if ("作废".equals(st)) return reply(0, "该标签已作废", null);
                o.addProperty("sortStatus", "作废");
                return one("t_printloc", o.deepCopy(), "作废成功");
            case "4":
                String who = s(o, "sortCreateid").isEmpty() ? s(o, "zyr") : s(o, "sortCreateid");
                if (who.isEmpty()) return reply(1, "该标签尚未开始", null);
                JsonObject c = o.deepCopy();
                c.addProperty("zyr", who);
                return one("t_printloc", c, "查询成功");
            default:
                return reply(0, "操作类型无效", null);
        }
    }

    // ---------------------------------------------------------------- 复核与装箱

    private List<JsonObject> pair(String from, String store) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list("checks"))
            if (s(o, "fromLoc").equals(from) && s(o, "toLoc").equals(store)) r.add(o);
        return r;
    }

    private static boolean active(JsonObject o) {
        return !"E".equals(s(o, "status")) && !"R".equals(s(o, "status"));
    }

    private JsonObject counts(String from, String store) {
        int all = 0, checked = 0, qtyAll = 0, qtyChecked = 0;
        Set<String> boxes = new LinkedHashSet<>();
        for (JsonObject o : pair(from, store)) {
            if (!active(o)) continue;
            all++;
            qtyAll += n(o, "qty");
            if ("Y".equals(s(o, "status"))) {
                checked++;
                qtyChecked += n(o, "qty");
            }
            if (!s(o, "boxLabel").isEmpty()) boxes.add(s(o, "boxLabel"));
        }
        JsonObject c = new JsonObject();
        c.addProperty("fromLoc", all);
        c.addProperty("toLoc", checked);
        c.addProperty("qtyUncheck", qtyAll);
        c.addProperty("qtyCheck", qtyChecked);
        c.addProperty("boxLabel", String.valueOf(boxes.size()));
        return c;
    }

    private JsonObject countsReply(String from, String store, String none) {
        if (pair(from, store).isEmpty()) return reply(0, none, null);
        return one("t_pdaCmxCheckBox", counts(from, store));
    }

    private JsonObject check(Q q) {
        String from = q.get("fromloc"), store = q.get("store").isEmpty() ? q.get("toloc") : q.get("store");
        if (pair(from, store).isEmpty()) return reply(0, "没有该门店的复核数据", null);
        String no = q.get("sortLocNo");
        if (no.isEmpty()) return one("t_pdaCmxCheckBox", counts(from, store));
        JsonObject o = find("checks", "sortLocNo", no);
        if (o == null || !s(o, "fromLoc").equals(from) || !s(o, "toLoc").equals(store))
            return reply(0, "分拣标签不存在或不属于该门店", null);
        if ("E".equals(s(o, "status"))) return reply(0, "该分拣标签已作废", null);
        if (!"N".equals(s(o, "status"))) return reply(0, "该分拣标签已经复核", null);
        o.addProperty("checkStatus", "已复核");
        o.addProperty("status", "Y");
        o.addProperty("checker", q.get("userid"));
        return one("t_pdaCmxCheckBox", counts(from, store), "复核成功");
    }

    private JsonObject pack(Q q) {
        String from = q.get("fromloc"), store = q.get("storeNo");
        List<JsonObject> todo = new ArrayList<>();
        for (JsonObject o : pair(from, store))
            if ("Y".equals(s(o, "status")) && s(o, "boxLabel").isEmpty()) todo.add(o);
        if (todo.isEmpty()) return reply(1, "没有可装箱的已复核标签", null);
        int seq = 1;
        String label;
        do {
            label = String.format("BX%s%s%03d", from, store, seq++);
        } while (find("boxes", "boxLabel", label) != null);
        JsonArray nos = new JsonArray();
        for (JsonObject o : todo) {
            o.addProperty("boxLabel", label);
            nos.add(s(o, "sortLocNo"));
        }
        JsonObject box = new JsonObject();
        box.addProperty("boxLabel", label);
        box.add("fromLoc", num(from));
        box.add("toLoc", num(store));
        box.add("sortLocNos", nos);
        box.addProperty("createDate", now());
        box.addProperty("shipped", false);
        arr("boxes").add(box);
        return one("t_pdaCmxCheckBox", counts(from, store), "装箱成功，箱号：" + label + "，共" + todo.size() + "个标签");
    }

    private JsonObject checkList(Q q) {
        List<JsonObject> rows = new ArrayList<>();
        String st = q.get("status");
        for (JsonObject o : list("checks")) {
            if (!q.get("fromloc").isEmpty() && !q.get("fromloc").equals(s(o, "fromLoc"))) continue;
            if (!q.get("toloc").isEmpty() && !q.get("toloc").equals(s(o, "toLoc"))) continue;
            if (!st.isEmpty() && !st.equals(s(o, "status"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("sortLocNo", s(o, "sortLocNo"));
            r.addProperty("asn", s(o, "asn"));
            r.addProperty("fromLoc", n(o, "fromLoc"));
            r.addProperty("toLoc", n(o, "toLoc"));
            r.addProperty("checkStatus", s(o, "checkStatus"));
            r.add("boxLabel", s(o, "boxLabel").isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(s(o, "boxLabel")));
            boolean done = "Y".equals(s(o, "status")) || "R".equals(s(o, "status"));
            r.addProperty("qtyCheck", done ? n(o, "qty") : 0);
            r.addProperty("qtyUncheck", n(o, "qty"));
            rows.add(r);
        }
        return reply(1, "查询成功", page(rows, q, "pdaCmxCheckBoxs"));
    }

    private JsonObject checkDetail(Q q) {
        JsonObject o = find("checks", "sortLocNo", q.get("sortLocNo"));
        if (o == null || (!q.get("asnAlloc").isEmpty() && !q.get("asnAlloc").equals(s(o, "asn")))
                || (!q.get("store").isEmpty() && !q.get("store").equals(s(o, "toLoc")))
                || (!q.get("fromloc").isEmpty() && !q.get("fromloc").equals(s(o, "fromLoc"))))
            return reply(0, "复核明细不存在", null);
        JsonObject r = new JsonObject();
        r.addProperty("asnAlloc", s(o, "asn"));
        r.addProperty("sortLocNo", s(o, "sortLocNo"));
        r.addProperty("store", n(o, "toLoc"));
        r.addProperty("toLoc", n(o, "fromLoc"));
        for (String k : new String[]{"item", "itemDescSecondary", "color", "iSize"}) r.addProperty(k, s(o, k));
        r.addProperty("shipQty", n(o, "qty"));
        r.addProperty("startDate", s(o, "startDate"));
        r.addProperty("endDate", s(o, "endDate"));
        return one("t_pdaCmxAsnPrintLoc", r);
    }

    private JsonObject deleteChecks(String body) {
        JsonObject b = parse(body);
        if (b == null || !b.has("pdaCmxCheckBoxes") || !b.get("pdaCmxCheckBoxes").isJsonArray()
                || b.getAsJsonArray("pdaCmxCheckBoxes").size() == 0)
            return reply(0, "请选择要删除的数据", null);
        Set<String> nos = new LinkedHashSet<>();
        for (JsonObject d : objs(b.getAsJsonArray("pdaCmxCheckBoxes"))) {
            JsonObject o = find("checks", "sortLocNo", s(d, "sortLocNo"));
            if (o == null) return reply(0, "分拣标签" + s(d, "sortLocNo") + "不存在", null);
            if (!s(o, "boxLabel").isEmpty() || "R".equals(s(o, "status")))
                return reply(0, "分拣标签" + s(o, "sortLocNo") + "已装箱或已发运，不能删除", null);
            nos.add(s(o, "sortLocNo"));
        }
        for (Iterator<JsonElement> it = arr("checks").iterator(); it.hasNext(); )
            if (nos.contains(s(it.next().getAsJsonObject(), "sortLocNo"))) it.remove();
        return reply(1, "删除成功，共" + nos.size() + "条", null);
    }

    // ---------------------------------------------------------------- 发运

    private JsonObject ship(Q q) {
        String from = q.get("fromLoc"), store = q.get("toLoc");
        List<JsonObject> rows = pair(from, store);
        if (rows.isEmpty()) return reply(0, "没有该门店的发运数据", null);
        JsonObject c = counts(from, store);
        int boxCount = Integer.parseInt(s(c, "boxLabel"));
        if (boxCount == 0) return reply(0, "没有已装箱的数据，不能发运", null);
        if (!String.valueOf(boxCount).equals(q.get("qtybox"))) return reply(0, "箱数不符，当前合计箱数为" + boxCount, null);
        if (!String.valueOf(n(c, "qtyCheck")).equals(q.get("qtycheck")))
            return reply(0, "复核数量不符，当前复核数量为" + n(c, "qtyCheck"), null);
        for (JsonObject o : rows) {
            if ("N".equals(s(o, "status"))) return reply(0, "该门店还有未复核的标签，不能发运", null);
            if ("Y".equals(s(o, "status")) && s(o, "boxLabel").isEmpty())
                return reply(0, "还有已复核未装箱的标签，不能发运", null);
        }
        Set<String> boxes = new LinkedHashSet<>();
        for (JsonObject o : rows) {
            if (!"Y".equals(s(o, "status"))) continue;
            o.addProperty("status", "R");
            boxes.add(s(o, "boxLabel"));
        }
        JsonArray list = new JsonArray();
        for (String b : boxes) {
            list.add(b);
            JsonObject box = find("boxes", "boxLabel", b);
            if (box != null) box.addProperty("shipped", true);
        }
        JsonObject sh = new JsonObject();
        sh.add("fromLoc", num(from));
        sh.add("toLoc", num(store));
        sh.addProperty("qtyBox", boxCount);
        sh.addProperty("qtyCheck", n(c, "qtyCheck"));
        sh.addProperty("shipuserid", q.get("shipuserid"));
        sh.addProperty("shipDate", q.get("shipDate").isEmpty() ? now().substring(0, 10) : q.get("shipDate"));
        sh.add("boxes", list);
        arr("shipments").add(sh);
        return reply(1, "发运成功", null);
    }

    // ---------------------------------------------------------------- 光拣绑定、基站、日志、灯条

    private JsonObject bindingList(Q q, boolean full) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list("bindings")) {
            if (!q.get("toLoc").isEmpty() && !q.get("toLoc").equals(s(o, "toLoc"))) continue;
            if (full && !q.get("store").isEmpty() && !q.get("store").equals(s(o, "store"))) continue;
            if (full && !q.get("code").isEmpty() && !q.get("code").equals(s(o, "code"))) continue;
            if (!full && !q.get("groupNo").isEmpty() && !q.get("groupNo").equals(s(o, "groupNo"))) continue;
            JsonObject r = new JsonObject();
            for (String k : full ? new String[]{"toLoc", "store", "storeName", "code", "baseSn", "groupNo"}
                    : new String[]{"store", "code", "url"}) r.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
            out.add(r);
        }
        return one("t_storegj", out);
    }

    private JsonObject storeOfLabel(Q q) {
        JsonObject o = q.get("sortLocNoParent").isEmpty() ? null : find("checks", "sortLocNo", q.get("sortLocNoParent"));
        if (o == null) return reply(0, "门店编号未获取到", null);
        JsonObject r = new JsonObject();
        r.addProperty("store", s(o, "toLoc"));
        return reply(1, "查询成功", r);
    }

    private JsonObject addBinding(Q q) {
        String to = q.get("toLoc"), store = q.get("store"), code = q.get("code"), sn = q.get("baseSn");
        if (to.isEmpty() || store.isEmpty() || code.isEmpty()) return reply(0, "仓号、门店编号和光拣编号不能为空", null);
        if (findBinding(to, store) != null) return reply(0, "该门店已绑定", null);
        JsonObject base = null;
        for (JsonObject b : list("bases")) {
            if (!s(b, "toLoc").equals(to)) continue;
            boolean auto = sn.isEmpty();
            if (auto ? b.has("isDefault") && b.get("isDefault").getAsBoolean() : sn.equals(s(b, "baseSn"))) base = b;
        }
        if (base == null) return reply(0, sn.isEmpty() ? "该仓没有默认基站" : "基站不存在", null);
        JsonObject o = new JsonObject();
        o.add("toLoc", num(to));
        o.addProperty("store", store);
        o.addProperty("storeName", "");
        o.addProperty("code", code);
        o.addProperty("baseSn", s(base, "baseSn"));
        o.addProperty("groupNo", q.get("groupNo").isEmpty() ? "1" : q.get("groupNo"));
        o.addProperty("url", s(base, "url"));
        arr("bindings").add(o);
        return reply(1, "添加成功", null);
    }

    private JsonObject findBinding(String to, String store) {
        for (JsonObject o : list("bindings")) if (s(o, "toLoc").equals(to) && s(o, "store").equals(store)) return o;
        return null;
    }

    private JsonObject delBinding(Q q) {
        JsonObject o = findBinding(q.get("toLoc"), q.get("store"));
        if (o == null) return reply(0, "该门店未绑定", null);
        arr("bindings").remove(o);
        return reply(1, "删除成功", null);
    }

    private JsonObject baseList(Q q) {
        JsonArray out = new JsonArray();
        for (JsonObject b : list("bases")) {
            if (!s(b, "toLoc").equals(q.get("toLoc"))) continue;
            JsonObject r = new JsonObject();
            r.addProperty("baseSn", s(b, "baseSn"));
            r.addProperty("isDefault", b.has("isDefault") && b.get("isDefault").getAsBoolean());
            out.add(r);
        }
        return reply(1, "查询成功", out);
    }

    private JsonObject addLog(Q q) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"empNo", "sortLabel", "reqMsg", "respMsg", "respMsgfh"}) o.addProperty(k, q.get(k));
        o.addProperty("time", now());
        arr("storelogs").add(o);
        return reply(1, "保存成功", null);
    }

    private JsonObject light(Q q, boolean on) {
        JsonObject r = new JsonObject();
        String tag = q.get("tagId");
        boolean ok = tag.matches(TAG_ID);
        if (ok && on) {
            JsonObject l = new JsonObject();
            for (String k : new String[]{"color", "duration", "beep", "blink"}) l.addProperty(k, q.get(k));
            db.getAsJsonObject("lit").add(tag, l);
        } else if (ok) {
            db.getAsJsonObject("lit").remove(tag);
        }
        r.addProperty("ok", ok);
        return r;
    }

    // ---------------------------------------------------------------- 小工具

    private static JsonObject reply(int code, String msg, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    private static JsonObject one(String key, JsonElement v) {
        return one(key, v, "查询成功");
    }

    private static JsonObject one(String key, JsonElement v, String msg) {
        JsonObject r = new JsonObject();
        r.add(key, v);
        return reply(1, msg, r);
    }

    private static JsonObject page(List<JsonObject> rows, Q q, String key) {
        int cur = 1;
        try {
            cur = Math.max(1, Integer.parseInt(q.get("currentPage")));
        } catch (NumberFormatException ignored) {
        }
        JsonArray part = new JsonArray();
        for (int i = (cur - 1) * PAGE_SIZE; i < Math.min(rows.size(), cur * PAGE_SIZE); i++) part.add(rows.get(i).deepCopy());
        JsonObject r = new JsonObject();
        r.add(key, part);
        r.addProperty("pageNum", cur);
        r.addProperty("pageSize", PAGE_SIZE);
        r.addProperty("total", rows.size());
        r.addProperty("pages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return r;
    }

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> list(String name) {
        return objs(arr(name));
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) r.add(e.getAsJsonObject());
        return r;
    }

    private static JsonArray copy(JsonArray a) {
        return a.deepCopy();
    }

    private JsonObject find(String coll, String key, String value) {
        for (JsonObject o : list(coll)) if (s(o, key).equals(value)) return o;
        return null;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int n(JsonObject o, String k) {
        try {
            return Integer.parseInt(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonPrimitive num(String v) {
        return v.matches("\\d{1,9}") ? new JsonPrimitive(Integer.parseInt(v)) : new JsonPrimitive(v);
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Q query(String raw) {
        Q q = new Q();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8");
                q.put(k, i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) bos.write(buf, 0, r);
        return bos.toByteArray();
    }
}
