/*
 * Stand-in for the game's recharge server (what sdkUrl in src/main/assets/gusdk.properties names),
 * which is not rebuilt here. It listens on 127.0.0.1 at the settings' port:
 * POST /baidu/prepareRecharge takes baiduWrapper.pay's JSON and answers
 * {"data": {"extInfo", "cp_order_id", "itemName", "price"}} (price: the total in cents) with a new
 * order id, kept as that player's pending order; POST /baidu/cancelRecharge cancels that order.
 * Start it from the project's root: mvn -B -q compile exec:java -Dexec.mainClass=rechargeserver.RechargeServer
 */
package rechargeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeServer {
    private static final AtomicInteger orderCount = new AtomicInteger();
    /** The pending order of each player (uid). */
    public static final Map<String, String> pendingOrders = new ConcurrentHashMap<String, String>();
    public static final List<String> cancelledOrders = new CopyOnWriteArrayList<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/baidu/prepareRecharge", new Handler() {
            JSONObject answer(JSONObject request) throws JSONException {
                // The bill's price is in yuan for one item; the SDK takes the order's total in cents.
                int price = request.getInt("price") * request.getInt("amount") * 100;
                String uid = request.getJSONObject("loginInfo").getString("uid");
                String orderId = "cp" + System.currentTimeMillis() + "-" + orderCount.incrementAndGet();
                pendingOrders.put(uid, orderId);
                JSONObject data = new JSONObject()
                        .put("extInfo", request.getString("zoneId") + "|" + request.getString("itemId") + "|" + uid)
                        .put("cp_order_id", orderId)
                        .put("itemName", request.getString("itemName"))
                        .put("price", price);
                return new JSONObject().put("data", data);
            }
        });
        server.createContext("/baidu/cancelRecharge", new Handler() {
            JSONObject answer(JSONObject request) throws JSONException {
                String orderId = pendingOrders.remove(request.getJSONObject("loginInfo").getString("uid"));
                if (orderId == null) {
                    throw new JSONException("no pending order");
                }
                cancelledOrders.add(orderId);
                return new JSONObject().put("data", new JSONObject().put("cp_order_id", orderId).put("status", "cancelled"));
            }
        });
        server.start();
        return server;
    }

    private abstract static class Handler implements HttpHandler {
        abstract JSONObject answer(JSONObject request) throws JSONException;

        public void handle(HttpExchange exchange) throws IOException {
            int status = 200;
            String reply;
            try {
                InputStream in = exchange.getRequestBody();
                Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
                JSONObject request = new JSONObject(body.hasNext() ? body.next() : "");
                System.out.println("recharge server: " + exchange.getRequestURI() + " " + request);
                reply = answer(request).toString();
            } catch (JSONException e) {
                status = 400;
                reply = "{\"error\": " + JSONObject.quote(e.getMessage()) + "}";
            }
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        FileInputStream in = new FileInputStream("src/main/assets/gusdk.properties");
        settings.load(in);
        in.close();
        int port = new URL(settings.getProperty("sdkUrl")).getPort();
        start(port);
        System.out.println("recharge server stand-in on 127.0.0.1:" + port);
    }
}
