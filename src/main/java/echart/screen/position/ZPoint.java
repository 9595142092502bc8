/*
 * A mutable integer screen point that starts at 0, 0; y can be changed alone, while x changes only
 * through setValue together with y.
 */
package echart.screen.position;

/**
 * 屏幕坐标下某个具体的点（像素）
 *
 */
public class ZPoint {

    /**
     * 屏幕坐标，x坐标
     */
    protected int x;

    /**
     * 屏幕坐标，y坐标
     */
    protected int y;

    /**
     * 构造函数
     */
    public ZPoint() {
        x = 0;
        y = 0;
    }

    /**
     * 构造函数
     * @param _x x坐标
     * @param _y y坐标
     */
    public ZPoint(int _x, int _y) {
        // No range check is made, so negative and off-screen pixels are kept as given.
        x = _x;
        y = _y;
    }

    /**
     * 取得x坐标
     * @return x坐标
     */
    public int getX() {
        return x;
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
}
