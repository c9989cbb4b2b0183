/*
 * Serves the fixed answers that the download tests need from a loopback port that the system
 * picks. One handler covers every path. The server starts in the constructor and stops in close,
 * so a test's @After or a try block can end it.
 */
package com.velnovex.DangdutMP3Terbaru2020Offline;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * HTTP server on 127.0.0.1 for the tests' downloads: "/missing.mp3" answers 404, "/page.mp3" an
 * HTML page, and any other path BODY as audio/mpeg.
 */
final class AudioServer implements AutoCloseable {
    /**
     * Each byte is its index cast to byte, so the pattern repeats every 256 bytes, and a truncated
     * or misplaced chunk fails assertArrayEquals.
     */
    static final byte[] BODY = new byte[40000];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) i;
        }
    }

    private final HttpServer server;

    AudioServer() throws IOException {
        // Port 0 lets the system choose a free port, which url reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/page.mp3") ? "<html></html>".getBytes() : BODY;
            exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
            if (path.equals("/missing.mp3")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // The exchange is closed on every path, including the 404 that writes no body.
            exchange.close();
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
