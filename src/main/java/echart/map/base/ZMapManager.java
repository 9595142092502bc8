/*
 * Wraps a ZMapScale that holds the map origin, scale, rotation and screen origin, and exposes
 * zoom, pan and coordinate conversion on top of it. drawMyself has to receive the view size before
 * getViewSector can give a real area, because both sizes start at zero. drawMyself also centres
 * the screen origin in the view. Each constructor call replaces the static mapManager reference,
 * so it points to the most recently built manager.
 */
package echart.map.base;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;

/**
 * 提供显示所有地图数据进行显示的MapManage，并把地图上的数据投影的屏幕上
 * ZMapScale 完成数据从 地图坐标到屏幕坐标的变换和缩放
 */
public class ZMapManager {
    public static ZMapManager mapManager = null;
    protected ZMapScale mapScale;

    protected int widthScreen;
    protected int heightScreen;

    /**
     * Construct
     */
    public ZMapManager() {
        mapManager = this;

        mapScale = new ZMapScale(); // 创建映射转换数据,缩放和移动操作均是对此数据操作.
        widthScreen = 0;
        heightScreen = 0;
    }

    public void drawMyself(int width, int height) {
        widthScreen = width;
        heightScreen = height;
        // Halving with a shift puts the map origin at the view centre, e.g. 800x600 gives screen
        // origin (400, 300).
        mapScale.setScreenOrigin(width >> 1, height >> 1);
    }


    public ZMapRect getViewSector() {
        // The top-left and bottom-right screen corners are converted back to map points to bound
        // the visible area.
        ZMapPoint zmp1 = mapScale.screen_to_map(new ZPoint(0, 0));
        ZMapPoint zmp2 = mapScale.screen_to_map(new ZPoint(widthScreen,
                heightScreen));
        return new ZMapRect(zmp1, zmp2);
    }

    public int getScale() {
        // The cast drops any fractional part of the scale.
        return (int) mapScale.getScaleValue();
    }

    public void setScale(double scale) {
        mapScale.setScaleValue(scale);
    }

    public void setMapOrgin(int x, int y) {
        setMapOrgin(new ZMapPoint(x, y));
    }

    public void setMapOrgin(ZMapPoint zp) {
        mapScale.setMapOrigin(zp);
    }

    public boolean changeScale(int StepCount) {
        double scale = mapScale.getScaleValue();
        // Each step changes the scale by a tenth of its current value, e.g. 100 with StepCount 2
        // becomes 120 and with -1 becomes 90. ZMapScale then clamps the result to the range 5 to
        // 10000.
        scale += StepCount * scale / 10;
        mapScale.setScaleValue(scale);
        return true;
    }

    public void moveOrigin(int dxScreen, int dyScreen) {
        mapScale.moveMapOriginByScreen(dxScreen, dyScreen);
    }

    public final ZPoint toScreen(int x, int y) {
        return toScreen(new ZMapPoint(x, y));
    }

    public final ZPoint toScreen(ZMapPoint zp) {
        return mapScale.map_to_screen(zp);
    }

    public final ZMapPoint toMap(ZPoint point) {
        return mapScale.screen_to_map(point);
    }

    public ZMapScale getMapScale() {
        return mapScale;
    }

}
