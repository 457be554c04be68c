/*
 * Stand-in for the game's server, which can't be had here. POST /prePurchase.php answers a
 * pre-purchase, POST /sendInfo.php prints a crash report and GET /share.png serves the image
 * that the game shares. Run from the project's root: java stubs/GameServer.java 8765
 * (the port that the manifest names). It is in a package so that the tests can start it too.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
	/** The crash reports received, oldest first. */
	public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("GameServer listening on 127.0.0.1:" + args[0]);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/prePurchase.php", exchange -> {
			Map<String, String> form = form(exchange);
			boolean named = !form.getOrDefault("order", "").isEmpty() && !form.getOrDefault("sku", "").isEmpty();
			System.out.println("prePurchase " + form);
			String answer = named ? "{\"code\":0,\"preOrder\":\"" + UUID.randomUUID() + "\"}" : "{\"code\":1}";
			answer(exchange, answer.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/sendInfo.php", exchange -> {
			Map<String, String> form = form(exchange);
			System.out.println("crash report infotype=" + form.get("infotype") + " userid=" + form.get("userid")
					+ " memo:\n" + form.get("memo"));
			reports.add(form);
			answer(exchange, "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/share.png", exchange -> answer(exchange, Files.readAllBytes(Paths.get("stubs", "share.png"))));
		server.start();
		return server;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String field : body.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2)
				form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
