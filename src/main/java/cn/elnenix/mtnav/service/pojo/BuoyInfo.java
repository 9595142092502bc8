/*
 * Serializable record of a buoy's fixed attributes plus an optional BuoyDyn with its live state.
 * AbBuoyInfo reads the two jdwz_84 coordinates to measure how far a vessel is from the buoy.
 * getBuoyMessages flattens the record into a fixed-order array of display strings and fills the
 * live-state slots only when buoyDyn is set. initImgPath trims hbtlpz to its last path segment,
 * and isSelected lets callers mark a buoy whose warning has already been played.
 */
package cn.elnenix.mtnav.service.pojo;

import java.io.Serializable;
import java.text.SimpleDateFormat;

//id	hbmc	hbdl	hbzl	qqu	afb	ab	cd	fw	jl	bsys	dbxz	dbys	zxaqjl	hdyyjl	hbxz	xhzqsgzq	xhsxsgjz	xhsgzq	jdwz_84jd	
//jdwz_84wd	hbtlpz	hbphoto	ypy	xpy

public class BuoyInfo implements Serializable {
	private String id;
	private String hbmc;
	private String hbdl;
	private String hbzl;
	private String qqu;
	private String afb;
	private String ab;
	private String cd;
	private float fw;
	private int jl;
	private String bsys;
	private String dbxz;
	private String dbys;
	private String zxaqjl;
	private int hdyyjl;
	private String hbxz;
	private int xhzqsgzq;
	private String xhsxsgjz;
	private int xhsgzq;
	/**
	 * Passed as longitude and latitude, in that order, to Distance.GetDistance by
	 * AbBuoyInfo.isNeedAlarm.
	 */
	private float jdwz_84jd;
	private float jdwz_84wd;
	private String hbtlpz;
	private String hbphoto;
	private int ypy;
	private int xpy;
	private String dzxx;  //电子信息
	/**
	 * May stay null; getBuoyMessages checks it and substitutes empty strings for the values it
	 * would supply.
	 */
	private BuoyDyn buoyDyn ;
	
	private boolean isSelected = false ;  //播放警告时使用的属性，标记当前航标是否已经播放过了。
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHbmc() {
		return hbmc;
	}
	public void setHbmc(String hbmc) {
		this.hbmc = hbmc;
	}
	public String getHbdl() {
		return hbdl;
	}
	public void setHbdl(String hbdl) {
		this.hbdl = hbdl;
	}
	public String getHbzl() {
		return hbzl;
	}
	public void setHbzl(String hbzl) {
		this.hbzl = hbzl;
	}
	public String getQqu() {
		return qqu;
	}
	public void setQqu(String qqu) {
		this.qqu = qqu;
	}
	public String getAfb() {
		return afb;
	}
	public void setAfb(String afb) {
		this.afb = afb;
	}
	public String getAb() {
		return ab;
	}
	public void setAb(String ab) {
		this.ab = ab;
	}
	public String getCd() {
		return cd;
	}
	public void setCd(String cd) {
		this.cd = cd;
	}
	public float getFw() {
		return fw;
	}
	public void setFw(float fw) {
		this.fw = fw;
	}
	public int getJl() {
		return jl;
	}
	public void setJl(int jl) {
		this.jl = jl;
	}
	public String getBsys() {
		return bsys;
	}
	public void setBsys(String bsys) {
		this.bsys = bsys;
	}
	public String getDbxz() {
		return dbxz;
	}
	public void setDbxz(String dbxz) {
		this.dbxz = dbxz;
	}
	public String getDbys() {
		return dbys;
	}
	public void setDbys(String dbys) {
		this.dbys = dbys;
	}
	public String getZxaqjl() {
		return zxaqjl;
	}
	public void setZxaqjl(String zxaqjl) {
		this.zxaqjl = zxaqjl;
	}
	public int getHdyyjl() {
		return hdyyjl;
	}
	
