/*
 * Holds a CIE Yxy colour as luminance Y plus chromaticity x and y, with an all-zero Empty value.
 * The constructor clamps Y to 0..100 and x, y to 0..1, while setters store values as given.
 */
package cn.elnenix.mtnav.S52Library.S52Parser.Utils;

public class CIEYxy {
    public static final CIEYxy Empty = new CIEYxy();
    public double get_x() {
        return _x;
    }

    public void set_x(double _x) {
        this._x = _x;
    }

    public double get_y() {
        return _y;
    }

    public void set_y(double _y) {
        this._y = _y;
    }

    public double get_Y() {
        return _Y;
    }

    public void set_Y(double _Y) {
        this._Y = _Y;
    }


    private double _x;


    private double _y;


    private double _Y;


    public CIEYxy() {

    }


    /**
     * Arguments come in Y, x, y order, so (120, 0.3, -0.2) stores Y=100, x=0.3, y=0.
     */
    public CIEYxy(double Y, double x, double y) {

        if (Y > 100) {
            Y = 100;
        } else if (Y < 0) {
            Y = 0;
        }
        _Y = Y;

        if (x > 1) {
            x = 1;
        } else if (x < 0) {
            x = 0;
        }
        _x = x;

        if (y > 1) {
            y = 1;
        } else if (y < 0) {
            y = 0;
        }
        _y = y;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The cast runs only after !equal confirms obj is a CIEYxy, so it cannot throw, and the
        // reference check makes this true only for the same instance.
        return  (obj != null)&&!equal(obj)&&this == (CIEYxy)obj;
    }

    private boolean equal(Object obj)
    {
        boolean result = false;
        if (!(obj instanceof CIEYxy))
        {
            result = true;
        }
        else
        {
            CIEYxy o = (CIEYxy)obj;
            if (o._x != _x || o._y != _y || o._Y != _Y)
            {

            }
        }
        return result;
    }

}
