/*
 * LitePal-persisted form of a navigation notice, storing its geometry and buffer as strings, with
 * an int hasRead flag and a creation time. getHdtg converts a stored row into a Hdtg: it copies
 * the window, text and times, parses the buffer as an integer, projects the coordinates with
 * ZMercator and computes the bounding rectangle. isValid checks only whether the end time has
 * passed.
 */
package cn.elnenix.mtnav.service.pojo;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class HdtgInfo extends DataSupport implements Serializable{
    private long id ;
    private String hdtgName;
    private String hdtgText ;
    private String hdtgGeometryType;
    private String hdtgGeometry;
    /**
     * Parsed with Integer.parseInt in getHdtg, so null or non-integer text throws
     * NumberFormatException there.
     */
    private String hdtgGeometryBuff;
    private long dateStart;
    private long dateEnd;
    //标记信息是否已经被读取过了，没有的话，就进行标记，显示出警告图标
    private int hasRead = 0 ;

    private long createTime = System.currentTimeMillis() ;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getHdtgName() {
        return hdtgName;
    }

    public void setHdtgName(String hdtgName) {
        this.hdtgName = hdtgName;
    }

    public String getHdtgText() {
        return hdtgText;
    }

    public void setHdtgText(String hdtgText) {
        this.hdtgText = hdtgText;
    }

    public String getHdtgGeometryType() {
        return hdtgGeometryType;
    }

    public void setHdtgGeometryType(String hdtgGeometryType) {
        this.hdtgGeometryType = hdtgGeometryType;
    }

    public String getHdtgGeometry() {
        return hdtgGeometry;
    }

    public void setHdtgGeometry(String hdtgGeometry) {
        this.hdtgGeometry = hdtgGeometry;
    }

    public String getHdtgGeometryBuff() {
        return hdtgGeometryBuff;
    }

    public void setHdtgGeometryBuff(String hdtgGeometryBuff) {
        this.hdtgGeometryBuff = hdtgGeometryBuff;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }


    /**
     * 如果有效期内的信息返回true
     * @return
     */
    public boolean isValid(){
        // Checks only the end, inclusively; a notice whose start is still in the future also
        // counts as valid.
        return System.currentTimeMillis() - this.dateEnd <= 0;
    }



    public Hdtg getHdtg(){
        Hdtg hdtg = new Hdtg() ;
        hdtg.setDateEnd(dateEnd);
        hdtg.setDateStart(dateStart);
        hdtg.setCreateTime(createTime);
        // Parsed before the geometry, so a bad buffer value aborts the conversion before any point
        // is added.
        hdtg.setHdtgGeometryBuff(Integer.parseInt(this.hdtgGeometryBuff));
        hdtg.setHdtgGeometryType(hdtgGeometryType);
        hdtg.setHdtgName(hdtgName);
        hdtg.setHdtgText(hdtgText);
        if ("0".equals(hdtgGeometryType)) {
            if(hdtgGeometry!=null&&hdtgGeometry.length()>2) {
                // Drops the first and last characters and splits on commas. For example
                // "[120.5,30.2]" gives one point, projected with 120.5 as longitude and 30.2 as
                // latitude, the same order Hdtg.isNeedAlarm uses.
                String[] arrs = hdtgGeometry.substring(1, hdtgGeometry.length() - 1).split(",");
                hdtg.getPoses().add(ZMercator.toMapPoint(Double.parseDouble(arrs[0]), Double.parseDouble(arrs[1])));
            }
        } else {
            // Geometry of two characters or fewer, or null, leaves poses empty and cover unset.
            if(hdtgGeometry!=null&&hdtgGeometry.length()>2) {
                String[] arrs = hdtgGeometry.substring(1, hdtgGeometry.length() - 1).split(",");
                // Reads values in pairs: "[1,2,3,4]" gives points (1,2) and (3,4). An odd count
                // makes arrs[i + 1] go past the end and throw.
                for (int i = 0; i < arrs.length; i += 2) {
                    hdtg.getPoses().add(ZMercator.toMapPoint(Double.parseDouble(arrs[i]), Double.parseDouble(arrs[i + 1])));
                }
            }

        }


        //求出所有点的外接矩形范围
        if(hdtg.getPoses().size()>0){
            // Starts the rectangle at the first point and grows it to take in each further point.
            ZMapRect cover = new ZMapRect(hdtg.getPoses().get(0));
            if(hdtg.getPoses().size()>1){
                for(int i=1 ;i<hdtg.getPoses().size() ;i++){
                    cover.ensureCoverageOf(hdtg.getPoses().get(i));
                }
            }
            hdtg.setCover(cover);
        }
        return hdtg ;
    }
}
