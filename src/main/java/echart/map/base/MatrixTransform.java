/*
 * Converts map coordinates to screen points by handing each point to a ZMapScale, not to the
 * inherited Matrix state. The single-point transform overloads pack the point into an array and go
 * through mapToPoints.
 */
package echart.map.base;

import android.graphics.Matrix;

import echart.mercator.position.ZMapPoint;
import echart.screen.position.ZPoint;

/**
 * 用于把地图坐标经过变换矩阵变换为屏幕点
 */
public class MatrixTransform extends Matrix {
    public ZMapScale translator;

    public MatrixTransform(ZMapScale mapScale) {
        super();
        translator = mapScale;
    }

    /**
     * Arrays hold interleaved x,y pairs, so with pointCount 2 the loop reads src[srcOff] to
     * src[srcOff+3] and writes the same layout into dst.
     */
    public void mapToPoints(int[] dst, int dstOff, int[] src, int srcOff, int pointCount) {
        for (int i = 0; i < pointCount * 2; i += 2) {
            int x = src[srcOff + i];
            int y = src[srcOff + i + 1];
            ZPoint pt = translator.toScreen(x,y);
            dst[dstOff + i] = pt.getX();
            dst[dstOff + i + 1] = pt.getY();
        }
    }

    public ZPoint transform(ZMapPoint src) {
        return transform(src, null);

    }

    /**
     * A dst that is passed in is filled and returned; otherwise a new point is allocated.
     */
    public ZPoint transform(ZMapPoint src, ZPoint dst) {
        if (dst == null) {
            dst = new ZPoint();
        }

        int[] arrpoint = {src.getX(), src.getY()};
        int[] dstPts = new int[2];
        mapToPoints(dstPts, 0, arrpoint, 0, 1);
        dst.setValue(dstPts[0], dstPts[1]);
        return dst;
    }

}
