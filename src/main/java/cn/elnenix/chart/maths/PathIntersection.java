package cn.elnenix.chart.maths;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import cn.elnenix.chart.maps.position.Sector;

/**
 * Partie d'un chemin (x = longitude, y = latitude) qui tombe dans un secteur.
 */
public class PathIntersection {

    /**
     * Les contours fermés sont découpés par le secteur ; un contour ouvert (une ligne) est gardé
     * entier s'il touche le secteur, pour rester une ligne. Renvoie null si rien n'est visible.
     */
    public static Path getIntersection(Path path, Sector sector) {
        RectF rect = sector.toRectangle2D();
        Path clip = new Path();
        clip.addRect(rect, Path.Direction.CW);
        Path res = new Path();
        PathMeasure measure = new PathMeasure(path, false);
        do {
            Path contour = new Path();
            measure.getSegment(0, measure.getLength(), contour, true);
            RectF bounds = new RectF();
            contour.computeBounds(bounds, true);
            if (measure.isClosed()) {
                contour.op(clip, Path.Op.INTERSECT);
                res.addPath(contour);
            } else if (RectF.intersects(bounds, rect)) {
                res.addPath(contour);
            }
        } while (measure.nextContour());
        return res.isEmpty() ? null : res;
    }
}
