/*
 * Part of the stand-in data server (NavHost), channel data under /NavService/hdservice/:
 *   GET hdtg?since=<ms>  the channel notices of hdtg.json created after <ms> (all without it), oldest first;
 *   GET whcd             the maintained depths of whcd.json, each with its channel segment from hdinfo.json
 *                        (matched by line_name) under "hdInfo".
 */
package navhost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ChannelNoticeHandler extends DataHandler {

	ChannelNoticeHandler(File data) {
		super(data);
	}

	@Override
	protected JsonElement answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/hdtg")) {
			String query = exchange.getRequestURI().getQuery();
			long since = query != null && query.startsWith("since=") ? Long.parseLong(query.substring(6)) : Long.MIN_VALUE;
			List<JsonObject> notices = new ArrayList<JsonObject>();
			for (JsonElement e : read("hdtg.json")) {
				if (e.getAsJsonObject().get("createTime").getAsLong() > since) {
					notices.add(e.getAsJsonObject());
				}
			}
			notices.sort(Comparator.comparingLong(n -> n.get("createTime").getAsLong()));
			JsonArray answer = new JsonArray();
			notices.forEach(answer::add);
			return answer;
		}
		if (path.endsWith("/whcd")) {
			JsonArray depths = read("whcd.json");
			JsonArray segments = read("hdinfo.json");
			for (JsonElement d : depths) {
				for (JsonElement s : segments) {
					if (s.getAsJsonObject().get("line_name").equals(d.getAsJsonObject().get("line_name"))) {
						d.getAsJsonObject().add("hdInfo", s);
					}
				}
			}
			return depths;
		}
		throw new IOException("no such query: " + path);
	}
}
