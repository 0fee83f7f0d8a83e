// Stand-in for the server behind url_likes and url_prefix, which can't be had here: likes and
// tutorial pictures on 127.0.0.1:8765. Start it by hand with: java stubs/server/ContentServer.java
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ContentServer {
    public static final int PORT = 8765;
    /** The app's salt as it stands in MyApplication. */
    private static final String LIKES_SALT = "LIKES_SALT_PLACEHOLDER";
    private static final Pattern IMAGE_PATH = Pattern.compile("/images/(\\d+)/(\\d+)\\.jpg");

    private static final Map<Integer, Integer> likes = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Listening on http://127.0.0.1:" + PORT + "/");
    }

    /**
     * Starts the server once; later calls find it running. A port already taken is this server
     * started elsewhere: by hand, or by another class loader of the same tests.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/likes", ContentServer::likes);
        server.createContext("/images/", ContentServer::image);
        server.start();
    }

    /** The solid colour of a tutorial page's picture, different for each page. */
    public static Color pageColor(int tutorial, int page) {
        return Color.getHSBColor((tutorial * 31 + page) * 0.618034f % 1, 0.6f, 0.9f);
    }

    private static void likes(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) {
                    form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
            }
            String hairstyle = form.getOrDefault("hairstyle", "");
            if (!hairstyle.matches("\\d{1,9}") || !md5(LIKES_SALT + Integer.parseInt(hairstyle)).equals(form.get("hash"))) {
                reply(exchange, 400, "text/plain", "bad like".getBytes(StandardCharsets.UTF_8));
                return;
            }
            likes.merge(Integer.parseInt(hairstyle), 1, Integer::sum);
            reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<Integer, Integer> entry : likes.entrySet()) {
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"hairstyle\":").append(entry.getKey())
                    .append(",\"likes\":").append(entry.getValue()).append("}");
        }
        reply(exchange, 200, "application/json", json.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        Matcher matcher = IMAGE_PATH.matcher(exchange.getRequestURI().getPath());
        if (!matcher.matches()) {
            reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Color color = pageColor(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        reply(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
