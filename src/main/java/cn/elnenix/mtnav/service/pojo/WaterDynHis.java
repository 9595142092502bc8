/*
 * Plain serializable holder of three values: an id string swzid, a float reading sw and a long
 * time sj. They are set by the constructor or setters and printed by toString, and nothing here
 * validates or converts them.
 */
package cn.elnenix.mtnav.service.pojo;

import java.io.Serializable;

/**
 * swzid varchar(32),sw float sj datetime
 */
public class WaterDynHis implements Serializable {
	private String swzid;
	private float  sw;
	private long  sj;

	public WaterDynHis() {
		super();
	}

	public WaterDynHis(String swzid, float sw, long sj) {
		super();
		this.swzid = swzid;
		this.sw = sw;
		this.sj = sj;
	}

	public String getSwzid() {
		return swzid;
	}

	public void setSwzid(String swzid) {
		this.swzid = swzid;
	}

	public float getSw() {
		return sw;
	}
	public void setSw(float sw) {
		this.sw = sw;
	}

	public long getSj() {
		return sj;
	}
	public void setSj(long sj) {
		this.sj = sj;
	}

	@Override
	public String toString() {
		return "WaterDynHis [swzid=" + swzid + ", sw=" + sw + ", sj=" + sj
				+ "]";
	}


}
