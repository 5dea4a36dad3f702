package com.cyroza.engine.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's update, log and virus-description servers, on 127.0.0.1 (port 18089 as
 * the shipped sdk.conf says). Everything it answers is computed from the files under its root:
 * <ul>
 * <li>{@code <av|url>/siglib/<version>.zip} and {@code <av|url>/engine/<x.y.z>_<build>.so}: update
 * packages; {@code GET /update/<av|url>/sdk_vendor/<channel>/siglib/<version>.conf} and
 * {@code .../engine/<dir>/<build>.conf} describe the newest one against the asked version, and
 * {@code GET /files/...} serves it;</li>
 * <li>{@code POST /log}: stores the upload under {@code logs/};</li>
 * <li>{@code GET /virdes/<name>.json}: serves {@code virdes/<name>.json}.</li>
 * </ul>
 * Run it alone with {@code java -cp target/test-classes com.cyroza.engine.stubs.StandInServer <root>}.
 */
public final class StandInServer {

    public static final int PORT = 18089;

    private final File root;
    private final HttpServer server;

    public StandInServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/update/", this::describe);
        server.createContext("/files/", exchange -> serve(exchange, "/files/"));
        server.createContext("/virdes/", exchange -> serve(exchange, "/"));
        server.createContext("/log", this::receiveLog);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(new File(args.length > 0 ? args[0] : ".")).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/");
    }

    private void describe(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String kind = parts[2];
        String type = parts[5];
        String asked = parts[parts.length - 1].replace(".conf", "");
        boolean engine = "engine".equals(type);
        File newest = null;
        File[] packages = new File(root, kind + "/" + type).listFiles();
        for (File candidate : packages == null ? new File[0] : packages) {
            if (newest == null || compare(version(candidate), version(newest), engine) > 0) {
                newest = candidate;
            }
        }
        StringBuilder answer = new StringBuilder();
        if (newest == null || compare(asked, version(newest), engine) >= 0) {
            answer.append("is_new=1\nversion=").append(asked).append('\n');
        } else {
            String name = newest.getName();
            String version = version(newest);
            answer.append("is_new=0\nversion=")
                    .append(engine ? version.replaceFirst("_(\\d+)$", " (Build $1)") : version)
                    .append("\nfile_size=").append(newest.length())
                    .append("\nfile_md5=").append(md5(newest))
                    .append("\nreal_update_url=http://127.0.0.1:").append(PORT)
                    .append("/files/").append(kind).append('/').append(type).append('/').append(name)
                    .append("\nfile_type=").append(name.substring(name.lastIndexOf('.') + 1)).append('\n');
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange, String prefix) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private void receiveLog(HttpExchange exchange) throws IOException {
        File logs = new File(root, "logs");
        logs.mkdirs();
        try (InputStream in = exchange.getRequestBody()) {
            Files.write(new File(logs, System.nanoTime() + ".log").toPath(), in.readAllBytes());
        }
        send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The version a package file stands for: its name without the extension.
     */
    private static String version(File file) {
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * Engines compare by build number (the part after the last '_'), siglibs by their dotted
     * numbers.
     */
    private static int compare(String first, String second, boolean engine) {
        if (engine) {
            return Long.compare(Long.parseLong(first.substring(first.lastIndexOf('_') + 1)),
                    Long.parseLong(second.substring(second.lastIndexOf('_') + 1)));
        }
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Long.parseLong(a[i]) : 0;
            long y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return Long.compare(x, y);
            }
        }
        return 0;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
