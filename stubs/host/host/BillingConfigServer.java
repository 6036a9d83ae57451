// Stand-in for the game's billing-config server: a JDK HttpServer on 127.0.0.1 that reads the
// posted JSON (appId, mobileType, channleid) and answers the channel number it was started with in
// info.data; a body that is not that JSON gets status "fail".
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingConfigServer {
	public final List<String> bodies = new ArrayList<String>();
	private final HttpServer server;

	public BillingConfigServer(final int channelData) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			bodies.add(body);
			String answer;
			try {
				JSONObject request = new JSONObject(body);
				request.get("appId");
				request.get("mobileType");
				request.get("channleid");
				answer = "{\"status\":\"suc\",\"code\":\"200\",\"info\":{\"data\":" + channelData + "}}";
			} catch (JSONException e) {
				answer = "{\"status\":\"fail\",\"code\":\"400\",\"info\":{}}";
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php?api=Billing&format=json";
	}

	public void stop() {
		server.stop(0);
	}
}
