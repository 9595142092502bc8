/*
 * A water-level sample whose fields are set by other code through setters. ChartActivity reads
 * only watertime and waterval, and watertime must parse with TimeStamp.sf for the point to land at
 * its own time.
 */
package cn.elnenix.mtnav.water;

/**
 * 水位过程线上的一点：水位站编号、时间（"yyyy-MM-dd HH:mm:ss"）和水位值
 */
public class Chart {
    private String water_id;
    private String watertime;
    private float waterval;

    public void setWater_id(String water_id) {
        this.water_id = water_id;
    }

    public String getWatertime() {
        return watertime;
    }

    public void setWatertime(String watertime) {
        this.watertime = watertime;
    }

    public float getWaterval() {
        return waterval;
    }

    public void setWaterval(float waterval) {
        this.waterval = waterval;
    }
}
