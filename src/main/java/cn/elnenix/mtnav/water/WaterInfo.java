/*
 * Holds one water station's reading, position and selection state. The list screen reads and
 * writes its public fields directly, and toString prints every field.
 */
package cn.elnenix.mtnav.water;

public class WaterInfo {
    public String waterId;
    public String waterName;
    public float waterVal;
    public long waterDate;
    public double longitude; // 经度
    public double latitude; // 纬度
    /**
     * WaterLevelActivity sorts its list by this value, largest first.
     */
    public long mileage; // 距离
    /**
     * Set on the row the user taps and cleared when another row is tapped or the station view is
     * chosen.
     */
    public boolean isSelected; // 是否被选中
    
    //中汽工程数据
    public String zrgcsj; //左人工测数据
    public String zrgc;
    public String zrdcsj; //左动测数据
    public String zrdc;
    public String zrgcsj1; //右人工测数据
    public String zrgc1;
    public String zrdcsj1; //右动测数据
    public String zrdc1;
    
    public WaterInfo() {
        
    }

    @Override
    public String toString() {
        return "WaterInfo [waterId=" + waterId + ", waterName=" + waterName
                + ", waterVal=" + waterVal + ", waterDate=" + waterDate
                + ", longitude=" + longitude + ", latitude=" + latitude
                + ", mileage=" + mileage + ", isSelected=" + isSelected
                + ", zrgcsj=" + zrgcsj + ", zrgc=" + zrgc + ", zrdcsj="
                + zrdcsj + ", zrdc=" + zrdc + ", zrgcsj1=" + zrgcsj1
                + ", zrgc1=" + zrgc1 + ", zrdcsj1=" + zrdcsj1 + ", zrdc1="
                + zrdc1 + "]";
    }
}
