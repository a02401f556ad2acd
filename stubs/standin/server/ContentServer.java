// Stands in for the video-maker and character content servers named in
// network/downloader/retrofit/UriStorage, which can't be reached: a small HTTP server on the
// loopback interface that serves the files of one folder. The URL path names the file (the query
// is ignored), so the metadata lists live at <folder>/v1/templates and
// <folder>/v1/cacheable/assets, and the content files wherever their URLs point. A "Range:
// bytes=N-" request is answered with 206 and Content-Range, as the downloaders need to resume.
// Point the app at it with the system property "aremoji.content.server" = getBaseUrl().
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File root;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * @param port 0 picks a free port
     */
    public ContentServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method)) {
                send(exchange, 405, null, 0, 0);
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, null, 0, 0);
                return;
            }
            long length = file.length();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");

            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range != null ? RANGE.matcher(range.trim()) : null;
            if (matcher == null || !matcher.matches()) {
                send(exchange, 200, file, 0, length);
                return;
            }
            long start = Long.parseLong(matcher.group(1));
            long end = length - 1;
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, null, 0, 0);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    String.format(Locale.US, "bytes %d-%d/%d", start, end, length));
            send(exchange, 206, file, start, end - start + 1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, File file, long offset, long count) throws IOException {
        exchange.sendResponseHeaders(code, file == null ? -1 : count);
        if (file == null) {
            return;
        }
        try (RandomAccessFile input = new RandomAccessFile(file, "r");
             OutputStream output = exchange.getResponseBody()) {
            input.seek(offset);
            byte[] buffer = new byte[64 * 1024];
            long left = count;
            while (left > 0) {
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                output.write(buffer, 0, read);
                left -= read;
            }
        }
    }
}
