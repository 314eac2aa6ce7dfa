package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the store's listing page: an HTTP server on 127.0.0.1, on an ephemeral port, that
 * answers a details request for a package id with a page holding that id and the version it was
 * started with, in an itemprop="softwareVersion" element.
 */
public class StoreListing {
    private final HttpServer server;

    public StoreListing(String version) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/store/apps/details", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
            byte[] body = ("<html><body><h1>" + id + "</h1><div>Current Version</div>"
                    + "<span itemprop=\"softwareVersion\"> " + version + " </span></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(id.isEmpty() ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The value for the store.url property: the details URL, to which the package name is added. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public void stop() {
        server.stop(0);
    }
}
