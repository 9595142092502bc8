/*
 * Carries a forecast for a channel line: a period, a forecast depth ybss and a value ybhk. Whcd
 * reads the period and ybss into its alarm text.
 */
package cn.elnenix.mtnav.service.pojo;

public class Ybwhcd {
	private String line_name;
	/**
	 * Both dates are epoch milliseconds, which Whcd formats as MM月dd日 in the default time zone.
	 */
	private long date_start;
	private long date_end;
	private float ybss;
	private float ybhk;
	public String getLine_name() {
		return line_name;
	}
	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}
	public long getDate_start() {
		return date_start;
	}
	public void setDate_start(long date_start) {
		this.date_start = date_start;
	}
	public long getDate_end() {
		return date_end;
	}
	public void setDate_end(long date_end) {
		this.date_end = date_end;
	}
	
	public float getYbss() {
		return ybss;
	}
	public void setYbss(float ybss) {
		this.ybss = ybss;
	}
	public float getYbhk() {
		return ybhk;
	}
	public void setYbhk(float ybhk) {
		this.ybhk = ybhk;
	}
	
	@Override
	public String toString() {
		return "Ybwhcd{" +
				"line_name='" + line_name + '\'' +
				", data_start=" + date_start +
				", date_end=" + date_end +
				", ybss=" + ybss +
				", ybhk=" + ybhk +
				'}';
	}
}
