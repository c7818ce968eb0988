// Backend stand-in: a stand-in for the app's server, which cannot be had. A small HTTP server (JDK
// com.sun.net.httpserver + Gson) that keeps users, units, cases and documents in memory, loaded from
// seed.json beside this file (read as stubs/backend/backend/seed.json from the working directory, or
// from -Dbackend.seed=<path>), and computes every reply from that state and the request. It answers
// exactly the endpoints the app calls (see ../shared/BACKEND.md); anything else gets 404.
// Start: Backend.start(port) (0 = any free port), url(), stop(); or run main [port] (default 8080).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.*;

public class Backend {
    static { System.setProperty("java.awt.headless", "true"); }
    /** A font that can draw Chinese: the machine's, else the Noto CJK of Robolectric's native runtime (on the test
     *  classpath), else Serif (the text then shows as boxes). */
    static final String FONT = Arrays.stream(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())
            .filter(f -> new Font(f, Font.PLAIN, 20).canDisplay('案')).findFirst().orElseGet(Backend::bundledFont);
    static String bundledFont() {
        try (java.io.InputStream in = Backend.class.getResourceAsStream("/fonts/NotoSansCJK-Regular.ttc")) {
            for (Font f : Font.createFonts(in)) {
                if (f.getFamily().startsWith("Noto Sans CJK SC")) {
                    GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
                    return f.getFamily();
                }
            }
        } catch (Exception e) { /* none bundled */ }
        return Font.SERIF;
    }
    static final String SEED = "stubs/backend/backend/seed.json";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String REG = "法律援助申请登记表";
    static final Set<String> CLOSING = Set.of("援助结果", "结案报告");
    /** Request parameters that are not document fields. */
    static final Set<String> META = Set.of("sessionId", "userjson", "number", "workmemo", "counter", "type", "flag", "no");

    /** Saved forms: the field order mwsedit sends back in info (and the page labels). */
    static final Map<String, String[][]> FORMS = new LinkedHashMap<>();
    static {
        FORMS.put("指派通知书", new String[][]{{"f7", "案号"}, {"f1", "承办人"}, {"f2", "法律援助中心"}, {"f3", "受援人"},
                {"f4", "援助事由"}, {"f5", "法律援助工作站"}, {"f10", "通知单位"}, {"f6", "通知时间"}});
        FORMS.put("补充材料（说明）通知书", new String[][]{{"f2", "申请人"}, {"f3", "补充材料限制时间"}, {"f4", "需补充材料清单"},
                {"f7", "需要说明情况"}, {"f8", "通知时间"}});
        FORMS.put("结案报告", new String[][]{{"f9", "法律服务机构"}, {"f10", "承办人"}, {"f11", "承办人职务"}, {"f19", "报告日期"},
                {"f50", "案件的由来和办理经过"}, {"f51", "当事人及参加人的基本情况"}, {"f52", "申请人的诉求和对当事人的意见"},
                {"f53", "案件的基本事实"}, {"f54", "案件办理结果"}, {"f55", "本案应当总结的经验、教训或者体会"}, {"f56", "其他需要说明的问题"}});
        String[][] jabgst = {{"f1", "填表时间"}, {"f2", "承办人分类"}, {"f3", "援助形式"}, {"f4", "开庭日期"},
                {"f5", "判决(裁决)日期"}, {"f7", "指派时间"}, {"f50", "案情及承办结果报告"}, {"f6", "备注"}};
        FORMS.put("结案报告表（申请）", jabgst);
        FORMS.put("结案报告表（通知辩护）", jabgst);
        FORMS.put("援助结果", new String[][]{{"sfcx", "审判程序"}, {"ktsj", "开庭时间"}, {"jafs", "结案方式"}, {"yzjg", "援助结果"},
                {"pjjg", "判决情况"}, {"sxfhqk", "死刑核准情况"}, {"fjx", "附加刑"}, {"fjx2", "附加刑2"}, {"pjmszr", "判决民事责任"},
                {"bmssje", "避免损失取得利益（元）"}, {"bz", "备注"}});
    }
    static final String[][] REG_FIELDS = {{"ah", "案号"}, {"sqr", "申请人"}, {"bsqr", "被申请人"}, {"laay", "案由"},
            {"ajlb", "案件类别"}, {"slsj", "受理日期"}, {"sldw", "受理单位"}, {"flyzdw", "法律援助机构"}};
    static final Map<String, String> EXTRA_LABELS = Map.of("cbdw", "承办单位", "cbr", "承办人", "sqr", "受援人",
            "ysfy", "审理单位(案号)", "ssjd", "审级(诉讼)", "ajlb", "案件类别");

