// Stand-in for the course portal https://coursehub.example (its server is not here): HTTPS on
// 127.0.0.1:443 answering /app/api/version_check.php with a JSON data file
// {"latest_version_code": n, "update_url": "...", "mandatory": true|false} and serving the update
// file it names at /app/update.apk. Each request reads the files as they are then.
// Settings: -Dportal.data (default stubs/portal/version_check.json), -Dportal.apk (default
// target/update.apk), -Dportal.keystore (default target/tls/server.p12, made by tls-certs.sh).
// The app's URL stays: -Djdk.net.hosts.file=target/tls/hosts points coursehub.example here and
// -Djavax.net.ssl.trustStore=target/tls/truststore.p12 trusts the certificate.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {
    public final HttpsServer server;
    public final Path versionFile;
    public final Path apkFile;

    private PortalServer(HttpsServer server, Path versionFile, Path apkFile) {
        this.server = server;
        this.versionFile = versionFile;
        this.apkFile = apkFile;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(System.getProperty("portal.data", "stubs/portal/version_check.json")),
                Paths.get(System.getProperty("portal.apk", "target/update.apk")));
    }

    public static PortalServer start(Path versionFile, Path apkFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("portal.keystore", "target/tls/server.p12")))) {
            keyStore.load(in, password);
        }
        // The first TLS provider: the JDK's in a plain JVM, Conscrypt under Robolectric (the JDK's
        // own one fails there, its EC parameters then coming from Conscrypt).
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/api/version_check.php", exchange -> send(exchange, versionFile, "application/json"));
        server.createContext("/app/update.apk", exchange -> send(exchange, apkFile, "application/vnd.android.package-archive"));
        server.start();
        return new PortalServer(server, versionFile, apkFile);
    }

    // The file's bytes, or 404 when it is missing.
    static void send(HttpExchange exchange, Path file, String type) throws IOException {
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }
}
