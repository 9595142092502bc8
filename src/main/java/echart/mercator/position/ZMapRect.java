/*
 * Stores an axis-aligned integer box in Mercator coordinates as a lower-left corner (x, y) plus
 * width w and height h, and derives every edge, corner and center from those four fields as x + w
 * and y + h. Boxes are built from numbers, an int array, the text form written by toString, one
 * point or two opposite corners, and can be grown in place to enclose points or other boxes. The
 * containment tests differ at the edges: cover(ZMapPoint) is half-open, cover(ZMapRect) and cross
 * are closed, and coverValue widens this box by ERROR_SIZE before comparing.
 */
package echart.mercator.position;

import java.io.Serializable;

/**
 * 墨卡托坐标下某个具体的区域（方块）
 *
 */
public class ZMapRect implements Serializable {

    /**
     * 墨卡托坐标X，左下角点的座位
     */
    protected int x;

    /**
     * 墨卡托坐标Y，左下角点的座位
     */
    protected int y;

    /**
     * 宽度
     */
    protected int w;

    /**
     * 高度
     */
    protected int h;

    /**
     * 点之间的最小容差（取整计算出现的容差）
     */
    private static final int ERROR_SIZE = 1;

    /**
     * 构造函数
     */
    public ZMapRect() {
        // A zero-size box: cover(ZMapPoint) is false for every point on it, because the half-open
        // test needs w and h above zero.
        x = 0;
        y = 0;
        w = 0;
        h = 0;
    }

    /**
     * 构造函数
     * @param _x x坐标
     * @param _y y坐标
     * @param _w 宽
     * @param _h 高
     */
    public ZMapRect(int _x, int _y, int _w, int _h) {
        x = _x;
        y = _y;
        w = _w;
        h = _h;
    }

    /**
     * 构造函数
     * @param ary int数组模式的参数值
     */
    public ZMapRect(int[] ary) {
        // Reads x, y, w, h in the order getSaveArray writes them, so the array needs at least four
        // elements.
        x = ary[0];
        y = ary[1];
        w = ary[2];
        h = ary[3];
    }

    /**
     * 构造函数
     * @param str 含有各个参数值的文本
     */
    public ZMapRect(String str) {
        // Parses the text toString produces: for "ZMapRect( 1, 2, 3, 4 )" the part between the
        // parentheses trims and splits on ", " into four integers; text with any other separator
        // fails in Integer.parseInt.
        String tmp = str.substring(str.indexOf("(") + 1, str.indexOf(")"));
        String[] result = tmp.trim().split(", ");

        x = Integer.parseInt(result[0]);
        y = Integer.parseInt(result[1]);
        w = Integer.parseInt(result[2]);
        h = Integer.parseInt(result[3]);
    }

    /**
     * 拷贝构造函数
     * @param rect 另外的ZMapRect方块
     */
    public ZMapRect(ZMapRect rect) {
        x = rect.x;
        y = rect.y;
        w = rect.w;
        h = rect.h;
    }

    /**
     * 用一个点构成一个方块（点的宽度为0）
     * @param point 输入点
     */
    public ZMapRect(ZMapPoint point) {
        this.x = point.getX();
        this.y = point.getY();
        this.w = 0;
        this.h = 0;
    }

