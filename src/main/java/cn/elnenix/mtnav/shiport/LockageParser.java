/*
 * Builds an in-memory list of lock entries at construction, reading XML from the chart storage
 * folder if that file exists and from the bundled asset otherwise; the two sources are never
 * merged. Each lockage element becomes a LockageItem with an int id, float coordinates, a name and
 * a url. Lookups, the name array and addLockageItem all work on that one list.
 */
package cn.elnenix.mtnav.shiport;

import android.content.res.AssetManager;

import cn.elnenix.chart.xml.XMLParser;
import cn.elnenix.mtnav.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class LockageParser {
	String path = Constants.CHART_SAVE_PATH + "port/lockages.xml";

	/**
	 * Returned directly by getList, so callers edit this same list.
	 */
	List<LockageItem> list = new ArrayList<LockageItem>();
	private AssetManager am;

	public LockageParser(AssetManager am_) {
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
			// A missing or non-numeric lat, lon or id throws, which ends the loop silently; items
			// parsed before it stay in the list.
			for (Element e : p.getElementsList("//lockage")) {
				String name = e.getAttribute("name");
				float lat = Float.parseFloat(e.getAttribute("lat"));
				float lon = Float.parseFloat(e.getAttribute("lon"));
				int id = Integer.parseInt(e.getAttribute("id"));
				String url = e.getAttribute("url");
				list.add(new LockageItem(id, name, lat, lon, url));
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

			// Same parsing as loadFromLocal, reading the asset stream instead of the file path.
			p.load(this.am.open("lockages.xml"));
			for (Element e : p.getElementsList("//lockage")) {
				String name = e.getAttribute("name");
				float lat = Float.parseFloat(e.getAttribute("lat"));
				float lon = Float.parseFloat(e.getAttribute("lon"));
				int id = Integer.parseInt(e.getAttribute("id"));
				String url = e.getAttribute("url");
				list.add(new LockageItem(id, name, lat, lon, url));
			}
		} catch (Exception e) {
		}

	}

	public void addLockageItem(LockageItem p) {
		// Upsert by id: a new id is appended, while for a known id only lat and lon are copied, so
		// name and url keep their first values.
		LockageItem element = getLockageItemById(p.getId());
		if (element == null) {
			list.add(p);
		} else {
			element.setLat(p.getLat());
			element.setLon(p.getLon());
		}

	}

	public LockageItem getLockageItemByName(String name) {
		for (LockageItem element : list) {
			// A null name throws here; the first entry with an equal name wins, and null means no
			// match.
			if (name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}

	public LockageItem getLockageItemById(int id) {
		for (LockageItem element : list) {
			if (id == element.getId()) {
				return element;
			}
		}
		return null;
	}

	public List<LockageItem> getList() {
		return this.list;
	}

	public String[] getLockages() {
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i).getName();

		}
		return array;
	}

}
