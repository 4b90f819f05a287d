package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the app's outside HTTP servers (firmware info, firmware file, feedback form): a
 * small local server that answers from the files in one folder. With the system property
 * "melomania.server" set to its address, NetworkHelper sends the app's requests here.
 * <ul>
 * <li>GET /?model=NAME: the firmware info, file NAME.json (Firmware_2_0, URL_2_0, ReleaseNotes_URL_2_0);</li>
 * <li>GET /PATH: the file PATH, e.g. the firmware image that URL_2_0 names;</li>
 * <li>POST (the feedback form): answers 201 and appends the path and the posted form to posted.txt.</li>
 * </ul>
 * Start: java -cp target/classes server.LocalServer [port, 8080] [folder, .]
 */
public class LocalServer {

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        URI uri = exchange.getRequestURI();
        int status = 200;
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(folder.resolve("posted.txt"), uri + "\n" + posted + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.println("POST " + uri + " " + posted);
            status = 201;
            body = "Feedback Sent".getBytes(StandardCharsets.UTF_8);
        } else {
            String query = uri.getQuery();
            Path file = folder.resolve(query != null && query.startsWith("model=")
                    ? query.substring("model=".length()) + ".json" : uri.getPath().substring(1));
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath();
        start(port, folder);
        System.out.println("Serving " + folder + " at http://localhost:" + port);
    }
}
