/*
 * Stand-in for the app's video server (stubs/, not the real one, which no machine here can reach),
 * on the JDK's own HTTP server.
 *
 * POST /getmagicalvideostatus.php with the form fields package, token and password: the package
 * names a folder of the data folder, and the answer is {"data":{"posts":[...]}} with one entry per
 * file of that folder, in name order: fileName is the URL at which this server serves the file,
 * filesize its length in bytes. 403 when the password is not this server's, 404 for a package
 * that has no folder. GET /<package>/<file> serves a listed file with its Content-Length.
 *
 * Run: java stubs/server/videostatus/VideoServer.java PORT DATA_FOLDER PASSWORD (PORT 0 takes a
 * free one); it prints the address that the app's videostatus.url setting takes.
 */
package videostatus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VideoServer {
    public static final String PAGE = "/getmagicalvideostatus.php";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2]);
        System.out.println("videostatus.url=" + address(server) + PAGE);
    }

    /** Starts the server on 127.0.0.1 at the given port (0: a free one). */
    public static HttpServer start(int port, Path data, String password) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().equals(PAGE)) {
                    list(exchange, data, password);
                } else {
                    serve(exchange, data);
                }
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "video-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return server;
    }

    public static String address(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void list(HttpExchange exchange, Path data, String password) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        if (!password.equals(form.get("password"))) {
            send(exchange, 403, "wrong password", "text/plain");
            return;
        }
        String name = form.getOrDefault("package", "");
        Path folder = data.resolve(name);
        if (name.isEmpty() || !Files.isDirectory(folder)) {
            send(exchange, 404, "no such package", "text/plain");
            return;
        }
        List<Path> files;
        try (Stream<Path> listing = Files.list(folder)) {
            files = listing.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        StringBuilder posts = new StringBuilder();
        for (Path file : files) {
            if (posts.length() > 0) {
                posts.append(',');
            }
            String url = address(exchange.getHttpContext().getServer()) + "/" + name + "/" + file.getFileName();
            posts.append("{\"fileName\":\"").append(json(url)).append("\",\"filesize\":\"")
                    .append(Files.size(file)).append("\"}");
        }
        send(exchange, 200, "{\"data\":{\"posts\":[" + posts + "]}}", "application/json");
    }

    private static void serve(HttpExchange exchange, Path data) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Path file = parts.length == 3 ? data.resolve(parts[1]).resolve(parts[2]) : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found", "text/plain");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
