/*
 * Stores one closest-approach result as eight double fields with getters and setters. CPA.CPAs
 * either creates one through the full constructor or rewrites every field of one it is given, so a
 * single instance can be reused across updates.
 */
package cn.elnenix.mtnav.aisService;

import java.io.Serializable;

/**
 * Holds one result as filled by CPA.CPAs. BCPA and relativeDir are radians from ComDisAndDir. TCPA
 * and relativeSpeed are negated there when the foot lies behind the track's start.
 */
public class CpaInfo implements Serializable{
	
	/**
	 * Distance from own ship to the foot on the relative track, the GetDistance result divided by
	 * 1852.
	 */
	private double CPA;
	private double TCPA;
	private double BCPA;
	private double crashLon;
	private double crashLat;
	private double relativeSpeed;
	/**
	 * Distance between the two ships' current positions, kept as GetDistance returns it, without
	 * the division applied to CPA.
	 */
	private double distance;
	private double relativeDir;
	public double getRelativeDir() {
		return relativeDir;
	}

	public void setRelativeDir(double dir) {
		relativeDir = dir;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double dis) {
		this.distance = dis;
	}

	public double getCPA() {
		return CPA;
	}

	public void setCPA(double cPA) {
		CPA = cPA;
	}

	public double getTCPA() {
		return TCPA;
	}

	public void setTCPA(double tCPA) {
		TCPA = tCPA;
	}

	public double getBCPA() {
		return BCPA;
	}

	public void setBCPA(double bCPA) {
		BCPA = bCPA;
	}

	public double getCrashLon() {
		return crashLon;
	}

	public void setCrashLon(double crashLon) {
		this.crashLon = crashLon;
	}

	public double getCrashLat() {
		return crashLat;
	}

	public void setCrashLat(double crashLat) {
		this.crashLat = crashLat;
	}

	public double getRelativeSpeed() {
		return relativeSpeed;
	}

	public void setRelativeSpeed(double relativeSpeed) {
		this.relativeSpeed = relativeSpeed;
	}

	/**
	 * crashLon comes before crashLat, and dis and rl fill distance and relativeDir; CPAs passes
	 * crashPoint[1] first to match this order.
	 */
	public CpaInfo(double cPA, double tCPA, double bCPA, double crashLon,
			double crashLat, double relativeSpeed,double dis,double rl) {
		super();
		CPA = cPA;
		TCPA = tCPA;
		BCPA = bCPA;
		this.crashLon = crashLon;
		this.crashLat = crashLat;
		this.relativeSpeed = relativeSpeed;
		this.distance = dis;
		this.relativeDir = rl;
	}

	public CpaInfo() {
		super();
	}

}
