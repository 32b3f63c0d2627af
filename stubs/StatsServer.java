// Stand-in for the real statistics server, for local runs and tests only. JDK only.
// Run: java -Djdk.net.hosts.file=stubs/hosts stubs/StatsServer.java [port]   (or -Dport=N; default 8082)
//   POST .../useractive  stores the body in memory, prints "RECEIVED <body>"
//   GET  /received       all stored bodies as a JSON array of strings (for tests)
//   GET  /domain?dn=NAME the address NAME resolves to, as plain text (like an HTTP DNS service)
// Prints "READY" once listening.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class StatsServer {
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : Integer.getInteger("port", 8082);
        HttpServer srv = HttpServer.create(new InetSocketAddress(port), 0);
        srv.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery(), out;
            int status = 200;
            try (InputStream in = ex.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (path.endsWith("/useractive") && "POST".equals(ex.getRequestMethod())) {
                    received.add(body);
                    System.out.println("RECEIVED " + body);
                    out = "{\"RetCode\":0}";
                } else if (path.equals("/received")) {
                    StringBuilder sb = new StringBuilder("[");
                    synchronized (received) { for (String s : received) sb.append(sb.length() > 1 ? "," : "").append(quote(s)); }
                    out = sb.append(']').toString();
                } else if (path.equals("/domain")) {
                    String dn = null;
                    for (String p : q == null ? new String[0] : q.split("&"))
                        if (p.startsWith("dn=")) dn = URLDecoder.decode(p.substring(3), StandardCharsets.UTF_8);
                    if (dn != null && dn.endsWith(".")) dn = dn.substring(0, dn.length() - 1);
                    // Run with -Djdk.net.hosts.file, the JDK resolves names from that file instead
                    // of DNS, so this answers with the stub's own addresses rather than public DNS
                    // records.
                    try { out = InetAddress.getByName(dn).getHostAddress(); }
                    catch (Exception e) { out = ""; status = 404; }
                    System.out.println("DOMAIN " + dn + " " + out);
                } else { out = "not found"; status = 404; }
            }
            byte[] b = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (out.startsWith("[") || out.startsWith("{") ? "application/json" : "text/plain") + "; charset=UTF-8");
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        });
        srv.start();
        System.out.println("READY");
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
