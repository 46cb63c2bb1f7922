/*
 * Backend stand-in: serves every /website/... path that the app calls, on any host name that
 * stubs/hosts maps here, over HTTP (:80) and HTTPS (:443). State is kept in memory for the run;
 * catalogue data comes from the files in stubs/server/data. Each area of the app registers its
 * endpoints from its own class.
 *
 * Usage: java backend.Main <bind address> <run dir> <data dir>
 */
package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Main {

    public static void main(String[] args) throws Exception {
        String bind = args.length > 0 ? args[0] : "127.0.0.1";
        Path run = Path.of(args.length > 1 ? args[1] : ".run");
        Path data = Path.of(args.length > 2 ? args[2] : "stubs/server/data");

        Store store = new Store(run.resolve("uploads"), data);
        Router router = new Router(store);
        AccountApi.register(router);
        CampaignApi.register(router);
        CloudAlbumApi.register(router);
        MyAlbumApi.register(router);
        MineApi.register(router);
        OrderApi.register(router);
        StudioApi.register(router);

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, 80), 64);
        http.createContext("/", router);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(run.resolve("server.p12").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, 443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", router);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("backend stand-in up on " + bind + ":80 and :443");
    }
}
