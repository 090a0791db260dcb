// Stand-in for the WALS upload API, which can't be had here: a plain HTTP server that stores the
// log files that WalsUploader posts. Run it with: java stubs/walsapi/WalsApiServer.java PORT FOLDER
package walsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST /logger_files: the multipart part "logger_file" is stored in the folder, under a
 * folder named by the "email" query parameter when there is one, and the reply is 201 with
 * {"msg": ...}. A request without that part gets 400, another method 405, another path 404.
 */
public class WalsApiServer {
    private static final Pattern FILE_PART =
            Pattern.compile("Content-Disposition: form-data; name=\"logger_file\"; filename=\"([^\"]*)\"[^\\n]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n");
    private final HttpServer server;
    private final File folder;

    public WalsApiServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        WalsApiServer server = new WalsApiServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("WALS API stand-in on " + server.getUrl() + ", storing in " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to give the uploader, ending with '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/logger_files")) {
            reply(exchange, 404, "{\"msg\": \"not found\"}");
        } else if (!exchange.getRequestMethod().equals("POST")) {
            reply(exchange, 405, "{\"msg\": \"POST only\"}");
        } else {
            // ISO-8859-1 maps each byte to one char and back, so the file's bytes stay as they are.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            Matcher part = FILE_PART.matcher(body);
            int boundary = contentType.indexOf("boundary=");
            int end = boundary < 0 || !part.find() ? -1
                    : body.indexOf("\r\n--" + contentType.substring(boundary + 9), part.end());
            if (end < 0) {
                reply(exchange, 400, "{\"msg\": \"no logger_file part\"}");
                return;
            }
            File target = new File(folder, new File(part.group(1)).getName());
            String email = query(exchange, "email");
            if (email != null) {
                target = new File(new File(folder, new File(email).getName()), target.getName());
            }
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), body.substring(part.end(), end).getBytes(StandardCharsets.ISO_8859_1));
            String stored = folder.toPath().relativize(target.toPath()).toString().replace("\\", "/").replace("\"", "'");
            reply(exchange, 201, "{\"msg\": \"stored " + stored + "\"}");
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
