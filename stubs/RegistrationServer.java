/*
 * Stand-in for the app's registration server, which can't be had here: a small working replacement
 * on this machine, at the port and path that deviceid_reg_url and main_url name.
 * A form POST (deviceType, appVersion, appType, registrationId), as the push service sends it on a
 * new token, registers a device; a later one with the same registrationId replaces it. Each is
 * printed. A GET answers a plain page with the registrations held, so the app's home page shows them.
 * Run: java stubs/RegistrationServer.java
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistrationServer {

    public static void main(String[] args) throws IOException {
        Map<String, Map<String, String>> registrations = new LinkedHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/registrations", exchange -> {
            StringBuilder page = new StringBuilder();
            synchronized (registrations) {
                if (exchange.getRequestMethod().equals("POST")) {
                    Map<String, String> form = new LinkedHashMap<>();
                    for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                        String[] keyValue = pair.split("=", 2);
                        form.put(URLDecoder.decode(keyValue[0], UTF_8),
                                keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
                    }
                    registrations.put(form.get("registrationId"), form);
                    System.out.println("registered " + form);
                }
                page.append(registrations.size()).append(" registrations\n");
                for (Map<String, String> form : registrations.values()) {
                    page.append(form).append('\n');
                }
            }
            byte[] body = page.toString().getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Registration server stand-in on http://localhost:8089/registrations");
    }
}
