/*
 * Stand-in for the podcast's host, a web server that is not here: a small HTTP file server on
 * this machine that serves the episode files of a folder (GET and HEAD, with Content-Type and
 * Content-Length), so that the sample podcast's URLs (http://localhost:8765/...) can be streamed
 * and downloaded.
 */
package com.mivorio.dev86290.app271088.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds only the loopback address and answers every path through handle, which maps the request
 * path onto a file under the folder: methods other than GET and HEAD get 405, a missing file 404,
 * and HEAD sends the length with no body. start must come before stop; getPort gives the port
 * passed in until start has bound one.
 */
public class PodcastHost implements HttpHandler {
    public static final int DEFAULT_PORT = 8765;

    private final File folder;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    public PodcastHost(File folder, int port) {
        this.folder = folder;
        this.port = port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port actually bound (useful with port 0). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".ogg")) return "audio/ogg";
        if (lower.endsWith(".m4a") || lower.endsWith(".mp4")) return "audio/mp4";
        if (lower.endsWith(".aac")) return "audio/aac";
        if (lower.endsWith(".wav")) return "audio/wav";
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html";
        if (lower.endsWith(".xml") || lower.endsWith(".rss")) return "text/xml";
        return "application/octet-stream";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
            } else if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream out = exchange.getResponseBody();
                    Files.copy(file.toPath(), out);
                    out.close();
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** Serves the folder given as the first argument, on the port given as the second (default 8765). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: PodcastHost <folder> [port]");
            System.exit(2);
        }
        PodcastHost host = new PodcastHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        host.start();
        System.out.println("Serving " + args[0] + " at http://localhost:" + host.getPort() + "/");
    }
}
