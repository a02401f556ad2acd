// Stands in for the app store's update-check stub server (stub/stubUpdateCheck.as) that
// common.AppsStubUtil names, which can't be reached: a small HTTP server on the loopback interface
// that answers the update check from its own catalog of offered app versions (offer()). For an
// offered app it answers the offered versionCode and versionName with resultCode 2 when that code
// is above the caller's versionCode and 0 otherwise; a request without appId or versionCode gets
// resultCode 1000; an app it does not offer gets 0 alone.
// Point the app at it with the system property "aremoji.update.server" = getUpdateCheckUrl().
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpdateServer {
    private static final String PATH = "/stub/stubUpdateCheck.as";

    private final HttpServer server;
    private final Map<String, String[]> catalog = new ConcurrentHashMap<>();

    /**
     * @param port 0 picks a free port
     */
    public UpdateServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
    }

    public void offer(String appId, long versionCode, String versionName) {
        catalog.put(appId, new String[] {String.valueOf(versionCode), versionName});
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUpdateCheckUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String appId = query.getOrDefault("appId", "");
        String callerVersion = query.getOrDefault("versionCode", "");

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appInfo>");
        tag(xml, "appId", appId);
        String[] offered = catalog.get(appId);
        if (appId.isEmpty() || !callerVersion.matches("\\d+")) {
            tag(xml, "resultCode", "1000");
            tag(xml, "resultMsg", "parameter missing");
        } else if (offered == null) {
            tag(xml, "resultCode", "0");
            tag(xml, "resultMsg", "not offered");
        } else {
            boolean newer = Long.parseLong(offered[0]) > Long.parseLong(callerVersion);
            tag(xml, "resultCode", newer ? "2" : "0");
            tag(xml, "resultMsg", newer ? "update available" : "latest");
            tag(xml, "versionCode", offered[0]);
            tag(xml, "versionName", offered[1]);
        }
        xml.append("</appInfo></result>");

        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append('>');
    }
}