    /**
     * 由矩形对角的两个点来构造一个方块
     * @param point1 点1，不用区分哪个是左下，哪个是右上，系统自动判定
     * @param point2 点2，不用区分哪个是左下，哪个是右上，系统自动判定
     */
    public ZMapRect(ZMapPoint point1, ZMapPoint point2) {
        // Orders each axis so the result is the same whichever diagonal pair is passed: points (5,
        // 2) and (1, 8) give x=1, y=2, w=4, h=6.
        int xMax = (point1.getX() > point2.getX() ? point1.getX() : point2.getX());
        int xMin = (point1.getX() < point2.getX() ? point1.getX() : point2.getX());
        int yMax = (point1.getY() > point2.getY() ? point1.getY() : point2.getY());
        int yMin = (point1.getY() < point2.getY() ? point1.getY() : point2.getY());

        x = xMin;
        y = yMin;
        w = xMax - xMin;
        h = yMax - yMin;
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
     * 取得方块的宽度
     * @return 宽度
     */
    public int getW() {
        return w;
    }
    
    /**
     * 取得方块的高
     * @return 高
     */
    public int getH() {
        return h;
    }

    /**
     * 重新设置方块的各参数值
     * @param _x x坐标
     * @param _y y坐标
     * @param _w 宽
     * @param _h 高
     */
    public void setValue(int _x, int _y, int _w, int _h) {

        x = _x;
        y = _y;
        w = _w;
        h = _h;
    }

    /**
     * 重新设置左下角的坐标
     * @param _x x坐标
     * @param _y y坐标
     */
    public void setPositon(int _x, int _y) {

        x = _x;
        y = _y;
    }

    /**
     * 重新设置方块的宽度、高
     * @param _w 宽
     * @param _h 高
     */
    public void setSize(int _w, int _h) {

        w = _w;
        h = _h;
    }
    /**
     * 位置信息的设置
     * @param position 点信息
     */
    public  void setPosition(ZMapPoint position){
        this.x = position.getX();
        this.y = position.getY();
    }

    /**
     * 获取方块的最左端的x坐标
     * @return x坐标
     */
    public int getXMin() {
        return x;
    }

    /**
     * 获取方块的最右端的x坐标
     * @return x坐标
     */
    public int getXMax() {
        // East and north edges are x + w and y + h: inclusive bounds for cover(ZMapRect) and
        // cross, excluded by cover(ZMapPoint).
        return x + w;
    }

    /**
     * 获取方块的最下方的y坐标
     * @return y坐标
     */
    public int getYMin() {
        return y;
    }

    /**
     * 获取方块的最上方的y坐标
     * @return y坐标
     */
    public int getYMax() {
        return y + h;
    }

    /**
     * 取得方块的最西的（最左端的）x坐标
     * @return 最西的（最左端的）x坐标
     */
    public int getWest() {
        return x;
    }

    /**
     * 取得方块的最东的（最右端的）x坐标
     * @return 最东的（最右端的）x坐标
     */
    public int getEast() {
        return x + w;
    }

    /**
     * 取得方块的最南的（最下方的）y坐标
     * @return 最南的（最下方的）y坐标
     */
    public int getSouth() {
        return y;
    }

    /**
     * 取得方块的最北的（最上方的）y坐标
     * @return 最北的（最上方的）y坐标
     */
    public int getNorth() {
        return y + h;
    }

    /**
     * 取得方块的中心x坐标
     * @return x坐标
     */
    public int getXCenter() {
        return x + w / 2;
    }

    /**
     * 取得方块的中心y坐标
     * @return y坐标
     */
    public int getYCenter() {
        return y + h / 2;
    }

    /**
     * 取得方块的中心点
     * @return 中心点
     */
    public ZMapPoint getCenter() {
        // Shifts instead of dividing; for non-negative sizes this matches getXCenter and
        // getYCenter, e.g. w=7, h=4 give (x + 3, y + 2).
        return new ZMapPoint(x + (w >> 1), y + (h >> 1));
    }

    /**
     * 获取方块左上角的点
     * @return 角点
     */
    public ZMapPoint getCornerWestNorth() {
        return new ZMapPoint(x, y + h);
    }

    /**
     * 获取方块右下角的点
     * @return 角点
     */
    public ZMapPoint getCornerEastSouth() {
        return new ZMapPoint(x + w, y);
    }

    /**
     * 将方块以指定的点为分割点，分极成四个方块
     * @param _x 指定点x坐标（墨卡托坐标）
     * @param _y 指定点y坐标（墨卡托坐标）
     * @return 四个子方块的数组，从东北开始逆时针，东北→西北→西南→东南
     */
    public ZMapRect[] split(int _x, int _y) {
        // The split point is an offset from the lower-left corner: (0, 0, 10, 10) split at (4, 6)
        // gives NE (4, 6, 6, 4), NW (0, 6, 4, 4), SW (0, 0, 4, 6) and SE (4, 0, 6, 6), which tile
        // the parent when 0 <= _x <= w and 0 <= _y <= h.
        ZMapRect[] rcs = {
                // 东北方
                new ZMapRect(x + _x, y + _y, w - _x, h - _y),
                // 西北方
                new ZMapRect(x, y + _y, _x, h - _y),
                // 西南方
                new ZMapRect(x, y, _x, _y),
                // 东南方
                new ZMapRect(x + _x, y, w - _x, _y)
        };

        return rcs;
    }

    /**
     * 判断当前生成的方块对象中是否可以覆盖指定的点位置
     * @param pntChk 检查覆盖的点位置（墨卡托坐标系）
     * @return true：当前方块覆盖了指定的点位置，false：当前方块没有覆盖指定的点位置
     */
    public boolean cover(ZMapPoint pntChk) {
        int xMin = x;
        int xMax = x + w;
        int yMin = y;
        int yMax = y + h;
        int xMapX = pntChk.getX();
        int xMapY = pntChk.getY();

        // Half-open on both axes: with x=0 and w=10, a point at x 0 is covered but one at x 10 is
        // not, so two children from split never both claim a point on their shared edge.
        return (xMin <= xMapX && xMapX < xMax && yMin <= xMapY && xMapY < yMax);
    }

    /**
     * 判断当前生成的方块对象中是否可以完全覆盖指定的方块
     * @param rcChk 另外的方块（墨卡托坐标系）
     * @return true：当前方块覆盖了指定的方块，false：当前方块没有覆盖指定的方块
     */
    public boolean cover(ZMapRect rcChk) {
        int xMin = this.x;
        int xMax = this.x + this.w;
        int yMin = this.y;
        int yMax = this.y + this.h;

        int xMinChk = rcChk.x;
        int xMaxChk = rcChk.x + rcChk.w;
        int yMinChk = rcChk.y;
        int yMaxChk = rcChk.y + rcChk.h;

        // Closed comparison, so a box with exactly this box's bounds counts as covered.
        return (xMin <= xMinChk && xMaxChk <= xMax && yMin <= yMinChk && yMaxChk <= yMax);
    }

    /**
     * Clone
     * 
     * @return 该类的拷贝
     * @exception CloneNotSupportedException
     *                不支持抛出的例外
     */
    protected Object clone() throws CloneNotSupportedException {
        // Copies through the copy constructor rather than Object.clone, so this body never throws
        // the declared exception.
        return new ZMapRect(this);
    }

    /**
     * 计算Hash值
     * 
     * @return Hash值
     */
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + h;
        result = prime * result + w;
        result = prime * result + x;
        result = prime * result + y;
        return result;
    }

