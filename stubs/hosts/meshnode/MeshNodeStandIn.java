/*
 * Stand-in for the mesh node device, which the app finds by UDP broadcast on port 1980 and reads
 * and writes with HTTP GET /status.cgi on port 80. It plays the nodes of a data file (nodes.json
 * beside this file: the mesh's shared Wi-Fi settings under "wifi", and per node its MACs, name,
 * serial number, firmware, address, clients, neighbours and routes), each at its own loopback
 * address, and keeps their state: a write changes what later reads return. While an RG-connected
 * node runs, 127.0.0.1:53 accepts TCP connections, standing for its internet link.
 * Started by tests (start/stop) or from the command line: java meshnode.MeshNodeStandIn [data file].
 */
package meshnode;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

public class MeshNodeStandIn {
    public static final String DEFAULT_DATA = "stubs/hosts/meshnode/nodes.json";

    private static final int HTTP_PORT = 80;
    private static final int DISCOVERY_PORT = 1980;
    private static final int INTERNET_PORT = 53;
    /** Each phase of the speed test (download, then upload) transfers for this long. */
    private static final long SPEED_TEST_PHASE_MS = 2000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One played node: its data and what the app has changed or started on it. */
    private static class Node {
        final int index;
        final JsonObject data;
        final String ip;
        HttpServer server;
        boolean refusing;
        boolean hidden;
        String vap;
        final List<String> macfilter = new ArrayList<>();
        Thread speedTest;
        volatile int speedStatus;
        volatile double downloadMbps;
        volatile double uploadMbps;
        volatile String speedError = "";
        Process iperf;

        Node(int index, JsonObject data) {
            this.index = index;
            this.data = data;
            this.ip = data.get("ip").getAsString();
        }

        boolean isRgConnected() {
            return data.has("rgEtherSpeed");
        }
    }

    private final JsonObject wifi;
    private final List<Node> nodes = new ArrayList<>();
    /** The threads that read the search and internet sockets: a socket's port is free once its thread has left it. */
    private final List<Thread> listeners = new ArrayList<>();
    private final long startedAt = System.currentTimeMillis();
    private DatagramSocket discovery;
    private ServerSocket internet;
    private volatile boolean stopped;

    private MeshNodeStandIn(JsonObject wifi) {
        this.wifi = wifi;
    }

