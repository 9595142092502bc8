/*
 * Part of the stand-in data server (NavHost): GET /NavService/gxservice/pharosdyn answers every buoy of
 * buoys.json, each with its latest dynamics from buoydyn.json (by hb_id) under "buoyDyn".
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
			}
		}
		return buoys;
	}
}
