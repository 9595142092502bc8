/*
 * Part of the stand-in data server (NavHost): GET /NavService/gxservice/waterdynhis?swzid=id&start=ms&end=ms
 * answers the level history (WaterDynHis) of waterdynhis.json for that station with start <= sj <= end.
 */
package navhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the raw query by hand, skipping pairs without a name before '=' and keeping the last
 * duplicate; a missing start or end makes parseLong throw.
 */
class WaterDynHisHandler extends DataHandler {

	WaterDynHisHandler(File data) {
		super(data);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String station = query.get("swzid");
		long start = Long.parseLong(query.get("start"));
		long end = Long.parseLong(query.get("end"));
		JsonArray records = new JsonArray();
		for (JsonElement e : read("waterdynhis.json")) {
			JsonObject record = e.getAsJsonObject();
			long time = record.get("sj").getAsLong();
			if (record.get("swzid").getAsString().equals(station) && time >= start && time <= end) records.add(record);
		}
		return records;
	}
}