    /** Plays the nodes of the data file; only the given node indexes when any are given. */
    public static MeshNodeStandIn start(String dataFile, int... only) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return start(new JsonParser().parse(reader).getAsJsonObject(), only);
        }
    }

    /** Plays the nodes of data (the shape of nodes.json), which it copies. */
    public static MeshNodeStandIn start(JsonObject data, int... only) throws IOException {
        data = data.deepCopy();
        MeshNodeStandIn standIn = new MeshNodeStandIn(data.getAsJsonObject("wifi"));
        try {
            standIn.open(data.getAsJsonArray("nodes"), only);
        } catch (IOException e) {
            standIn.stop();
            throw e;
        }
        return standIn;
    }

    /** From now on the node (index in the data) answers every write but the guest list selection with a failure. */
    public synchronized void refuseWrites(int node, boolean refuse) {
        for (Node played : nodes) {
            if (played.index == node) played.refusing = refuse;
        }
    }

    /** From now on the node (index in the data) answers no search, as when it is not on the phone's network. */
    public synchronized void hideFromSearch(int node, boolean hide) {
        for (Node played : nodes) {
            if (played.index == node) played.hidden = hide;
        }
    }

    public void stop() {
        stopped = true;
        for (Node node : nodes) {
            if (node.server != null) node.server.stop(0);
            try {
                if (node.speedTest != null) node.speedTest.join();
                if (node.iperf != null) node.iperf.destroyForcibly().waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (discovery != null) discovery.close();
        try {
            if (internet != null) internet.close();
            for (Thread listener : listeners) listener.join(5000);
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        MeshNodeStandIn standIn = start(args.length > 0 ? args[0] : DEFAULT_DATA);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        for (Node node : standIn.nodes) {
            System.out.println("mesh node " + node.data.get("name").getAsString() + " at http://" + node.ip + "/status.cgi");
        }
        Thread.sleep(Long.MAX_VALUE);
    }

    private void open(JsonArray all, int[] only) throws IOException {
        for (int i = 0; i < all.size(); i++) {
            final int index = i;
            if (only.length > 0 && IntStream.of(only).noneMatch(n -> n == index)) continue;
            Node node = new Node(i, all.get(i).getAsJsonObject());
            nodes.add(node);
            node.server = HttpServer.create(new InetSocketAddress(node.ip, HTTP_PORT), 0);
            node.server.createContext("/", exchange -> answer(node, exchange));
            node.server.start();
        }
        // Bound to 0.0.0.0, so that a search sent to the broadcast address 127.255.255.255 arrives.
        discovery = new DatagramSocket(DISCOVERY_PORT);
        listeners.add(daemon(this::answerSearches));
        if (nodes.stream().anyMatch(Node::isRgConnected)) {
            internet = new ServerSocket(INTERNET_PORT, 50, InetAddress.getByName("127.0.0.1"));
            listeners.add(daemon(this::acceptInternetChecks));
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!stopped) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (!"AP-MESH-SEARCH".equals(str(new JsonParser().parse(text).getAsJsonObject(), "action"))) continue;
                // A node that is not hidden answers every search, as the device does.
                for (Node node : nodes) {
                    synchronized (this) {
                        if (node.hidden) continue;
                    }
                    JsonObject reply = new JsonObject();
                    reply.add("mesh_name", node.data.get("name"));
                    reply.add("mesh_lan_mac", node.data.get("lanmac"));
                    reply.addProperty("ip", node.ip);
                    byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (stopped) return;
            } catch (RuntimeException e) {
                // not a search (no JSON object): no answer
            }
        }
    }

    private void acceptInternetChecks() {
        while (!stopped) {
            try {
                internet.accept().close();
            } catch (IOException e) {
                if (stopped) return;
            }
        }
    }

    private void answer(Node node, HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JsonObject reply = null;
        if ("/status.cgi".equals(exchange.getRequestURI().getPath())) {
            synchronized (this) {
                reply = "nvset".equals(query.get("act")) ? set(node, query) : get(node, query.get("nvget"));
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** nvget=key: the reply is {"key":{...}}, except RG_Connected, which is {"RG_Connected":0|1}. */
    private JsonObject get(Node node, String key) {
        if (key == null) return null;
        JsonObject value = new JsonObject();
        long seconds = (System.currentTimeMillis() - startedAt) / 1000;
        switch (key) {
            case "sysinfo":
                value.addProperty("lanip", node.ip);
                for (String name : new String[]{"lanmac", "mac2G", "mac5G", "serialno", "fw_version"}) {
                    value.add(name, node.data.get(name));
                }
                value.addProperty("uptime", clock(seconds));
                value.add("wlanap2Gssid1", wifi.get("APwlanap2Gssid1"));
                value.add("wlanap2Gencryption1", wifi.get("APwlanap2Gencryption1"));
                value.add("wlanap2Gpassphrase1", wifi.get("APwlanap2Gpassphrase1"));
                break;
            case "RG_Connected":
                JsonObject connected = new JsonObject();
                connected.addProperty(key, node.isRgConnected() ? 1 : 0);
                return connected;
            case "etherSpeed":
                // port 1 is the node's link to the RG, if it has one
                value.addProperty("etherSpeed1", node.isRgConnected()
                        ? node.data.get("rgEtherSpeed").getAsInt() + "(RG connected)" : "0");
                value.addProperty("etherSpeed2", "0");
                break;
            case "meshPortStatus":
                value.addProperty(key, node.data.has(key) ? str(node.data, key) : "forwarding");
                break;
            case "get_stainfo":
                value = stations(node, "2G", false, seconds);
                break;
            case "get_stainfo5g":
                value = stations(node, "5G", false, seconds);
                break;
            case "get_vapstainfo":
                // the band chosen by the last vapInfo write: wlan1-va0 is 2.4 GHz, wlan0-va0 5 GHz
                value = stations(node, "wlan0-va0".equals(node.vap) ? "5G" : "2G", true, seconds);
                break;
            case "wlvwlan2g":
                // the guest network: entry 1 of the virtual APs, written as the APwlanap…2 keys
                String[][] guestKeys = {{"ssid1", "APwlanap2Gssid2"}, {"ssid1on", "APwlanap2Gssid2on"},
                        {"hidessid1", "APwlanap2Ghidessid2"}, {"encrypt1", "APwlanap2Gencryption2"},
                        {"pwd1", "APwlanap2Gpassphrase2"}, {"vap1scheduleEnable", "APwlanap2Gvap0schedenable"},
                        {"vap1schedule", "APwlanap2Gvap0sched"}};
                for (String[] pair : guestKeys) {
                    value.add(pair[0], wifi.get(pair[1]));
                }
                break;
            case "meshNeighbor5g":
                JsonArray neighbors = node.data.getAsJsonArray("neighbors");
                value.addProperty("neighborCount", neighbors.size());
                for (int i = 1; i <= neighbors.size(); i++) {
                    JsonObject neighbor = neighbors.get(i - 1).getAsJsonObject();
                    int rate = neighbor.get("rate").getAsInt();
                    value.addProperty("neighborMac" + i, plainMac(str(neighbor, "mac")));
                    value.addProperty("neighborMode" + i, "11ac");
                    value.addProperty("neighborTxPkt" + i, String.valueOf(seconds * rate));
                    value.addProperty("neighborRxPkt" + i, String.valueOf(seconds * rate / 2));
                    value.addProperty("neighborTxRate" + i, String.valueOf(rate));
                    value.addProperty("neighborRSSI" + i, neighbor.get("rssi").getAsInt());
                    value.addProperty("neighborTime" + i, seconds);
                }
                break;
            case "meshRouting5g":
                // entry 1 is the node itself; the app reads next hops from entry 2 on
                JsonArray routes = node.data.getAsJsonArray("routes");
                value.addProperty("routeCount", routes.size() + 1);
                value.addProperty("routeDest1", plainMac(str(node.data, "mac5G")));
                value.addProperty("routeNextHop1", plainMac(str(node.data, "mac5G")));
                for (int i = 2; i <= routes.size() + 1; i++) {
                    JsonObject route = routes.get(i - 2).getAsJsonObject();
                    value.addProperty("routeDest" + i, plainMac(str(route, "dest")));
                    value.addProperty("routeNextHop" + i, plainMac(str(route, "nextHop")));
                }
                break;
            case "macfilter":
                value.addProperty("num", node.macfilter.size());
                for (int i = 0; i < node.macfilter.size(); i++) {
                    value.addProperty("macfilterRule" + i, node.macfilter.get(i));
                }
                break;
            case "speedTestData":
                // status 0 idle, 1 download running, 2 upload running, 3 done
                value.addProperty("status", node.speedStatus);
                value.addProperty("downloadTemp", Math.round(node.downloadMbps * 100) / 100.0);
                value.addProperty("uploadTemp", Math.round(node.uploadMbps * 100) / 100.0);
                value.addProperty("error", node.speedError);
                break;
            default:
                return null;
        }
        JsonObject reply = new JsonObject();
        reply.add(key, value);
        return reply;
    }

    /** The node's clients on one band, its guests or the others, as sta_num and fields numbered from 0. */
    private JsonObject stations(Node node, String band, boolean guests, long seconds) {
        JsonObject list = new JsonObject();
        int n = 0;
        boolean guestOn = "1".equals(str(wifi, "APwlanap" + band + "ssid2on"));
        for (JsonElement element : node.data.getAsJsonArray("clients")) {
            JsonObject client = element.getAsJsonObject();
            boolean guest = client.has("guest") && client.get("guest").getAsBoolean();
            if (!band.equals(str(client, "band")) || guest != guests || (guest && !guestOn)) continue;
            int rate = client.get("rate").getAsInt();
            list.addProperty("mac" + n, str(client, "mac"));
            list.addProperty("Mode" + n, band.equals("5G") ? "11ac" : "11n");
            list.addProperty("TxPacket" + n, seconds * rate);
            list.addProperty("RxPacket" + n, seconds * rate / 2);
            list.addProperty("TxRate" + n, rate);
            list.addProperty("rssi" + n, client.get("rssi").getAsInt());
            list.addProperty("PowerSaving" + n, "0");
            list.addProperty("ConnTime" + n, clock(seconds));
            list.addProperty("ClientHostName" + n, str(client, "name"));
            list.addProperty("ClientHostIP" + n, str(client, "ip"));
            n++;
        }
        list.addProperty("sta_num", n);
        return list;
    }

    /** A write (act=nvset): {"nvset":"ok"}, or "fail" when refused or when a service cannot start. */
    private JsonObject set(Node node, Map<String, String> query) {
        boolean ok = true;
        String service = query.get("service");
        if (query.containsKey("vapInfo")) {
            node.vap = query.get("vapInfo");
        } else if (node.refusing) {
            ok = false;
        } else if ("macfilter".equals(service)) {
            node.macfilter.clear();
            for (int i = 0; i < Integer.parseInt(query.get("macfilterNum")); i++) {
                node.macfilter.add(query.get("macfilterRule" + i));
            }
        } else if ("startspeedtest".equals(service)) {
            startSpeedTest(node);
        } else if ("iperf".equals(service)) {
            ok = startIperf(node);
        } else {
            // Wi-Fi settings are the mesh's: every node has them at once. APwlancfg and APPwlset apply them.
            for (Map.Entry<String, String> entry : query.entrySet()) {
                if (entry.getKey().startsWith("APwlanap")) wifi.addProperty(entry.getKey(), entry.getValue());
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("nvset", ok ? "ok" : "fail");
        return reply;
    }

    private void startSpeedTest(Node node) {
        if (node.speedTest != null && node.speedTest.isAlive()) return;
        node.downloadMbps = 0;
        node.uploadMbps = 0;
        node.speedError = "";
        node.speedStatus = 1;
        node.speedTest = new Thread(() -> {
            try {
                measure(node, false);
                node.speedStatus = 2;
                measure(node, true);
            } catch (IOException e) {
                node.speedError = String.valueOf(e.getMessage());
            }
            node.speedStatus = 3;
        });
        node.speedTest.start();
    }

    /** Times a loopback TCP transfer between the node and its far ("internet") end, seen from the receiving side. */
    private void measure(Node node, boolean upload) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket listener = new ServerSocket(0, 1, loopback);
             Socket near = new Socket(loopback, listener.getLocalPort());
             Socket far = listener.accept()) {
            Socket sender = upload ? near : far;
            long end = System.currentTimeMillis() + SPEED_TEST_PHASE_MS;
            Thread sending = new Thread(() -> {
                byte[] chunk = new byte[64 * 1024];
                try (OutputStream out = sender.getOutputStream()) {
                    while (!stopped && System.currentTimeMillis() < end) out.write(chunk);
                } catch (IOException ignored) {
                }
            });
            sending.start();
            InputStream in = (upload ? far : near).getInputStream();
            byte[] buffer = new byte[64 * 1024];
            long bytes = 0;
            long begin = System.nanoTime();
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes += n;
                double mbps = bytes * 8e3 / Math.max(1, System.nanoTime() - begin);
                if (upload) node.uploadMbps = mbps; else node.downloadMbps = mbps;
            }
        }
    }

    /** Runs iperf -s bound to the node's address (once) and answers when it listens. */
    private boolean startIperf(Node node) {
        if (node.iperf != null && node.iperf.isAlive()) return true;
        try {
            node.iperf = new ProcessBuilder("iperf", "-s", "-B", node.ip).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(node.iperf.getInputStream()));
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                if (line.contains("listening")) {
                    daemon(() -> drain(out));
                    return true;
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    private static void drain(BufferedReader out) {
        try {
            while (out.readLine() != null) {
                // iperf's reports are not needed
            }
        } catch (IOException ignored) {
        }
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** "02:1A:2B:00:01:02" as the mesh tables write it: "021a2b000102". */
    private static String plainMac(String mac) {
        return mac.replace(":", "").toLowerCase(Locale.US);
    }

    private static String clock(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