    /** The three groupings share one rule: cases of a state set, grouped by a unit field. */
    record View(String unit, Set<String> s1, Set<String> s2) {}
    static final View ZP = new View("sldw", Set.of("transferred"), Set.of("assigned"));          // 指派
    static final View ZPR = new View("cbdw", Set.of("assigned"), Set.of("closed"));              // 办理
    static final View WDR = new View("sldw", Set.of("received"), Set.of("transferred", "assigned", "closed")); // 受理

    // ---- state ----
    static class User { int user_id, group_id; String userid, password_, user_name, dept, yhmc, workmemo; boolean sign; }
    static class Dept { int group_id; String group_name; }
    static class Doc {
        int number, no, appedit, t = 5; // t: 5 written pages, 4 pages + annexes, 3 link file, 2 uploaded files, 1 zipped file
        String name;
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> annex = new ArrayList<>(), files = new ArrayList<>();
    }
    static class Case extends LinkedHashMap<String, String> {
        final List<Doc> docs = new ArrayList<>();
        String s(String k) { String v = get(k); return v == null ? "" : v; }
        int num() { return Integer.parseInt(s("number")); }
    }
    static class Seed {
        String app_version; List<String> units, materials; List<Dept> departments; List<User> users;
        Map<String, Map<String, Object>> codes; Map<String, String> caseDefaults; List<Map<String, String>> cases; List<Doc> documents;
    }

    /** The app_version login reports; a test may raise it. */
    public String appVersion;
    final Seed seed;
    final List<Case> cases = new ArrayList<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();                 // stored files by name
    final Map<String, Map<String, byte[]>> renders = new HashMap<>();  // rendered pages by uuid, then file name
    HttpServer server;
    ExecutorService pool;

    Backend(Seed seed) throws IOException {
        this.seed = seed;
        appVersion = seed.app_version;
        for (Map<String, String> m : seed.cases) {
            Case c = new Case();
            c.putAll(seed.caseDefaults);
            c.putAll(m);
            int n = c.num();
            c.putIfAbsent("ah", String.format("（2024）法援字第%03d号", n));
            c.putIfAbsent("slsj", LocalDate.of(2024, 1, 1).plusDays(n).toString());
            c.putIfAbsent("larq", c.s("slsj"));
            Doc reg = new Doc();
            reg.number = n; reg.no = 1; reg.name = REG;
            c.docs.add(reg);
            cases.add(c);
        }
        for (Doc d : seed.documents) {
            Case c = find(d.number);
            d.no = nextNo(c);
            c.docs.add(d);
            String base = d.number + "_" + d.no + "_";
            if (d.t == 4) for (int i = 0; i < d.annex.size(); i++) store(d, base + "a" + (i + 1) + ".png", d.annex.get(i), c);
            if (d.t == 3 || d.t == 1) store(d, base + "1.png", d.name, c);
            if (d.t == 2) store(d, base + "0.jpg", d.name, c);
        }
    }

    void store(Doc d, String file, String title, Case c) throws IOException {
        files.put(file, pages(title, List.of("案号：" + c.s("ah"), "申请人：" + c.s("sqr")), file.endsWith(".jpg") ? "jpg" : "png").get(0));
        d.files.add(file);
    }

    // ---- HTTP ----
    interface Ep { Object run(Req q) throws Exception; }
    record Route(boolean session, Ep ep) {}
    static class Req {
        Map<String, String> p; User user; byte[] body; String contentType, base;
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        int i(String k, int def) { try { return (int) Double.parseDouble(p(k)); } catch (NumberFormatException e) { return def; } }
    }
    final Map<String, Route> routes = new HashMap<>();

    void app(String name, boolean session, Ep ep) { routes.put("app/" + name + ".shtml", new Route(session, ep)); }
    void get(String path, boolean session, Ep ep) { routes.put(path, new Route(session, ep)); }

