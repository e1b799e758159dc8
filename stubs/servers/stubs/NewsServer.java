/*
 * Serves a paged news list and small linked HTML pages over HTTP on a loopback port picked at
 * start-up. The constructor loads the items, registers both handlers and starts the server, so
 * url() works as soon as it returns, and stop() ends it. The items stay in a fixed list. Each
 * request copies the items for its page and puts this server's own address in front of any url
 * that starts with "/".
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the news backend, on 127.0.0.1 at a free port. GET /news?page=&perpage= answers
 * {"data":[{title,url}...],"meta":{page,perpage,total}} with that page of the items read from a
 * classpath JSON array (page 0 first; a page past the end has an empty data list). Item urls
 * starting with "/" are made absolute on this server, whose GET /page/N serves a small HTML page
 * linking to /page/N+1.
 */
public class NewsServer {

    private static class Item {
        String title;
        String url;
    }

    private final Gson gson = new Gson();
    private final List<Item> items;
    private final HttpServer server;

    public NewsServer(String resource) {
        try (InputStream in = NewsServer.class.getClassLoader().getResourceAsStream(resource)) {
            items = Arrays.asList(gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Item[].class));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/news", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                int page = Integer.parseInt(query.get("page"));
                int perPage = Integer.parseInt(query.get("perpage"));

                List<Item> data = new ArrayList<>();
                for (int i = page * perPage; i < items.size() && i < (page + 1) * perPage; i++) {
                    Item item = new Item();
                    item.title = items.get(i).title;
                    item.url = items.get(i).url.startsWith("/") ? url() + items.get(i).url : items.get(i).url;
                    data.add(item);
                }
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("page", page);
                meta.put("perpage", perPage);
                meta.put("total", items.size());
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("data", data);
                body.put("meta", meta);

                send(exchange, "application/json; charset=utf-8", gson.toJson(body));
            }
        });
        server.createContext("/page/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int n = Integer.parseInt(exchange.getRequestURI().getPath().substring("/page/".length()));
                send(exchange, "text/html; charset=utf-8", "<html><body><h1>Page " + n + "</h1>"
                        + "<a href=\"/page/" + (n + 1) + "\">Next</a></body></html>");
            }
        });
        server.start();
    }

    /** The base address, "http://127.0.0.1:PORT", to use as the "news.url" system property. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
