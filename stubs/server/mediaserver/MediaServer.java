/*
 * Replacement for the app's media server (https://media-host.example: ringtone mp3s, wallpaper
 * thumbnails and full images) and suggestions server (http://ringtones.example: the suggestions
 * JSON and its icons), for the tests and the README's start command. It serves the files under
 * stubs/server/files by their path, on port 443 (https, with the self-signed certificate of
 * keystore.p12) and port 80, and answers 404 to anything else. stubs/server/hosts points both host
 * names at this machine, and truststore.p12 holds the certificate (see surefire's argLine).
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MediaServer {

    private static final File ROOT = new File("stubs/server");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpServer[] servers;

    public static synchronized void start() throws Exception {
        if (servers != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(ROOT, "keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        servers = new HttpServer[]{https, HttpServer.create(new InetSocketAddress(loopback, 80), 0)};
        for (HttpServer server : servers) {
            server.createContext("/", MediaServer::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public static synchronized void stop() {
        if (servers != null) {
            for (HttpServer server : servers) {
                server.stop(0);
            }
            servers = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File files = new File(ROOT, "files").getCanonicalFile();
        File file = new File(files, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(files.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "Not Found".getBytes();
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
