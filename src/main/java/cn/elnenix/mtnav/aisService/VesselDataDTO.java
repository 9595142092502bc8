/*
 * Holds one vessel's AIS data: the decoded message fields, a PositionReportDTO for its latest
 * position, display flags and a CpaInfo. Length and width are sums of the antenna offsets,
 * recomputed only in setDimensionToStern, so the bow, port and starboard offsets must be set
 * before the stern one. setStaticInfo merges another record's static and voyage data into this
 * one. getShipInfo and getShipTypeInfo turn the fields into display strings.
 */
package cn.elnenix.mtnav.aisService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VesselDataDTO implements Serializable {

	private int aisMessageType;// Bit:6 用于消息的识别；库中取值范围：1~27
	private int repeatIndicator;// Bit:2 0--1--2--3 在海底电缆单波道广播工作模式下使用
	private int mmsi;// Bit:30 水上移动通信业务识别码；发射电台的唯一识别码 9开头的表示SAR
	private int aisVersion;// Bit:2 0--ITU-R M.1371-1
	private int imoNumber;// Bit:30 国际IMO编码，以数字表示
	private String callSign;// Bit:42 呼号和船名
	private String vesselName;
	private int shipType;// bit:8 船舶类型
	private int dimensionToBow;// bit:9 自船首到天线
	private int dimensionToStern;// bit:9 自船尾到天线
	private int dimensionToPort;// bit:6 到左舷
	private int dimensionToStarboard;// bit:6 到右舷
	private int positionFixType;// Bit:4 电子定位系统定位类型
	private int etaMonth;// Bit:4 预计到达目的地的时间 (不准)
	private int etaDay;// Bit:5
	private int etaHour;// Bit:5
	private int etaMinute;// Bit:6
	private double draught;// Bit:8 最大静态吃水 合法
	private String destination;// Bit:120 6-bit ASCII字符数乘以6得到的值 目的港
	private boolean terminalReady;// Bit:1 数据终端准备就绪招标
	/**
	 * Null until set; getShipInfo then leaves the position columns empty.
	 */
	private PositionReportDTO position;// 前面3条短报文组合的位置报告

	// 附加信息
	private boolean isOwnShip = false;// 是否是本船
	private boolean isAlarm = false;// 是否报警
	/**
	 * Starts true while isLosed starts false, so a new record counts as live and locked until a
	 * setter says otherwise.
	 */
	private boolean isAlive = true;// 是否还活着
	private boolean isLosed = false;// 是否还失锁
	private boolean isSelected = false;// 点选

	private double shipLength; // 该属性并未在AIS报文中
	// 出现,由dimensionToBow和dimensionToStern两个属性计算得来
	private double shipWidth; // 该属性并未在AIS报文中
	// 出现,由dimensionToPort和dimensionToStarboard两个属性计算得来

	private CpaInfo cpaInfo = null;

	public CpaInfo getCpaInfo() {
		return cpaInfo;
	}

	public void setCpaInfo(CpaInfo cpaInfo) {
		this.cpaInfo = cpaInfo;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	public boolean isAlive() {
		return isAlive;
	}

	public void setLosed(boolean isLosed) {
		this.isLosed = isLosed;
	}

	public boolean isLosed() {
		return isLosed;
	}

	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

	public boolean isOwnShip() {
		return isOwnShip;
	}

	public void setOwnShip(boolean isOwnShip) {
		this.isOwnShip = isOwnShip;
	}

	public double getShipLength() {
		return shipLength;
	}

	/**
	 * Overwrites the derived value; the next setDimensionToStern call replaces it again.
	 */
	public void setShipLength(double d) {
		shipLength = d;
	}

	public double getShipWidth() {
		return shipWidth;
	}

	public void setShipWidth(double d) {
		shipWidth = d;
	}

	public PositionReportDTO getPosition() {
		return position;
	}

	public void setPosition(PositionReportDTO position) {
		this.position = position;
	}

	/**
	 * Copies IMO, call sign, name, type, ETA, draught, destination, length and width from vd;
	 * MMSI, the message header fields, the raw dimension offsets, position and the display flags
	 * keep their current values.
	 */
	public void setStaticInfo(VesselDataDTO vd) {
		imoNumber = vd.imoNumber;
		callSign = vd.callSign;
		vesselName = vd.vesselName;
		shipType = vd.shipType;
		etaDay = vd.etaDay;
		etaHour = vd.etaHour;
		etaMinute = vd.etaMinute;
		etaMonth = vd.etaMonth;
		draught = vd.draught;
		destination = vd.destination;
		shipLength = vd.shipLength;
		shipWidth = vd.shipWidth;
	}

	/**
	 * Returns 17 strings in fixed order: name, MMSI, call sign, IMO, latitude, longitude, true
	 * heading, course, type label, navigation status, speed, length, width, draught, destination,
	 * ETA, last report time. Name, call sign and destination go in as they are, so they can be
	 * null.
	 */
	public String[] getShipInfo() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd HH:mm");
		Date date;
		String Default = "";
		String desTime = Default;
		String lastTime = Default;

		// An ETA month of 0 is taken as no ETA and leaves that column empty. The date starts from
		// now, so the year is the current one, and Date is lenient, so out-of-range day or hour
		// values roll into neighbouring dates.
		if (etaMonth != 0) {
			date = new Date();
			// On 31 January, setting month 2 directly would give 31 February, which rolls into
			// early March.
			date.setDate(1);// 先设为1日，免得今天的日数超出该月天数时设置月份滚入下个月
			date.setMonth(etaMonth - 1);// 设置月（AIS月份1~12，Date月份从0开始）
			date.setDate(etaDay);// 设置日期
			date.setHours(etaHour);// 设置小时
			date.setMinutes(etaMinute);// 设置分

			desTime = sf.format(date);// 获取时间
		}

		String[] ss;
		if (position != null) {
			// The Date constructor reads getLastTime as epoch milliseconds.
			lastTime = sf.format(new Date(position.getLastTime()));

			ss = new String[] { vesselName, "" + mmsi, callSign, "" + imoNumber, "" + position.getLatitude(),
					"" + position.getLongitude(), "" + position.getTrueHeading(), "" + position.getCourseOverGround(),
					getShipTypeInfo(), "" + position.getNavigationStatus(), "" + position.getSpeedOverGround(),
					"" + shipLength, "" + shipWidth, "" + draught, destination, desTime, lastTime };
		} else {
			// Without a position, the six position-derived columns and the last report time are
			// empty strings.
			ss = new String[] { vesselName, "" + mmsi, callSign, "" + imoNumber, Default, Default, Default, Default,
					getShipTypeInfo(), Default, Default, "" + shipLength, "" + shipWidth, "" + draught, destination,
					desTime, lastTime };
		}

		return ss;
	}

	/**
	 * Maps the AIS ship type code to a Chinese label, falling back to the unknown label for any
	 * unlisted code, such as 0 to 9, 16 to 19 or 100 and above. In the 20s, 40s, 60s, 70s, 80s and
	 * 90s, codes ending 1 to 4 add hazardous cargo category A to D, and codes ending 0 or 5 to 9
	 * get the plain label. Codes 38, 39, 56, 57 and 59 map to the undefined label.
	 */
	public String getShipTypeInfo() {
		String shiptype = "未知";

		switch (shipType) {
		case 10:
			shiptype = "助航设施";
			break;

		case 11:
			shiptype = "固定助航设施";
			break;

		case 12:
			shiptype = "浮动助航设施";
			break;

		case 13:
			shiptype = "飞行物";
			break;

		case 14:
			shiptype = "B类船舶";
			break;

		case 15:
			shiptype = "AIS基站";
			break;

		case 20:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
			shiptype = "WIG";
			break;

		case 21:
			shiptype = "WIG（载有A类危险、有害或污染货物)";
			break;

		case 22:
			shiptype = "WIG（载有B类危险、有害或污染货物)";
			break;

		case 23:
			shiptype = "WIG（载有C类危险、有害或污染货物)";
			break;

		case 24:
			shiptype = "WIG（载有D类危险、有害或污染货物)";
			break;

		case 30:
			shiptype = "渔船";
			break;

		case 31:
			shiptype = "牵引船";
			break;

		case 32:
			shiptype = "牵引船（长度超过200m或宽度超过25m)";
			break;

		case 33:
			shiptype = "从事挖泥或水下作业";
			break;

		case 34:
			shiptype = "从事水下作业";
			break;

		case 35:
			shiptype = "从事军事作业";
			break;

		case 36:
			shiptype = "帆船";
			break;

		case 37:
			shiptype = "游艇";
			break;

		case 38:
			shiptype = "未定义";
			break;

		case 39:
			shiptype = "未定义";
			break;

		case 40:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
			shiptype = "HSC";
			break;

		case 41:
			shiptype = "HSC（载有A类危险、有害或污染货物)";
			break;

		case 42:
			shiptype = "HSC（载有B类危险、有害或污染货物)";
			break;

		case 43:
			shiptype = "HSC（载有C类危险、有害或污染货物)";
			break;

		case 44:
			shiptype = "HSC（载有D类危险、有害或污染货物)";
			break;

		case 50:
			shiptype = "引航船";
			break;

		case 51:
			shiptype = "搜救船";
			break;

		case 52:
			shiptype = "拖轮";
			break;

		case 53:
			shiptype = "港口补给船";
			break;

		case 54:
			shiptype = "装备排污设施的船舶";
			break;

		case 55:
			shiptype = "执法船";
			break;

		case 56:
			shiptype = "未定义";
			break;

		case 57:
			shiptype = "未定义";
			break;

		case 58:
			shiptype = "医药运输船";
			break;

		case 59:
			shiptype = "未定义";
			break;

		case 60:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
			shiptype = "客轮";
			break;

		case 61:
			shiptype = "客轮（载有A类危险、有害或污染货物)";
			break;

		case 62:
			shiptype = "客轮（载有B类危险、有害或污染货物)";
			break;

		case 63:
			shiptype = "客轮（载有C类危险、有害或污染货物)";
			break;

		case 64:
			shiptype = "客轮（载有D类危险、有害或污染货物)";
			break;

		case 70:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
			shiptype = "货轮";
			break;

		case 71:
			shiptype = "货轮（载有A类危险、有害或污染货物)";
			break;

		case 72:
			shiptype = "货轮（载有B类危险、有害或污染货物)";
			break;

		case 73:
			shiptype = "货轮（载有C类危险、有害或污染货物)";
			break;

		case 74:
			shiptype = "货轮（载有D类危险、有害或污染货物)";
			break;

		case 80:
		case 85:
		case 86:
		case 87:
		case 88:
		case 89:
			shiptype = "油轮";
			break;

		case 81:
			shiptype = "油轮（载有A类危险、有害或污染货物)";
			break;

		case 82:
			shiptype = "油轮（载有B类危险、有害或污染货物)";
			break;

		case 83:
			shiptype = "油轮（载有C类危险、有害或污染货物)";
			break;

		case 84:
			shiptype = "油轮（载有D类危险、有害或污染货物)";
			break;

		case 90:
		case 95:
		case 96:
		case 97:
		case 98:
		case 99:
			shiptype = "其他船舶";
			break;

		case 91:
			shiptype = "其他船舶（载有A类危险、有害或污染货物)";
			break;

		case 92:
			shiptype = "其他船舶（载有B类危险、有害或污染货物)";
			break;

		case 93:
			shiptype = "其他船舶（载有C类危险、有害或污染货物)";
			break;

		case 94:
			shiptype = "其他船舶（载有D类危险、有害或污染货物)";
			break;
		}

		return shiptype;
	}

	public int getAisMessageType() {
		return aisMessageType;
	}

	public void setAisMessageType(int aisMessageType) {
		this.aisMessageType = aisMessageType;
	}

	public int getRepeatIndicator() {
		return repeatIndicator;
	}

	public void setRepeatIndicator(int repeatIndicator) {
		this.repeatIndicator = repeatIndicator;
	}

	public int getMmsi() {
		return mmsi;
	}

	public void setMmsi(int mmsi) {
		this.mmsi = mmsi;
	}

	public int getAisVersion() {
		return aisVersion;
	}

	public void setAisVersion(int aisVersion) {
		this.aisVersion = aisVersion;
	}

	public int getImoNumber() {
		return imoNumber;
	}

	public void setImoNumber(int imoNumber) {
		this.imoNumber = imoNumber;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getVesselName() {
		return vesselName;
	}

	public void setVesselName(String vesselName) {
		this.vesselName = vesselName;
	}

	public int getShipType() {
		return shipType;
	}

	public void setShipType(int shipType) {
		this.shipType = shipType;
	}

	public int getDimensionToBow() {
		return dimensionToBow;
	}

	public void setDimensionToBow(int dimensionToBow) {
		this.dimensionToBow = dimensionToBow;
	}

	public int getDimensionToStern() {
		return dimensionToStern;
	}

	/**
	 * Uses the offsets held at this moment: with bow 100, port 10 and starboard 8 already set,
	 * stern 20 gives length 120 and width 18. Later changes to bow, port or starboard are not
	 * reflected until this setter runs again.
	 */
	public void setDimensionToStern(int dimensionToStern) {
		this.dimensionToStern = dimensionToStern;
		// 获取船的宽度和长度
		shipLength = dimensionToBow + dimensionToStern;
		shipWidth = dimensionToPort + dimensionToStarboard;
	}

	public int getDimensionToPort() {
		return dimensionToPort;
	}

	public void setDimensionToPort(int dimensionToPort) {
		this.dimensionToPort = dimensionToPort;
	}

	public int getDimensionToStarboard() {
		return dimensionToStarboard;
	}

	public void setDimensionToStarboard(int dimensionToStarboard) {
		this.dimensionToStarboard = dimensionToStarboard;
	}

	public int getPositionFixType() {
		return positionFixType;
	}

	public void setPositionFixType(int positionFixType) {
		this.positionFixType = positionFixType;
	}

	public int getEtaMonth() {
		return etaMonth;
	}

	public void setEtaMonth(int etaMonth) {
		this.etaMonth = etaMonth;
	}

	public int getEtaDay() {
		return etaDay;
	}

	public void setEtaDay(int etaDay) {
		this.etaDay = etaDay;
	}

	public int getEtaHour() {
		return etaHour;
	}

	public void setEtaHour(int etaHour) {
		this.etaHour = etaHour;
	}

	public int getEtaMinute() {
		return etaMinute;
	}

	public void setEtaMinute(int etaMinute) {
		this.etaMinute = etaMinute;
	}

	public double getDraught() {
		return draught;
	}

	public void setDraught(double draught) {
		this.draught = draught;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public boolean isTerminalReady() {
		return terminalReady;
	}

	public void setTerminalReady(boolean terminalReady) {
		this.terminalReady = terminalReady;
	}

	/**
	 * Lists only the message, identity, type, ETA and destination fields; position, dimensions and
	 * flags are left out.
	 */
	@Override
	public String toString() {
		return "VesselDataDTO [aisMessageType=" + aisMessageType + ", mmsi=" + mmsi + ", imoNumber=" + imoNumber
				+ ", callSign=" + callSign + ", vesselName=" + vesselName + ", shipType=" + shipType + ", etaMonth="
				+ etaMonth + ", etaDay=" + etaDay + ", etaHour=" + etaHour + ", etaMinute=" + etaMinute
				+ ", destination=" + destination + "]";
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}

}
