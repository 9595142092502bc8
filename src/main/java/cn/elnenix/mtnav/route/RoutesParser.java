/*
 * Holds the shared in-memory list of saved routes and mirrors it to an index file, routes.xml,
 * plus one text file of points per route in the route folder under the chart save path. The single
 * instance is created when the class loads, and its constructor fills the static list from
 * routes.xml if that file exists. addRouteElement and deleteRoute change the list and the point
 * file, then call buildRoutes to rewrite the index on a background thread. getPosByElement reads
 * point files back into each route's poses when first needed.
 */
package cn.elnenix.mtnav.route;

import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

public class RoutesParser {
	private static ArrayList<RouteElement> list = new ArrayList<RouteElement>();
	
	public static RoutesParser _instance = new RoutesParser();
	String path;
	private RoutesParser() {
		path = Constants.CHART_SAVE_PATH + "route/routes.xml";
		
		if(new File(path).exists()==true){
			loadFromLocal();
		}
	}
	
	private void loadFromLocal(){
		try {
			XMLParser p = new XMLParser();
			try {
				p.load(path);
				List<Element> lists = p.getElementsList("//route");
				for(Element e:lists){
					RouteElement aRouteElement = new RouteElement();
					aRouteElement.name = e.getAttribute("name");
					aRouteElement.fileName = e.getAttribute("fileName");
					aRouteElement.describ = e.getAttribute("describ");
					System.out.println("*******"+aRouteElement);
					list.add(aRouteElement);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void buildRoutes() throws Exception {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String dir = Constants.CHART_SAVE_PATH + "route/";
					if (!new File(dir).exists()) {
						new File(dir).mkdirs();
					}
					XMLParser p = new XMLParser();
					p.createDocument(path, "routes");

					// Each route becomes one route element keyed by name; when two entries share a
					// name, the second reuses the first element, and fileName and describ are
					// written only where that element still has them empty.
					for (RouteElement route : list) {
						Element nodeRoute = null;
						String key = String.format("//route[@name=\"%s\"]",
								route.name);
						if (!p.elementExists(key)) {
							nodeRoute = p.createElement("/routes/route");

							nodeRoute.setAttribute("name", route.name);
						} else {
							nodeRoute = p.getElement(key);
						}
						if (nodeRoute.getAttribute("fileName").equals("")) {
							nodeRoute.setAttribute("fileName", route.fileName);
						}
						if (nodeRoute.getAttribute("describ").equals("")) {
							nodeRoute.setAttribute("describ", route.describ);
						}
					}
					p.save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	public RouteElement getRouteElementByName(String name) {
		for (RouteElement pi : list) {
			if (name.equals(pi.name)) {
				return pi;
			}
		}
		return null;
	}

	public RouteElement getPortItemById(String id) {
		for (RouteElement pi : list) {
			if (id.equals(pi.name)) {
				return pi;
			}
		}
		return null;
	}

	public ArrayList<RouteElement> getList() {
		return list;
	}

	// 添加一条航线
	public void addRouteElement(RouteElement item) {
		// getPortItemById matches on name, so adding a route whose name already exists updates
		// that entry instead of adding a second one.
		RouteElement oldItem = getPortItemById(item.name);
		if (oldItem == null) {
			// A new route gets a point file named after the current time in milliseconds plus
			// ".txt".
			item.fileName = System.currentTimeMillis() + ".txt";
			list.add(item);
		} else {
			// 删除原来的文件
			if (oldItem.fileName != null&&!oldItem.fileName.equals("")) {
				String fiName = Constants.CHART_SAVE_PATH + "route/"
						+ oldItem.fileName;
				if (new File(fiName).exists()) {
					new File(fiName).delete();
				}
			}
			// For an existing name the old point file is deleted first, then the entry takes
			// item's fileName and describ. A server route has no fileName and keeps the old one.
			if (item.fileName == null) {
				item.fileName = oldItem.fileName;
			}
			oldItem.fileName = item.fileName;
			oldItem.describ = item.describ;
		}

		// 写入点数据
		try {
			// The index is rewritten even when fewer than two points mean saveRoutePoints writes
			// no point file.
			saveRoutePoints(item.fileName, item.poses);
			buildRoutes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存航线信息
	public void saveRoutePoints(String filename, List<RoutePoint> routeList) {
		if (routeList.size() >= 2) {
			String fiName = Constants.CHART_SAVE_PATH + "route/" + filename;
			if (!new File(fiName).exists()) {
				new File(fiName).delete();
			}

			double[] mils = new double[routeList.size()];
			// The list is reversed so the running sum starts at the last point: mils[k] holds the
			// distance over the last k legs, and mils[0] stays 0. The second reverse restores the
			// caller's order because the list is changed in place.
			Collections.reverse(routeList);
			double tmileage = 0.0D;
			for (int i = 0; i < routeList.size() - 1; i++) {
				tmileage += Distance.GetDistance(routeList.get(i).getPoint(),
						routeList.get(i + 1).getPoint());
				mils[(i + 1)] = tmileage;
			}
			Collections.reverse(routeList);

			BufferedWriter writer;
			try {
				// FileWriter replaces any existing file; each point gets its remaining mileage
				// to the last point (mils was filled from the end of the route).
				writer = new BufferedWriter(new FileWriter(new File(fiName)));
				for (RoutePoint rpt : routeList) {
					// Example: points A, B, C with legs AB = 3 and BC = 4 give mils = {0, 4, 7},
					// so A gets 7, B gets 4 and C gets 0.
					rpt.setOverplus_mileage(mils[routeList.size() - 1 - routeList.indexOf(rpt)]);
					writer.write(rpt.getWriteString());
				}
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 删除
	public void deleteRoute(RouteElement item) {
		String fiName = Constants.CHART_SAVE_PATH + "route/" + item.fileName;
		if (new File(fiName).exists()) {
			new File(fiName).delete();
		}
		list.remove(item);

		try {
			buildRoutes();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 获取航线点
	public ArrayList<RoutePoint> getPosByElement(RouteElement item) {
		ArrayList<RoutePoint> rlist = null;
		// Points already held in poses are returned as they are; otherwise they are read from the
		// route's file once and kept in poses for later calls.
		if (item.poses.size() > 0) {
			rlist = item.poses;
		} else if (item.fileName != null&&!item.fileName.equals("")) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						new File(Constants.CHART_SAVE_PATH + "route/" + item.fileName)));
				String aline = "";
				while ((aline = reader.readLine()) != null) {
					// An IOException part way through leaves the lines read so far in poses, and
					// that partial list is returned.
					item.poses.add(new RoutePoint(aline));
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			rlist = item.poses;
		} else {
			// A route with neither points nor a file name is removed from the list and the index,
			// and the caller gets null.
			deleteRoute(item);
			return null;
		}
		return rlist;
	}
	
}
