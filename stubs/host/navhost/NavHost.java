/*
 * Stand-in for the app's data server (Constants.REMOTE_URL_ADDR, paths under /NavService/): the JDK's HTTP
 * server on 127.0.0.1. Its data are JSON files under stubs/host/data/; each handler computes its answer from
 * the request and those files. An area adds its handler class and one registration line in start().
 * Run alone: java navhost.NavHost [port] [data dir]; the app's setting remote_url_addr then points at it.
 */
package navhost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NavHost {

	/** Starts the server on 127.0.0.1 (port 0: any free port), data from stubs/host/data. */
	public static HttpServer start(int port) throws IOException {
		return start(port, new File("stubs/host/data"));
	}

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/NavService/gxservice/pharosdyn", new BuoyHandler(data));
		server.createContext("/NavService/gxservice/pharosalarm", new BuoyHandler(data));
		server.createContext("/NavService/gxservice/waterstation", new FileHandler(data, "waterstations.json"));
		server.createContext("/NavService/gxservice/waterdynhis", new WaterDynHisHandler(data));
		server.createContext("/upload/jiangHaiApp", new ChartStoreHandler(data));
		server.createContext("/NavService/rest/getShipList", new ShipHandler(data));
		server.createContext("/NavService/rest/updateShipDyn", new ShipHandler(data));
		server.createContext("/NavService/hdservice", new ChannelNoticeHandler(data));
		server.createContext("/upload/app", new UpdateHandler(data));
		server.createContext("/NavService/lockage", new LockageHandler(data));
		server.createContext("/NavService/rest/getRoutes", new FileHandler(data, "routes.json"));
		server.createContext("/NavService/rest/getMarks/", new MarkHandler(data));
		server.start();
		return server;
	}

	/** The value for the app's setting remote_url_addr. */
	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1]))
				: start(args.length > 0 ? Integer.parseInt(args[0]) : 9091);
		System.out.println("remote_url_addr=" + url(server));
	}
}
