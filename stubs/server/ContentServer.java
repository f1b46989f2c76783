/* Stand-in for the maker's content web server, which can't be had here. On localhost it answers the app's
 * requests from one folder: GET /publisherid?...&username=NAME gives NAME's ad zone ID from publishers.properties
 * ("0" when NAME has none), GET /blogs?username=NAME gives the feed NAME.json (404 when there is none).
 * Run: java stubs/server/ContentServer.java 8765 stubs/data */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ContentServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Content server on http://localhost:" + args[0] + "/ serving " + args[1]);
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/publisherid", exchange -> {
            Properties publishers = new Properties();
            try (Reader in = Files.newBufferedReader(folder.resolve("publishers.properties"))) {
                publishers.load(in);
            }
            reply(exchange, 200, publishers.getProperty(username(exchange), "0"));
        });
        server.createContext("/blogs", exchange -> {
            Path feed = folder.resolve(username(exchange) + ".json");
            if (Files.isRegularFile(feed))
                reply(exchange, 200, Files.readString(feed));
            else
                reply(exchange, 404, "No feed");
        });
        server.start();
        return server;
    }

    private static String username(HttpExchange exchange) {
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            if (pair.startsWith("username="))
                return URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
        return "";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
