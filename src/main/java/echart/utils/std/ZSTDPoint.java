/*
 * Holds a geographic position in degrees, plus an altitude where sounding is the same value
 * negated. The three-value constructor and every setter that takes a longitude or latitude call
 * the adjust helpers, so values stored through them pass through that wrapping. The copy
 * constructor copies fields as they are, with no adjustment. The _S100 accessors and the two
 * string methods work in hundredths of an arc-second, 360000 per degree, rounded to the nearest
 * whole unit.
 */
package echart.utils.std;

public class ZSTDPoint {
    public final static double ERROR_SIZE = 1E-8;

    protected double longitude;
    protected double latitude;
    protected double altitude;

    // adjust longitude to [-180, 180]
    protected final void adjust_longitude() {
        // Only one 360 shift is applied, so 190 becomes -170, but 550 becomes 190.
        if (this.longitude < -180.0) this.longitude += 360.0;
        else if (this.longitude > 180.0) this.longitude -= 360.0;
    }

    // adjust latitude to [-90, 90]
    protected final void adjust_latitude() {
        // The value below -90 is reflected about -90, so -100 becomes 10.
        if (this.latitude < -90.0) this.latitude = -90.0 - this.latitude;
        else if (this.latitude > 90.0) this.latitude = 90.0 - this.latitude;
    }

    public ZSTDPoint() {
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.altitude = 0.0;
    }

    public ZSTDPoint(double longitude, double latitude, double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;

        adjust_longitude();
        adjust_latitude();
    }

    public ZSTDPoint(ZSTDPoint includedPoint) {
        this.longitude = includedPoint.longitude;
        this.latitude = includedPoint.latitude;
        this.altitude = includedPoint.altitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        adjust_longitude();
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        adjust_latitude();
    }

    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getSounding() {
        // Sounding is a depth below the datum, so a point 12 m down has altitude -12 and sounding
        // 12.
        return -this.altitude;
    }

    public void setSounding(double sounding) {
        this.altitude = -sounding;
    }

    public void setValue(double lng, double lat, double alt) {
        this.longitude = lng;
        this.latitude = lat;
        this.altitude = alt;

        adjust_longitude();
        adjust_latitude();
    }

    public void setPosition(double lng, double lat) {
        this.longitude = lng;
        this.latitude = lat;

        adjust_longitude();
        adjust_latitude();
    }

    public int getLongitude_S100() {
        // Degrees times 3600 seconds times 100 gives hundredths of an arc-second, so latitude 45.5
        // gives 16380000.
        return (int) Math.round(this.longitude * (60 * 60 * 100.0));
    }

    public int getLatitude_S100() {
        return (int) Math.round(this.latitude * (60 * 60 * 100.0));
    }

    public void setPosition_S100(int lng, int lat) {
        // Division by a double keeps the fraction; int division would drop everything under one
        // degree.
        this.longitude = lng / (60 * 60 * 100.0);
        this.latitude = lat / (60 * 60 * 100.0);
        adjust_longitude();
        adjust_latitude();
    }

    public void clear() {
        this.longitude = 0.0;
        this.latitude = 0.0;
        this.altitude = 0.0;
    }

    public String getLongitudeString() {
        // Rounding once to hundredths of a second before splitting into parts keeps a value such
        // as 59.999 seconds from printing as 60.
        int longitude = (int) Math.round(this.longitude * 360000);
        char axis = 'E';
        // The sign moves into the hemisphere letter so the later division and remainder steps work
        // on a non-negative count.
        if (longitude < 0) {
            longitude = -longitude;
            axis = 'W';
        }
        int degree = longitude / 360000;
        longitude %= 360000;
        int minute = longitude / 6000;
        longitude %= 6000;
        int second = longitude / 100;
        int second100 = longitude % 100;

        // Longitude -122.5 gives 44100000 with axis W, which splits into 122, 30, 0 and 0, giving
        // W122:30'00.00". The %3d width fits three-digit degrees.
        return String.format("%c%3d:%02d'%02d.%02d\"", axis, degree, minute, second, second100);
    }

    public String getLatitudeString() {
        int latitude = (int) Math.round(this.latitude * 360000);
        char axis = 'N';
        if (latitude < 0) {
            latitude = -latitude;
            axis = 'S';
        }
        int degree = latitude / 360000;
        latitude %= 360000;
        int minute = latitude / 6000;
        latitude %= 6000;
        int second = latitude / 100;
        int second100 = latitude % 100;

        // Latitude degrees never pass 90, so the degree field is only two characters wide.
        return String.format("%c%2d:%02d'%02d.%02d\"", axis, degree, minute, second, second100);
    }

    @Override
    public String toString() {
        return "ZSTDPoint( " + this.longitude + ", " + this.latitude + ", " + this.altitude + " )";
    }
}
