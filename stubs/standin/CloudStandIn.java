/*
 * A stand-in for the Object Storage Service and the sign-in service, for runs and tests on
 * 127.0.0.1 only. It is not either service: it serves a folder as the bucket (list and get, as
 * oss-android-sdk 2.9.5 sends them to an IP endpoint, see shared/BUILD.md) and signs in any
 * non-empty user name and password. Point Config at it:
 *     Config.OSS_ENDPOINT = standIn.endpoint();
 *     Config.LOGIN_URL = standIn.endpoint() + "/login";
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * GET /?prefix=P&amp;marker=M&amp;max-keys=N lists the bucket, GET //key (or /key) returns an
 * object's bytes, POST /login takes the form fields username and password.
 */
public class CloudStandIn {
    private static final String XML = "application/xml";
    private static final String JSON = "application/json; charset=utf-8";
    private final HttpServer server;
    private final File bucketFolder;

    private CloudStandIn(HttpServer server, File bucketFolder) {
        this.server = server;
        this.bucketFolder = bucketFolder;
    }

    /**
     * Serves bucketFolder on 127.0.0.1; port 0 takes a free port. Keys are the files' paths
     * relative to the folder, with '/'.
     */
    public static CloudStandIn start(File bucketFolder, int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            CloudStandIn standIn = new CloudStandIn(server, bucketFolder);
            server.createContext("/", standIn::handle);
            server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", for Config.OSS_ENDPOINT. */
    public String endpoint() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts it by hand: CloudStandIn FOLDER [PORT]. */
    public static void main(String[] args) {
        CloudStandIn standIn = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("CloudStandIn serving " + args[0] + " on " + standIn.endpoint());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // No Authorization header or signature is checked, whereas OSS rejects unsigned or wrongly
        // signed requests to a private bucket.
        try {
            // The JDK reads "//a/b" as authority "a" and path "/b": take the path from the raw
            // scheme-specific part instead.
            URI uri = exchange.getRequestURI();
            String path = uri.getRawSchemeSpecificPart();
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            if (path.equals("/login")) {
                login(exchange);
            } else if (path.equals("/")) {
                // Any delimiter parameter is ignored, so no CommonPrefixes come back, unlike OSS,
                // which rolls keys that share a prefix up to the delimiter into CommonPrefixes.
                list(exchange, form(uri.getRawQuery()));
            } else {
                // Every path other than / and /login is answered as a read of that key, whatever
                // the method or Range header, while OSS stores on PUT, deletes on DELETE and
                // returns partial content for a Range.
                String key = path.substring(path.startsWith("//") ? 2 : 1);
                getObject(exchange, URLDecoder.decode(key.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, XML, error("InvalidArgument", String.valueOf(e.getMessage()), null));
        } finally {
            exchange.close();
        }
    }

    /**
     * Keys after marker that start with prefix, sorted, at most max-keys (default 1000); when
     * more remain, IsTruncated is true and NextMarker is the last key given.
     */
    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        // Without max-keys up to 1000 keys come back here, while OSS returns at most 100 by
        // default.
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "1000"));
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder contents = new StringBuilder();
        String last = null;
        boolean truncated = false;
        int count = 0;
        for (String key : keys()) {
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) {
                continue;
            }
            if (count == maxKeys) {
                truncated = true;
                break;
            }
            File file = new File(bucketFolder, key);
            // Each entry holds only Key, LastModified and Size, while OSS also sends ETag, Type,
            // StorageClass and Owner.
            contents.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                    .append(date.format(new Date(file.lastModified()))).append("</LastModified><Size>")
                    .append(file.length()).append("</Size></Contents>");
            last = key;
            count++;
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ListBucketResult>"
                + "<Prefix>" + xml(prefix) + "</Prefix><Marker>" + xml(marker) + "</Marker>"
                + "<MaxKeys>" + maxKeys + "</MaxKeys><IsTruncated>" + truncated + "</IsTruncated>"
                + (truncated && last != null ? "<NextMarker>" + xml(last) + "</NextMarker>" : "")
                + contents + "</ListBucketResult>";
        send(exchange, 200, XML, body);
    }

    private List<String> keys() throws IOException {
        Path root = bucketFolder.toPath();
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(Files::isRegularFile)
                    .map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    private void getObject(HttpExchange exchange, String key) throws IOException {
        File root = bucketFolder.getCanonicalFile();
        File file = new File(root, key).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, XML, error("NoSuchKey", "The specified key does not exist.", key));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    /** Any non-empty user name and password: 200 {"username":..., "userType":1}; else 401. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String username = fields.getOrDefault("username", "");
        String password = fields.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            send(exchange, 401, JSON, "{\"error\":\"user name and password are required\"}");
        } else {
            send(exchange, 200, JSON, "{\"username\":\"" + json(username) + "\",\"userType\":1}");
        }
    }

    /** Decodes "a=1&b=2" (a query or a form body). */
    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String error(String code, String message, String key) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + xml(message) + "</Message>" + (key != null ? "<Key>" + xml(key) + "</Key>" : "") + "</Error>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