    /**
     * equals
     * 
     * @param obj
     *            另外的对象
     * @return true：相同，false：不相同
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact runtime class, so a subclass instance never equals a plain ZMapRect
        // even with matching fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ZMapRect other = (ZMapRect) obj;
        if (h != other.getH()) {
            return false;
        }
        if (w != other.getW()) {
            return false;
        }
        if (x != other.getX()) {
            return false;
        }
        if (y != other.getY()) {
            return false;
        }
        return true;
    }

    /**
     * toString
     * 
     * @return 类的文本表示
     */
    public String toString() {
        return "ZMapRect( " + this.x + ", " + this.y + ", " + this.w + ", " + this.h + " )";
    }

    /**
     * 取得该类用于存储信息的保存数组（Int型）
     * 
     * @return 该类用于存储信息的保存数组（Int型）
     */
    public int[] getSaveArray() {
        return (new int[] {
                this.x, this.y, this.w, this.h
        });
    }

    /**
     * 比较方块是否覆盖另外的方块
     *
     * @param rect
     *            另外的方块
     * @return 0：无交集，1：有交集，2：全覆盖
     */
    public int coverValue(ZMapRect rect) {

        // 扩大判定范围，方块宽度或高度为0时产生的不能检测的问题会被修正过来
        int xMin = this.x - ERROR_SIZE;
        // Both bounds are widened. For example, x=10 and w=0 give the range 9..11.
        int xMax = this.x + this.w + ERROR_SIZE;
        int yMin = this.y - ERROR_SIZE;
        int yMax = this.y + this.h + ERROR_SIZE;

        int xMinChk = rect.x;
        int xMaxChk = rect.x + rect.w;
        int yMinChk = rect.y;
        int yMaxChk = rect.y + rect.h;

        // Closed overlap test against the widened bounds: for this = (10, 10, 0, 0), widened to
        // 9..11, rect (11, 11, 5, 5) touches at a corner and scores at least 1.
        if (((xMaxChk >= xMin) && (xMax >= xMinChk)) &&
                ((yMaxChk >= yMin) && (yMax >= yMinChk))) {

            // Full coverage needs rect strictly inside the widened box, so a box equal to this one
            // scores 2: (0, 0, 10, 10) widens to -1..11, and -1 < 0 and 10 < 11 hold.
            if ((xMin < xMinChk) && (xMaxChk < xMax)
                    && (yMin < yMinChk) && (yMaxChk < yMax)) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * 比较方块是否与另外的方块相接触
     *
     * @param rect
     *            另外的方块
     * @return true：接触，false：不接触
     */
    public boolean cross(ZMapRect rect) {

        int xMin = this.x;
        int xMax = this.x + this.w;
        int yMin = this.y;
        int yMax = this.y + this.h;

        int xMinChk = rect.x;
        int xMaxChk = rect.x + rect.w;
        int yMinChk = rect.y;
        int yMaxChk = rect.y + rect.h;

        boolean isOutofRect = false;

        // Closed comparisons, so boxes sharing only an edge or corner still cross: (0, 0, 10, 10)
        // and (10, 10, 5, 5) meet at (10, 10) and return true.
        if (!((xMaxChk >= xMin) && (xMax >= xMinChk)) ||
                !((yMaxChk >= yMin) && (yMax >= yMinChk))) {
            isOutofRect = true;
        }
        if (isOutofRect) {
            return false;
        }
        return true;
    }

    /**
     * 取得一个点对于本方块最近的位置
     *
     * @param point
     *            求距离的点对象
     * @return 最近点对象，在方块外则为方块边缘上的点；在方块内则为本身
     */
    public ZMapPoint getNearestPoint(ZMapPoint point) {

        int xMin = x;
        int xMax = xMin + w;
        int yMin = y;
        int yMax = yMin + h;

        int px = point.getX();
        int py = point.getY();

        // Clamps each axis separately into the closed range: for box (0, 0, 10, 10) the point (15,
        // -3) maps to (10, 0); a point inside comes back as a new object with its own coordinates.
        if (px < xMin) {
            px = xMin;
        } else if (px > xMax) {
            px = xMax;
        }

        if (py < yMin) {
            py = yMin;
        } else if (py > yMax) {
            py = yMax;
        }
        return new ZMapPoint(px, py);
    }

    /**
     * 保证当前的区域范围完全覆盖所指定的点
     *
     * @param point
     *            指定点
     */
    public void ensureCoverageOf(ZMapPoint point) {

        int xMin = x;
        int xMax = xMin + w;
        int yMin = y;
        int yMax = yMin + h;

        int px = point.getX();
        int py = point.getY();

        // The else-if suffices when w and h are not negative, since a coordinate cannot lie both
        // below xMin and above xMax; box (0, 0, 10, 10) with point (-5, 20) becomes (-5, 0, 15,
        // 20).
        if (xMin > px) {
            xMin = px;
        } else if (xMax < px) {
            xMax = px;
        }

        if (yMin > py) {
            yMin = py;
        } else if (yMax < py) {
            yMax = py;
        }
        x = xMin;
        y = yMin;
        w = xMax - xMin;
        h = yMax - yMin;
    }

    /**
     * 保证当前的区域范围完全覆盖所指定的Rect
     *
     * @param rect
     *            指定的Rect
     */
    public void ensureCoverageOf(ZMapRect rect) {

        int mx0 = x;
        int mx1 = mx0 + w;
        int my0 = y;
        int my1 = my0 + h;

        int x0 = rect.x;
        int x1 = x0 + rect.w;
        int y0 = rect.y;
        int y1 = y0 + rect.h;

        // Starts from the other box's bounds and widens each toward this box's, giving the
        // bounding box of both: (0, 0, 10, 10) with (5, -2, 10, 4) becomes (0, -2, 15, 12).
        if (x0 > mx0) {
            x0 = mx0;
        }
        if (x1 < mx1) {
            x1 = mx1;
        }
        if (y0 > my0) {
            y0 = my0;
        }
        if (y1 < my1) {
            y1 = my1;
        }
        x = x0;
        y = y0;
        w = x1 - x0;
        h = y1 - y0;
    }

    /**
     * 判定位置是否位于方块内
     * 
     * @param rect
     *            方块
     * @param chkPos
     *            需要判定的位置
     * @return true：位于方块内，false：位于方块外
     */
    public static boolean isPositionInsideSector(ZMapRect rect, ZMapPoint chkPos) {
        return rect.cover(chkPos);
    }
}
