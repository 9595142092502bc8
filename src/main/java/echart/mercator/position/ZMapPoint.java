package echart.mercator.position;

import java.io.Serializable;

/**
 * 墨卡托坐标下某个具体的点
 *
 */
public class ZMapPoint implements Serializable {

    private static final long serialVersionUID = -4719346238763522018L;

    /**
     * 墨卡托坐标，x坐标
     */
    protected int x;

    /**
     * 墨卡托坐标，y坐标
     */
    protected int y;

    /**
     * 两点间的接近值，小于该范围忽略
     */
    private static final int ERROR_SIZE = 1;

    /**
     * 线段切割的阈值
     */
    private static final int CUT_SIZE = (10 * ERROR_SIZE) * (10 * ERROR_SIZE) * 10;

    /**
     * 面积切割的阈值
     */
    private static final int AREA_CUT_SIZE = 10000;

    /**
     * 构造函数
     */
    public ZMapPoint() {
        x = 0;
        y = 0;
    }

    /**
     * 构造函数
     * @param _x x坐标
     * @param _y y坐标
     */
    public ZMapPoint(int _x, int _y) {
        x = _x;
        y = _y;
    }

    /**
     * 拷贝构造函数
     * @param point 源对象
     */
    public ZMapPoint(ZMapPoint point) {
        x = point.x;
        y = point.y;
    }

    /**
     * 取得x坐标
     * @return x坐标
     */
    public int getX() {
        return x;
    }

    /**
     * 设置x坐标
     * @param x x坐标
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * 取得y坐标
     * @return y坐标
     */
    public int getY() {
        return y;
    }

    /**
     * 设置y坐标
     * @param y y坐标
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * 重新设置值
     * @param _x x坐标
     * @param _y y坐标
     */
    public void setValue(int _x, int _y) {
        x = _x;
        y = _y;
    }

    /**
     * 点整体移动
     * @param _dx x坐标移动量
     * @param _dy y坐标移动量
     */
    public void move(int _dx, int _dy) {
        this.x += _dx;
        this.y += _dy;
    }

    /**
     * 将点清空
     */
    public void clear() {
        this.x = 0;
        this.y = 0;
    }
    /**
     * 如果两点接近则返回true
     */
    public boolean similarWith(ZMapPoint point) {
        int dx = this.x - point.x;
        int dy = this.y - point.y;
        // With ERROR_SIZE of 1 both bounds are exclusive, so only dx = dy = 0 passes. This is true
        // just for identical points.
        return (-ERROR_SIZE < dx && dx < ERROR_SIZE && -ERROR_SIZE < dy && dy < ERROR_SIZE);
    }

    /**
     * 两点是否过于接近，若为是则返回true
     * @param point 对比的点
     * @return true：过于接近，false：没有过于接近
     */
    public boolean cutPoint(ZMapPoint point) {
        int dx = this.x - point.x;
        int dy = this.y - point.y;
        // Each axis is tested on its own, so the near zone is a square, not a circle. CUT_SIZE is
        // 10*10*10 = 1000, so (0,0) and (999,-999) count as too close.
        return (-CUT_SIZE < dx && dx < CUT_SIZE && -CUT_SIZE < dy && dy < CUT_SIZE);
    }

    /**
     * 两点是否过于接近，若为是则返回true（对比面积时使用）
     * @param point 对比的点
     * @return true：过于接近，false：没有过于接近
     */
    public boolean areaCutPoint(ZMapPoint point) {
        int dx = this.x - point.x;
        int dy = this.y - point.y;
        // Same square test with a half-width of 10000. Both bounds are exclusive.
        return (-AREA_CUT_SIZE < dx && dx < AREA_CUT_SIZE && -AREA_CUT_SIZE < dy && dy < AREA_CUT_SIZE);
    }

    /**
     * 点之间的距离
     * @param point 对比的点
     * @return 点之间的距离
     */
    public int distanceFrom(ZMapPoint point) {
        // Squares are taken in double so dx*dx cannot overflow int. The result is truncated:
        // offsets 3 and 4 give 5, and offsets 1 and 1 give 1.
        double dx = this.x - point.x;
        double dy = this.y - point.y;

        return (int)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * toString
     * 
     * @return 类的文本表示
     */
    public String toString() {
        return String.format("ZMapPoint( %d, %d )", this.x, this.y);
    }
}
