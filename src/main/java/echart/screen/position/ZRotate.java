/*
 * Rotates screen points in Q15 fixed point: setDirection turns the angle into sine and cosine
 * scaled by 32768, toScreen rotates by the negated angle and toNormal by the angle itself, so each
 * approximately undoes the other.
 */
package echart.screen.position;

/**
 * 显示坐标到单位零屏幕单位的投影变换模块
 * 
 *
 */
public class ZRotate {

    private int _Param_SINA;
    private int _Param_COSA;
    private int _Param_SINB;
    private int _Param_COSB;

    double direction;

    /**
     * 构造函数
     */
    public ZRotate() {
        // Without this call all four factors stay 0 and both transforms map every point to (0, 0).
        setDirection(0);
    }

    /**
     * 取得旋转角度
     * @return 旋转角度
     */
    public double getDirection() {
        return direction;
    }

    /**
     * 设置旋转角度
     * 
     * @param radianOfTop
     *            旋转角度
     */
    public void setDirection(double radianOfTop) {

        direction = radianOfTop;

        double rad1 = direction;
        double rad2 = -direction;

        _Param_SINA = (int) (Math.round(Math.sin(rad2) * 32768.0));
        _Param_COSA = (int) (Math.round(Math.cos(rad2) * 32768.0));
        _Param_SINB = (int) (Math.round(Math.sin(rad1) * 32768.0));
        _Param_COSB = (int) (Math.round(Math.cos(rad1) * 32768.0));

    }

    /**
     * 通过旋转角度将正常的屏幕坐标点对象转换为旋转处理后的屏幕坐标点对象
     * 
     * @param p1
     *            求转换的屏幕坐标点对象
     * @return 转换后的屏幕坐标点对象
     */
    public ZPoint toScreen(ZPoint p1) {

        int px = p1.getX();
        int py = p1.getY();

        // Products fit in int while |px| and |py| stay below 32768; >> 15 divides by 32768,
        // rounding down. At direction π/2, SINA is -32768 and COSA is 0, so (100, 0) becomes (0,
        // -100).
        int x = ((_Param_COSA * px) - (_Param_SINA * py)) >> 15;
        int y = ((_Param_SINA * px) + (_Param_COSA * py)) >> 15;

        return new ZPoint(x, y);
    }

    /**
     * 通过旋转角度将旋转处理后的屏幕坐标点对象转换为正常的屏幕坐标点对象
     * 
     * @param p1
     *            求转换的屏幕坐标点对象
     * @return 转换后的屏幕坐标点对象
     */
    public ZPoint toNormal(ZPoint p1) {
        int px = p1.getX();
        int py = p1.getY();

        int x = ((_Param_COSB * px) - (_Param_SINB * py)) >> 15;
        int y = ((_Param_SINB * px) + (_Param_COSB * py)) >> 15;

        return new ZPoint(x, y);
    }

}
