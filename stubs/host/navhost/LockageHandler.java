/*
 * Part of the stand-in data server (NavHost): GET /NavService/lockage/<name>.html answers the lockage
 * information page of that name from stubs/host/data/lockage/ (the pages lockages.xml points at); an
 * unknown name gives 404.
 */
package navhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

class LockageHandler implements HttpHandler {

	private final File pages;

	LockageHandler(File data) {
		pages = new File(data, "lockage");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File page = new File(pages, path.substring(path.lastIndexOf('/') + 1));
		byte[] body = page.isFile() ? Files.readAllBytes(page.toPath()) : ("no page " + path).getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(page.isFile() ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
