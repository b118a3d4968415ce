// Stand-in for the Last.fm web service (http://ws.audioscrobbler.com/2.0/) and the image host its
// replies point to; test side only. No outside host is ever called.
package com.nortatro.phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Last.fm stand-in on 127.0.0.1 (ephemeral port), answering from a folder of images.
 * <ul>
 * <li>{@code method=artist.getinfo&artist=A}: the image whose file name without extension equals
 * A (ignoring case), e.g. {@code <dir>/Daft Punk.png}.</li>
 * <li>{@code method=album.getinfo&artist=A&album=B}: the image named after the album B the same
 * way, e.g. {@code <dir>/Discovery.jpg}; the artist is not part of the match.</li>
 * </ul>
 * Extensions looked at: png, jpg, jpeg, gif, webp. A found image gives an {@code <lfm status="ok">}
 * reply whose {@code <image size="small|medium|large|extralarge|mega">} elements all hold
 * {@code http://127.0.0.1:<port>/images/<file>}, served from the folder with its bytes. No image
 * gives {@code <lfm status="failed"><error code="6">...</error></lfm>} (HTTP 200, so the app's
 * parser reads it and finds no image). Query values are decoded with URLDecoder (UTF-8), the way
 * the app encodes them with URLEncoder.
 * <p>
 * {@link #start()} points the JVM's {@code http.proxyHost}/{@code http.proxyPort} at the server,
 * so the app's requests to ws.audioscrobbler.com arrive here with an absolute URI in the request
 * line; image URLs on 127.0.0.1 bypass the proxy (default {@code http.nonProxyHosts}) and arrive
 * in path form. Requests proxied for any other host get 502. {@link #stop()} restores the
 * properties.
 */
public class LastFmServer {
    private static final String LASTFM_HOST = "ws.audioscrobbler.com";
    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};
    private static final String[] EXTENSIONS = {"png", "jpg", "jpeg", "gif", "webp"};
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort"};

    private final File imageDir;
    private HttpServer server;
    private final Map<String, String> savedProperties = new HashMap<String, String>();

    public LastFmServer(File imageDir) {
        this.imageDir = imageDir;
    }

    /**
     * Starts the server and routes the JVM's plain-HTTP traffic through it.
     */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        for (String key : PROXY_KEYS) {
            savedProperties.put(key, System.getProperty(key));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /**
     * Stops the server and puts the proxy properties back as they were before start().
     */
    public void stop() {
        for (String key : PROXY_KEYS) {
            String value = savedProperties.get(key);
            if (value == null) {
                System.clearProperty(key);
            } else {
                System.setProperty(key, value);
            }
        }
        savedProperties.clear();
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host != null && !host.equalsIgnoreCase(LASTFM_HOST) && !host.equals("127.0.0.1")
                && !host.equalsIgnoreCase("localhost")) {
            send(exchange, 502, "text/plain", bytes("LastFmServer: no outside host " + host));
            return;
        }
        String path = uri.getPath() == null ? "/" : uri.getPath();
        if (path.startsWith("/images/")) {
            serveImage(exchange, path.substring("/images/".length()));
            return;
        }
        Map<String, String> query = parseQuery(uri.getRawQuery());
        // Any api_key is accepted; Last.fm answers an invalid key with an error reply.
        String method = query.get("method");
        String xml;
        if ("artist.getinfo".equalsIgnoreCase(method)) {
            String artist = query.get("artist");
            File image = findImage(artist);
            xml = image == null ? failed("The artist you supplied could not be found")
                    : ok("artist", "<name>" + escape(artist) + "</name>", image);
        } else if ("album.getinfo".equalsIgnoreCase(method)) {
            String artist = query.get("artist");
            String album = query.get("album");
            // Unlike Last.fm, which looks the album up under the given artist.
            File image = findImage(album);
            xml = image == null ? failed("Album not found")
                    : ok("album", "<name>" + escape(album) + "</name><artist>"
                            + escape(artist == null ? "" : artist) + "</artist>", image);
        } else {
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\">"
                    + "<error code=\"3\">Invalid Method - No method with that name in this package"
                    + "</error></lfm>\n";
        }
        send(exchange, 200, "text/xml; charset=utf-8", bytes(xml));
    }

    private void serveImage(HttpExchange exchange, String name) throws IOException {
        File file = new File(imageDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !file.isFile()) {
            send(exchange, 404, "text/plain", bytes("Not found"));
            return;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    /**
     * The first file in the folder whose name without extension equals name (ignoring case) and
     * whose extension is an image one; null when there is none.
     */
    private File findImage(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File[] files = imageDir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            if (!file.isFile() || dot <= 0) {
                continue;
            }
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            for (String known : EXTENSIONS) {
                if (known.equals(extension) && fileName.substring(0, dot).equalsIgnoreCase(name)) {
                    return file;
                }
            }
        }
        return null;
    }

    private String ok(String tag, String header, File image) throws UnsupportedEncodingException {
        // Image URLs lead back to this server; Last.fm's lead to its own image host.
        String url = "http://127.0.0.1:" + getPort() + "/images/"
                + URLEncoder.encode(image.getName(), "UTF-8").replace("+", "%20");
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">\n<")
                .append(tag).append(">\n").append(header).append('\n');
        for (String size : SIZES) {
            xml.append("<image size=\"").append(size).append("\">").append(escape(url))
                    .append("</image>\n");
        }
        xml.append("</").append(tag).append(">\n</lfm>\n");
        return xml.toString();
    }

    private static String failed(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"failed\">"
                + "<error code=\"6\">" + escape(message) + "</error></lfm>\n";
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
