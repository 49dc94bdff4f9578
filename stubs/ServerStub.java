/*
 * Stand-in for the sign-in platform (Yypt) and the tax service server (Nf) that the app talks to;
 * state is kept in memory. Standard input takes the tax office's side:
 *   bind PHONE 1|2 NSRSBH NAME    binds account PHONE to a taxpayer (1) or a natural person (2)
 *   notice PHONE 1|2 TITLE BODY   sends account PHONE a notice of type 1 or 2 (TITLE is one word)
 * SMS texts (verification codes, new passwords) are printed on standard output.
 * Run: java stubs/ServerStub.java [port]    (port 18080 by default)
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ServerStub {
    static final long SESSION_MS = 30 * 60 * 1000L;
    static final SecureRandom RND = new SecureRandom();
    static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    // State, guarded by the ServerStub.class lock.
    static final Map<String, String> passwords = new HashMap<>(), codes = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, Session> sessions = new HashMap<>();
    static final Map<String, Map<String, Object>> bindings = new HashMap<>(); // phone -> entries for login.do
    static final Map<String, Map<String, Object>> notices = new HashMap<>();  // phone -> type -> newest notice
    static final Map<String, List<String>> folders = new HashMap<>(); // "phone/dalei" -> names; n = index + 1
    static final List<String[]> docs = new ArrayList<>();            // {ZL_ID, phone, dalei, ZL_MC, ZL_LJ}
    static final Map<String, byte[]> files = new HashMap<>();        // ZL_LJ -> bytes
    static int seq;

    record Session(String user, long seen) {}
    static class Fail extends RuntimeException { Fail(String reason) { super(reason); } }
    interface Api { String run(Call c); }

    static class Call {
        Map<String, String> q;
        String user, newSession;
        final Map<String, Object> data = new LinkedHashMap<>();
        String get(String key) { return q.getOrDefault(key, ""); }
    }

    static final Map<String, Api> ROUTES = Map.of(
            "/yypt/denglu.do", ServerStub::denglu, "/yypt/yanzhengma.do", ServerStub::yanzhengma,
            "/yypt/zhuce.do", ServerStub::zhuce, "/yypt/mmzh.do", ServerStub::mmzh,
            "/appserver/system/login.do", ServerStub::login,
            "/appserver/system/keepSession.do", c -> "会话已保持",
            "/appserver/txfw/getMyNewTxfw.do", ServerStub::newestNotices,
            "/appserver/zlsc/listFlzl.do", ServerStub::listFlzl,
            "/appserver/zlsc/deleteFlzl.do", ServerStub::deleteFlzl,
            "/appserver/zlsc/uploadFlzl.do", ServerStub::uploadFlzl);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ServerStub::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        Thread console = new Thread(ServerStub::console);
        console.setDaemon(true);
        console.start();
        System.out.println("ServerStub listening on " + port);
    }

    static void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] file;
            synchronized (ServerStub.class) { file = files.get(path.replaceFirst("^/resource/", "/")); }
            Api api = ROUTES.get(path);
            if (method.equals("GET") && file != null && path.startsWith("/resource/")) send(ex, 200, "application/octet-stream", file);
            else if (api == null || !method.equals("POST")) send(ex, 404, "text/plain", new byte[0]);
            else {
                Call c = new Call();
                String desc;
                boolean ok = true;
                try {
                    c.q = parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                    synchronized (ServerStub.class) {
                        if (path.startsWith("/appserver/") && !path.endsWith("/login.do")) c.user = liveSession(ex);
                        desc = api.run(c);
                    }
                } catch (RuntimeException e) { // a refusal, or a malformed body
                    ok = false;
                    desc = e instanceof Fail ? e.getMessage() : "请求格式错误";
                    c.data.clear();
                }
                if (c.newSession != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + c.newSession + "; Path=/");
                Object answer = map("head", map("operateFlag", ok, "operateDesc", desc), "data", c.data);
                send(ex, 200, "application/json; charset=UTF-8", json(answer).getBytes(UTF_8));
            }
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** The account of the request's live session (now touched), or a refusal. */
    static String liveSession(HttpExchange ex) {
        Matcher m = Pattern.compile("\\bJSESSIONID=(\\w+)").matcher("" + ex.getRequestHeaders().get("Cookie"));
        String id = m.find() ? m.group(1) : "";
        Session s = sessions.remove(id);
        long now = System.currentTimeMillis();
        need(s != null && now - s.seen() <= SESSION_MS, "会话已失效，请重新登录");
        sessions.put(id, new Session(s.user(), now));
        return s.user();
    }

    static void need(boolean ok, String reason) { if (!ok) throw new Fail(reason); }

    // Yypt, the sign-in platform

    static String denglu(Call c) {
        String password = passwords.get(c.get("userId")), token = random(32);
        need(password != null, "用户不存在");
        need(password.equals(c.get("password")), "密码错误");
        tokens.put(token, c.get("userId"));
        c.data.put("token", token);
        return "登录成功";
    }

    static String yanzhengma(Call c) {
        String phone = c.get("userId"), code = String.format("%06d", RND.nextInt(1_000_000));
        need(!phone.isEmpty(), "手机号不能为空");
        need(!passwords.containsKey(phone), "该手机号已注册");
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return "验证码已发送";
    }

    static String zhuce(Call c) {
        String phone = c.get("userId");
        need(!phone.isEmpty() && !c.get("password").isEmpty(), "手机号和密码不能为空");
        need(!passwords.containsKey(phone), "该手机号已注册");
        need(c.get("yanzhengma").equals(codes.get(phone)), "验证码错误");
        codes.remove(phone);
        passwords.put(phone, c.get("password"));
        return "注册成功";
    }

    static String mmzh(Call c) {
        String phone = c.get("userId"), password;
        need(passwords.containsKey(phone), "用户不存在");
        do password = random(10);
        while (!password.matches("(?=.*[A-Z])(?=.*[a-z])(?=.*[0-9]).*"));
        passwords.put(phone, password);
        System.out.println("SMS to " + phone + ": 新密码 " + password);
        return "新密码已发送";
    }

    // Nf, the tax service server

    static String login(Call c) {
        String user = tokens.get(c.get("token"));
        need(user != null, "登录凭证无效，请重新登录");
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.seen() > SESSION_MS);
        c.newSession = random(32);
        sessions.put(c.newSession, new Session(user, now));
        c.data.put("userId", user);
        c.data.putAll(bindings.getOrDefault(user, Map.of()));
        return "登录成功";
    }

    static String newestNotices(Call c) {
        c.data.putAll(notices.getOrDefault(c.user, Map.of()));
        return "查询成功";
    }

    static String listFlzl(Call c) {
        List<Object> items = new ArrayList<>();
        for (String[] d : docs)
            if (d[1].equals(c.user) && (c.get("dalei").equals("0") || d[2].equals(c.get("dalei"))))
                items.add(map("ZL_ID", d[0], "ZL_MC", d[3], "ZL_LJ", d[4]));
        c.data.put("items", items);
        return "查询成功";
    }

    static String deleteFlzl(Call c) {
        List<String[]> gone = new ArrayList<>();
        for (String id : c.get("ids").split(","))
            gone.add(docs.stream().filter(d -> d[0].equals(id.trim()) && d[1].equals(c.user))
                    .findFirst().orElseThrow(() -> new Fail("资料不存在")));
        docs.removeAll(gone);
        for (String[] g : gone) // another upload may have the same path
            if (docs.stream().noneMatch(d -> d[4].equals(g[4]))) files.remove(g[4]);
        return "删除成功";
    }

    static String uploadFlzl(Call c) {
        String dalei = c.get("dalei"), name = c.get("zlmc"), fileName = c.get("fileName");
        need(!name.isEmpty() && !fileName.isEmpty() && !c.get("content").isEmpty(), "资料名称、文件名和内容不能为空");
        byte[] bytes = Base64.getDecoder().decode(c.get("content").replaceAll("\\s", ""));
        List<String> names = folders.computeIfAbsent(c.user + "/" + dalei, k -> new ArrayList<>());
        if (!names.contains(name)) names.add(name);
        String path = "/zlsc/" + c.user + "/" + dalei + "/" + (names.indexOf(name) + 1) + "/" + fileName;
        String id = String.valueOf(++seq);
        docs.add(new String[] {id, c.user, dalei, name, path});
        files.put(path, bytes);
        c.data.put("ZL_ID", id);
        return "上传成功";
    }

    // Standard input, the tax office

    static void console() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; )
                if (!line.isBlank()) System.out.println(command(line.trim().split("\\s+", 5)));
        } catch (IOException e) {
            System.out.println("standard input: " + e);
        }
    }

    static synchronized String command(String[] w) {
        boolean bind = w[0].equals("bind");
        if (w.length < 5 || !(bind || w[0].equals("notice")) || !w[2].matches("[12]"))
            return "usage: bind PHONE 1|2 NSRSBH NAME | notice PHONE 1|2 TITLE BODY";
        if (!passwords.containsKey(w[1])) return "error: no account " + w[1];
        if (bind) {
            String kind = w[2].equals("1") ? "nsr" : "zrr";
            Map<String, Object> entries = bindings.computeIfAbsent(w[1], k -> new LinkedHashMap<>());
            entries.put(kind + "BindInfo", "1");
            entries.put(kind + "Yh", map("nsrsbh", w[3], "yhmc", w[4]));
            return "bound " + w[1] + " as type " + w[2];
        }
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        notices.computeIfAbsent(w[1], k -> new TreeMap<>()).put(w[2], map("txid", "" + ++seq, "bt", w[3], "zw", w[4], "fssj", now));
        return "notice " + seq + " sent to " + w[1];
    }

    // Flat JSON in (errors throw), nested JSON out

    static Map<String, String> parse(String s) {
        Map<String, String> q = new HashMap<>();
        int[] i = {0};
        if (s.isBlank()) return q;
        need(next(s, i) == '{', "");
        for (char c = next(s, i); c != '}'; c = next(s, i)) {
            if (c == ',' && !q.isEmpty()) c = next(s, i);
            need(c == '"', "");
            String key = string(s, i);
            need(next(s, i) == ':', "");
            q.put(key, next(s, i) == '"' ? string(s, i) : bare(s, i));
        }
        return q;
    }

    /** Skips white space; consumes and returns the next character. */
    static char next(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        return s.charAt(i[0]++);
    }

    /** Reads a string whose opening quote was just consumed. */
    static String string(String s, int[] i) {
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i[0]++)) != '"'; b.append(c)) {
            if (c != '\\') continue;
            c = s.charAt(i[0]++);
            if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
            else if (c == 'u') c = (char) Integer.parseInt(s.substring(i[0], i[0] += 4), 16);
        }
        return b.toString();
    }

    /** Reads a number, true, false or null (first character just consumed) as its text. */
    static String bare(String s, int[] i) {
        int start = i[0] - 1;
        while (",} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
        return s.substring(start, i[0]);
    }

    static String json(Object o) {
        if (o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder();
        if (o instanceof Map<?, ?> m) m.forEach((k, v) -> b.append(',').append(json(k)).append(':').append(json(v)));
        else if (o instanceof List<?> l) l.forEach(e -> b.append(',').append(json(e)));
        else {
            for (char c : String.valueOf(o).toCharArray())
                b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
            return "\"" + b + "\"";
        }
        String inner = b.length() > 0 ? b.substring(1) : "";
        return o instanceof Map ? "{" + inner + "}" : "[" + inner + "]";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String random(int length) {
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(ALNUM.charAt(RND.nextInt(ALNUM.length())));
        return b.toString();
    }
}
