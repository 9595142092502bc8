/*
 * Part of the stand-in data server (NavHost): a handler that answers with JSON computed from the data
 * files under stubs/host/data/.
 */
package navhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

abstract class DataHandler implements HttpHandler {

	private final File data;

	DataHandler(File data) {
		this.data = data;
	}

	/** The answer to the request; an exception gives status 500 with its text. */
	protected abstract JsonElement answer(HttpExchange exchange) throws IOException;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			send(exchange, 200, answer(exchange).toString());
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e));
		}
	}

	/** The JSON array in the data file of this name. */
	protected JsonArray read(String name) throws IOException {
		try (Reader in = new InputStreamReader(Files.newInputStream(new File(data, name).toPath()), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(in).getAsJsonArray();
		}
	}

	protected static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
