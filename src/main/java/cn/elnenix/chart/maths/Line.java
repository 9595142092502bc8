package cn.elnenix.chart.maths;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The first point is held in left and top, the second in right and bottom. RectF's constructor
 * does not sort them, so left can exceed right.
 */
public class Line extends RectF {

    private Vector vector = null;
    private PointF origin = null;

    /**
     * @param p1 the first point
     * @param p2 the secont point
     */
    public Line(PointF p1, PointF p2) {
        super(p1.x, p1.y, p2.x, p2.y);
    }

    public Line(PointF p, Vector v) {
        this.origin = p;
        this.vector = v;

        left = p.x;
        top = p.y;
        // The second point is the origin moved by the u and v components of the vector.
        right = (float) (p.x + v.getU());
        bottom = (float) (p.y + v.getV());
    }

    /**
     * @return les coefficients a, b et c tels que ax+by+c = 0
     */
    public double[] getCartesianCoefficients() {
        float x1 = left, y1 = top, x2 = right, y2 = bottom;
        double a = y1 - y2;
        double b = x2 - x1;
        // Example: from (0,0) to (1,1) this gives a = -1, b = 1, c = 0, that is -x + y = 0.
        double c = -x2 * y1 + x1 * y2;
        return new double[]{a, b, c};
    }

    public double[] getReducedCoefficients() {
        double[] coefs = getCartesianCoefficients();
        // Returns a/b and c/b, which are the slope and intercept with their signs flipped. For y =
        // x this gives {-1, 0}. A vertical line (b = 0) gives {0, 0}.
        double a = coefs[1] != 0 ? (coefs[0] / coefs[1]) : 0;
        double b = coefs[1] != 0 ? (coefs[2] / coefs[1]) : 0;
        return new double[]{a, b};
    }

    public PointF getIntersection(Line l1) {
        double[] coeffs1 = l1.getCartesianCoefficients();
        double[] coeffs2 = this.getCartesianCoefficients();
        // Solved from ax+by+c = 0, which holds vertical lines too. A zero determinant means the
        // lines are parallel or the same.
        double a1 = coeffs1[0], b1 = coeffs1[1], c1 = coeffs1[2], a2 = coeffs2[0], b2 = coeffs2[1], c2 = coeffs2[2];
        double det = a1 * b2 - a2 * b1;
        // no intersection or line overlapping
        if (det == 0) {
            return null;
        } else {
            return new PointF((float) ((b1 * c2 - b2 * c1) / det), (float) ((a2 * c1 - a1 * c2) / det));
        }
    }

    public double getPointDistanceToLine(PointF p) {
        double[] coefs = this.getCartesianCoefficients();
        double a = coefs[0], b = coefs[1], c = coefs[2];
        // Standard point-to-line distance |ax+by+c| / sqrt(a²+b²). A line whose two points
        // coincide gives 0/0, which is NaN.
        return Math.abs((p.x * a + p.y * b + c) / (Math.sqrt(a * a + b * b)));
    }
}
