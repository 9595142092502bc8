/*
 * A LitePal-backed record of the local chart data's version and the time it was updated. LitePal
 * fills id when the record is saved, and id is 0 before that. The no-argument constructor is kept
 * for LitePal to create instances when it reads rows back.
 */
package cn.elnenix.mtnav.service.pojo;

import org.litepal.crud.DataSupport;

/**
 * 本地海图数据的版本记录（LitePal 表）
 */
public class ChartVersion extends DataSupport {
	private long id;
	private int version;
	private long updateTime;

	public ChartVersion() {
	}

	public ChartVersion(int version, long updateTime) {
		this.version = version;
		this.updateTime = updateTime;
	}

	public long getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "ChartVersion [id=" + id + ", version=" + version + ", updateTime="
				+ updateTime + "]";
	}
}
