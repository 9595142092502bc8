/*
 * Converts between integer map coordinates and screen pixels in two stages. A map point is offset
 * from the map origin and scaled by a 24-bit fixed-point rate into a normal space. It is then
 * rotated, y-negated and shifted by the screen origin; screen_to_map runs these steps in reverse.
 * Both rates are recomputed whenever the scale or the map origin changes, because they depend on
 * the ground resolution at the map origin.
 */
package echart.map.base;

import echart.mercator.position.ZMapPoint;
import echart.screen.position.ZPoint;
import echart.screen.position.ZRotate;
import echart.utils.std.ZMercator;

/**
 * Compute screen coordination to map coordination and map coordination to screen coordination.
 * 此类完成地图坐标到屏幕坐标的变化
 */
public class ZMapScale {
    public final int SCALE_WIDTH = 30;
    private int xMapOrigin = 0;
    private int yMapOrigin = 0;

    private int xScreenOrigin = 0;
    private int yScreenOrigin = 0;

    private double scaleValue = 100;
    private ZRotate rotate;
    /**
     * Conversion factors stored as fixed-point values with 24 fractional bits, so 1.0 is held as 1
     * << 24.
     */
    private long _rate_ScreenToMap;
    private long _rate_MapToScreen;

    public ZMapScale() {
        _update_scaleValue();
        rotate = new ZRotate();
    }

    private void _update_scaleValue() {
        ZMapPoint pointOrigin = new ZMapPoint(xMapOrigin, yMapOrigin);
        double mpp = ZMercator.getGroundResolution(pointOrigin);
        // The result is the number of map units per normal unit, scaleValue / (30 * resolution at
        // origin). If it comes to 2, the screen-to-map rate is 2 << 24 and the map-to-screen rate
        // is 0.5 in fixed point. With those rates, one screen unit covers two map units.
        double _scale = scaleValue / (SCALE_WIDTH * mpp);
        double rate = 1.0D / _scale;
        _rate_ScreenToMap = Math.round(_scale * (1 << 24));
        _rate_MapToScreen = Math.round(rate * (1 << 24));
    }

    public double getDirection() {
        return rotate.getDirection() * (180d / Math.PI);
    }

    public void setDirection(double direction) {
        double v = direction;
        // Only one 360 wrap is applied before the conversion to radians, e.g. 190 becomes -170.
        if (v < -180) v += 360;
        if (v > 180) v = v - 360;
        v = Math.PI / 180 * v;
        rotate.setDirection(v);
    }

    public double getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(double scale) {
        double scaleMinLimit = 5;
        double scaleMaxLimit = 10000;

        // Out-of-range values are clamped rather than rejected, and the rates are rebuilt for the
        // clamped value.
        if (scale < scaleMinLimit)
            scale = scaleMinLimit;
        else if (scale > scaleMaxLimit)
            scale = scaleMaxLimit;

        scaleValue = scale;
        _update_scaleValue();
    }

    /**
     * 地图坐标到以地图原点为中心的归一化坐标的映射，比例按24位定点数计算
     */
    private final ZPoint _map_to_normal(ZMapPoint mapPoint) {
        int d_x = mapPoint.getX() - xMapOrigin;
        int d_y = mapPoint.getY() - yMapOrigin;
        // Adding 1 << 23 before the arithmetic shift rounds to nearest, with halves going up. For
        // example, at rate 0.5 (8388608), d_x 3 gives (25165824 + 8388608) >> 24 = 2, and d_x -3
        // gives -1.
        int _x = (int) (d_x * _rate_MapToScreen + (1 << 23) >> 24);
        int _y = (int) (d_y * _rate_MapToScreen + (1 << 23) >> 24);
        return new ZPoint(_x, _y);
    }

    private final ZMapPoint _normal_to_map(ZPoint point) {
        int _x = point.getX();
        int _y = point.getY();
        int d_x = (int) (_x * _rate_ScreenToMap + (1 << 23) >> 24);
        int d_y = (int) (_y * _rate_ScreenToMap + (1 << 23) >> 24);
        return new ZMapPoint(xMapOrigin + d_x, yMapOrigin + d_y);
    }

    private final ZPoint _normal_to_screen(ZPoint point) {
        ZPoint pt1 = rotate.toScreen(point);
        // Normal space has y pointing opposite to screen y, so y is negated around the screen
        // origin.
        return new ZPoint(pt1.getX() + xScreenOrigin, -pt1.getY() + yScreenOrigin);
    }

    private final ZPoint _screen_to_normal(ZPoint point) {
        int _x = point.getX();
        int _y = point.getY();
        return rotate.toNormal(new ZPoint(_x - xScreenOrigin, -(_y - yScreenOrigin)));//转换归一化的点坐标
    }

    /**
     * 地图坐标转换为屏幕坐标
     */
    public ZPoint map_to_screen(ZMapPoint mapPoint) {
        ZPoint normal = _map_to_normal(mapPoint);
        return _normal_to_screen(normal);
    }

    public ZMapPoint screen_to_map(ZPoint point) {
        ZPoint normal = _screen_to_normal(point);
        return _normal_to_map(normal);
    }

    /**
     * 获得某地图到屏幕的相对距离
     */
    public ZPoint offset_map_to_screen(ZMapPoint pt) {
        int d_x = pt.getX() - xMapOrigin;
        int d_y = pt.getY() - yMapOrigin;
        int _x = (int) (d_x * _rate_MapToScreen + (1 << 23) >> 24);
        int _y = (int) (d_y * _rate_MapToScreen + (1 << 23) >> 24);
        ZPoint p = rotate.toScreen(new ZPoint(_x, _y));
        return new ZPoint(p.getX(), -p.getY());
    }

    public ZMapPoint offset_screen_to_map(ZPoint pt) {
        // This negates y on the caller's point in place, so any point passed here is changed.
        pt.setY(-pt.getY());
        ZPoint r = rotate.toNormal(pt);
        int _x = r.getX();
        int _y = r.getY();
        int d_x = (int) (_x * _rate_ScreenToMap + (1 << 23) >> 24);
        int d_y = (int) (_y * _rate_ScreenToMap + (1 << 23) >> 24);
        return new ZMapPoint(d_x, d_y);
    }

    /* Map Origin */
    public ZMapPoint getMapOrigin() {
        return new ZMapPoint(xMapOrigin, yMapOrigin);
    }

    public void setMapOrigin(ZMapPoint pointOrigin) {
        xMapOrigin = pointOrigin.getX();
        yMapOrigin = pointOrigin.getY();
        _update_scaleValue();
    }

    /* Screen Origin */
    public void setScreenOrigin(int x, int y) {
        xScreenOrigin = x;
        yScreenOrigin = y;
    }

    /**
     * A screen drag of (x, y) becomes a map delta through the rotation and the rate, and that
     * delta is added to the origin. The rates are then rebuilt, because the ground resolution is
     * taken at the new origin.
     */
    public void moveMapOriginByScreen(int x, int y) {
        ZMapPoint pt = offset_screen_to_map(new ZPoint(x, y));
        xMapOrigin += pt.getX();
        yMapOrigin += pt.getY();
        _update_scaleValue();
    }

    public void setScreenOrigin(ZPoint screenOrigin) {
        setScreenOrigin(screenOrigin.getX(), screenOrigin.getY());
    }

    public ZPoint getScreenOrigin() {
        return new ZPoint(xScreenOrigin, yScreenOrigin);
    }

    public final ZPoint toScreen(int x, int y) {
        return map_to_screen(new ZMapPoint(x, y));
    }

}
