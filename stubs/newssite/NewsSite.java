/*
 * Stand-in for the offices' news website (the presseportal layout that DienststelleParser reads
 * for customId 0), which can't be had here. A small HTTP server on 127.0.0.1 that renders its
 * pages from report files in a folder its caller names: <folder>/<newsroom id>/<story id>.txt
 * holds the title on the first line, the date as dd.MM.yyyy HH:mm on the second and paragraphs
 * on the rest; images beside it are named <story id>*.png|jpg, the office logo is logo.png.
 * The app is pointed at it by the system property presseportal.url,
 * e.g. -Dpresseportal.url=http://127.0.0.1:18431
 *
 * URLs: /blaulicht/nr/<newsroom id> (list), /blaulicht/pm/<newsroom id>/<story id> (article),
 * /download/image/<newsroom id>/<file> (image), /download/logo/<newsroom id> (logo); anything else 404.
 */
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class NewsSite {

    private static final Pattern ID = Pattern.compile("\\d+");

    private final File folder;
    private final HttpServer server;

    private NewsSite(File folder, HttpServer server) {
        this.folder = folder;
        this.server = server;
    }

    public static NewsSite start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        NewsSite site = new NewsSite(folder, server);
        server.createContext("/", site::handle);
        server.start();
        return site;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NewsSite site = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18431);
        System.out.println(site.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            // segments: "", area, kind, newsroom id[, story id or file]
            String[] path = exchange.getRequestURI().getPath().split("/");
            File office = path.length >= 4 && ID.matcher(path[3]).matches() ? new File(folder, path[3]) : null;
            if (office == null || !office.isDirectory()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 4 && path[1].equals("blaulicht") && path[2].equals("nr")) {
                // Every story file of the newsroom goes into one page, newest story id first, and
                // each entry carries only its headline link, date and first paragraph, where the
                // real site splits its list across pages and wraps the entries in its full page
                // layout.
                sendHtml(exchange, list(office, path[3]));
            } else if (path.length == 5 && path[1].equals("blaulicht") && path[2].equals("pm")
                    && ID.matcher(path[4]).matches() && new File(office, path[4] + ".txt").isFile()) {
                sendHtml(exchange, article(office, path[3], path[4]));
            } else if (path.length == 5 && path[1].equals("download") && path[2].equals("image")
                    && path[4].matches("\\d+.*\\.(png|jpg)") && new File(office, path[4]).isFile()) {
                sendFile(exchange, new File(office, path[4]));
            } else if (path.length == 4 && path[1].equals("download") && path[2].equals("logo")
                    && new File(office, "logo.png").isFile()) {
                sendFile(exchange, new File(office, "logo.png"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private String list(File office, String newsroomId) throws IOException {
        String[] names = office.list((dir, name) -> name.matches("\\d+\\.txt"));
        Arrays.sort(names, (a, b) -> Long.compare(storyId(b), storyId(a)));
        StringBuilder html = new StringBuilder();
        for (String name : names) {
            List<String> lines = Files.readAllLines(new File(office, name).toPath(), StandardCharsets.UTF_8);
            List<String> paragraphs = paragraphs(lines);
            html.append("<article class=\"news\"><h3 class=\"news-headline-clamp\"><a href=\"/blaulicht/pm/")
                    .append(newsroomId).append('/').append(name, 0, name.length() - 4).append("\" title=\"").append(escape(line(lines, 0)))
                    .append("\">").append(escape(line(lines, 0))).append("</a></h3><div class=\"date\">")
                    .append(escape(line(lines, 1).trim().replaceFirst(" +", " \u2013 "))).append("</div><p>")
                    .append(paragraphs.isEmpty() ? "" : escape(paragraphs.get(0))).append("</p></article>\n");
        }
        return html.toString();
    }

    private String article(File office, String newsroomId, String storyId) throws IOException {
        List<String> lines = Files.readAllLines(new File(office, storyId + ".txt").toPath(), StandardCharsets.UTF_8);
        // The story page holds only the title, the paragraphs and the image grid, with none of the
        // real site's surrounding page markup.
        StringBuilder html = new StringBuilder("<article class=\"story\"><h1>").append(escape(line(lines, 0))).append("</h1>\n");
        for (String paragraph : paragraphs(lines)) {
            html.append("<p>").append(escape(paragraph)).append("</p>\n");
        }
        html.append("</article>\n");
        String[] images = office.list((dir, name) -> name.matches(storyId + "(\\D.*)?\\.(png|jpg)"));
        if (images.length > 0) {
            Arrays.sort(images);
            html.append("<ul class=\"mediabox-grid\">\n");
            for (String image : images) {
                String src = "/download/image/" + newsroomId + "/" + escape(image);
                html.append("<li class=\"story-media-item\"><a href=\"").append(src).append("\"><img src=\"")
                        .append(src).append("\" alt=\"\"></a></li>\n");
            }
            html.append("</ul>\n");
        }
        return html.toString();
    }

    private static long storyId(String fileName) {
        return Long.parseLong(fileName.substring(0, fileName.indexOf('.')));
    }

    private static String line(List<String> lines, int index) {
        return index < lines.size() ? lines.get(index) : "";
    }

    private static List<String> paragraphs(List<String> lines) {
        List<String> paragraphs = new ArrayList<>();
        for (String line : lines.subList(Math.min(2, lines.size()), lines.size())) {
            if (!line.isBlank()) {
                paragraphs.add(line.trim());
            }
        }
        return paragraphs;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void sendHtml(HttpExchange exchange, String body) throws IOException {
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "</body></html>\n";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        send(exchange, 200, file.getName().endsWith(".jpg") ? "image/jpeg" : "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