    void routes() {
        app("romurl", false, q -> map("url", q.base));
        app("login", false, this::login);
        app("sumlist", true, q -> map("psrsum", count(c -> c.s("state").equals("transferred")),
                "wzsum", count(c -> c.s("state").equals("assigned") && c.s("cbdw").equals(q.user.workmemo))));
        app("findzpdw", true, q -> units(ZP, q.user, false));
        app("findzpr", true, q -> units(ZPR, q.user, true));
        app("findwdr", true, q -> units(WDR, q.user, true));
        app("findCasezp", true, q -> caseList(ZP, q, false));
        app("findCaseuserzp", true, q -> caseList(ZPR, q, true));
        app("findCaseuserwd", true, q -> caseList(WDR, q, false));
        app("findCasezpyw", true, this::docList);
        app("findCaseslyw", true, this::docList);
        app("findmulu", true, this::findmulu);
        app("signpic", true, this::signpic);
        app("findzpdwr", true, q -> map("list", seed.users.stream().filter(u -> u.yhmc.equals("律师"))
                .map(u -> map("user_id", u.user_id, "user_name", u.user_name)).toList()));
        app("findysscr", true, q -> findysscr());
        app("savezpdwr", true, this::savezpdwr);
        app("saveYssc", true, this::saveYssc);
        app("savetongzhi", true, q -> save(q, "指派通知书", true));
        app("saveBccl", true, q -> save(q, "补充材料（说明）通知书", true));
        app("saveJabg", true, q -> save(q, "结案报告", true));
        app("saveJabgst", true, q -> q.p("type").equals("1") ? save(q, "结案报告表（申请）", true)
                : q.p("type").equals("2") ? save(q, "结案报告表（通知辩护）", true) : 0);
        app("saveYzjg", true, this::saveYzjg);
        app("saveJieGui", true, this::saveJieGui);
        app("saveMm", true, this::saveMm);
        app("delList", true, this::delList);
        app("mwsedit", true, this::mwsedit);
        app("yzjgcodelist", true, this::yzjgcodelist);
        app("Savepic", true, this::savepic);
        get("app/findApkFile.shtml", true, q -> zip("release.txt", ("backend stand-in release " + appVersion).getBytes(UTF_8)));
        get("app/findsignFile", true, q -> q.user.sign ? pages(q.user.user_name, List.of("签名"), "png").get(0) : new byte[0]);
        get("zxapp/apppic.shtml", true, q -> renders.getOrDefault(q.p("uuid"), Map.of()).get(dec(q.p("filename"))));
        get("zxapp/apppicdb.shtml", true, q -> { String f = dec(q.p("filename")); return files.containsKey(f) ? zip(f, files.get(f)) : null; });
        get("zxapp/apppicdbnum.shtml", true, q -> files.get(dec(q.p("linkname"))));
        get("file/showimg.shtml", false, q -> files.get(q.p("filename")));
    }

    public static Backend start(int port) throws IOException {
        String path = System.getProperty("backend.seed", SEED);
        Backend b = new Backend(GSON.fromJson(Files.readString(Path.of(path), UTF_8), Seed.class));
        b.routes();
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        b.server = HttpServer.create(new InetSocketAddress(port), 0);
        b.server.createContext("/", b::handle);
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public String url() { return "http://localhost:" + server.getAddress().getPort() + "/"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in running at " + b.url() + " (logins admin, lawyer, station / 123456)");
    }

    static class Status extends Exception { final int code; Status(int code, String msg) { super(msg); this.code = code; } }

    void handle(HttpExchange x) throws IOException {
        int code = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] out;
        try {
            Object r;
            synchronized (this) { r = dispatch(x); }
            if (r == null) { code = 404; out = "not found".getBytes(UTF_8); }
            else if (r instanceof byte[] b) { out = b; type = "application/octet-stream"; }
            else if (r instanceof Integer) out = r.toString().getBytes(UTF_8);
            else { out = GSON.toJson(r).getBytes(UTF_8); type = "application/json; charset=UTF-8"; }
        } catch (Status s) {
            code = s.code; out = s.getMessage().getBytes(UTF_8);
        } catch (Exception e) {
            code = 500; out = String.valueOf(e).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) { o.write(out); }
    }

