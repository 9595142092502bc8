/*
 * Converts between geographic degrees and an integer spherical-Mercator grid, and gives ground
 * scale and distances on a sphere of radius RADIUS. Longitude maps linearly to x, and latitude
 * goes through the Mercator log-tangent to y. Both scale by NRM2DEG, so one unit on either axis
 * stands for the same angle. The xTo/yTo helpers do the per-axis work, and the
 * toMapPoint/toSTDPoint overloads only pair them up.
 */
package echart.utils.std;

import cn.elnenix.chart.S57Library.basics.S57Pos2D;

import echart.mercator.position.ZMapPoint;

public class ZMercator {
   /** Degrees per map unit: 180 / 2^31. */
   private static final double NRM2DEG = 180.0 / (1L << 31);

   /** Radius of the Mercator sphere, in metres. */
   private static final double RADIUS = 6378137.0;

   public static ZMapPoint toMapPoint(ZSTDPoint point)
   {
      return toMapPoint(point.longitude, point.latitude);
   }

   public static ZMapPoint toMapPoint(double longitude, double latitude)
   {
      return new ZMapPoint(xToMap(longitude), yToMap(latitude));
   }

   public static ZMapPoint toMapPoint(S57Pos2D point)
   {
      return toMapPoint(point.longitude, point.latitude);
   }

   public static ZSTDPoint toSTDPoint(ZMapPoint point)
   {
      return toSTDPoint(point.getX(), point.getY());
   }

   /**
    * Altitude is set to 0, and the ZSTDPoint constructor wraps the longitude and latitude it is
    * given.
    */
   public static ZSTDPoint toSTDPoint(int x, int y)
   {
      return new ZSTDPoint(xToSTD(x), yToSTD(y), 0.0);
   }

   public static double getGroundResolution(ZMapPoint mapPoint)
   {
      return calcGranularity(mapPoint.getY());
   }

   public static int xToMap(double longitude)
   {
      return (int) Math.round(longitude / NRM2DEG);
   }

   /** Spherical Mercator: y grows north, in the same units as x. */
   public static int yToMap(double latitude)
   {
      // The projected value ln(tan(pi/4 + lat/2)) is a radian measure; it is turned into degrees
      // so it shares x's scale, and latitude 0 gives y = 0.
      return (int) Math.round(Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2))) / NRM2DEG);
   }

   public static double xToSTD(int x)
   {
      return x * NRM2DEG;
   }

   public static double yToSTD(int y)
   {
      // Inverse of yToMap: y goes back to degrees, then to radians, then through 2*atan(exp(v)) -
      // pi/2.
      return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y * NRM2DEG))) - Math.PI / 2);
   }

   /** Ground metres per map unit at map y. */
   public static double calcGranularity(int y)
   {
      // At the equator one unit is 6378137 * 1.4629e-9, about 0.00933 m, and at latitude 60 the
      // cosine halves this to about 0.00467 m.
      return RADIUS * Math.toRadians(NRM2DEG) * Math.cos(Math.toRadians(yToSTD(y)));
   }

   /** Great-circle distance in metres. */
   public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2)
   {
      double dLat = Math.toRadians(latitude2 - latitude1);
      double dLon = Math.toRadians(longitude2 - longitude1);
      // Haversine term: the squared half-chord between the points on a unit sphere.
      double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLon / 2), 2);
      return 2 * RADIUS * Math.asin(Math.sqrt(a));
   }

   public static native long isExpery();
}
