// Stand-in for the real account server (POST /abs), for local runs and tests only. JDK only.
// Run: java -Djdk.net.hosts.file=stubs/hosts stubs/AccountServer.java [port] [publicKeyFile]
// Settings: -Dport (9999), -Dstub.publicKeyFile (target/stub-public-key.txt), -Dstub.keySeq (00330),
//   -Dstub.authManner=0|1|2 (0), -Dstub.withCardNo=true adds a CardNo element to PickElementList.
// Prints: "PUBLIC_KEY <base64 X.509>", "READY", "CMD <id> <RetCode> <detail>", "SMS <phone> <code>".
// Admin (tests): POST /admin/authManner?value=N (users created afterwards), POST /admin/tamperNext.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {
    static final String ENC = "!!0001"; // prefix of passwords the SDK RSA-encrypts with its own fixed key
    static KeyPair keys;
    static String pubKey, keySeq = System.getProperty("stub.keySeq", "00330");
    static int rsaB64Len, nextId = 10001;
    static volatile boolean tamperNext;
    static volatile int authManner = Integer.getInteger("stub.authManner", 0);
    static final SecureRandom RND = new SecureRandom();
    static final List<User> users = new ArrayList<>();
    static final Map<String, String> codes = new HashMap<>(); // "type:key" -> SMS code
    static final Set<Integer> verified = new LinkedHashSet<>(); // users whose type-3 code passed (for 56)
    static final List<Object> ELEMENTS = new ArrayList<>();

    static class User {
        int id, regType, authManner, authState;
        String name, pwd, voucher = hex(16), token = hex(16), mobile;
    }

    static class Fail extends Exception {
        final int code; final boolean encrypted;
        Fail(int c, String m) { this(c, m, false); }
        Fail(int c, String m, boolean e) { super(m); code = c; encrypted = e; }
    }

    public static void main(String[] a) throws Exception {
        int port = Integer.getInteger("port", 9999);
        String keyFile = System.getProperty("stub.publicKeyFile", "target/stub-public-key.txt");
        for (String s : a) if (s.matches("\\d+")) port = Integer.parseInt(s); else keyFile = s;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
        pubKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        int blockBytes = (((java.security.interfaces.RSAPublicKey) keys.getPublic()).getModulus().bitLength() + 7) / 8;
        rsaB64Len = 4 * ((blockBytes + 2) / 3);
        element("RealName", "姓名", "请输入真实姓名", "^[\\u4e00-\\u9fa5]{2,10}$");
        element("IdCard", "身份证号", "请输入18位身份证号", "^\\d{17}[\\dXx]$");
        if (Boolean.getBoolean("stub.withCardNo")) element("CardNo", "银行卡号", "请输入银行卡号", "^\\d{16,19}$");
        element("Phone", "手机号", "请输入11位手机号", "^1\\d{10}$");
        element("SmsNo", "验证码", "请输入6位短信验证码", "^\\d{6}$");

        HttpServer srv = HttpServer.create(new InetSocketAddress(port), 0);
        // Written once the port is bound (and before it answers), so an instance that fails to bind can't replace it.
        Path kf = Paths.get(keyFile).toAbsolutePath();
        Files.createDirectories(kf.getParent());
        Files.write(kf, pubKey.getBytes(StandardCharsets.US_ASCII));
        srv.createContext("/abs", ex -> handle(ex, () -> abs(read(ex)), "application/json"));
        srv.createContext("/agreement.html", ex -> handle(ex, () -> AGREEMENT, "text/html"));
        srv.createContext("/admin/authManner", ex -> handle(ex, () -> {
            String q = String.valueOf(ex.getRequestURI().getQuery());
            authManner = Integer.parseInt(q.replaceAll(".*value=(\\d+).*", "$1"));
            System.out.println("ADMIN authManner=" + authManner);
            return "OK authManner=" + authManner;
        }, "text/plain"));
        // Test hook: the next encrypted reply carries a wrong digest, as a tampered reply would.
        srv.createContext("/admin/tamperNext", ex -> handle(ex, () -> "OK tamperNext=" + (tamperNext = true), "text/plain"));
        srv.start();
        System.out.println("PUBLIC_KEY " + pubKey);
        System.out.println("READY");
    }

    interface Body { String get() throws Exception; }

    static void handle(HttpExchange ex, Body b, String type) throws IOException {
        String out;
        int status = 200;
        try { out = b.get(); } catch (Exception e) { out = e.toString(); status = 400; }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void element(String id, String title, String desc, String pattern) {
        ELEMENTS.add(map("Id", id, "Title", title, "Desc", desc, "Pattern", pattern));
    }

    // ---- protocol ----
    static synchronized String abs(String raw) {
        Map<String, Object> req;
        byte[] aesKey;
        String json;
        try {
            req = obj(Json.parse(raw));
            String ek = str(req.get("encryptkey")), data = str(req.get("data"));
            if (ek == null || data == null || !ek.startsWith("001") || ek.length() < 3 + rsaB64Len)
                throw new IllegalArgumentException("bad encryptkey");
            String seq = ek.substring(3, ek.length() - rsaB64Len);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            aesKey = rsa.doFinal(Base64.getDecoder().decode(ek.substring(ek.length() - rsaB64Len)));
            String src = new String(aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
            int i = src.indexOf('#');
            json = i < 0 ? "" : src.substring(i + 1);
            if (i < 0 || !src.substring(0, i).equalsIgnoreCase(md5(json))) {
                System.out.println("CMD ? 101 bad digest");
                return plain(101, "消息签名验证错误");
            }
            req = obj(Json.parse(json));
            if (!keySeq.equals(seq)) { // client used an old key sequence: hand it the current key
                System.out.println("CMD " + req.get("CmdID") + " 0 KeySeq " + seq + " -> AbsPublicKey " + keySeq);
                return reply(aesKey, req, 0, "密钥已更新，请重试", map("AbsPublicKey", pubKey, "KeySeq", keySeq));
            }
        } catch (Exception e) {
            System.out.println("CMD ? 100 cannot decrypt: " + e);
            return plain(100, "解密失败");
        }
        Object cmd = req.get("CmdID");
        Map<String, Object> body = req.get("Body") instanceof Map ? obj(req.get("Body")) : new HashMap<>();
        try {
            Map<String, Object> out = new LinkedHashMap<>();
            String detail = command(num(cmd), body, out);
            System.out.println("CMD " + cmd + " 0 " + detail);
            return reply(aesKey, req, 0, "", out);
        } catch (Fail f) {
            System.out.println("CMD " + cmd + " " + f.code + " " + f.getMessage());
            return f.encrypted ? reply(aesKey, req, f.code, f.getMessage(), new LinkedHashMap<>()) : plain(f.code, f.getMessage());
        } catch (Exception e) {
            System.out.println("CMD " + cmd + " 100 " + e);
            return plain(100, "请求参数错误");
        }
    }

    static String command(int cmd, Map<String, Object> b, Map<String, Object> out) throws Fail {
        switch (cmd) {
            case 50: { // register
                User u = new User();
                u.regType = num(b.get("RegType"));
                if (u.regType == 2) {
                    do u.name = "yk" + (100000 + RND.nextInt(900000)); while (byName(u.name) != null);
                    u.pwd = hex(4); // 8 chars, plain text: the SDK keeps it as returned and may send it back as is
                } else {
                    u.name = str(b.get("LoginName")); u.pwd = str(b.get("PassWord"));
                    if (empty(u.name) || empty(u.pwd)) throw new Fail(203, "用户名或密码不能为空");
                    if (byName(u.name) != null) throw new Fail(204, "用户名已存在");
                }
                u.id = nextId++; u.authManner = authManner;
                users.add(u);
                account(u, out);
                out.put("LoginName", u.name);
                if (u.regType == 2) out.put("PassWord", u.pwd);
                return "register type " + u.regType + " " + u.name + " id " + u.id;
            }
            case 57: { // login
                User u = byName(str(b.get("LoginName")));
                if (u == null) throw new Fail(200, "用户不存在");
                String id = str(b.get("Identity"));
                if (num(b.get("LoginType")) == 2 ? !u.voucher.equals(id) : !pwdOk(u, id)) throw new Fail(201, "密码错误");
                u.token = hex(16);
                account(u, out);
                if (u.mobile != null) out.put("Mobile", u.mobile);
                return "login type " + b.get("LoginType") + " " + u.name;
            }
            case 54: { // send SMS
                int t = num(b.get("SmsType"));
                String key = str(b.get("Key")), phone = key;
                if (t == 2) {
                    User u = byId(b);
                    if (u.mobile == null) throw new Fail(208, "该账号未绑定手机");
                    key = phone = u.mobile;
                } else if (t == 3) {
                    User u = byName(key);
                    if (u == null) throw new Fail(200, "用户不存在");
                    // the SDK only handles 214 from an encrypted reply
                    if (u.mobile == null) throw new Fail(214, "该账号未绑定手机，请联系客服：400-000-0000", true);
                    phone = u.mobile;
                } else if (t != 1 && t != 4) throw new Fail(209, "短信类型错误");
                if (phone == null || !phone.matches("\\d{11}")) throw new Fail(210, "手机号格式错误");
                // The code is only printed to stdout for tests to read; no SMS is sent to the
                // phone, as a real SMS gateway would do.
                String code = String.format("%06d", RND.nextInt(1000000));
                codes.put(t + ":" + key, code);
                System.out.println("SMS " + phone + " " + code);
                out.put("Mobile", phone);
                return "sms type " + t + " " + key;
            }
            case 55: { // verify SMS
                int t = num(b.get("SmsType"));
                String key = str(b.get("Key"));
                checkCode(t, key, str(b.get("SmsCode")));
                User u = t == 3 ? byName(key) : null;
                if (u == null) u = users.stream().filter(x -> key != null && key.equals(x.mobile)).findFirst().orElse(null);
                if (u == null && num(b.get("UserID")) != 0) u = byId(b);
                if (u == null) throw new Fail(200, "用户不存在");
                if (t == 3) { verified.remove(u.id); verified.add(u.id); }
                out.put("UserID", u.id);
                return "verify type " + t + " " + key + " user " + u.id;
            }
            case 51: { // bind phone: BindType, UserID, PassWord ("" from the login flow), BindID, SmsCode
                User u = byId(b);
                String phone = str(b.get("BindID")), pwd = str(b.get("PassWord"));
                if (!empty(pwd) && !pwdOk(u, pwd)) throw new Fail(201, "密码错误");
                checkCode(1, phone, str(b.get("SmsCode")));
                u.mobile = phone;
                out.put("UserID", u.id); out.put("Mobile", phone);
                return "bind " + u.name + " " + phone;
            }
            case 52: { // unbind: UserID, BindID (= the bound mobile), SmsCode; the code was sent as type 2
                User u = byId(b);
                if (u.mobile == null) throw new Fail(208, "该账号未绑定手机");
                checkCode(2, u.mobile, str(b.get("SmsCode")));
                u.mobile = null;
                out.put("UserID", u.id);
                return "unbind " + u.name;
            }
            case 53: { // change password: UserID, PassWord, NewPassWord
                User u = byId(b);
                String np = str(b.get("NewPassWord"));
                if (!pwdOk(u, str(b.get("PassWord")))) throw new Fail(201, "原密码错误");
                if (empty(np)) throw new Fail(203, "新密码不能为空");
                u.pwd = np;
                return "password " + u.name;
            }
            case 56: { // set params: UserID (from the 55 reply), ParamList [{ParamName, ParamValue}]
                int id = num(b.get("UserID"));
                Integer uid = verified.contains(id) ? (Integer) id : null;
                if (uid == null && id == 0 && !verified.isEmpty()) uid = new ArrayList<>(verified).get(verified.size() - 1);
                if (uid == null) throw new Fail(207, "请先验证短信验证码");
                User u = byId(uid);
                for (Object o : b.get("ParamList") instanceof List ? (List<?>) b.get("ParamList") : List.of()) {
                    Map<String, Object> p = obj(o);
                    if ("PassWord".equals(p.get("ParamName")) && !empty(str(p.get("ParamValue")))) {
                        u.pwd = str(p.get("ParamValue"));
                        verified.remove(uid);
                    }
                }
                out.put("UserID", u.id);
                return "params " + u.name;
            }
            case 58: { // change name: UserID, PassWord, LoginName, NewLoginName
                User u = users.stream().filter(x -> x.id == num(b.get("UserID"))).findFirst().orElse(byName(str(b.get("LoginName"))));
                if (u == null) throw new Fail(200, "用户不存在");
                String nn = str(b.get("NewLoginName"));
                if (!pwdOk(u, str(b.get("PassWord")))) throw new Fail(201, "密码错误");
                if (empty(nn)) throw new Fail(203, "用户名不能为空");
                if (byName(nn) != null) throw new Fail(204, "用户名已存在");
                String old = u.name;
                u.name = nn;
                out.put("UserID", u.id); out.put("LoginName", nn);
                return "rename " + old + " -> " + nn;
            }
            case 59: { // name auth: AuthElement {Id: value}, UserID, AppID
                User u = byId(b);
                Map<String, Object> el = b.get("AuthElement") instanceof Map ? obj(b.get("AuthElement")) : Map.of();
                // Values arrive RSA-encrypted by the SDK ("!!0001...") to a key whose private half nobody
                // here has, so neither the patterns nor the SmsNo (type-4 code sent to Phone) can be
                // checked: only require every element of the PickElementList to be present.
                for (Object o : ELEMENTS) {
                    String id = str(obj(o).get("Id"));
                    if (empty(str(el.get(id)))) throw new Fail(206, "实名信息不完整");
                }
                u.authState = 1;
                out.put("UserID", u.id); out.put("AuthManner", u.authManner);
                out.put("AuthState", 1); out.put("AuthSate", 1); // NameAuthRsp reads the misspelt key
                return "auth " + u.name;
            }
            default: throw new Fail(100, "未知命令");
        }
    }

    static void account(User u, Map<String, Object> out) {
        out.put("UserID", u.id); out.put("LoginToken", u.token); out.put("OpenToken", hex(16));
        out.put("Voucher", u.voucher); out.put("RegType", u.regType);
        out.put("AuthManner", u.authManner); out.put("AuthState", u.authState);
        out.put("PickElementList", ELEMENTS);
    }

    // The real server decrypts passwords; the stand-in cannot ("!!0001" + RSA to the SDK's fixed key, random
    // padding, so the same password never encrypts the same way twice). So it accepts any encrypted password
    // for an existing account; a plain-text password (as one-click register returns and the SDK sends back
    // when prefilled) must match exactly.
    static boolean pwdOk(User u, String p) {
        return p != null && (p.equals(u.pwd) || p.startsWith(ENC));
    }

    static void checkCode(int type, String key, String code) throws Fail {
        if (code == null || !code.equals(codes.get(type + ":" + key))) throw new Fail(205, "验证码错误");
        codes.remove(type + ":" + key);
    }

    static User byName(String n) { return users.stream().filter(u -> u.name.equals(n)).findFirst().orElse(null); }
    static User byId(Map<String, Object> b) throws Fail { return byId(num(b.get("UserID"))); }
    static User byId(int id) throws Fail {
        return users.stream().filter(u -> u.id == id).findFirst().orElseThrow(() -> new Fail(200, "用户不存在"));
    }

    static String reply(byte[] key, Map<String, Object> req, int ret, String msg, Map<String, Object> body) {
        Map<String, Object> r = new LinkedHashMap<>(req);
        r.remove("Body");
        r.put("RetCode", ret); r.put("ErrMsg", msg); r.put("Action", 0);
        r.put("Body", body);
        String json = Json.write(r);
        try {
            String digest = tamperNext ? md5(json + " ") : md5(json);
            tamperNext = false;
            byte[] enc = aes(Cipher.ENCRYPT_MODE, key, (digest + "#" + json).getBytes(StandardCharsets.UTF_8));
            return Json.write(map("data", Base64.getEncoder().encodeToString(enc)));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String plain(int ret, String msg) { return Json.write(map("RetCode", ret, "ErrMsg", msg)); }
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"));
        return c.doFinal(data);
    }

    static String md5(String s) { // as the SDK's Md5Util: each char cast to (byte)
        try {
            byte[] b = new byte[s.length()];
            for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static String hex(int n) { byte[] b = new byte[n]; RND.nextBytes(b); return HexFormat.of().formatHex(b); }
    static boolean empty(String s) { return s == null || s.isEmpty(); }
    static String str(Object o) { return o == null ? null : o.toString(); }
    static int num(Object o) { return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : Integer.parseInt(o.toString().trim()); }
    @SuppressWarnings("unchecked") static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

    // ---- minimal JSON: objects -> LinkedHashMap, arrays -> List, numbers -> Long/Double; output is ASCII ----
    static class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        static Object parse(String s) { Json p = new Json(s); Object v = p.value(); p.ws(); if (p.i != s.length()) throw p.err(); return v; }
        RuntimeException err() { return new IllegalArgumentException("bad JSON at " + i); }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        char peek() { ws(); if (i >= s.length()) throw err(); return s.charAt(i); }
        void expect(char c) { if (peek() != c) throw err(); i++; }
        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>(); i++;
                if (peek() == '}') { i++; return m; }
                do { String k = string(); expect(':'); m.put(k, value()); } while (next('}'));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>(); i++;
                if (peek() == ']') { i++; return l; }
                do l.add(value()); while (next(']'));
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }
        boolean next(char end) { char c = peek(); i++; if (c == ',') return true; if (c == end) return false; throw err(); }
        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                c = s.charAt(i++);
                int k = "nrtbf".indexOf(c);
                if (c == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : c);
            }
            return sb.toString();
        }
        static String write(Object v) { StringBuilder sb = new StringBuilder(); write(v, sb); return sb.toString(); }
        static void write(Object v, StringBuilder sb) {
            if (v instanceof Map) {
                sb.append('{'); String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sep); sep = ",";
                    write(String.valueOf(e.getKey()), sb); sb.append(':'); write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('['); String sep = "";
                for (Object o : (List<?>) v) { sb.append(sep); sep = ","; write(o, sb); }
                sb.append(']');
            } else if (v instanceof String) {
                sb.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c)); // ASCII only: safe in any charset
                    else sb.append(c);
                }
                sb.append('"');
            } else sb.append(v);
        }
    }

    static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>用户协议</title></head><body>"
        + "<h1>用户服务协议</h1><p>欢迎使用本账号服务。注册或登录即表示您同意本协议。</p>"
        + "<h2>一、账号</h2><p>您应妥善保管账号和密码，因保管不善造成的损失由您自行承担。</p>"
        + "<h2>二、个人信息</h2><p>我们仅为提供服务收集必要的信息，并依法保护您的个人信息。</p>"
        + "<h2>三、实名认证</h2><p>根据国家规定，部分功能需要完成实名认证后方可使用。</p></body></html>";
}
