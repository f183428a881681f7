// Stand-in for the game's terms server (questions and their images), written for this project,
// with only the endpoints the app calls.
package com.dalrirel.higherlowergame.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * An HTTP server on 127.0.0.1 and a free port. It answers
 * GET /questions/get/{packId} with stubs/terms/{packId}.json, and
 * GET /images/{packId}/{file} with stubs/images/placeholder.png;
 * both 404 for a pack that has no terms file. Files are read under the working directory
 * (the system property user.dir), the project root under Maven.
 */
public final class TermsServer {

    private static final String PACK_ID = "[A-Za-z0-9_-]+";

    private final HttpServer server;
    private final File dataDirectory;

    private TermsServer(HttpServer server) {
        this.server = server;
        this.dataDirectory = new File(System.getProperty("user.dir"), "stubs");
    }

    public static TermsServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        final TermsServer termsServer = new TermsServer(httpServer);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    termsServer.answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
        return termsServer;
    }

    /** The base URL, "http://127.0.0.1:PORT", with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        String[] parts = exchange.getRequestURI().getPath().split("/");
        // A path such as /questions/get/movies splits into "", "questions", "get", "movies".
        if (parts.length == 4 && parts[1].equals("questions") && parts[2].equals("get")
                && parts[3].matches(PACK_ID)) {
            sendFile(exchange, "application/json; charset=utf-8", termsFile(parts[3]));
        } else if (parts.length == 4 && parts[1].equals("images") && parts[2].matches(PACK_ID)
                && termsFile(parts[2]).isFile()) {
            sendFile(exchange, "image/png", new File(dataDirectory, "images/placeholder.png"));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private File termsFile(String packId) {
        return new File(dataDirectory, "terms/" + packId + ".json");
    }

    /** Sends the file with status 200, or 404 when there is no such file. */
    private static void sendFile(HttpExchange exchange, String contentType, File file)
            throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
