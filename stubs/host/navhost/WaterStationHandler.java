/*
 * Part of the stand-in data server (NavHost): GET /NavService/gxservice/waterstation answers the water
 * stations of waterstations.json.
 */
package navhost;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

class WaterStationHandler extends DataHandler {

	WaterStationHandler(File data) {
		super(data);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		return read("waterstations.json");
	}
}