	public void setHdyyjl(int hdyyjl) {
		this.hdyyjl = hdyyjl;
	}
	public String getHbxz() {
		return hbxz;
	}
	public void setHbxz(String hbxz) {
		this.hbxz = hbxz;
	}
	public int getXhzqsgzq() {
		return xhzqsgzq;
	}
	public void setXhzqsgzq(int xhzqsgzq) {
		this.xhzqsgzq = xhzqsgzq;
	}
	public String getXhsxsgjz() {
		return xhsxsgjz;
	}
	public void setXhsxsgjz(String xhsxsgjz) {
		this.xhsxsgjz = xhsxsgjz;
	}
	public int getXhsgzq() {
		return xhsgzq;
	}
	public void setXhsgzq(int xhsgzq) {
		this.xhsgzq = xhsgzq;
	}
	public float getJdwz_84jd() {
		return jdwz_84jd;
	}
	public void setJdwz_84jd(float jdwd_84jd) {
		this.jdwz_84jd = jdwd_84jd;
	}
	public float getJdwz_84wd() {
		return jdwz_84wd;
	}
	public void setJdwz_84wd(float jdwd_84wd) {
		this.jdwz_84wd = jdwd_84wd;
	}
	public String getHbtlpz() {
		return hbtlpz;
	}
	public void setHbtlpz(String hbtlpz) {
		this.hbtlpz = hbtlpz;
	}
	public void setHbphoto(String hbphoto){
		this.hbphoto=hbphoto;
	}
	public String getHbphoto(){
		return hbphoto;
	}
	public int getYpy() {
		return ypy;
	}
	public void setYpy(int ypy) {
		this.ypy = ypy;
	}
	public int getXpy() {
		return xpy;
	}
	public void setXpy(int xpy) {
		this.xpy = xpy;
	}
	public BuoyDyn getBuoyDyn() {
		return buoyDyn;
	}
	public void setBuoyDyn(BuoyDyn buoyDyn) {
		this.buoyDyn = buoyDyn;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


	/**
	 * Keeps only the text after the last '/', for example "img/buoy/a.png" becomes "a.png". With
	 * no slash, lastIndexOf gives -1 and substring(0) leaves the value unchanged, so calling this
	 * twice is harmless.
	 */
	public void initImgPath() {
		if (this.hbtlpz != null) {
			int j = this.hbtlpz.lastIndexOf("/");

			this.hbtlpz = this.hbtlpz.substring(j+1);
		}
}

	public String getDzxx() {
		return dzxx;
	}

	public void setDzxx(String dzxx) {
		this.dzxx = dzxx;
	}

	@Override
	public String toString() {
		return "BuoyInfo [id=" + id + ", hbmc=" + hbmc + ", hbdl=" + hbdl
				+ ", hbzl=" + hbzl + ", qqu=" + qqu + ", afb=" + afb + ", ab="
				+ ab + ", cd=" + cd + ", fw=" + fw + ", jl=" + jl + ", bsys="
				+ bsys + ", dbxz=" + dbxz + ", dbys=" + dbys + ", zxaqjl="
				+ zxaqjl + ", hdyyjl=" + hdyyjl + ", hbxz=" + hbxz
				+ ", xhzqsgzq=" + xhzqsgzq + ", xhsxsgjz=" + xhsxsgjz
				+ ", xhsgzq=" + xhsgzq + ", jdwz_84jd=" + jdwz_84jd
				+ ", jdwz_84wd=" + jdwz_84wd + ", hbtlpz=" + hbtlpz
				+ ", hbphoto=" + hbphoto + ", ypy=" + ypy + ", xpy=" + xpy
				+ ", dzxx=" + dzxx + ", buoyDyn=" + buoyDyn + ", isSelected="
				+ isSelected + "]";
	}


	/**
	 * 获取航标的信息
	 * @return
	 */
	public String[] getBuoyMessages() {
		// Both branches build exactly 20 entries in the same order, so callers can read them by
		// position. Index 0 is the name, and the live-state slots are 2, 3 and 5. The hidden id is
		// last, at index 19. xhzqsgzq, xhsxsgjz, hbtlpz, hbphoto, ypy and xpy are not included.
		String[] infos;

		// A new formatter per call, using the default time zone and locale.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");   //将毫秒数转换为时间格式
		if (this.buoyDyn != null) {
			// String fields go into the array as they are, so any that are null stay null; only
			// zxaqjl is replaced with "" when null.
			infos = new String[] { getHbmc(), 
					getHbzl(), 
					buoyDyn.getGzzt(),	//工作状态
					buoyDyn.getHbddlm_jczt(),	//航标与锚（定位）的连接状态
					getDzxx(),  //电子信息
					sf.format(buoyDyn.getZdsbsj()), //zdsbsj
					getQqu(),
					getAfb(),
					getAb(), 
					getCd(),
					String.valueOf(getFw()), //方位角度
					String.valueOf(getJl()), 
					getBsys(), 
					getDbxz(), 
					getDbys(), 
					String.valueOf(getZxaqjl()==null?"":getZxaqjl()), 
					String.valueOf(getHdyyjl()), 
					getHbxz(), 
					String.valueOf(getXhsgzq()),
					this.id	//隐藏的字段
					 } ;
		}else{
			// Without live data, slots 2, 3 and 5 become "" so the positional layout stays the
			// same as the other branch.
			infos = new String[] { getHbmc(), 
					getHbzl(), 
					"",
					"",
					getDzxx(),  //电子信息
					"",
					getQqu(),
					getAfb(),
					getAb(), 
					getCd(),
					String.valueOf(getFw()), //方位角度
					String.valueOf(getJl()), 
					getBsys(), 
					getDbxz(), 
					getDbys(), 
					String.valueOf(getZxaqjl()==null?"":getZxaqjl()), 
					String.valueOf(getHdyyjl()), 
					getHbxz(), 
					String.valueOf(getXhsgzq()),
					this.id	//隐藏的字段
					 } ;
		}
		return infos;
	}
	
	
}
