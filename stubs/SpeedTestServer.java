// Stand-in for the speed-test server that TestFragment names, which can't be reached here: serves
// /speedtest/latency.txt, streams /speedtest/random4000x4000.jpg and reads the POST to
// /speedtest/upload.php, both at a given rate. Run: java stubs/SpeedTestServer.java PORT MBITS
// The app reaches it as a proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
package com.telderel.speedtest.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.Executors;

public class SpeedTestServer {
    /** Bytes that the download sends. */
    static final int DOWNLOAD_BYTES = 16 * 1024 * 1024;

    /** Starts the server on the port (0 picks a free one) at the rate in Mbit/s (10^6 bit). */
    public static HttpServer start(int port, double mbits) throws IOException {
        double bytesPerMilli = mbits * 1_000_000 / 8 / 1000;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.equals("/speedtest/latency.txt")) {
                send(exchange, 200, "test=test");
            } else if (method.equals("GET") && path.equals("/speedtest/random4000x4000.jpg")) {
                exchange.sendResponseHeaders(200, DOWNLOAD_BYTES);
                byte[] buffer = new byte[16 * 1024];
                Random random = new Random();
                long start = System.currentTimeMillis();
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int sent = 0; sent < DOWNLOAD_BYTES; sent += buffer.length) {
                        random.nextBytes(buffer);
                        out.write(buffer);
                        pace(start, sent + buffer.length, bytesPerMilli);
                    }
                } catch (IOException e) {
                    // The app stops reading after 15 s and closes the connection.
                }
            } else if (method.equals("POST") && path.equals("/speedtest/upload.php")) {
                byte[] buffer = new byte[16 * 1024];
                long start = System.currentTimeMillis();
                long received = 0;
                InputStream in = exchange.getRequestBody();
                for (int len; (len = in.read(buffer)) != -1; ) {
                    received += len;
                    pace(start, received, bytesPerMilli);
                }
                send(exchange, 200, "size=" + received);
            } else {
                send(exchange, 404, "not found");
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Sleeps until the bytes done so far match the rate. */
    private static void pace(long start, long bytes, double bytesPerMilli) {
        long wait = start + (long) (bytes / bytesPerMilli) - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Double.parseDouble(args[1]));
        System.out.println("speed-test stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
