/*
 * Part of the stand-in data server (NavHost): GET /NavService/gxservice/pharosdyn answers every buoy of
 * buoys.json, each with its latest dynamics from buoydyn.json (by hb_id) under "buoyDyn".
 * GET /NavService/gxservice/pharosalarm answers the abnormal buoys (AbBuoyInfo: hb_id, bjlxbh, bjyy, bjsj)
 * found in those latest dynamics: type "1" when the work state is not 正常 (reason: the state), type "2"
 * when the buoy has drifted out of its guard range (yjdpcjl > 0).
 */
package navhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

class BuoyHandler extends DataHandler {

	BuoyHandler(File data) {
		super(data);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		JsonArray buoys = read("buoys.json");
		JsonArray dynamics = read("buoydyn.json");
		JsonArray abnormal = new JsonArray();
		for (JsonElement b : buoys) {
			JsonObject buoy = b.getAsJsonObject();
			JsonObject latest = null;
			for (JsonElement d : dynamics) {
				JsonObject dyn = d.getAsJsonObject();
				if (dyn.get("hb_id").equals(buoy.get("id"))
						&& (latest == null || dyn.get("zdsbsj").getAsLong() > latest.get("zdsbsj").getAsLong())) {
					latest = dyn;
				}
			}
			if (latest != null) {
				buoy.add("buoyDyn", latest);
				if (!"正常".equals(latest.get("gzzt").getAsString())) {
					abnormal.add(alarm(latest, "1", latest.get("gzzt").getAsString()));
				}
				if (latest.get("yjdpcjl").getAsDouble() > 0) {
					abnormal.add(alarm(latest, "2", "漂离警戒范围" + latest.get("yjdpcjl").getAsInt() + "米"));
				}
			}
		}
		return exchange.getRequestURI().getPath().endsWith("/pharosalarm") ? abnormal : buoys;
	}

	private static JsonObject alarm(JsonObject dyn, String type, String reason) {
		JsonObject alarm = new JsonObject();
		alarm.add("hb_id", dyn.get("hb_id"));
		alarm.addProperty("bjlxbh", type);
		alarm.addProperty("bjyy", reason);
		alarm.add("bjsj", dyn.get("zdsbsj"));
		return alarm;
	}
}
