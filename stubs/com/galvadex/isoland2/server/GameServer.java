package com.galvadex.isoland2.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the game's server, which is not rebuilt here: on 127.0.0.1, /is_holiday answers what
 * it was started with ("1" or "0"), /pay_params makes an order's pay parameters, and every answer has
 * the Date header that /time asks for. It prints and keeps each request.
 */
public class GameServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public GameServer(int port, String holiday) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            String path = exchange.getRequestURI().getPath();
            System.out.println("game server: " + path + " " + body);
            requests.add(path + " " + body);
            String answer = path.equals("/is_holiday") ? holiday : "ok";
            try {
                if (path.equals("/pay_params")) {
                    String order = new JSONObject(body).getString("orderId");
                    String time = "" + System.currentTimeMillis() / 1000;
                    answer = new JSONObject().put("partnerid", "game").put("prepayid", "prepay_" + order)
                            .put("noncestr", order + time).put("timestamp", time).put("package", "Sign=WXPay")
                            .put("sign", Integer.toHexString((order + time).hashCode()))
                            .put("orderInfo", "out_trade_no=" + order).toString();
                }
            } catch (Exception e) {
                answer = e.toString();
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
