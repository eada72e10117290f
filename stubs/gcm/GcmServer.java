/*
 * Stand-in for the Google Cloud Messaging server (https://android.googleapis.com/gcm/send), a service
 * that commands other machines and can't be reached here. It is not GCM: it serves /gcm/send over
 * HTTPS on 127.0.0.1:443 with the JVM's default key store (javax.net.ssl.keyStore, stubs/gcm.p12),
 * takes the single (form) and multicast (JSON) sends of Google's GCM client, accepts every API key,
 * answers with a message id for each registration id and prints each push. It delivers nothing.
 */
package gcm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class GcmServer {

	/** Each push received, as printed: "key=... to=[registration ids] data={name=value}". */
	public static final BlockingQueue<String> PUSHES = new LinkedBlockingQueue<String>();

	private static final AtomicLong MESSAGE_IDS = new AtomicLong();

	public static void main(String[] args) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/gcm/send", GcmServer::send);
		server.start();
		System.out.println("GCM stand-in: listening on https://127.0.0.1:443/gcm/send");
	}

	@SuppressWarnings("unchecked")
	private static void send(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestHeaders().getFirst("Authorization").replaceFirst("^key=", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		List<String> ids = new ArrayList<String>();
		Map<String, Object> data = new TreeMap<String, Object>();
		String answer;
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("application/json")) {
			JSONObject request;
			try {
				request = (JSONObject) new JSONParser().parse(body);
			} catch (ParseException e) {
				throw new IOException(e);
			}
			ids.addAll((List<String>) request.get("registration_ids"));
			if (request.get("data") != null) {
				data.putAll((Map<String, Object>) request.get("data"));
			}
			JSONArray results = new JSONArray();
			for (int i = 0; i < ids.size(); i++) {
				JSONObject result = new JSONObject();
				result.put("message_id", messageId());
				results.add(result);
			}
			JSONObject response = new JSONObject();
			response.put("multicast_id", MESSAGE_IDS.incrementAndGet());
			response.put("success", ids.size());
			response.put("failure", 0);
			response.put("canonical_ids", 0);
			response.put("results", results);
			answer = response.toJSONString();
		} else {
			for (String pair : body.split("&")) {
				String[] nameAndValue = pair.split("=", 2);
				String name = URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8);
				String value = nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "";
				if (name.equals("registration_id")) {
					ids.add(value);
				} else if (name.startsWith("data.")) {
					data.put(name.substring("data.".length()), value);
				}
			}
			answer = "id=" + messageId();
		}
		String push = "key=" + key + " to=" + ids + " data=" + data;
		System.out.println("GCM stand-in: push " + push);
		PUSHES.add(push);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static String messageId() {
		return "0:" + MESSAGE_IDS.incrementAndGet();
	}
}
