/*
 * Stand-in for the clinic's server, which can't be had here: the REST calls under
 * {AGREEMENT}://{IP}/{ADDRESS}, the file service under /doFile, the chat WebSocket and the update file.
 * HTTPS on 127.0.0.1 and a free port, with a certificate made at start. One generic store: a path's folder
 * names a table, its last part the action; rows come from seed.json and seed-*.json (editable) and from the app's calls.
 * It starts the CA server stand-in beside it (the app reads its address from the system property ca.baseUrl) and
 * registers there the signing jobs of the prescriptions (recipe/ca).
 */
package clinic;

import ca.CaServer;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.syrinor.onlinehospital.Global;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import net.sourceforge.pinyin4j.PinyinHelper;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import org.conscrypt.Conscrypt;

@SuppressWarnings("unchecked")
public final class ClinicServer {
    /** the app's ADDRESS setting: the REST path's first part */
    public static final String ADDRESS = "ehospital";
    private static final String SEED = "stubs/server/seed.json";
    private static final String CHAT = "patientInquiryDetail";
    private static final Pattern INSERT = Pattern.compile("(insert|add|save|send|apply|like).*");
    private static final Pattern DELETE = Pattern.compile("(delete|remove).*");
    private static final Pattern UPDATE = Pattern.compile("(update|set|pass|nopass|cancel|withdraw|receive|extend).*");
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static MockWebServer server;
    private static CaServer ca;
    private static Map<String, Object> actions, statics;
    private static final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, List<String>> notices = new HashMap<>();
    private static final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static long nextId = 10000;

    private ClinicServer() {
    }

    /** Starts the server and the CA server once, makes this JVM's new TLS clients trust it, and returns its host:port. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            ca = new CaServer();
            System.setProperty("ca.baseUrl", ca.start());
            reset();
            HeldCertificate cert = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
            trust(cert.certificate());
            // Conscrypt, as the app's clients under Robolectric: once Robolectric puts it first, the JDK's own TLS fails
            SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            tls.init(new KeyManager[] {new HandshakeCertificates.Builder().heldCertificate(cert).build().keyManager()}, null, null);
            server = new MockWebServer();
            server.useHttps(tls.getSocketFactory(), false);
            server.setProtocolNegotiationEnabled(false);
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return handle(request);
                }
            });
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return "localhost:" + server.getPort();
    }

    /** Points the app at the server as ConfigActivity's save does: the three settings and the three URLs. */
    public static void settings() throws Exception {
        String ip = start();
        SPUtils sp = SPUtils.getInstance();
        sp.put("AGREEMENT", "https");
        sp.put("IP", ip);
        sp.put("ADDRESS", ADDRESS);
        Global.INSTANCE.setBaseUrl("https://" + ip + "/" + ADDRESS);
        Global.INSTANCE.setFileUrl("https://" + ip + "/doFile");
        Global.INSTANCE.setSocketUrl("wss://" + ip + "/" + ADDRESS + "/patient/msg/textImageWebSocket/sendUserId=");
    }

    /** The CA server stand-in, started with this one. */
    public static CaServer ca() throws Exception {
        start();
        return ca;
    }

