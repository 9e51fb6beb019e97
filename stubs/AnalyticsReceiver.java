// Stand-in for the analytics server, not the real one: it only receives uploads, for trying the SDK
// by hand and for the tests. Run as `java stubs/AnalyticsReceiver.java PORT`; it listens on
// 127.0.0.1:PORT, prints each POST whose body is a JSON array on one line to stdout and answers 200,
// and answers 400 to any other body.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AnalyticsReceiver {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            boolean jsonArray = "POST".equals(exchange.getRequestMethod()) && body.startsWith("[") && body.endsWith("]");
            if (jsonArray) {
                // Line breaks in JSON stand only between tokens, so they can be folded.
                System.out.println(body.replaceAll("[\r\n]+", " "));
                System.out.flush();
            }
            exchange.sendResponseHeaders(jsonArray ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
    }
}
