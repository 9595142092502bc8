/*
 * Part of the stand-in data server (NavHost): answers a GET with one data file as it stands, such as the
 * water stations of waterstations.json or the suggested routes of routes.json.
 */
package navhost;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

class FileHandler extends DataHandler {

	private final String name;

	FileHandler(File data, String name) {
		super(data);
		this.name = name;
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		return read(name);
	}
}
