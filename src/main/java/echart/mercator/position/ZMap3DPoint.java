package echart.mercator.position;

/**
 * 墨卡托坐标下某个具体的点，含高度信息重载类
 *
 */
public class ZMap3DPoint extends ZMapPoint {

    private static final long serialVersionUID = 1L;

    /**
     * 深度坐标，根据墨卡托投影高度换算得到
     */
    public int depth = 0;

    /**
     * 默认空构造函数
     */
    public ZMap3DPoint() {
    }

    /**
     * 构造函数
     * @param z z坐标，深度坐标
     */
    public ZMap3DPoint(int z) {
        depth = z;
    }

    /**
     * 构造函数
     * @param x x坐标
     * @param y y坐标
     */
    public ZMap3DPoint(int x, int y) {
        // depth keeps its default of 0, as in every constructor that takes no z.
        super(x, y);
    }

    /**
     * 构造函数
     * @param x x坐标
     * @param y y坐标
     * @param z z坐标，深度坐标
     */
    public ZMap3DPoint(int x, int y, int z) {
        super(x, y);
        depth = z;
    }

    /**
     * 拷贝构造函数
     * @param point 基类参数
     */
    public ZMap3DPoint(ZMapPoint point) {
        // Only x and y are copied. depth starts at 0 even when the argument is a ZMap3DPoint.
        super(point);
    }

}
