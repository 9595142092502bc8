/*
 * Holds a CIE XYZ colour as three doubles, with a D65 white point constant and an all-zero Empty
 * value. The three-argument constructor clamps x to 0..0.9505, y to 0..1 and z to 0..1.089, the
 * D65 limits. Setters and the no-argument constructor store values unchanged.
 */
package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

public class CIEXYZ {

    public static final CIEXYZ Empty = new CIEXYZ();

    public static final CIEXYZ D65 = new CIEXYZ(0.9505, 1, 1.089);

    private double x;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    private double y;

    private double z;

    public CIEXYZ() {

    }

    /**
     * Out-of-range inputs are pinned to the nearest bound, so (1.2, -0.1, 0.5) is stored as
     * (0.9505, 0, 0.5).
     */
    public CIEXYZ(double x, double y, double z) {
        if (x > 0.95050) {
            x = 0.95050;
        } else if (x < 0) {
            x = 0;
        }
        this.x = x;

        if (y > 1) {
            y = 1;
        } else if (y < 0) {
            y = 0;
        }
        this.y = y;

        if (z > 1.089) {
            z = 1.089;
        } else if (z < 0) {
            z = 0;
        }
        this.z = z;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Since equal reports a mismatch, negating it makes this true only for a CIEXYZ with
        // exactly the same three components.
        return  (obj != null)&&!equal(obj);
    }

    // Returns true when obj is not a CIEXYZ or its components differ.
    private boolean equal(Object obj)
    {
        boolean result = false;
        if (!(obj instanceof CIEXYZ))
        {
            result = true;
        }
        else
        {
            CIEXYZ o = (CIEXYZ)obj;
            if (o.x != x || o.y != y || o.z != z)
            {
                result = true;
            }
        }
        return result;
    }

}
