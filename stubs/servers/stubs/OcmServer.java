// A small replacement for the charge-point API, used by the tests and the start: it answers GET
// .../poi/ from the POIs of a JSON data file on the classpath.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers GET .../poi/ (or .../poi, slashes may be doubled) with the query maxresults, latitude,
 * longitude, distance, distanceunit (KM or Miles) and connectiontypeid (comma list): the POIs
 * within that distance of the point that have one of those connection types, nearest first, at
 * most maxresults, as a JSON array. Without maxresults, distanceunit or connectiontypeid, there
 * is no cap, the unit is KM and every type counts.
 */
public class OcmServer {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private static final double KM_PER_MILE = 1.609344;

    private final JsonArray pois;

    private final HttpServer server;

    public OcmServer(String resource) throws IOException {
        String name = resource.startsWith("/") ? resource : "/" + resource;
        InputStream in = OcmServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("No resource " + resource);
        }
        try {
            pois = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath();
        // A target such as "//poi/" parses as the authority "poi" and the path "/".
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            path = "/" + uri.getRawAuthority() + path;
        }
        path = path.replaceAll("/+", "/");
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "[]");
        } else if (!path.endsWith("/poi/") && !path.endsWith("/poi")) {
            send(exchange, 404, "[]");
        } else {
            try {
                send(exchange, 200, new Gson().toJson(find(query(uri.getRawQuery()))));
            } catch (RuntimeException e) {
                send(exchange, 400, "[]");
            }
        }
    }

    private JsonArray find(Map<String, String> query) {
        int max = query.containsKey("maxresults") ? Integer.parseInt(query.get("maxresults")) : Integer.MAX_VALUE;
        double lat = Double.parseDouble(query.get("latitude"));
        double lon = Double.parseDouble(query.get("longitude"));
        double distance = Double.parseDouble(query.get("distance"));
        String unit = query.get("distanceunit");
        double radius = unit != null && unit.toLowerCase().startsWith("mi") ? EARTH_RADIUS_KM / KM_PER_MILE : EARTH_RADIUS_KM;
        Set<Integer> types = null;
        if (query.containsKey("connectiontypeid")) {
            types = new HashSet<Integer>();
            for (String id : query.get("connectiontypeid").split(",")) {
                if (!id.trim().isEmpty()) {
                    types.add(Integer.parseInt(id.trim()));
                }
            }
        }

        final double[] distances = new double[pois.size()];
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < pois.size(); i++) {
            JsonObject poi = pois.get(i).getAsJsonObject();
            JsonObject address = poi.getAsJsonObject("addressInfo");
            distances[i] = haversine(lat, lon, address.get("latitude").getAsDouble(),
                    address.get("longitude").getAsDouble(), radius);
            if (distances[i] <= distance && (types == null || hasType(poi, types))) {
                found.add(i);
            }
        }
        Collections.sort(found, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(distances[a], distances[b]);
            }
        });
        JsonArray answer = new JsonArray();
        for (int i = 0; i < found.size() && i < max; i++) {
            answer.add(pois.get(found.get(i)));
        }
        return answer;
    }

    private static boolean hasType(JsonObject poi, Set<Integer> types) {
        if (!poi.has("connections")) {
            return false;
        }
        for (JsonElement connection : poi.getAsJsonArray("connections")) {
            if (types.contains(connection.getAsJsonObject().get("connectionTypeID").getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2, double radius) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * radius * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
