/*
 * Keeps a list of ports loaded at construction from the local XML file when present, else from the
 * bundled asset, and can write that list back to the local file. Ports use string ids. buildPorts
 * runs on a new thread and returns at once; once its save succeeds, later PortsParser instances
 * load the written file instead of the asset.
 */
package cn.elnenix.mtnav.shiport;

import android.content.res.AssetManager;

import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class PortsParser {
	String path = Constants.CHART_SAVE_PATH + "port/ports.xml";

	List<PortItem> list = new ArrayList<PortItem>();
	private AssetManager am;

	public PortsParser(AssetManager am_) {
		this.am = am_;
		init();
	}

	private void init() {
		if (new File(path).exists()) {
			loadFromLocal();
		} else {
			loadFromAssert();
		}
	}

	private void loadFromLocal() {
		XMLParser p;
		try {
			p = new XMLParser();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		try {

			p.load(path);
			// Parsing stops quietly at the first element whose lat or lon is not a float; earlier
			// ports remain in the list.
			for (Element e : p.getElementsList("//port")) {
				String name = e.getAttribute("name");
				float lat = Float.parseFloat(e.getAttribute("lat"));
				float lon = Float.parseFloat(e.getAttribute("lon"));
				String id = e.getAttribute("id");
				list.add(new PortItem(id, name, lat, lon));
			}
		} catch (Exception e) {

		}

	}

	private void loadFromAssert() {
		XMLParser p;
		try {
			p = new XMLParser();
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		try {

			// Reads the bundled asset with the same per-element rules as the local loader.
			p.load(this.am.open("ports.xml"));
			for (Element e : p.getElementsList("//port")) {
				String name = e.getAttribute("name");
				float lat = Float.parseFloat(e.getAttribute("lat"));
				float lon = Float.parseFloat(e.getAttribute("lon"));
				String id = e.getAttribute("id");
				list.add(new PortItem(id, name, lat, lon));
			}
		} catch (Exception e) {
		}

	}

	public void buildPorts() throws Exception {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String dir = Constants.CHART_SAVE_PATH + "/port";
					// Creates the folder that holds path so the save below has somewhere to write.
					if (!new File(dir).exists()) {
						new File(dir).mkdirs();
					}
					XMLParser p = new XMLParser();

					p.createDocument(path, "ports");
					for (PortItem element : list) {
						// XPath selecting the port element whose id attribute equals this item's
						// id.
						String key = String.format("//port[@id=\"%s\"]",
								element.getId());
						Element map;
						// If two list entries share an id, the first creates the element, and
						// because name, lat and lon are only set while empty, its values are kept.
						if (!p.elementExists(key)) {
							map = p.createElement("/ports/port");
							map.setAttribute("id", element.getId());
						} else {
							map = p.getElement(key);
						}
						if (map.getAttribute("name").equals("")) {
							map.setAttribute("name", element.getName());
						}
						if (map.getAttribute("lat").equals("")) {
							map.setAttribute("lat",
									String.valueOf(element.getLat()));
						}
						if (map.getAttribute("lon").equals("")) {
							map.setAttribute("lon",
									String.valueOf(element.getLon()));
						}
					}
					p.save();

				} catch (Exception er) {
					// Errors end here, printed to standard error; buildPorts has already returned,
					// so its caller never sees them.
					System.err.println(er);
				}

			}
		});
		t.start();
	}

	public void addPortItem(PortItem p) {
		// Matches by string id: an unknown id is appended, a known one only takes the new lat and
		// lon.
		PortItem element = getPortItemById(p.getId());
		if (element == null) {
			list.add(p);
		} else {
			element.setLat(p.getLat());
			element.setLon(p.getLon());
		}

	}

	public PortItem getPortItemByName(String name) {
		for (PortItem element : list) {
			if (name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}

	/**
	 * A null id throws, since equals is called on it.
	 */
	public PortItem getPortItemById(String id) {
		for (PortItem element : list) {
			if (id.equals(element.getId())) {
				return element;
			}
		}
		return null;
	}

	public List<PortItem> getList() {
		return this.list;
	}

	public String[] getPorts() {
		String[] array = new String[list.size() + 2];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i).getName();
		}
		return array;
	}

}
