package cn.elnenix.chart.maths;

import android.graphics.PointF;

/**
 * Détecter quand deux véhicules (navires) naviguent indépendemment. Chaque
 * véhicule doit être défini par un point et un vecteur. Classe utile pour
 * l'estimation des collisions.
 */
public class CollisionDetector {

    /**
     * @param p1 point où est à l'instant t le premier mobile
     * @param v1 vecteur du premier mobile
     * @param p2 point où est à l'instant t le deuxième mobile
     * @param v2 vecteur du deuxième mobile
     * @return La distance avec signe entre les deux mobiles. p2 est devant le
     * navire si le distance est positif.
     */
    public static double getClosestDistance(PointF p1, Vector v1, PointF p2, Vector v2) {
        // v1 minus v2 is the motion of the first vessel as seen from the second. The distance from
        // p2 to the line through p1 along this vector is the closest approach distance.
        Vector relativeVectorToP2 = v1.substract(v2);
        Line relativeLine = new Line(p1, relativeVectorToP2);

        Line l1 = new Line(p1, v1);
        Line l2 = new Line(p2, v2);
        PointF intersection = l1.getIntersection(l2);
        // Parallel tracks have no intersection, so they count as not ahead and the distance comes
        // back negative.
        boolean isAhead = intersection != null ? isVesselAhead(p1, v1, intersection) : false;
        double distance = relativeLine.getPointDistanceToLine(p2);
        return isAhead ? distance : -distance;
    }

    private static boolean isVesselAhead(PointF p1, Vector v, PointF p2) {

        // The crossing lies on the track, so it is ahead when its offset points along the
        // velocity, that is when their dot product is positive.
        return (p2.x - p1.x) * v.getU() + (p2.y - p1.y) * v.getV() > 0;
    }

}
