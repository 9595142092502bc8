/*
 * Part of the stand-in data server (NavHost): GET /NavService/rest/getRoutes answers the suggested routes
 * of routes.json (name, describe, positions as {lon, lat} objects).
 */
package navhost;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

class RouteHandler extends DataHandler {

	RouteHandler(File data) {
		super(data);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		return read("routes.json");
	}
}
