/*
 * Part of the stand-in data server (NavHost), for the app-update host (Constants.MT_UPDATE_URL, ".../upload/app";
 * the app's setting mt_update_url points at it). GET /upload/app answers the update description of
 * update/update.json: its versionCode and features, the apk's address on this host as apkUrl and the apk file's
 * length as apkSize. GET /upload/app/<file> serves that file of update/.
 */
package navhost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class UpdateHandler implements HttpHandler {

	private final File dir;

	UpdateHandler(File data) {
		this.dir = new File(data, "update");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String base = exchange.getHttpContext().getPath();
		String name = exchange.getRequestURI().getPath().substring(base.length()).replaceFirst("^/", "");
		try {
			if (name.isEmpty()) {
				JsonObject update = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "update.json").toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				String apk = update.remove("apk").getAsString();
				update.addProperty("apkUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + base + "/" + apk);
				update.addProperty("apkSize", new File(dir, apk).length());
				DataHandler.send(exchange, 200, update.toString());
				return;
			}
			File file = new File(dir, name);
			if (name.contains("/") || !file.isFile()) {
				DataHandler.send(exchange, 404, "no such file: " + name);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		} catch (Exception e) {
			DataHandler.send(exchange, 500, String.valueOf(e));
		}
	}
}
