/*
 * Stand-in for the remote audio and radio stream server the playlists' remote tracks and live
 * streams come from, which can't be had here. It serves the files of one folder over HTTP on a
 * port of this machine: .mp3 as audio/mpeg, .ogg as audio/ogg, .wav as audio/wav, .html as
 * text/html, anything missing as 404. GET /live streams the first .mp3 under the folder in a loop
 * until the client closes, and GET /7.html answers a Shoutcast-style status line
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 *
 * By hand: java stubs/AudioServer.java stubs 8765 (the playlists' entries audio/NAME.mp3 and live
 * then resolve against the app's setting audio.server.url, default http://localhost:8765/).
 * Tests: new AudioServer(folder, 0), start(), getPort(), stop().
 */
package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

public class AudioServer {

    private final File folder;
    private final HttpServer server;
    private final AtomicInteger listeners = new AtomicInteger();
    private final AtomicInteger peakListeners = new AtomicInteger();

    public AudioServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        AudioServer audioServer = new AudioServer(new File(args[0]), Integer.parseInt(args[1]));
        audioServer.start();
        System.out.println("Serving " + args[0] + " on http://localhost:" + audioServer.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private File liveFile() throws IOException {
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.filter(p -> p.toString().endsWith(".mp3")).sorted().map(Path::toFile).findFirst().orElse(null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/7.html")) {
                File live = liveFile();
                String title = live == null ? "" : live.getName().replaceFirst("\\.mp3$", "");
                int current = listeners.get();
                // MAXLISTENERS is fixed at 32 and BITRATE at 128, and UNIQUELISTENERS repeats the
                // current count here. A Shoutcast server reports its own configured and counted
                // values.
                send(exchange, 200, "text/html", ("<html><body>" + current + "," + (live == null ? 0 : 1) + ","
                        + peakListeners.get() + ",32," + current + ",128," + title + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/live")) {
                File live = liveFile();
                if (live == null) {
                    send(exchange, 404, "text/plain", "No stream".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                peakListeners.accumulateAndGet(listeners.incrementAndGet(), Math::max);
                try {
                    byte[] bytes = Files.readAllBytes(live.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, 0);
                    OutputStream out = exchange.getResponseBody();
                    while (true) {
                        for (int i = 0; i < bytes.length; i += 4096) {
                            out.write(bytes, i, Math.min(4096, bytes.length - i));
                            out.flush();
                            Thread.sleep(250);
                        }
                    }
                } catch (IOException | InterruptedException closed) {
                    // the client went away
                } finally {
                    listeners.decrementAndGet();
                }
            } else {
                File file = new File(folder, path);
                if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".ogg")) return "audio/ogg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".html")) return "text/html";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
