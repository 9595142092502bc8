package cn.elnenix.mtnav.aisService;

import cn.elnenix.mtnav.util.SimulatePoint;

import java.io.Serializable;

/**
 * One AIS position report, plus a status text kept in step with navigationStatus, an ownship flag
 * and a receive time.
 */
public class PositionReportDTO implements Serializable{

	private int aisMessageType;       //AIS消息类型
    private int repeatIndicator;      //转发标志
    private int mmsi;                 //用户MMSI
    private int navigationStatus;     //用户航行状态
    private int rateOfTurn;           //回转率
    private double speedOverGround;   //对地航速
    private boolean positionAccurate; //位置精度
    private double longitude;         //经度
    private double latitude;          //纬度
    private double courseOverGround;  //对地航向
    private int trueHeading;          //真航向
    private int timestamp;            //时间戳
    private int maneuverIndicator;    //特殊机动指示
    private boolean raimUsed;         //RAIM标志
    private int radioStatus;          //循环信息
	/**
	 * Stays -1 until setOwnship is called.
	 */
	private int ownship = -1;         //是否是本船
	private String strStatus = "未知";//航行状态：例如 "锚泊"、"停泊"等
	private long lastTime;            //信息的更新接收时间
	
	public String getStrStatus() {
		return strStatus;
	}

	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}

	/**
	 * Only codes 0 to 8 have text. Any other code leaves strStatus as it was, so the previous text
	 * stays rather than going back to "未知".
	 */
	private void setStatus(int value) {
		switch(value){
			case 0:
				//发动机正在启动
				this.strStatus = "发动机启动中";
				break;
			case 1:
				//锚泊
				this.strStatus = "锚泊";
				break;
			case 2:
				//未指挥
				this.strStatus = "没有指挥";
				break;
			case 3:
				//受到限制的操纵性
				this.strStatus = "有限的机动性";
				break;
			case 4:
				//受吃水深度限制
				this.strStatus = "受它的吃水深度限制";
				break;
			case 5:
				//停泊
				this.strStatus = "停泊";
				break;
			case 6:
				//搁浅
				this.strStatus = "搁浅";		
				break;
			case 7:
				//从事捕鱼
				this.strStatus = "捕鱼中";
				break;
			case 8:
				//在航路航行中	
				this.strStatus = "在航路航行中";
				break;
			default:
				//真实状态未知
				break;
		}
	}

	/**
     * Get the message type.
     * @return message type
     */
    public int getAisMessageType() {
		return aisMessageType;
	}

	/**
     * Set the message type.
     * @param aisMessageType message type
     */
	public void setAisMessageType(int aisMessageType) {
		this.aisMessageType = aisMessageType;
	}

	/**
     * Get the repeat indicator.
     * @return the repeat indicator
     */
    public int getRepeatIndicator() {
		return repeatIndicator;
	}

	/**
     * Set the repeat indicator.
     * @param repeatIndicator repeat indicator
     */
	public void setRepeatIndicator(int repeatIndicator) {
		this.repeatIndicator = repeatIndicator;
	}

	/**
     * Get the MMSI number.
     * @return MMSI number
     */
	public int getMmsi() {
		return mmsi;
	}

	/**
     * Set the MMSI number.
     * @param mmsi MMSI number
     */
	public void setMmsi(int mmsi) {
		this.mmsi = mmsi;
	}

	/**
     * Get the navigation status.
     * @return navigation status
     */
	public int getNavigationStatus() {
		return navigationStatus;
	}

	/**
     * Set the navigation status.
     * @param navigationStatus navigation status
     */
	public void setNavigationStatus(int navigationStatus) {
		this.navigationStatus = navigationStatus;
		// The status text is refreshed here, and setStrStatus can override it afterwards.
		setStatus(navigationStatus);
	}

	/**
     * Get the rate of turn.
     * @return rate of turn
     */
	public double getRateOfTurn() {
		return rateOfTurn;
	}

	/**
     * Set the rate of turn.
     * @param rateOfTurn rate of turn
     */
	public void setRateOfTurn(int rateOfTurn) {
		this.rateOfTurn = rateOfTurn;
	}

	/**
     * Get the speed over ground.
     * @return speed over ground
     */
	public double getSpeedOverGround() {
		return speedOverGround;
	}

	/**
     * Set the speed over ground.
     * @param speedOverGround speed over ground
     */
	public void setSpeedOverGround(double speedOverGround) {
		this.speedOverGround = speedOverGround;
	}

	/**
     * Check whether the position is accurate.
     * @return whether the position is accurate
     */
	public boolean isPositionAccurate() {
		return positionAccurate;
	}

	/**
     * Set position accuracy status.
     * @param positionAccurate position accuracy status
     */
	public void setPositionAccurate(boolean positionAccurate) {
		this.positionAccurate = positionAccurate;
	}

	/**
     * Get the longitude.
     * @return longitude
     */
	public double getLongitude() {
		return longitude;
	}

	/**
     * Set the longitude.
     * @param longitude longitude
     */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
     * Get the latitude.
     * @return latitude
     */
	public double getLatitude() {
		return latitude;
	}

	/**
     * Set the latitude.
     * @param latitude latitude
     */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
     * Get the course over ground.
     * @return course over ground
     */
	public double getCourseOverGround() {
		return courseOverGround;
	}

	/**
     * Set the course over ground.
     * @param courseOverGround course over ground
     */
	public void setCourseOverGround(double courseOverGround) {
		this.courseOverGround = courseOverGround;
	}

	/**
     * Get the true heading.
     * @return true heading
     */
	public int getTrueHeading() {
		return trueHeading;
	}

	/**
     * Set the true heading.
     * @param trueHeading true heading
     */
	public void setTrueHeading(int trueHeading) {
		this.trueHeading = trueHeading;
	}

	/**
     * Get the time stamp.
     * @return time stamp
     */
	public int getTimestamp() {
		return timestamp;
	}

	/**
     * Set the time stamp.
     * @param timestamp time stamp
     */
	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	/**
     * Get the maneuver indicator.
     * @return maneuver indicator
     */
	public int getManeuverIndicator() {
		return maneuverIndicator;
	}

	/**
     * Set the maneuver indicator.
     * @param maneuverIndicator maneuver indicator
     */
	public void setManeuverIndicator(int maneuverIndicator) {
		this.maneuverIndicator = maneuverIndicator;
	}

	/**
     * Get RAIM indicator.
     * @return RAIM indicator
     */
	public boolean isRaimUsed() {
		return raimUsed;
	}

	/**
     * Set RAIM indicator.
     * @param raimUsed RAIM indicator
     */
	public void setRaimUsed(boolean raimUsed) {
		this.raimUsed = raimUsed;
	}

	/**
     * Get the radio status.
     * @return radio status
     */
	public int getRadioStatus() {
		return radioStatus;
	}

	/**
     * Set the radio status.
     * @param radioStatus radio status
     */
	public void setRadioStatus(int radioStatus) {
		this.radioStatus = radioStatus;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public int getOwnship() {
		return ownship;
	}

	public void setOwnship(int ownship) {
		this.ownship = ownship;
	}

	@Override
	public String toString() {
		// Leaves out repeat indicator, position accuracy, timestamp, maneuver indicator, RAIM,
		// radio status and ownship.
		return "PositionReportDTO [aisMessageType=" + aisMessageType
				+ ", mmsi=" + mmsi + ", navigationStatus=" + navigationStatus
				+ ", rateOfTurn=" + rateOfTurn + ", speedOverGround="
				+ speedOverGround + ", longitude=" + longitude + ", latitude="
				+ latitude + ", courseOverGround=" + courseOverGround
				+ ", trueHeading=" + trueHeading + ", lastTime=" + lastTime
				+ "]";
	}
	
	//对经纬度进行合法性的检验
	private boolean validate(double v,boolean islat){
		//判断是否是0，允许一定的误差
		if(Math.abs(v) < 1e-5){
			return false;
		}
		
		//对经纬度范围的检查
		double res;
		if(islat){
			//如果是纬度，超出±90即无效（AIS以91表示纬度不可用）
			res = v;
			if(res > 90 || res < -90){
				return false;
			}
		}else{
			//如果是经度，超出±180即无效（AIS以181表示经度不可用）
			res = v;
			if(res > 180 || res < -180){
				return false;
			}
		}
		
		// res is v itself, which the first check has already found non-zero. NaN fails none of
		// the checks and is reported valid.
		if(res == 0){
			return false;
		}
		
		return true;
	}
	
	//判断经纬度是否是有效
	public boolean isValid(){
		boolean state = false;
		
		// Both coordinates must pass.
		if(validate(this.latitude,true) && validate(this.longitude,false)){
			state = true;
		}
		
		return state;
	}
	
	/**
	 * Returns null for an invalid position. Longitude goes first, and course and speed are
	 * narrowed to float.
	 */
	public SimulatePoint getSimulatePoint(){

		return this.isValid() ? new SimulatePoint(this.longitude,this.latitude
				,(float)this.courseOverGround,(float)this.speedOverGround) : null;
	}
}
