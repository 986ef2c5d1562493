// Stand-in for the maker's server (package com.vallera.podifi.android.sdk): its image server. Started by the
// client once a process, it answers GET /images/{name} on this machine, at the port of the server URL, with
// the placeholder PNG stubs/images/{name} (on the class path); a path it doesn't hold gets a 404.
package com.vallera.podifi.android.sdk;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class ImageServer {
    private static HttpServer server;
    /** Where the images are served when the server URL's port was taken (another build's server), else null. */
    private static String movedTo;

    private ImageServer() {
    }

    static synchronized void start(String serverUrl) {
        if (server != null || serverUrl == null) {
            return;
        }
        InetAddress local = InetAddress.getLoopbackAddress();
        try {
            try {
                server = HttpServer.create(new InetSocketAddress(local, Uri.parse(serverUrl).getPort()), 0);
            } catch (IOException | IllegalArgumentException taken) {
                server = HttpServer.create(new InetSocketAddress(local, 0), 0);
                movedTo = "http://localhost:" + server.getAddress().getPort() + "/";
            }
        } catch (IOException e) {
            return;
        }
        server.createContext("/", ImageServer::answer);
        server.start();
    }

    /** The channel data with its image paths made absolute when the images are served at another port. */
    static String rebase(String channelData) {
        return movedTo == null ? channelData : channelData.replace("\"/images/", "\"" + movedTo + "images/");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try (InputStream image = path.startsWith("/images/") ? ImageServer.class.getResourceAsStream(path) : null) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; image != null && (n = image.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (image != null) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(image != null ? 200 : 404, image != null ? body.size() : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                body.writeTo(out);
            }
        }
    }
}
