package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the plug-in update API server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that holds one plug-in package and its version. It answers the vendorGetParam request
 * with the update JSON for the plug_version asked about, and serves the package at download_url.
 */
public class UpdateServer {
    private static final String API_PATH = "/fm/u/p/api.php";
    private static final String DOWNLOAD_PATH = "/download/";

    private final HttpServer server;
    private final File packageFile;
    private volatile int version;

    public UpdateServer(File packageFile, int version) throws IOException {
        this.packageFile = packageFile;
        this.version = version;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(API_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerParam(exchange);
            }
        });
        server.createContext(DOWNLOAD_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answerDownload(exchange);
            }
        });
        server.start();
    }

    /** The address to set as ApiUrls.PARAM_URL. */
    public String paramUrl() {
        return baseUrl() + API_PATH + "?Act=vendorGetParam";
    }

    public String downloadUrl() {
        return baseUrl() + DOWNLOAD_PATH + packageFile.getName();
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerParam(HttpExchange exchange) throws IOException {
        String act = queryParam(exchange.getRequestURI(), "Act");
        if (!"vendorGetParam".equals(act)) {
            send(exchange, 404, "unknown Act".getBytes("UTF-8"));
            return;
        }
        String asked = queryParam(exchange.getRequestURI(), "plug_version");
        int plugVersion = asked == null ? 0 : Integer.parseInt(asked);
        String json = "{\"need_update\":" + (version > plugVersion)
                + ",\"version\":" + version
                + ",\"download_url\":\"" + downloadUrl() + "\""
                + ",\"update_type\":0,\"forced\":0}";
        send(exchange, 200, json.getBytes("UTF-8"));
    }

    private void answerDownload(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(DOWNLOAD_PATH.length());
        if (!name.equals(packageFile.getName()) || !packageFile.isFile()) {
            send(exchange, 404, "no such file".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, Files.readAllBytes(packageFile.toPath()));
    }

    private static String queryParam(URI uri, String key) {
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
