// Stands in for the servers the phone app calls, on localhost, from a data folder:
// - Yahoo's weather service (YQL, retired), at /v1/public/yql?q=<query>, answering in its XML form
//   the two queries the app makes: the place lookup by latitude and longitude
//   (select * from geo.placefinder where text="<lat>,<lon>" and gflags="R"), which gives the place
//   within one degree nearest to the point, with its WOEID, and the forecast by WOEID
//   (select * from weather.forecast where woeid="<woeid>"), in Fahrenheit, from
//   <data>/weather/places.txt;
// - the publisher's faces catalogue, at /faces/<file>, serving the files under <data>/faces.
// Start: java -cp target/classes servers.StandInServer <port> <data folder>
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final Pattern PLACE = Pattern.compile("from\\s+geo\\.placefinder\\s+where\\s+text\\s*=\\s*\"\\s*(-?[\\d.]+)\\s*,\\s*(-?[\\d.]+)\\s*\"");
    private static final Pattern FORECAST = Pattern.compile("from\\s+weather\\.forecast\\s+where\\s+woeid\\s*=\\s*\"(\\d+)\"");
    private static final String NAMESPACES = " xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\""
            + " xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\" xmlns:geo=\"http://www.w3.org/2003/01/geo/wgs84_pos#\"";

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Serving " + args[1] + " on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts serving the data folder on the loopback port (0 for any free port). */
    public static HttpServer start(int port, File data) throws IOException {
        final File places = new File(data, "weather/places.txt");
        final Path faces = new File(data, "faces").toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/public/yql", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            String query = raw == null || !raw.startsWith("q=") ? "" : URLDecoder.decode(raw.substring(2), "UTF-8");
            Matcher place = PLACE.matcher(query);
            Matcher forecast = FORECAST.matcher(query);
            if (place.find()) {
                send(exchange, 200, "text/xml", envelope(placeResult(places, Double.parseDouble(place.group(1)), Double.parseDouble(place.group(2)))));
            } else if (forecast.find()) {
                send(exchange, 200, "text/xml", envelope(channel(places, forecast.group(1))));
            } else {
                send(exchange, 400, "text/xml", ("<error" + NAMESPACES + "><description>Query not supported: " + escape(query) + "</description></error>").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/faces/", exchange -> {
            Path file = faces.resolve(exchange.getRequestURI().getPath().substring("/faces/".length())).normalize();
            if (file.startsWith(faces) && Files.isRegularFile(file)) {
                String name = file.toString();
                send(exchange, 200, name.endsWith(".json") ? "application/json" : name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    /**
     * The places, one a line, tab-separated: woeid, latitude, longitude, city, region, country,
     * country code, time zone, condition code, condition text, temperature, high, low (°F).
     */
    private static List<String[]> readPlaces(File places) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(places.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** The geo.placefinder Result of the place nearest to the point, if one is within a degree. */
    private static String placeResult(File places, double lat, double lon) throws IOException {
        String[] best = null;
        double bestDistance = 1;
        for (String[] p : readPlaces(places)) {
            double distance = Math.hypot(Double.parseDouble(p[1]) - lat, Double.parseDouble(p[2]) - lon);
            if (distance <= bestDistance) {
                best = p;
                bestDistance = distance;
            }
        }
        return best == null ? "" : "<Result><quality>99</quality><latitude>" + lat + "</latitude><longitude>" + lon + "</longitude>"
                + "<city>" + escape(best[3]) + "</city><state>" + escape(best[4]) + "</state><country>" + escape(best[5])
                + "</country><countrycode>" + best[6] + "</countrycode><woeid>" + best[0] + "</woeid></Result>";
    }

    /** The weather.forecast channel of the place with the WOEID, with its current condition and today's forecast. */
    private static String channel(File places, String woeid) throws IOException {
        for (String[] p : readPlaces(places)) {
            if (p[0].equals(woeid)) {
                TimeZone zone = TimeZone.getTimeZone(p[7]);
                Date now = new Date();
                String attributes = " code=\"" + p[8] + "\" text=\"" + escape(p[9]) + "\"";
                return "<channel><title>Yahoo! Weather - " + escape(p[3]) + ", " + escape(p[4]) + ", " + escape(p[5]) + "</title>"
                        + "<yweather:units distance=\"mi\" pressure=\"in\" speed=\"mph\" temperature=\"F\"/>"
                        + "<yweather:location city=\"" + escape(p[3]) + "\" country=\"" + escape(p[5]) + "\" region=\"" + escape(p[4]) + "\"/>"
                        + "<item><geo:lat>" + p[1] + "</geo:lat><geo:long>" + p[2] + "</geo:long>"
                        + "<yweather:condition" + attributes + " date=\"" + format("EEE, dd MMM yyyy hh:mm a z", zone, now) + "\" temp=\"" + p[10] + "\"/>"
                        + "<yweather:forecast" + attributes + " date=\"" + format("dd MMM yyyy", zone, now) + "\" day=\"" + format("EEE", zone, now)
                        + "\" high=\"" + p[11] + "\" low=\"" + p[12] + "\"/></item></channel>";
            }
        }
        return "";
    }

    private static String format(String pattern, TimeZone zone, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(date);
    }

    /** The YQL envelope around the results, counting them. */
    private static byte[] envelope(String results) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query" + NAMESPACES + " yahoo:count=\"" + (results.isEmpty() ? 0 : 1)
                + "\" yahoo:created=\"" + format("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), new Date()) + "\" yahoo:lang=\"en-US\"><results>" + results + "</results></query>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
