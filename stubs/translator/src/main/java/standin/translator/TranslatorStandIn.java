package standin.translator;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the translation web service that localization.Translator calls (GET ?q=&target=&source=).
 * It listens on loopback and answers from a dictionary file of tab-separated lines
 * "source, target, text, translation"; a text it does not know gets an empty answer, which the app reads
 * as "no translation". Start: java standin.translator.TranslatorStandIn <port> <dictionary file>.
 */
public class TranslatorStandIn {
    private final HttpServer server;
    private final Map<String, String> dictionary = new HashMap<>();

    public TranslatorStandIn(int port, Path dictionaryFile) throws IOException {
        for (String line : Files.readAllLines(dictionaryFile, StandardCharsets.UTF_8)) {
            String[] parts = line.split("\t");
            if (parts.length == 4) {
                dictionary.put(parts[0] + "|" + parts[1] + "|" + parts[2], parts[3]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String answer = dictionary.getOrDefault(query.get("source") + "|" + query.get("target") + "|" + query.get("q"), "");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The port it listens on (useful when started on port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    public static void main(String[] args) throws IOException {
        TranslatorStandIn standIn = new TranslatorStandIn(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("translator stand-in on 127.0.0.1:" + standIn.getPort());
    }
}
