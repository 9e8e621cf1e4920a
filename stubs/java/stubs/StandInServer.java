/*
 * Stand-in servers: the HTTPS hosts that the code names (warehouse-data.example and the others in
 * stubs/hosts) answered on this machine, 127.0.0.1:443, with the certificate in stubs/standin.p12.
 * Started once per test JVM; stop() lets a test see the servers unreachable. The gateway
 * (GatewayStandIn) and the receipts server (ReceiptsStandIn) keep what they issued across a stop.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final GatewayStandIn GATEWAY = new GatewayStandIn();
    private static HttpsServer server;
    /** The file the inventory script serves; a test may point it at another. */
    public static volatile String inventoryFile = "stubs/data/inventory.txt";

    private StandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/inventory/php_test/zbookGetLatestData_test.php", warehouseData(() -> inventoryFile));
        server.createContext("/inventory/php_test/zbookGetSalesData_test.php", warehouseData(() -> "stubs/data/sales.txt"));
        server.createContext("/ws/transact.asmx/ProcessCreditCard", GATEWAY);
        server.createContext("/pal/receipts2/soap-server.php", new ReceiptsStandIn());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The warehouse data scripts: a POST of app=warehouse gets the file's records, "rec@@rec...&&Success". */
    private static HttpHandler warehouseData(Supplier<String> file) {
        return exchange -> {
            String body = read(exchange);
            if (!"POST".equals(exchange.getRequestMethod()) || !body.equals("app=warehouse")) {
                reply(exchange, 200, "&&Failure: unknown app");
                return;
            }
            String records = Files.readAllLines(Paths.get(file.get()), StandardCharsets.UTF_8).stream()
                    .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                    .collect(Collectors.joining("@@"));
            reply(exchange, 200, records + "&&Success");
        };
    }

    static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
