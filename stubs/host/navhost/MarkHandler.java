/*
 * Part of the stand-in data server (NavHost): GET /NavService/rest/getMarks/{lonSrc}/{lonDes} answers the
 * navigation marks of marks.json that have a position (flat lat,lon list) whose longitude lies between the
 * source and destination ports' longitudes.
 */
package navhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

class MarkHandler extends DataHandler {

	MarkHandler(File data) {
		super(data);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		double a = Double.parseDouble(parts[parts.length - 2]);
		double b = Double.parseDouble(parts[parts.length - 1]);
		JsonArray marks = new JsonArray();
		for (JsonElement m : read("marks.json")) {
			JsonArray positions = m.getAsJsonObject().getAsJsonArray("positions");
			for (int i = 1; i < positions.size(); i += 2) {
				double lon = positions.get(i).getAsDouble();
				if (lon >= Math.min(a, b) && lon <= Math.max(a, b)) {
					marks.add(m);
					break;
				}
			}
		}
		return marks;
	}
}