    /** Reloads the seed and its files, and the CA's, forgets sessions and notices, and closes the sockets. */
    public static synchronized void reset() throws Exception {
        tables.clear();
        files.clear();
        actions = new HashMap<>();
        statics = new HashMap<>();
        // seed.json, then each area's seed-*.json: their rows are added, their actions and files join in
        File[] extra = new File(SEED).getParentFile().listFiles((d, n) -> n.startsWith("seed-") && n.endsWith(".json"));
        List<File> seeds = new ArrayList<>(Collections.singletonList(new File(SEED)));
        if (extra != null) seeds.addAll(java.util.Arrays.asList(extra));
        for (File f : seeds) {
            Map<String, Object> seed = GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Map.class);
            Map<String, Object> rows = (Map<String, Object>) seed.get("tables");
            if (rows != null) for (Map.Entry<String, Object> e : rows.entrySet())
                tables.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).addAll((List<Map<String, Object>>) e.getValue());
            if (seed.get("actions") != null) actions.putAll((Map<String, Object>) seed.get("actions"));
            if (seed.get("static") != null) statics.putAll((Map<String, Object>) seed.get("static"));
            if (seed.get("files") != null) for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("files")).entrySet())
                files.put(e.getKey(), Files.readAllBytes(new File(f.getParentFile(), str(e.getValue())).toPath())); // an id's file beside the seed
        }
        ca.reset();
        sessions.clear();
        notices.clear();
        sockets.values().forEach(open -> new ArrayList<>(open).forEach(w -> w.close(1001, "reset"))); // the sessions' sockets drop
    }

    /** The rows of a table, as the app's calls left them. */
    public static synchronized List<Map<String, Object>> rows(String table) {
        return table(table);
    }

    /** Queues a notice (a MessageModel JSON string) for /msgController/getNofify of the given user. */
    public static synchronized void notice(String userId, int code, String msg, Object data) {
        notices.computeIfAbsent(userId, k -> new ArrayList<>()).add(GSON.toJson(envelope(code, msg, data)));
    }

    /** The patient of the inquiry sends its doctor a text, as over the WebSocket. */
    public static synchronized void sendAsPatient(String inquiryId, String text) {
        Map<String, Object> inquiry = find(table("patientInquiry"), inquiryId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("patientInquiryId", inquiryId);
        m.put("itemSendUserId", inquiry.get("patientId"));
        m.put("itemReceiveUserId", inquiry.get("doctorId"));
        m.put("inquiryType", inquiry.get("diagnosisType"));
        m.put("type", "1");
        m.put("content", text);
        m.put("voiceIsRead", "1");
        deliver(m);
    }

    private static void trust(X509Certificate cert) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("clinic", cert);
        File file = File.createTempFile("clinic", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "clinic".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "clinic");
    }

    private static synchronized MockResponse handle(RecordedRequest r) {
        try {
            String path = r.getRequestUrl().encodedPath();
            if (path.contains("/textImageWebSocket/sendUserId=")) {
                return new MockResponse().withWebSocketUpgrade(socket(path.substring(path.lastIndexOf('=') + 1)));
            }
            Map<String, Object> p = params(r);
            if (path.equals("/doFile/download/")) {
                byte[] bytes = files.get(str(p.get("attachmentId")));
                return bytes == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(bytes));
            }
            if (statics.containsKey(path)) { // "{server}" in a static file stands for this server, e.g. in an update's apkUrl
                return json(GSON.fromJson(GSON.toJson(statics.get(path)).replace("{server}", "https://localhost:" + server.getPort()), Object.class));
            }
            String[] seg = path.substring(1).split("/");
            if (seg.length < 2 || !seg[0].equals(ADDRESS) && !path.equals("/doFile/upload")) {
                return new MockResponse().setResponseCode(404);
            }
            String action = seg[seg.length - 1], table = seg[seg.length - 2], cookie = cookie(r);
            if (action.equals("loginIn")) {
                return login(p);
            }
            if (action.equals("loginOut")) {
                sessions.remove(cookie);
                return reply(200, "退出成功", null);
            }
            String user = sessions.get(cookie);
            if (user == null) {
                return reply(402, "登录已失效，请重新登录", null);
            }
            if (path.equals("/doFile/upload")) {
                return upload(r);
            }
            if (table.equals("msgController")) {
                return message(action, p, user);
            }
            if (table.equals("ca")) {
                return sign(action, p);
            }
            return store(table, action, p, find(table("user"), user));
        } catch (Exception e) {
            return reply(400, "请求有误：" + e, null);
        }
    }

    private static MockResponse login(Map<String, Object> p) {
        for (Map<String, Object> account : table("user")) {
            if (eq(account.get("username"), p.get("username")) && eq(account.get("password"), p.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, str(account.get("id")));
                Map<String, Object> data = open(account);
                data.put("token", token);
                return reply(200, "登录成功", data).addHeader("Set-Cookie", "SESSION=" + token + "; Path=/");
            }
        }
        return reply(400, "用户名或密码错误", null);
    }

    /** multipart: the file part's bytes are kept under a new id (UploadModel's uploadFileId) */
    private static MockResponse upload(RecordedRequest r) throws Exception {
        MultipartReader reader = new MultipartReader(r.getBody(), MediaType.get(r.getHeader("Content-Type")).parameter("boundary"));
        for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
            if (String.valueOf(part.headers().get("Content-Disposition")).contains("filename=")) {
                String id = newId();
                files.put(id, part.body().readByteArray());
                return reply(200, "上传成功", Collections.singletonMap("uploadFileId", id));
            }
        }
        return reply(400, "没有文件", null);
    }

    private static MockResponse message(String action, Map<String, Object> p, String user) throws Exception {
        List<Map<String, Object>> chat = table(CHAT);
        switch (action) {
            case "send": {
                // data = urlEncode(base64(JSON of UnBase64MessageData)), as ChatActivity.message builds it
                String json = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(str(p.get("data")), "UTF-8")), StandardCharsets.UTF_8);
                Map<String, Object> m = GSON.fromJson(json, Map.class);
                m.put("inquiryType", p.get("diagnosisType"));
                m.put("messageId", p.get("messageId"));
                return reply(200, "发送成功", onMessage(deliver(m)));
            }
            case "getNofify": {
                List<String> queued = notices.remove(user);
                return reply(200, "成功", queued == null ? new ArrayList<>() : queued);
            }
            case "getListUnread": {
                List<Map<String, Object>> unread = new ArrayList<>();
                for (Map<String, Object> m : chat) {
                    if (eq(m.get("patientInquiryId"), p.get("patientInquiryId")) && eq(m.get("inquiryType"), p.get("diagnosisType"))
                            && eq(m.get("itemReceiveUserId"), user) && eq(m.get("isRead"), "0")) {
                        unread.add(m);
                    }
                }
                return reply(200, "成功", unread);
            }
            case "updateUnreadByIds":
                for (String id : str(p.get("ids")).split(",")) {
                    Map<String, Object> m = find(chat, id.trim());
                    if (m != null) {
                        m.put("isRead", "1");
                    }
                }
                return reply(200, "成功", null);
            case "withdrawMsg":
                return chat.remove(find(chat, str(p.get("id")))) ? reply(200, "撤回成功", null) : reply(400, "消息不存在", null);
            default: // goToFrontNofify, offLine
                return reply(200, "成功", null);
        }
    }

    /** recipe/ca: a prescription's signing job at the CA server, for the account of the phone; the file its signature makes. */
    private static MockResponse sign(String action, Map<String, Object> p) throws Exception {
        List<Map<String, Object>> jobs = table("ca");
        if (action.equals("prepareSign")) {
            Map<String, Object> recipe = null, signer = null;
            for (Map<String, Object> r : table("recipe")) if (eq(r.get("recipeNum"), p.get("recipeNum"))) recipe = r;
            for (Map<String, Object> u : table("user")) if (eq(u.get("mobilePhone"), p.get("phoneNo"))) signer = u;
            if (recipe == null || signer == null) {
                return reply(400, "处方或签署人不存在", null);
            }
            String text = GSON.toJson(recipe); // the prescription's content as signed
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
            Map<String, Object> job = new LinkedHashMap<>();
            job.put("id", newId());
            job.put("recipeNum", recipe.get("recipeNum"));
            job.put("signer", signer.get("actualName"));
            job.put("text", text);
            job.put("content", Collections.singletonMap("signSerial", ca.serial(str(signer.get("id")), str(p.get("phoneNo")), hash)));
            jobs.add(job);
            recipe.put("recipeCaInfoId", job.get("id"));
            return reply(200, "成功", job);
        }
        // getSignedFileInfo: the newest job of the prescription with a file, or signed at the CA (its file is made then,
        // with every accepted signature of the prescription: the doctor's and the pharmacist's)
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Map<String, Object> job = jobs.get(i);
            if (!eq(job.get("recipeNum"), p.get("recipeNum")) || job.get("signedFileId") == null && signatures(job) == null) {
                continue;
            }
            if (job.get("signedFileId") == null) {
                String id = newId();
                StringBuilder file = new StringBuilder("处方" + job.get("recipeNum") + "\n" + job.get("text"));
                for (Map<String, Object> signed : jobs) {
                    Map<String, String> signatures = signatures(signed);
                    if (eq(signed.get("recipeNum"), job.get("recipeNum")) && signatures != null) {
                        file.append("\n签署人：").append(signed.get("signer")).append("\n签名：").append(signatures.values());
                    }
                }
                files.put(id, file.toString().getBytes(StandardCharsets.UTF_8));
                job.put("signedFileId", id);
                job.put("signedFileName", "处方" + job.get("recipeNum") + "签署文件");
            }
            return reply(200, "成功", job);
        }
        return reply(200, "暂无签署文件", null);
    }

    /** The signatures that the CA accepted for a signing job, or null. */
    private static Map<String, String> signatures(Map<String, Object> job) {
        return job.get("content") == null ? null : ca.signed.get(str(((Map<String, Object>) job.get("content")).get("signSerial")));
    }

    private static MockResponse store(String table, String action, Map<String, Object> p, Map<String, Object> me) {
        String a = action.toLowerCase(Locale.ROOT);
        Map<String, Object> act = new LinkedHashMap<>();
        if (actions.get(table + "/" + action) != null) {
            act.putAll((Map<String, Object>) actions.get(table + "/" + action));
        }
        Object shape = act.remove("$reply"), toggle = act.remove("$toggle"), newest = act.remove("$newest");
        // the user calls answer for the logged-in account, or for its part that the folder names (doctorConfig, staffCa)
        if (table.equals("user") || table.equals("doctor") || me.get(table) instanceof Map) {
            Map<String, Object> target = me.get(table) instanceof Map ? (Map<String, Object>) me.get(table) : me;
            if (p.containsKey("oldPwd")) {
                if (!eq(me.get("password"), p.get("oldPwd"))) {
                    return reply(400, "原密码错误", null);
                }
                me.put("password", p.get("newPwd"));
            } else if (INSERT.matcher(a).matches() || UPDATE.matcher(a).matches()) {
                target.putAll(p);
            }
            return reply(200, "成功", shape != null ? target.get(str(shape)) : target == me ? open(me) : target);
        }
        // "$table": the rows of another table; "$as": parameters the rows hold under other names
        List<Map<String, Object>> rows = table(act.containsKey("$table") ? str(act.remove("$table")) : table);
        Map<String, Object> as = (Map<String, Object>) act.remove("$as"), join = (Map<String, Object>) act.remove("$join");
        Map<String, Object> like = (Map<String, Object>) act.remove("$like"), link = (Map<String, Object>) act.remove("$link");
        if (as != null) as.forEach((from, to) -> { if (p.containsKey(from)) p.put(str(to), p.remove(from)); });
        if (INSERT.matcher(a).matches()) {
            // $toggle [on, off]: the user's second call takes the row away again
            for (Map<String, Object> row : toggle == null ? Collections.<Map<String, Object>>emptyList() : rows) {
                if (eq(row.get("createUserId"), me.get("id")) && matches(row, p, true)) {
                    rows.remove(row);
                    return reply(200, str(((List<Object>) toggle).get(1)), null);
                }
            }
            Map<String, Object> row = new LinkedHashMap<>(p);
            row.putAll(fill(act, p, me));
            row.put("id", newId());
            row.replaceAll((k, v) -> act.containsKey(k) && v instanceof String ? ((String) v).replace("$id", str(row.get("id"))) : v); // "$id": the new id, e.g. in a number
            row.putIfAbsent("createTime", now());
            row.putIfAbsent("createUserId", me.get("id"));
            row.putIfAbsent("createUserName", me.get("actualName"));
            rows.add(row);
            split(join, p, row.get("id"));
            // "$link" {table: values}: the row of that table that the new row names (its <table>Id) takes the values ("{id}": the new id)
            if (link != null) link.forEach((t, v) -> Optional.ofNullable(find(table(t), row.get(t + "Id"))).ifPresent(r -> r.putAll(fill((Map<String, Object>) v, row, me))));
            return reply(200, toggle == null ? "成功" : str(((List<Object>) toggle).get(0)), shape == null ? row : row.get(str(shape)));
        }
        Object id = p.containsKey("id") ? p.get("id") : p.get(table + "Id");
        boolean write = DELETE.matcher(a).matches() || UPDATE.matcher(a).matches();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            boolean match = write ? (id != null ? eq(row.get("id"), id) : !p.isEmpty() && matches(row, p, true))
                    : matches(row, p, false) && matches(row, act, true);
            if (match) {
                hits.add(row);
            }
        }
        if (write) {
            if (hits.isEmpty()) {
                return reply(400, "数据不存在", null);
            }
            if (DELETE.matcher(a).matches()) {
                rows.removeAll(hits);
                return reply(200, "删除成功", null);
            }
            for (Map<String, Object> row : hits) {
                p.forEach((k, v) -> { if (!"".equals(v) || !k.endsWith("Id")) row.put(k, v); }); // a link (…Id) sent empty stays
                row.putAll(fill(act, row, me));
                split(join, p, row.get("id"));
            }
            return reply(200, "成功", shape == null ? hits.get(0) : hits.get(0).get(str(shape)));
        }
        if (like != null) { // "$like" {parameter: [fields]}: a search, the rows that hold the call's word in one of the fields
            hits.removeIf(h -> like.entrySet().stream().anyMatch(e -> ((List<Object>) e.getValue()).stream()
                    .noneMatch(f -> str(h.get(str(f))).contains(str(p.getOrDefault(e.getKey(), ""))))));
        }
        if (newest != null) { // "$newest": a time field, the newest row first
            hits.sort(Comparator.comparing((Map<String, Object> h) -> str(h.getOrDefault(str(newest), ""))).reversed());
        }
        if (join != null) { // "$join" {field: [table, key]}: each row read with the rows of that table whose key is its id
            hits.replaceAll(h -> {
                Map<String, Object> with = new LinkedHashMap<>(h);
                join.forEach((f, t) -> with.put(f, table(str(((List<Object>) t).get(0))).stream().filter(r -> eq(r.get(str(((List<Object>) t).get(1))), h.get("id"))).collect(Collectors.toList())));
                return with;
            });
        }
        if (table.equals(CHAT)) { // chat history: newest first, each row as the OnMessage the screens parse
            Collections.reverse(hits);
            hits.replaceAll(ClinicServer::onMessage);
        }
        if (shape == null) {
            shape = a.contains("count") ? "count" : p.containsKey("current") || p.containsKey("size") || a.contains("page") ? "records"
                    : p.containsKey("page") || p.containsKey("rows") ? "list" : a.contains("list") ? "array" : "one";
        }
        if (shape instanceof Map) { // an object of the reply: "array" fields hold the rows, "one" the first, the others are values
            Map<String, Object> o = new LinkedHashMap<>((Map<String, Object>) shape);
            o.replaceAll((k, v) -> "array".equals(v) ? hits : "one".equals(v) ? (hits.isEmpty() ? null : hits.get(0)) : v);
            return reply(200, "成功", o);
        }
        switch (str(shape)) {
            case "count":
                return reply(200, "成功", hits.size());
            case "records":
            case "list":
                return reply(200, "成功", page(hits, p, str(shape)));
            case "array":
                return reply(200, "成功", hits);
            case "one":
                return reply(200, "成功", hits.isEmpty() ? null : hits.get(0));
            default: // a field's distinct values, e.g. the days that have duties
                LinkedHashSet<Object> values = new LinkedHashSet<>();
                for (Map<String, Object> row : hits) {
                    values.add(row.get(str(shape)));
                }
                return reply(200, "成功", values);
        }
    }

    /** An action's set values: "{name}" stands for the call's parameter of that name, "$me.f" for the account's field f,
     *  "$t.f" for the field f of the row of table t that the call names (its parameter tId), "$sum.l.f" for the sum of the
     *  fields f of the call's list l, "$pinyin.f" for the initials of the parameter f in pinyin, "$now+s" for the time
     *  s seconds from now, {"$of": "p", "1": "name"} for the name of the parameter p's value; in a list, a parameter of
     *  comma-separated values gives an item each ("imgUrls": ["{imgIds}"]). */
    private static Map<String, Object> fill(Map<String, Object> act, Map<String, Object> p, Map<String, Object> me) {
        Map<String, Object> values = new LinkedHashMap<>(act);
        values.replaceAll((k, v) -> !(v instanceof List) ? value(v, p, me) : ((List<Object>) v).stream()
                .flatMap(x -> java.util.Arrays.stream(str(value(x, p, me)).split(","))).filter(x -> !x.isEmpty()).collect(Collectors.toList()));
        return values;
    }

    private static Object value(Object v, Map<String, Object> p, Map<String, Object> me) {
        if (v instanceof Map) { // {"$of": parameter, value: name}: the name of the parameter's value, e.g. a grade's
            return ((Map<String, Object>) v).get(str(p.get(str(((Map<String, Object>) v).get("$of")))));
        }
        if (!(v instanceof String)) {
            return v;
        }
        String s = (String) v, ref[] = s.split("\\.");
        if (s.startsWith("$now+")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() + 1000 * Long.parseLong(s.substring(5))));
        }
        if (!s.startsWith("$") || ref.length < 2) {
            return Pattern.compile("\\{(\\w+)}").matcher(s).replaceAll(m -> Matcher.quoteReplacement(str(p.get(m.group(1)))));
        }
        switch (ref[0]) {
            case "$me":
                return me.get(ref[1]);
            case "$sum":
                return ((List<Map<String, Object>>) p.getOrDefault(ref[1], new ArrayList<>())).stream().mapToDouble(i -> Double.parseDouble(str(i.get(ref[2])))).sum();
            case "$pinyin": // e.g. 感冒方 GMF
                return str(p.get(ref[1])).chars().mapToObj(c -> Optional.ofNullable(PinyinHelper.toHanyuPinyinStringArray((char) c))
                        .map(py -> py[0].substring(0, 1)).orElse(String.valueOf((char) c))).collect(Collectors.joining()).toUpperCase(Locale.ROOT);
            default:
                Map<String, Object> row = find(table(ref[0].substring(1)), p.get(ref[0].substring(1) + "Id"));
                return row == null ? null : row.get(ref[1]);
        }
    }

    /** "$join" on a write: the call's rows under each field go to that table, with the written row's id as their key,
     *  in place of its former rows there; a row without an id gets one. */
    private static void split(Map<String, Object> join, Map<String, Object> p, Object id) {
        if (join != null) join.forEach((f, t) -> {
            if (!(p.get(f) instanceof List)) return;
            List<Map<String, Object>> rows = table(str(((List<Object>) t).get(0)));
            String key = str(((List<Object>) t).get(1));
            rows.removeIf(r -> eq(r.get(key), id));
            for (Map<String, Object> item : (List<Map<String, Object>>) p.get(f)) {
                item.put(key, id);
                if (item.get("id") == null || "".equals(item.get("id"))) item.put("id", newId());
                rows.add(item);
            }
        });
    }

    /** Leniently, the parameters that a row lacks are no filters (search words, paging); strictly, each one must hold.
     *  An empty value is no filter, but an empty id matches no row. */
    private static boolean matches(Map<String, Object> row, Map<String, Object> filter, boolean strict) {
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            Object v = e.getValue(), field = row.get(e.getKey());
            if (v == null || "".equals(v) && !e.getKey().equals("id") || !strict && !row.containsKey(e.getKey())) {
                continue;
            }
            if (v instanceof List ? ((List<Object>) v).stream().noneMatch(x -> eq(field, x)) : !eq(field, v)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, Object> page(List<Map<String, Object>> hits, Map<String, Object> p, String key) {
        int current = Math.max(1, num(p.containsKey("current") ? p.get("current") : p.get("page"), 1));
        int size = Math.max(1, num(p.containsKey("size") ? p.get("size") : p.get("rows"), Math.max(1, hits.size())));
        int from = Math.min((current - 1) * size, hits.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", hits.size());
        data.put("size", size);
        data.put("current", current);
        data.put("pages", (hits.size() + size - 1) / size);
        data.put(key, new ArrayList<>(hits.subList(from, Math.min(from + size, hits.size()))));
        return data;
    }

    /** Stores a chat message (flat, as the notices carry it) and hands it to both sides' sockets, or as a notice. */
    private static Map<String, Object> deliver(Map<String, Object> m) {
        m.put("id", newId());
        m.put("createTime", now());
        m.putIfAbsent("isRead", "0");
        if ("".equals(m.get("duration"))) {
            m.remove("duration"); // OnMessageData.duration is an Int?
        }
        table(CHAT).add(m);
        String frame = GSON.toJson(envelope(200, "新消息", onMessage(m)));
        String to = str(m.get("itemReceiveUserId"));
        for (WebSocket w : sockets.getOrDefault(str(m.get("itemSendUserId")), Collections.emptyList())) {
            w.send(frame);
        }
        List<WebSocket> receivers = sockets.getOrDefault(to, Collections.emptyList());
        for (WebSocket w : receivers) {
            w.send(frame);
        }
        if (receivers.isEmpty()) {
            notice(to, 200, "新消息", m);
        }
        return m;
    }

    private static Map<String, Object> onMessage(Map<String, Object> m) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("heartBeat", "0");
        o.put("id", m.get("id"));
        o.put("sendUserId", m.get("itemSendUserId"));
        o.put("diagnosisType", m.get("inquiryType"));
        o.put("recUserId", m.get("itemReceiveUserId"));
        o.put("data", m);
        return o;
    }

    private static WebSocketListener socket(String userId) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ClinicServer.class) {
                    sockets.computeIfAbsent(userId, k -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (ClinicServer.class) {
                    Map<String, Object> o;
                    try {
                        o = GSON.fromJson(text, Map.class);
                    } catch (RuntimeException e) {
                        return;
                    }
                    if (o == null || "1".equals(str(o.get("heartBeat"))) || !(o.get("data") instanceof Map)) {
                        return; // heartbeat
                    }
                    Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o.get("data"));
                    m.put("itemSendUserId", o.get("sendUserId"));
                    m.put("itemReceiveUserId", o.get("recUserId"));
                    m.put("inquiryType", o.get("diagnosisType"));
                    deliver(m);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                onFailure(webSocket, null, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (ClinicServer.class) {
                    sockets.getOrDefault(userId, new ArrayList<>()).remove(webSocket);
                }
            }
        };
    }

    private static Map<String, Object> params(RecordedRequest r) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        HttpUrl url = r.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            p.put(name, url.queryParameter(name));
        }
        if (String.valueOf(r.getHeader("Content-Type")).startsWith("multipart/")) {
            return p;
        }
        String body = r.getBody().clone().readUtf8().trim();
        if (body.startsWith("{")) {
            p.putAll(GSON.fromJson(body, Map.class));
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String cookie(RecordedRequest r) {
        Matcher m = Pattern.compile("SESSION=([^;]+)").matcher(String.valueOf(r.getHeader("Cookie")));
        return m.find() ? m.group(1) : "";
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", code == 200);
        m.put("code", code);
        m.put("msg", msg);
        m.put("times", now());
        m.put("data", data);
        return m;
    }

    private static MockResponse reply(int code, String msg, Object data) {
        return json(envelope(code, msg, data));
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json;charset=UTF-8").setBody(GSON.toJson(body));
    }

    /** the account without its password; myInfo's "mobile" is login's "mobilePhone" */
    private static Map<String, Object> open(Map<String, Object> account) {
        Map<String, Object> m = new LinkedHashMap<>(account);
        m.remove("password");
        m.put("mobile", m.get("mobilePhone"));
        return m;
    }

    private static List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, Object id) {
        for (Map<String, Object> row : rows) {
            if (eq(row.get("id"), id)) {
                return row;
            }
        }
        return null;
    }

    private static boolean eq(Object a, Object b) {
        return a != null && b != null && str(a).equals(str(b));
    }

    private static String str(Object o) {
        return String.valueOf(o);
    }

    private static int num(Object o, int fallback) {
        try {
            return Integer.parseInt(str(o));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
