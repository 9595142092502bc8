/*
 * Part of the stand-in data server (NavHost): GET /NavService/rest/getShipList/{lon}/{lat} answers the ships of
 * ships.json within 10 km of that point, each with "loctime" (epoch ms) worked out from its "age" in seconds;
 * POST /NavService/rest/updateShipDyn takes a ship's own report (a PositionReportDTO as JSON) and keeps the last
 * one of each MMSI (reported(mmsi)).
 */
package navhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShipHandler extends DataHandler {

	static final double NEAR_METRES = 10000;
	private static final Map<Integer, JsonObject> REPORTS = new ConcurrentHashMap<Integer, JsonObject>();

	ShipHandler(File data) {
		super(data);
	}

	/** The last report posted to updateShipDyn by this MMSI, or null. */
	public static JsonObject reported(int mmsi) {
		return REPORTS.get(mmsi);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		if ("POST".equals(exchange.getRequestMethod())) {
			JsonObject report = JsonParser.parseReader(
					new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
			REPORTS.put(report.get("mmsi").getAsInt(), report);
			return new JsonObject();
		}
		String[] path = exchange.getRequestURI().getPath().split("/");
		double lon = Double.parseDouble(path[path.length - 2]);
		double lat = Double.parseDouble(path[path.length - 1]);
		JsonArray near = new JsonArray();
		long now = System.currentTimeMillis();
		for (JsonElement e : read("ships.json")) {
			JsonObject ship = e.getAsJsonObject();
			if (metres(lon, lat, ship.get("lon").getAsDouble(), ship.get("lat").getAsDouble()) <= NEAR_METRES) {
				ship.addProperty("loctime", now - ship.remove("age").getAsLong() * 1000);
				near.add(ship);
			}
		}
		return near;
	}

	/** Great-circle distance on a sphere of the earth's mean radius. */
	static double metres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
