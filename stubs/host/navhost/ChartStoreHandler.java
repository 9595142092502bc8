/*
 * Part of the stand-in data server (NavHost): the chart store (settings chart_store_url, default
 * https://www.chartstore.example, and charts_check_url, default https://charts-server.example, which
 * ChartsCheck asks). Serves /upload/jiangHaiApp/... from stubs/host/data/chartstore:
 *   catalog.xml               the area list, a data file (<folder letter name url filesize>)
 *   {area}/catalog.xml        built from the headers of the area's .mpc files (<mapEntry ...>)
 *   {area}/{name}.mpc         the chart file
 *   {area}.zip                the area's .mpc files zipped at the root
 * Every body honours HEAD and a single "Range: bytes=a-b" (206 with Content-Range).
 */
package navhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ChartStoreHandler implements HttpHandler {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
	private final File root;

	ChartStoreHandler(File data) {
		this.root = new File(data, "chartstore");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			// The app joins the area url ("/AREA") to ".../jiangHaiApp/", giving "//".
			String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length()).replaceAll("/+", "/");
			byte[] body = answer(path);
			if (body == null) {
				send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, path.endsWith(".xml") ? "text/xml; charset=UTF-8" : "application/octet-stream", body);
			}
		} finally {
			exchange.close();
		}
	}

	private byte[] answer(String path) throws IOException {
		if (path.equals("/catalog.xml")) {
			return read(new File(root, "catalog.xml"));
		}
		Matcher m = Pattern.compile("/(\\w+)(\\.zip|/catalog\\.xml|/(\\w+\\.mpc))").matcher(path);
		File[] charts = m.matches() ? charts(m.group(1)) : null;
		if (charts == null) {
			return null;
		}
		if (m.group(3) != null) {
			return read(new File(new File(root, m.group(1)), m.group(3)));
		}
		return m.group(2).equals(".zip") ? zip(charts) : catalog(charts);
	}

	private File[] charts(String area) {
		File[] files = new File(root, area).listFiles((dir, name) -> name.endsWith(".mpc"));
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	private static byte[] read(File file) throws IOException {
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/** One mapEntry per chart from its header: DSID text (EDTN, UPDN, ISDT), scale, cover x y w h. */
	private static byte[] catalog(File[] charts) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<maps>\n");
		for (File chart : charts) {
			byte[] data = Files.readAllBytes(chart.toPath());
			ByteBuffer buffer = ByteBuffer.wrap(data);
			byte[] dsidBytes = new byte[buffer.getShort()];
			buffer.get(dsidBytes);
			String dsid = new String(dsidBytes, StandardCharsets.UTF_8);
			int scale = buffer.getInt();
			String sector = String.format("ZMapRect( %d, %d, %d, %d )", buffer.getInt(), buffer.getInt(), buffer.getInt(), buffer.getInt());
			xml.append(String.format("  <mapEntry name=\"%s\" region=\"\" scale=\"%d\" updatetime=\"%s\" edition=\"%s\" updn=\"%s\" sector=\"%s\" filesize=\"%d\"/>\n",
					chart.getName().replace(".mpc", ""), scale, field(dsid, "ISDT"), field(dsid, "EDTN"), field(dsid, "UPDN"), sector, data.length));
		}
		return xml.append("</maps>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String field(String dsid, String tag) {
		Matcher m = Pattern.compile(tag + ".([^;]*)").matcher(dsid);
		return m.find() ? m.group(1) : "";
	}

	/** The same bytes for the same files, so the ranges of one download fit together. */
	private static byte[] zip(File[] charts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (File chart : charts) {
			ZipEntry entry = new ZipEntry(chart.getName());
			entry.setTime(946684800000L);
			zip.putNextEntry(entry);
			zip.write(Files.readAllBytes(chart.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		int from = 0;
		int to = body.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (code == 200 && m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {
				from = Math.max(0, body.length - Integer.parseInt(m.group(2)));
			} else {
				from = Integer.parseInt(m.group(1));
				to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			code = 206;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		int length = to - from + 1;
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, length);
		OutputStream os = exchange.getResponseBody();
		os.write(body, from, length);
		os.close();
	}
}
