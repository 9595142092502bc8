/*
 * Describes one chart entry from an area catalog as it is shown in the update list. It keeps the
 * entry's name, update time, file size text, owning area and url subfolder, plus the parsed map
 * element and an update flag. The four constructors differ only in which trailing fields they
 * fill; the others keep their defaults.
 */
package cn.elnenix.mtnav.chartsUpdate;

import cn.elnenix.mtnav.chartsViewer.files.I_ChartExplorer;

public class ChartInfo {
	public String name;
	public String updatetime;
	/**
	 * Text from the catalog. ChartListAdapter parses it as an integer byte count, so it must hold
	 * digits only.
	 */
	public String filesize;
	public String area;
	public String url;
	/**
	 * Stays 0 unless the six-argument constructor or setId supplies a value.
	 */
	public int id = 0;
	/**
	 * Read by the adapter through hasUpdate to choose between the idle and complete button look
	 * and to allow a download on click.
	 */
	public boolean hasNewUpdate = false;
	/**
	 * Package-private. It holds the MapFileListElement built from the same mapEntry attributes,
	 * with sector and fileSize filled in by the caller.
	 */
	I_ChartExplorer.MapFileListElement element;
	public ChartInfo(String name, String updatetime, String filesize) {
		this.name = name;
		this.updatetime = updatetime;
		this.filesize = filesize;
	}

	public ChartInfo(String name, String updatetime, String filesize, String area) {
		this.name = name;
		this.updatetime = updatetime;
		this.filesize = filesize;
		this.area = area;
	}

	public ChartInfo(String name, String updatetime, String filesize, String area, String url) {
		this.name = name;
		this.updatetime = updatetime;
		this.filesize = filesize;
		this.area = area;
		this.url = url;
	}
	public ChartInfo(String name, String updatetime, String filesize, String area, String url,int id) {
		this.name = name;
		this.updatetime = updatetime;
		this.filesize = filesize;
		this.area = area;
		this.url = url;
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getArea() {
		return area;
	}
	
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public String getUpdatetime() {
		return updatetime;
	}
	
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	
	public String getFilesize() {
		return filesize;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public I_ChartExplorer.MapFileListElement getElement() {
		return element;
	}

	public void setElement(I_ChartExplorer.MapFileListElement element) {
		this.element = element;
	}

	public void setHasNewUpdate(boolean hasNewUpdate) {
		this.hasNewUpdate = hasNewUpdate;
	}

	public boolean hasUpdate() {
		return hasNewUpdate;
	}
}
