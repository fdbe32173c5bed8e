// The stand-in for the SDK's server, which can't be reached from here: it serves the flows of a
// flows file to the SDK over the SDK's own encrypted protocol, keeps users, their properties and
// the events it is sent, answers tracking links and phone validations (refusing a number that
// can't be one), and pushes live-edit messages over socket.io.
//
//   java ... StandInServer FLOWS_FILE...   (HTTP on 127.0.0.1:8765, socket.io on 127.0.0.1:8766;
//                                           -Dport=..., -Dlive.port=... to change them)
//
// Each request body is {"encrypted_key", "iv", "encrypted_data"}: the AES key, RSA-encrypted
// with the server's public key, whose private half is private_key.pem beside this program; a 2xx
// answer is the raw AES ciphertext of its JSON under the request's key and IV.
// Plain JSON for the operator: GET /events and GET /users list what was received; POST
// /live_edit/TOKEN with {"action", "actionData", "key"} sends that message to the token's clients.
package com.peltavio.stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    // the attribution fields that a referrer's query string may name
    private static final String[] ATTRIBUTION_KEYS = {"deeplink", "link_id", "link_name",
            "source_id", "source_name", "targeting_id", "targeting_name", "targeting_key"};

    private final JsonNode mFlows;
    private final PrivateKey mPrivateKey;
    private final int mPort;
    private final ArrayNode mEvents = JSON.createArrayNode();
    // token -> user id -> properties
    private final Map<String, Map<String, ObjectNode>> mUsers = new ConcurrentHashMap<>();
    private final AtomicInteger mPulses = new AtomicInteger();
    private SocketIOServer mLiveEdit;

    public StandInServer(JsonNode flows, PrivateKey privateKey, int port) {
        mFlows = flows;
        mPrivateKey = privateKey;
        mPort = port;
    }

    public static void main(String[] args) throws Exception {
        File flowsFile = new File(args.length > 0 ? args[0] : "flows.json");
        ObjectNode flows = (ObjectNode) JSON.readTree(flowsFile);
        for (int i = 1; i < args.length; i++) {
            // further flows files add their apps and flow keys
            JsonNode more = JSON.readTree(new File(args[i]));
            flows.with("apps").setAll((ObjectNode) more.path("apps"));
            flows.with("flow_keys").setAll((ObjectNode) more.path("flow_keys"));
        }
        File keyFile = new File(System.getProperty("key", new File(
                flowsFile.getAbsoluteFile().getParentFile(), "private_key.pem").getPath()));
        if (!keyFile.exists()) {
            keyFile = new File(StandInServer.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI().resolve("../../private_key.pem"));
        }
        StandInServer server = new StandInServer(flows, readKey(keyFile),
                Integer.getInteger("port", 8765));
        // a server of an earlier run may still be letting go of the ports
        for (int attempt = 1; ; attempt++) {
            try {
                server.start(Integer.getInteger("live.port", 8766));
                break;
            } catch (Exception portInUse) {
                server.stop();
                if (attempt == 20) {
                    throw portInUse;
                }
                Thread.sleep(500);
            }
        }
        System.out.println("stand-in server: http://127.0.0.1:" + server.mPort
                + " serving " + String.join(", ", args));
    }

    static PrivateKey readKey(File pem) throws Exception {
        String base64 = new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    public void start(int livePort) throws IOException {
        Configuration configuration = new Configuration();
        configuration.setHostname("127.0.0.1");
        configuration.setPort(livePort);
        mLiveEdit = new SocketIOServer(configuration);
        mLiveEdit.addEventListener("message", JsonNode.class, (client, pulse, ack) -> {
            System.out.println("pulse " + mPulses.incrementAndGet() + ": " + pulse);
            if (ack.isAckRequested()) {
                ack.sendAckData("pulse");
            }
        });
        mLiveEdit.start();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", mPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    void stop() {
        if (mLiveEdit != null) {
            mLiveEdit.stop();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/events")) {
                synchronized (mEvents) {
                    plain(exchange, 200, mEvents);
                }
            } else if (path.equals("/users")) {
                plain(exchange, 200, JSON.valueToTree(mUsers));
            } else if (path.startsWith("/live_edit/")) {
                String token = path.substring("/live_edit/".length());
                JsonNode message = JSON.readTree(exchange.getRequestBody());
                mLiveEdit.getBroadcastOperations().sendEvent(token, message.toString());
                plain(exchange, 200, JSON.createObjectNode().put("sent", token));
            } else {
                encrypted(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            plain(exchange, 500, JSON.createObjectNode().put("error", e.toString()));
        }
    }

    private void encrypted(HttpExchange exchange, String path) throws Exception {
        JsonNode envelope = JSON.readTree(exchange.getRequestBody());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, mPrivateKey);
        SecretKeySpec key = new SecretKeySpec(rsa.doFinal(
                Base64.getDecoder().decode(envelope.path("encrypted_key").asText())), "AES");
        IvParameterSpec iv = new IvParameterSpec(
                Base64.getDecoder().decode(envelope.path("iv").asText()));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, key, iv);
        ObjectNode request = (ObjectNode) JSON.readTree(aes.doFinal(
                Base64.getDecoder().decode(envelope.path("encrypted_data").asText())));

        JsonNode answer;
        switch (path) {
            case "/launch_v3":
                if (!mFlows.path("apps").has(request.path("token").asText())) {
                    plain(exchange, 404, JSON.createObjectNode().put("error", "unknown token"));
                    return;
                }
                answer = launch(request);
                break;
            case "/user_properties":
                answer = userProperties(request);
                break;
            case "/event":
                answer = event(request);
                break;
            case "/tracking_link":
                answer = trackingLink(request);
                break;
            case "/verify_phone_number":
                if (!isPhoneNumber(request.path("phone_number").asText())) {
                    // the SMS service can't send to it
                    plain(exchange, 400, JSON.createObjectNode().put("error", "not a number"));
                    return;
                }
                answer = verifyPhoneNumber(request);
                break;
            default:
                plain(exchange, 404, JSON.createObjectNode().put("error", "no " + path));
                return;
        }
        aes.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] body = aes.doFinal(JSON.writeValueAsBytes(answer));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The token's flows and screens, its user, and the attribution of what it was sent. */
    JsonNode launch(ObjectNode request) throws Exception {
        String token = request.path("token").asText();
        JsonNode app = mFlows.path("apps").path(token);
        ObjectNode answer = JSON.createObjectNode();
        answer.set("flow", app.path("flow"));
        ObjectNode screens = answer.putObject("splash_screen");
        Set<String> cached = new HashSet<>();
        request.path("cached_versions").forEach(v -> cached.add(v.asText()));
        Iterator<Map.Entry<String, JsonNode>> it = app.path("screens").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> screen = it.next();
            // every field as given, the screen's JSON as a string unless the app has its version
            ObjectNode served = screens.putObject(screen.getKey());
            served.setAll((ObjectNode) screen.getValue());
            served.remove("json_data");
            if (!cached.contains(served.path("json_version").asText())) {
                served.put("json_data", screen.getValue().path("json_data").toString());
            }
        }
        String userId = request.path("user_id").asText("");
        if (!userId.isEmpty()) {
            answer.putObject("app_user").set("user_properties", user(token, userId));
        }
        String referrer = request.path("referrer_params").asText("");
        if (!referrer.isEmpty()) {
            ObjectNode parameters = answer.putObject("attribution_params");
            for (String pair : referrer.split("&")) {
                String[] kv = pair.split("=", 2);
                String name = URLDecoder.decode(kv[0], "UTF-8");
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                boolean field = Arrays.asList(ATTRIBUTION_KEYS).contains(name);
                (field ? answer : parameters).put(name, value);
            }
        }
        String flowKey = request.path("flow_key").asText("");
        String flowToken = mFlows.path("flow_keys").path(flowKey).asText("");
        if (!flowToken.isEmpty()) {
            answer.put("link_id", flowKey);
            answer.with("attribution_params").put("send.token", flowToken);
        }
        return answer;
    }

    JsonNode userProperties(ObjectNode request) {
        ObjectNode properties = user(request.path("token").asText(),
                request.path("pmr_user_id").asText(""));
        synchronized (properties) {
            JsonNode sent = request.path("user_properties");
            if (sent.isObject()) {
                properties.setAll((ObjectNode) sent);
            }
            ObjectNode answer = JSON.createObjectNode();
            if (request.has("return_properties")) {
                answer.set("user_properties", properties.deepCopy());
            }
            return answer;
        }
    }

    private ObjectNode user(String token, String userId) {
        return mUsers.computeIfAbsent(token, t -> new ConcurrentHashMap<>())
                .computeIfAbsent(userId, u -> JSON.createObjectNode());
    }

    JsonNode event(ObjectNode request) {
        synchronized (mEvents) {
            for (JsonNode event : request.path("events")) {
                ObjectNode stored = (ObjectNode) event.deepCopy();
                stored.put("token", request.path("token").asText());
                mEvents.add(stored);
                System.out.println("event: " + stored);
            }
        }
        return JSON.createObjectNode().put("received", request.path("events").size());
    }

    JsonNode trackingLink(ObjectNode request) throws Exception {
        StringBuilder link = new StringBuilder("http://127.0.0.1:").append(mPort)
                .append("/link/").append(URLEncoder.encode(request.path("targeting").asText(),
                        "UTF-8")).append("?token=")
                .append(URLEncoder.encode(request.path("token").asText(), "UTF-8"));
        Iterator<Map.Entry<String, JsonNode>> it = request.path("additional_params").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> parameter = it.next();
            link.append('&').append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue().asText(), "UTF-8"));
        }
        return JSON.createObjectNode().put("tracking_link", link.toString());
    }

    static boolean isPhoneNumber(String phone) {
        PhoneNumberUtil numbers = PhoneNumberUtil.getInstance();
        try {
            return numbers.isValidNumber(numbers.parse(phone, null));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /** Stands in for the SMS: prints the PIN that the SDK computes the same way. */
    JsonNode verifyPhoneNumber(ObjectNode request) throws Exception {
        String phone = request.path("phone_number").asText();
        String concatenated = request.path("token").asText() + phone.replaceAll("[^\\d]", "")
                + Integer.parseInt(request.path("seed").asText());
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(concatenated.getBytes(StandardCharsets.UTF_8));
        String hex = String.format("%032x", new BigInteger(1, md5));
        String pin = String.valueOf(new BigInteger(hex.substring(0, 10), 16).longValue());
        pin = pin.substring(pin.length() - 4);
        System.out.println("SMS to " + phone + ": your PIN is " + pin);
        return JSON.createObjectNode().put("sent", true);
    }

    private static void plain(HttpExchange exchange, int status, JsonNode body)
            throws IOException {
        byte[] bytes = JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
