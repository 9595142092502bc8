/*
 * Holds one area parsed from the top-level catalog: its letter, name, url subfolder, file size
 * text and the charts it contains. The adapter reads it as a list group.
 */
package cn.elnenix.mtnav.chartsUpdate;

import java.util.ArrayList;

/**
 * One folder from the top-level catalog. Its chartList is replaced, on the UI thread, whenever the
 * area's own catalog is loaded.
 */
public class AreaInfo {
	public String Letter;
	public String Name;
	public String Url;
	public String filesize;
	public ArrayList<ChartInfo> chartList;
	/**
	 * Progress code for the area. ChartsCheck resets it to 0 before loading, and the adapter's
	 * group view and click handler read and change it.
	 */
	public int state = 0;
	public AreaInfo(String Letter, String Name, String url, String filesize) {
		chartList = new ArrayList<ChartInfo>();
		this.Letter = Letter;
		this.Name = Name;
		this.Url = url;
		this.filesize = filesize;
	}
	
	public void setLetter(String Letter) {
		this.Letter = Letter;
	}
	public String getLetter() {
		return Letter;
	}
	public void setName(String Name) {
		this.Name = Name;
	}
	public String getName() {
		return Name;
	}
	public void setUrl(String url) {
		this.Url = url;
	}
	public String getUrl() {
		return Url;
	}
	public void setChartList(ArrayList<ChartInfo> list) {
		this.chartList = list;
	}
	public ArrayList<ChartInfo> getChartList() {
		return this.chartList;
	}
	public void setFilesize(String size) {
		filesize = size;
	}
	public String getFilesize(){
		return this.filesize;
	}
}
