/*
 * Stand-in servers for running and testing the app on this machine (not part of the app):
 * - a small working replacement of the user's IPTV server (Xtream-style player_api.php and xmltv.php),
 *   answering from a data file of its own (accounts, categories, streams, programmes);
 * - the licence panel stand-in at /panel.php, which always refuses ({"status":"false"}).
 * Run: java stubs/server/iptvstub/IptvServer.java [port] [data file]   (defaults: 8080, stubs/server/iptv-data.txt)
 */
package iptvstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves Xtream-style player_api.php and xmltv.php answers from a tab-separated data file, which
 * is read once into rows grouped by their first field, and answers panel.php with a fixed refusal.
 * Each request is matched against account lines by username and password. An unmatched pair gets
 * auth 0 in JSON or an empty guide.
 */
public class IptvServer {

    /** One data line: its kind and its tab-separated fields. */
    private final Map<String, List<String[]>> rows = new HashMap<>();
    private int port;

    IptvServer(String dataPath) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataPath), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            rows.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        }
    }

    public static HttpServer start(int port, String dataPath) throws IOException {
        IptvServer data = new IptvServer(dataPath);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        data.port = server.getAddress().getPort();
        server.createContext("/player_api.php", ex -> data.reply(ex, "application/json", data.playerApi(query(ex))));
        server.createContext("/xmltv.php", ex -> data.reply(ex, "text/xml", data.guide(query(ex))));
        server.createContext("/panel.php", ex -> data.reply(ex, "application/json", "{\"status\":\"false\"}"));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/iptv-data.txt");
        System.out.println("IPTV server and licence panel stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /** Query and form parameters together. */
    private static Map<String, String> query(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((q == null ? "" : q) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private void reply(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<String[]> rows(String kind) {
        return rows.getOrDefault(kind, new ArrayList<>());
    }

    /** account line: account, username, password, status, exp_date, max_connections, created_at. */
    private String[] account(Map<String, String> p) {
        for (String[] a : rows("account")) {
            if (a[1].equals(p.get("username")) && a[2].equals(p.get("password"))) return a;
        }
        return null;
    }

    String playerApi(Map<String, String> p) {
        String[] a = account(p);
        long now = System.currentTimeMillis() / 1000;
        String serverInfo = ",\"server_info\":{\"url\":\"localhost\",\"port\":" + str(String.valueOf(port))
                + ",\"https_port\":\"\",\"server_protocol\":\"http\",\"rtmp_port\":\"\",\"timezone\":\"UTC\""
                + ",\"timestamp_now\":" + now + ",\"time_now\":" + str(new java.text.SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now * 1000))) + "}}";
        if (a == null) return "{\"user_info\":{\"auth\":0}" + serverInfo;
        switch (p.getOrDefault("action", "")) {
            case "get_live_categories": return categories("live_category");
            case "get_vod_categories": return categories("vod_category");
            case "get_live_streams": return streams("live", "live");
            case "get_vod_streams": return streams("vod", "movie");
            case "": break;
            default: return "[]";
        }
        // is_trial and active_cons are always "0" here, whatever the account line holds, while an
        // Xtream server reports the account's own trial flag and open connections.
        return "{\"user_info\":{\"username\":" + str(a[1]) + ",\"password\":" + str(a[2]) + ",\"message\":\"\",\"auth\":1"
                + ",\"status\":" + str(a[3]) + ",\"exp_date\":" + str(a[4]) + ",\"is_trial\":\"0\",\"active_cons\":\"0\""
                + ",\"created_at\":" + str(a[6]) + ",\"max_connections\":" + str(a[5])
                + ",\"allowed_output_formats\":[\"m3u8\",\"ts\"]}" + serverInfo;
    }

    /** category line: kind, category_id, category_name. */
    private String categories(String kind) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] c : rows(kind)) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"category_id\":").append(str(c[1])).append(",\"category_name\":").append(str(c[2]))
                    .append(",\"parent_id\":0}");
        }
        return sb.append(']').toString();
    }

    /**
     * live line: live, stream_id, num, category_id, epg_channel_id, tv_archive, tv_archive_duration, name.
     * vod line: vod, stream_id, num, category_id, container_extension, rating, name.
     */
    private String streams(String kind, String type) {
        StringBuilder sb = new StringBuilder("[");
        for (String[] s : rows(kind)) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"num\":").append(s[2]).append(",\"name\":").append(str(s[s.length - 1]))
                    .append(",\"stream_type\":").append(str(type)).append(",\"stream_id\":").append(s[1])
                    .append(",\"stream_icon\":\"\",\"added\":\"1700000000\",\"category_id\":").append(str(s[3]));
            if (kind.equals("live")) {
                sb.append(",\"epg_channel_id\":").append(str(s[4])).append(",\"custom_sid\":\"\",\"tv_archive\":")
                        .append(s[5]).append(",\"direct_source\":\"\",\"tv_archive_duration\":").append(s[6]);
            } else {
                sb.append(",\"container_extension\":").append(str(s[4])).append(",\"rating\":").append(str(s[5]));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    /** programme line: programme, channel, start, stop (yyyyMMddHHmmss +0000), title, description. */
    String guide(Map<String, String> p) {
        if (account(p) == null) return "";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (String[] s : rows("live")) {
            if (!s[4].isEmpty()) sb.append("<channel id=\"").append(xml(s[4])).append("\"><display-name>")
                    .append(xml(s[s.length - 1])).append("</display-name></channel>\n");
        }
        for (String[] g : rows("programme")) {
            sb.append("<programme start=\"").append(g[2]).append("\" stop=\"").append(g[3]).append("\" channel=\"")
                    .append(xml(g[1])).append("\"><title>").append(xml(g[4])).append("</title><desc>")
                    .append(xml(g[5])).append("</desc></programme>\n");
        }
        return sb.append("</tv>\n").toString();
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
