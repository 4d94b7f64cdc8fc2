// Stand-in for the game's server (a host, not rebuilt here), for runs and tests on 127.0.0.1 only.
// POST: the body is decrypted with the key in ApiSettings and each API path is answered with
// encrypted JSON built from the request ({"status":200,"data":{...}}); an empty request gets an empty
// answer, an unknown path HTTP 404, a body that does not decrypt HTTP 400.
// GET: serves the files of a folder (downloads, notification images); a missing file is HTTP 404.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import jp.evrabex.nativegame.core.adr.config.ApiSettings;
import jp.evrabex.nativegame.core.adr.utils.AesCipher;

public class GameServerStandIn {
    private final HttpServer server;
    private final File root;
    /** Payloads issued by get_payload, with the package id each was issued for. */
    private final Map<String, String> payloads = new ConcurrentHashMap<String, String>();
    /** Registration ids received on /api/push/register_adr, in order. */
    public final List<String> registrationIds = Collections.synchronizedList(new ArrayList<String>());

    public GameServerStandIn(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                if ("GET".equals(exchange.getRequestMethod())) {
                    serveFile(exchange);
                } else {
                    answerApi(exchange);
                }
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes("UTF-8"));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "Not found".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private void answerApi(HttpExchange exchange) throws Exception {
        AesCipher cipher = new AesCipher(ApiSettings.getEncryptionKey());
        String requestJson;
        try {
            requestJson = cipher.decrypt(new String(readAll(exchange.getRequestBody()), "UTF-8"));
        } catch (InterruptedException e) {
            send(exchange, 400, "Bad request".getBytes("UTF-8"));
            return;
        }
        if (requestJson.isEmpty()) {
            send(exchange, 200, cipher.encrypt("").getBytes("UTF-8"));
            return;
        }
        JSONObject request = new JSONObject(requestJson);
        JSONObject answer = new JSONObject().put("status", 200);
        JSONObject data = new JSONObject();
        switch (exchange.getRequestURI().getPath()) {
            case "/api/purchase/get_payload": {
                String payload = UUID.randomUUID().toString();
                payloads.put(payload, request.getString("package_id"));
                data.put("payload", payload);
                break;
            }
            case "/api/purchase/verify_purchase_adr": {
                String payload = new JSONObject(request.getString("data")).optString("developerPayload");
                if (!payloads.containsKey(payload)) {
                    answer = error("unknown payload");
                }
                data.put("payload", payload);
                break;
            }
            case "/api/purchase/update_point_adr": {
                String packageId = payloads.get(request.optString("payload"));
                if (packageId == null) {
                    answer = error("unknown payload");
                } else {
                    // The page bought is the number that ends the package id ("page_3" gives 3).
                    String digits = packageId.replaceAll("^.*?(\\d*)$", "$1");
                    data.put("page_num", digits.isEmpty() ? 0 : Long.parseLong(digits));
                    data.put("point", request.optLong("current_point"));
                    data.put("original_time", request.optLong("time"));
                }
                break;
            }
            case "/api/push/register_adr":
                registrationIds.add(request.getString("registration_id"));
                answer.put("message", "registered");
                break;
            default:
                send(exchange, 404, "Not found".getBytes("UTF-8"));
                return;
        }
        answer.put("data", data);
        send(exchange, 200, cipher.encrypt(answer.toString()).getBytes("UTF-8"));
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("status", 400).put("message", message);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