    Object dispatch(HttpExchange x) throws Exception {
        Req q = new Req();
        q.body = x.getRequestBody().readAllBytes();
        Route route = routes.get(x.getRequestURI().getPath().substring(1));
        if (route == null) return null;
        q.p = query(x.getRequestURI().getRawQuery());
        q.contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String host = x.getRequestHeaders().getFirst("Host");
        q.base = host == null ? url() : "http://" + host + "/";
        q.user = sessions.get(q.p("sessionId"));
        if (route.session && q.user == null) throw new Status(401, "unknown session");
        return route.ep.run(q);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null) return p;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        return p;
    }

    // ---- login and lists ----
    Object login(Req q) {
        User u = seed.users.stream().filter(x -> x.userid.equals(q.p("userid")) && x.password_.equals(q.p("pwd")))
                .findFirst().orElse(null);
        if (u == null) return map("userflg", "error");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return map("userflg", "success", "sessionId", sid, "user", map("user_id", u.user_id, "user_name", u.user_name,
                "dept", u.dept, "yhmc", u.yhmc, "workmemo", u.workmemo, "password_", u.password_),
                "downurl", q.base, "app_version", appVersion);
    }

    long count(java.util.function.Predicate<Case> p) { return cases.stream().filter(p).count(); }

    /** dw1/dw2 = the user's own unit, list1/list2 = the other units as {zpdwmc, zs}. */
    Map<String, Object> units(View v, User u, boolean withTypes) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int k = 1; k <= 2; k++) {
            Set<String> st = k == 1 ? v.s1 : v.s2;
            Map<String, Integer> counts = new LinkedHashMap<>();
            seed.units.forEach(unit -> counts.put(unit, 0));
            for (Case c : cases) if (st.contains(c.s("state")) && !c.s(v.unit).isEmpty()) counts.merge(c.s(v.unit), 1, Integer::sum);
            List<Object> rows = new ArrayList<>();
            counts.forEach((unit, n) -> { if (n > 0 && !unit.equals(u.workmemo)) rows.add(map("zpdwmc", unit, "zs", n)); });
            out.put("dw" + k, counts.getOrDefault(u.workmemo, 0));
            out.put("list" + k, rows);
        }
        if (withTypes) out.put("list3", seed.materials.stream().map(m -> map("mc", m)).toList());
        return out;
    }

    Map<String, Object> caseList(View v, Req q, boolean totals) {
        String unit = q.p("workmemo"), text = q.p("text");
        Set<String> st = q.i("lx", 1) == 2 ? v.s2 : v.s1;
        List<Case> hit = cases.stream().filter(c -> c.s(v.unit).equals(unit) && st.contains(c.s("state"))
                        && (c.s("ah").contains(text) || c.s("sqr").contains(text)))
                .sorted(Comparator.comparing((Case c) -> c.s("slsj")).thenComparing(Case::num).reversed()).toList();
        Map<String, Object> out = map("ms", hit.size(), "list", page(hit, q).stream().map(Backend::row).toList());
        if (totals) {
            out.put("m1", count(c -> c.s(v.unit).equals(unit) && v.s1.contains(c.s("state"))));
            out.put("m2", count(c -> c.s(v.unit).equals(unit) && v.s2.contains(c.s("state"))));
        }
        return out;
    }

    static <T> List<T> page(List<T> all, Req q) {
        int size = Math.max(1, q.i("pageMax", 15)), from = (Math.max(1, q.i("page", 1)) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** A case row: every non-empty field; number and kplb as numbers. */
    static Map<String, Object> row(Case c) {
        Map<String, Object> m = new LinkedHashMap<>();
        c.forEach((k, v) -> { if (!v.isEmpty()) m.put(k, k.equals("number") || k.equals("kplb") ? Integer.valueOf(v) : v); });
        return m;
    }

    Case find(long number) { return cases.stream().filter(c -> c.num() == number).findFirst().orElse(null); }
    Case caseOf(Req q) { return find(q.i("number", -1)); }
    static Doc doc(Case c, int no) { return c.docs.stream().filter(d -> d.no == no).findFirst().orElse(null); }
    static int nextNo(Case c) { return c.docs.stream().mapToInt(d -> d.no).max().orElse(0) + 1; }
    User userById(String id) {
        try { int n = (int) Double.parseDouble(id); return seed.users.stream().filter(u -> u.user_id == n).findFirst().orElse(null); }
        catch (NumberFormatException e) { return null; }
    }

    // ---- documents ----
    Object docList(Req q) {
        Case c = caseOf(q);
        if (c == null) return map("list", List.of(), "listsum", 0);
        List<Doc> hit = c.docs.stream().filter(d -> d.name.contains(q.p("text"))).toList();
        return map("list", page(hit, q).stream().map(d -> map("name", d.name, "no", d.no, "appedit", d.appedit)).toList(),
                "listsum", c.docs.stream().filter(d -> CLOSING.contains(d.name)).count());
    }

    Object delList(Req q) {
        Case c = caseOf(q);
        Doc d = c == null ? null : doc(c, q.i("no", -1));
        if (d == null || d.name.equals(REG)) return 0;
        c.docs.remove(d);
        d.files.forEach(files::remove);
        if (d.name.equals("援助结果")) c.remove("yzjg");
        return 1;
    }

    Object mwsedit(Req q) {
        Case c = caseOf(q);
        Doc d = c == null ? null : doc(c, q.i("no", -1));
        if (d == null || !FORMS.containsKey(d.name)) return map("one", map());
        String info = Arrays.stream(FORMS.get(d.name)).map(f -> d.fields.getOrDefault(f[0], "")).collect(Collectors.joining("\u0001"));
        return map("one", map("counter", d.no, "info", info));
    }

    /** Adds a document named name (counter 0/absent) or updates the one whose no is counter. */
    int save(Req q, String name, boolean byCounter) {
        Case c = caseOf(q);
        if (c == null) return 0;
        int counter = byCounter ? q.i("counter", 0) : 0;
        Doc d = byCounter ? (counter > 0 ? doc(c, counter) : null)
                : c.docs.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
        if ((counter > 0 && d == null) || (d != null && !d.name.equals(name))) return 0;
        if (d == null) {
            d = new Doc();
            d.number = c.num(); d.no = nextNo(c); d.name = name; d.appedit = 1;
            c.docs.add(d);
        }
        d.fields.clear();
        for (Map.Entry<String, String> e : q.p.entrySet()) if (!META.contains(e.getKey())) d.fields.put(e.getKey(), e.getValue());
        return 1;
    }

    /** 援助结果: one per case (the app sends no counter), also sets the case's yzjg. */
    Object saveYzjg(Req q) {
        int r = save(q, "援助结果", false);
        if (r == 1) caseOf(q).put("yzjg", q.p("yzjg"));
        return r;
    }

    Object yzjgcodelist(Req q) {
        Case c = caseOf(q);
        if (c == null) return map();
        String kplb = c.s("kplb").isEmpty() ? "1" : c.s("kplb");
        Map<String, Object> out = map("kplb", Integer.valueOf(kplb));
        seed.codes.getOrDefault(kplb, seed.codes.get("1")).forEach((k, v) -> out.put(k, codes(v)));
        c.docs.stream().filter(d -> d.name.equals("援助结果")).findFirst().ifPresent(d -> {
            Map<String, Object> one = new LinkedHashMap<>();
            for (String k : List.of("jafs", "pjjg", "sxfhqk", "fjx", "fjx2", "pjmszr", "bmssje", "bz"))
                if (d.fields.containsKey(k)) one.put(k, k.equals("bmssje") ? Double.valueOf(d.fields.get(k)) : d.fields.get(k));
            out.put("one", one);
        });
        return out;
    }

    /** A seed list becomes [{mc}]; a seed {root: [children]} becomes a tree [{id, pId, name}], roots with pId 0. */
    static Object codes(Object v) {
        if (v instanceof List<?> l) return l.stream().map(s -> map("mc", s)).toList();
        List<Object> tree = new ArrayList<>();
        int id = 0;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
            int root = ++id;
            tree.add(map("id", root, "pId", 0, "name", e.getKey()));
            for (Object child : (List<?>) e.getValue()) tree.add(map("id", ++id, "pId", root, "name", child));
        }
        return tree;
    }

    /** Savepic: the multipart parts file0..fileN become one document of uploaded files. */
    Object savepic(Req q) {
        Case c = caseOf(q);
        Map<String, byte[]> parts = multipart(q.body, q.contentType);
        List<String> names = parts.keySet().stream().filter(k -> k.matches("file\\d+"))
                .sorted(Comparator.comparingInt(k -> Integer.parseInt(k.substring(4)))).toList();
        if (c == null || names.isEmpty()) return 0;
        Doc d = new Doc();
        d.number = c.num(); d.no = nextNo(c); d.t = 2;
        d.name = q.p("name").isEmpty() ? "材料" : q.p("name");
        for (int i = 0; i < names.size(); i++) {
            String f = d.number + "_" + d.no + "_" + i + ".jpg";
            files.put(f, parts.get(names.get(i)));
            d.files.add(f);
        }
        try {
            List<String> paths = GSON.fromJson(dec(q.p("pathlist")), new TypeToken<List<String>>() {}.getType());
            if (paths != null) d.fields.put("原文件", paths.stream().map(p -> p.substring(p.lastIndexOf('/') + 1)).collect(Collectors.joining("、")));
        } catch (RuntimeException ignored) { /* pathlist is informational */ }
        c.docs.add(d);
        return 1;
    }

    static Map<String, byte[]> multipart(byte[] b, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!m.find()) return parts;
        byte[] delim = ("--" + m.group(1)).getBytes(ISO_8859_1), sep = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length, next = indexOf(b, delim, start), head = indexOf(b, sep, start);
            if (next < 0 || head < 0 || head > next) break;
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(b, start, head - start, UTF_8));
            if (n.find()) parts.put(n.group(1), Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2)));
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- case actions ----
    Object findysscr() {
        List<User> rev = seed.users.stream().filter(u -> u.workmemo.endsWith("司法局")).toList();
        Set<Integer> groups = rev.stream().map(u -> u.group_id).collect(Collectors.toSet());
        return map("list", rev.stream().map(u -> map("userid", u.user_id, "username", u.user_name)).toList(),
                "listd", seed.departments.stream().filter(d -> groups.contains(d.group_id))
                        .map(d -> map("group_id", d.group_id, "group_name", d.group_name)).toList(),
                "listu", rev.stream().map(u -> map("group_id", u.group_id, "user_id", u.user_id, "user_name", u.user_name)).toList());
    }

    Object savezpdwr(Req q) {
        Case c = caseOf(q);
        User h = userById(q.p("cbrid"));
        if (c == null || h == null || !Set.of("transferred", "assigned").contains(c.s("state"))) return 0;
        c.put("cbr", q.p("cbr").isEmpty() ? h.user_name : q.p("cbr"));
        c.put("cbdw", h.workmemo);
        c.put("zprq", LocalDate.now().toString());
        c.put("state", "assigned");
        return 1;
    }

    Object saveYssc(Req q) {
        Case c = caseOf(q);
        User r = userById(q.p("cbrid"));
        if (c == null || r == null || !c.s("state").equals("received")) return 0;
        c.put("shr", q.p("cbr").isEmpty() ? r.user_name : q.p("cbr"));
        c.put("state", "transferred");
        return 1;
    }

    Object saveJieGui(Req q) {
        Case c = caseOf(q);
        if (c == null) return 0;
        String today = LocalDate.now().toString();
        if (q.p("lx").equals("1") && c.s("state").equals("assigned") && c.docs.stream().anyMatch(d -> CLOSING.contains(d.name))) {
            c.put("state", "closed");
            c.put("jarq", today);
            return 1;
        }
        if (q.p("lx").equals("2") && c.s("state").equals("closed") && c.s("gdrq").isEmpty()) {
            c.put("gdrq", today);
            return 1;
        }
        return 0;
    }

    Object saveMm(Req q) {
        String f1 = q.p("f1"), f2 = q.p("f2");
        if (!f1.equals(q.user.password_) || f2.isEmpty() || !f2.equals(q.p("f3"))) return 0;
        q.user.password_ = f2;
        return 1;
    }

    // ---- the case-file viewer ----
    Object findmulu(Req q) {
        Case c = caseOf(q);
        if (c == null) return map("list", List.of(), "mapajz", map());
        List<Object> list = new ArrayList<>(List.of(map("lv", 1, "text", "卷宗封面"), map("lv", 1, "text", "卷宗目录")));
        c.docs.forEach(d -> list.add(map("lv", 2, "text", d.name, "no", d.no)));
        Map<String, Object> ajz = new LinkedHashMap<>();
        for (String k : List.of("slsj", "jarq", "ajlb", "ah", "laay", "sqr", "bsqr", "cbdw", "cbr", "yzjg", "bz"))
            if (!c.s(k).isEmpty()) ajz.put(k, c.s(k));
        return map("list", list, "mapajz", ajz);
    }

    Object signpic(Req q) throws IOException {
        Case c = caseOf(q);
        int no = q.i("no", 0);
        if (c != null && no == 0) {
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < c.docs.size(); i++) lines.add((i + 1) + "、" + c.docs.get(i).name);
            return rendered(c, 0, "卷宗目录", lines, "5");
        }
        Doc d = c == null ? null : doc(c, no);
        if (d == null) return map("t", "5", "sum", "0");
        String first = d.files.isEmpty() ? "" : d.files.get(0);
        switch (d.t) {
            case 2: return map("t", "2", "filename", String.join(",", d.files));
            case 3: return map("t", "3", "filename", first, "linkname", first);
            case 1: return map("t", "1", "filename", first, "db", "db" + d.number + "_" + d.no);
            case 4: {
                Map<String, Object> r = rendered(c, no, d.name, lines(c, d), "4");
                r.put("filename", r.get("filename") + ",");
                List<String> annex = new ArrayList<>();
                for (int i = 0; i < d.files.size(); i++) annex.add(d.annex.get(i) + "^" + d.files.get(i));
                r.put("annixfiles", String.join(",", annex));
                return r;
            }
            default: return rendered(c, no, d.name, lines(c, d), "5");
        }
    }

    /** Renders the pages, keeps them under a new uuid for zxapp/apppic, and describes them. */
    Map<String, Object> rendered(Case c, int no, String title, List<String> lines, String t) throws IOException {
        List<byte[]> imgs = pages(title, lines, "png");
        Map<String, byte[]> byName = new LinkedHashMap<>();
        for (int i = 0; i < imgs.size(); i++) byName.put(c.num() + "_" + no + "_" + (i + 1) + ".png", imgs.get(i));
        String uuid = UUID.randomUUID().toString();
        renders.put(uuid, byName);
        return map("t", t, "sum", String.valueOf(imgs.size()), "filename", String.join(",", byName.keySet()), "uuid", uuid);
    }

    static List<String> lines(Case c, Doc d) {
        List<String> l = new ArrayList<>();
        if (d.name.equals(REG)) {
            for (String[] f : REG_FIELDS) l.add(f[1] + "：" + c.s(f[0]));
            return l;
        }
        l.add("案号：" + c.s("ah"));
        l.add("申请人：" + c.s("sqr"));
        l.add("");
        Set<String> done = new HashSet<>();
        for (String[] f : FORMS.getOrDefault(d.name, new String[0][])) {
            l.add(f[1] + "：" + d.fields.getOrDefault(f[0], ""));
            done.add(f[0]);
        }
        d.fields.forEach((k, v) -> { if (!done.contains(k)) l.add(EXTRA_LABELS.getOrDefault(k, k) + "：" + v); });
        return l;
    }

    /** Pages of a document: title and wrapped lines drawn with Graphics2D, 30 lines a page. */
    static List<byte[]> pages(String title, List<String> lines, String format) throws IOException {
        List<String> wrapped = new ArrayList<>();
        for (String l : lines) {
            if (l.isEmpty()) wrapped.add("");
            for (int i = 0; i < l.length(); i += 32) wrapped.add(l.substring(i, Math.min(l.length(), i + 32)));
        }
        int per = 30, n = Math.max(1, (wrapped.size() + per - 1) / per);
        List<byte[]> out = new ArrayList<>();
        for (int p = 0; p < n; p++) {
            BufferedImage img = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 800, 1000);
            g.setColor(Color.BLACK);
            g.setFont(new Font(FONT, Font.BOLD, 30));
            g.drawString(title, (800 - g.getFontMetrics().stringWidth(title)) / 2, 80);
            g.setFont(new Font(FONT, Font.PLAIN, 20));
            for (int i = 0; i < per && p * per + i < wrapped.size(); i++) g.drawString(wrapped.get(p * per + i), 60, 150 + i * 27);
            g.drawString("第 " + (p + 1) + " / " + n + " 页", 350, 970);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, format, bo);
            out.add(bo.toByteArray());
        }
        return out;
    }

    static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(data);
            z.closeEntry();
        }
        return bo.toByteArray();
    }

    // ---- helpers ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** The app's DESCrypts protocol encoding: DES/ECB/PKCS5Padding, key "sftflyz8", UTF-8, upper-case hex. */
    static byte[] des(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec("sftflyz8".getBytes(US_ASCII), "DES"));
        return c.doFinal(in);
    }

    /** Decrypts an encrypted parameter; a value that is not one is used as it came. */
    static String dec(String s) {
        try { return new String(des(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(s)), UTF_8); }
        catch (Exception e) { return s; }
    }
}
