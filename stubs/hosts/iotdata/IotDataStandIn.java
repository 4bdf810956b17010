/*
 * Stand-in for the AWS IoT data service (device shadows) that ReadThingShadowTask reads through the
 * AWS SDK's AWSIotDataClient. A plain HTTP server on a free port of 127.0.0.1 (endpoint()) that
 * keeps one shadow document per thing in memory, stored by tests with putShadow, and answers
 * GET /things/<name>/shadow with it. Like the service it serves only the session it knows: the
 * request must be signed with the access key and carry the session token it was started with. An
 * unknown thing gets 404 with the error body the SDK turns into ResourceNotFoundException.
 */
package iotdata;

import static cloud.CloudStandIn.reply;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IotDataStandIn {
    private static final Pattern SHADOW_PATH = Pattern.compile("/things/([^/]+)/shadow");

    private final Gson gson = new Gson();
    private final Map<String, String> shadows = new HashMap<>();
    private final String accessKey;
    private final String sessionToken;
    private HttpServer server;

    private IotDataStandIn(String accessKey, String sessionToken) {
        this.accessKey = accessKey;
        this.sessionToken = sessionToken;
    }

    /** Serves the session of these credentials. */
    public static IotDataStandIn start(String accessKey, String sessionToken) throws IOException {
        final IotDataStandIn iotData = new IotDataStandIn(accessKey, sessionToken);
        iotData.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        iotData.server.createContext("/things/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                iotData.handle(exchange);
            }
        });
        iotData.server.start();
        return iotData;
    }

    public void stop() {
        server.stop(0);
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void putShadow(String thingName, String document) {
        shadows.put(thingName, document);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.contains("Credential=" + accessKey + "/")
                || !sessionToken.equals(exchange.getRequestHeaders().getFirst("X-Amz-Security-Token"))) {
            reply(exchange, 401, error("UnauthorizedException", "Unknown session"));
            return;
        }
        Matcher path = SHADOW_PATH.matcher(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("GET") || !path.matches()) {
            reply(exchange, 405, error("MethodNotAllowedException", "No route " + exchange.getRequestURI()));
            return;
        }
        String shadow = shadows.get(path.group(1));
        if (shadow == null) {
            reply(exchange, 404, error("ResourceNotFoundException", "No shadow exists with name: '" + path.group(1) + "'"));
            return;
        }
        reply(exchange, 200, shadow);
    }

    /** The JSON error body whose __type the SDK's error unmarshallers match. */
    private String error(String type, String message) {
        Map<String, String> error = new HashMap<>();
        error.put("__type", type);
        error.put("message", message);
        return gson.toJson(error);
    }
}
