/*
 * Holds one navigation notice with its validity window, buffer distance, projected map points and
 * their bounding rectangle, and decides when a ship should be warned about it. HdtgInfo.getHdtg
 * builds these from stored strings. The longitude/latitude overload of isNeedAlarm projects the
 * position with ZMercator and checks the nearest distance for any geometry type. The rectangle
 * overload first requires the map view to cover the single point (type "0") or to cross cover (any
 * other type). Both overloads share the inherited lastAlarm, so a hit from either one suppresses
 * both for INTERVAL_TIME.
 */
package cn.elnenix.mtnav.service.pojo;

import cn.elnenix.mtnav.alarm.ZLineCalc;
import cn.elnenix.mtnav.util.Distance;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.utils.std.ZMercator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据得到的hdtg构建的对象
 */
public class Hdtg extends AbasAlarm  implements Serializable {
    private String hdtgName;
    private String hdtgText;
    private String hdtgGeometryType;
    private List<ZMapPoint> poses = new ArrayList<ZMapPoint>() ;	//类型为0时，直接使用poses.get(0)来判断点所在的位置即可，缓冲距离为hdtgGeometryBuff米
    //类型为1时，需要使用线来判断点所在的位置，使用点到线的算法
    private int hdtgGeometryBuff;
    private long dateStart;
    private long dateEnd;
    /**
     * Left null unless set; HdtgInfo.getHdtg sets it only when at least one point was parsed.
     */
    private ZMapRect cover;

    /**
     * Defaults to construction time; HdtgInfo.getHdtg overwrites it with the stored value.
     */
    private long createTime = System.currentTimeMillis() ;


    public String getHdtgName() {
        return hdtgName;
    }

    public void setHdtgName(String hdtgName) {
        this.hdtgName = hdtgName;
    }

    public String getHdtgText() {
        return hdtgText;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public List<ZMapPoint> getPoses() {
        return poses;
    }

    public void setPoses(List<ZMapPoint> poses) {
        this.poses = poses;
    }

    public int getHdtgGeometryBuff() {
        return hdtgGeometryBuff;
    }

    public void setHdtgGeometryBuff(int hdtgGeometryBuff) {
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

    public ZMapRect getCover() {
        return cover;
    }

    public void setCover(ZMapRect cover) {
        this.cover = cover;
    }

    @Override
    public String getAlarmMessage(int dis) {
        // Ignores the distance and always returns the notice text.
        return this.hdtgText;
    }

    @Override
    public boolean isNeedAlarm(double lon, double lat) {
        //在有效期内、距离小于缓冲距离且超过报警间隔时才报警
        boolean flag = false;
        // The window is inclusive at both ends: the notice is active when dateStart <= now <=
        // dateEnd.
        if(this.dateEnd-System.currentTimeMillis()>=0&&this.dateStart-System.currentTimeMillis() <=0){
            //移动距离控制
            if (this.nearstDisToHdtg(ZMercator.toMapPoint(lon , lat)) < this.hdtgGeometryBuff
                    &&System.currentTimeMillis() -this.getLastAlarm() >AbasAlarm.INTERVAL_TIME){
                // Renewed only on a hit, so later calls return false for more than 2 minutes even
                // while still inside the buffer.
                this.setLastAlarm(System.currentTimeMillis());
                flag =true ;
            }
        }
        return  flag;
    }


    /**
     * 添加具体根据地图的当前范围和航行调管消息的范围的矩形判断是否是相交的各类型的判断逻辑
     * @param rect
     * @param shipPos
     * @return
     */
    public boolean isNeedAlarm(ZMapRect rect , ZMapPoint shipPos) {
        if(this.dateEnd-System.currentTimeMillis()>=0
                &&this.dateStart-System.currentTimeMillis() <=0){
            //移动距离控制
            if("0".equals(this.hdtgGeometryType)){//如果为0的话，就承认与缓冲区的外接矩形的相交为准

                // Reads poses.get(0), so it expects the single point that HdtgInfo.getHdtg adds
                // when the geometry string is longer than two characters.
                if(rect.cover(this.poses.get(0))
                        &&(Distance.GetDistance(shipPos, this.poses.get(0)) < this.hdtgGeometryBuff)
                        && System.currentTimeMillis() -this.getLastAlarm() >AbasAlarm.INTERVAL_TIME){
                    this.setLastAlarm(System.currentTimeMillis());
                    return true ;

                }
            }else{	//如果为1的话，就承认与线的最短距离小于缓冲区为准
                // Uses the bounding rectangle for a quick view test before the per-segment
                // distance scan.
                if(rect.cross(this.cover)
                        &&(this.nearstDisToHdtg(shipPos) < this.hdtgGeometryBuff)
                        &&System.currentTimeMillis() -this.getLastAlarm() > AbasAlarm.INTERVAL_TIME){

                    this.setLastAlarm(System.currentTimeMillis());
                    return true ;

                }
            }
        }
        return false ;
    }
    /**
     *
     * @param shipPos
     * @return  距离hdtg地图点的最短距离，单位是米
     */
    public double nearstDisToHdtg(ZMapPoint shipPos){
        // Sentinel starting value; it is returned as is for an empty poses list, so the buffer
        // comparison then fails.
        double minDis = 100*1000*1000; //最小距离为100公里以外

        if(this.poses.size() < 1){	//poses为空时，不进行判断
            return minDis;
        }
        if(this.poses.size() < 2){	//poses包含一个点时，直接使用与该点的距离就好了。
            return Distance.GetDistance(shipPos, poses.get(0));
        }


        // Walks consecutive pairs as segments; for points A, B, C it checks AB, then BC.
        ZMapPoint pre = this.poses.get(0);
        ZMapPoint par = new ZMapPoint(0,0);
        // Stays this default point if no segment result is ever kept, and the final distance is
        // then measured to it.
        ZMapPoint b = new ZMapPoint();	//最短距离在线哪个点上
        try {
            //防止转换的时候出现异常，中断了循环的问题（实现方式，全部捕捉，减少异常的处理扩散）
            for(int i=1; i<this.poses.size(); i++){
                ZMapPoint x = this.poses.get(i);
                // Gets the point that ZLineCalc picks on the current segment for the ship.
                par = ZLineCalc.calcNearestPoint(pre, x, shipPos);
                double dis = ZLineCalc.calcDistance(shipPos, par);
                if (minDis > dis) {
                    minDis = dis;
                    b = par;
                }
                // Advances the segment start so each point is used once as an end and once as a
                // start.
                pre = x ;
            }
        } catch (Exception e) {
        }
        //得到船就到这条边界的所有边中的最小值就是为minDis
        //这里进行了转换
        minDis=Distance.GetDistance(shipPos,b);
        return minDis;
    }
}
