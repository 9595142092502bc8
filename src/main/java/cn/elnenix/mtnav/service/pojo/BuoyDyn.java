/*
 * Serializable holder for a buoy's changing state: its id, two status strings, a current-duty
 * value, a float position, the offset from the alert range and a report time. BuoyInfo keeps one
 * of these in buoyDyn and reads gzzt, hbddlm_jczt and zdsbsj from it when it builds its display
 * rows. Nothing here validates or converts the values.
 */
package cn.elnenix.mtnav.service.pojo;

import java.io.Serializable;

/**
 * gzzt	hbddlm_jczt		jd	wd	yjdpcjl	zdsbsj
 */
public class BuoyDyn implements Serializable {
	private String hb_id;
	private String gzzt;
	private String hbddlm_jczt;
	private String dqdz;	//当前当值
	private float  jd;
	private float  wd;
	private float   yjdpcjl; //与警戒范围偏差距离，正数表示漂离警戒范围外 但是在缓冲区内，负值表示在警戒范围之内
	/**
	 * BuoyInfo.getBuoyMessages passes this to SimpleDateFormat.format, so it is read as epoch
	 * milliseconds; zero prints the epoch start in the local time zone.
	 */
	private long  zdsbsj;
	
	public BuoyDyn() {
		super();
	}

	/**
	 * Takes the values in field declaration order and stores them as given.
	 */
	public BuoyDyn(String hb_id, String gzzt, String hbddlm_jczt, String dqdz,
			float jd, float wd, float yjdpcjl, long zdsbsj) {
		super();
		this.hb_id = hb_id;
		this.gzzt = gzzt;
		this.hbddlm_jczt = hbddlm_jczt;
		this.dqdz = dqdz;
		this.jd = jd;
		this.wd = wd;
		this.yjdpcjl = yjdpcjl;
		this.zdsbsj = zdsbsj;
	}
	

	public String getHb_id() {
		return hb_id;
	}
	public void setHb_id(String hb_id) {
		this.hb_id = hb_id;
	}
	public String getGzzt() {
		return gzzt;
	}
	public void setGzzt(String gzzt) {
		this.gzzt = gzzt;
	}
	public String getHbddlm_jczt() {
		return hbddlm_jczt;
	}
	public void setHbddlm_jczt(String hbddlm_jczt) {
		this.hbddlm_jczt = hbddlm_jczt;
	}
	public String getDqdz() {
		return dqdz;
	}
	public void setDqdz(String dqdz) {
		this.dqdz = dqdz;
	}
	public float getJd() {
		return jd;
	}
	public void setJd(float jd) {
		this.jd = jd;
	}
	public float getWd() {
		return wd;
	}
	public void setWd(float wd) {
		this.wd = wd;
	}
	public float getYjdpcjl() {
		return yjdpcjl;
	}
	public void setYjdpcjl(float yjdpcjl) {
		this.yjdpcjl = yjdpcjl;
	}
	public long getZdsbsj() {
		return zdsbsj;
	}
	public void setZdsbsj(long zdsbsj) {
		this.zdsbsj = zdsbsj;
	}
	@Override
	public String toString() {
		return "BuoyDyn [hb_id=" + hb_id + ", gzzt=" + gzzt
				+ ", hbddlm_jczt=" + hbddlm_jczt + ", dqdz=" + dqdz + ", jd="
				+ jd + ", wd=" + wd + ", yjdpcjl=" + yjdpcjl + ", zdsbsj="
				+ zdsbsj + "]";
	}
	
}
