package echart.utils.std;

import cn.elnenix.chart.S57Library.basics.S57Pos2D;

import echart.mercator.position.ZMapPoint;

public class ZMercator {
   static
   {
      // Loaded once when the class initializes, before any native method below can be called; if
      // the library is missing, class initialization fails.
      System.loadLibrary("projtool");
   }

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

   public static ZSTDPoint toSTDPoint(int x, int y)
   {
      // Map coordinates carry no height, so altitude is set to 0.0.
      return new ZSTDPoint(xToSTD(x), yToSTD(y), 0.0);
   }

   public static double getGroundResolution(ZMapPoint mapPoint)
   {
      // Only the y coordinate is passed.
      return calcGranularity(mapPoint.getY());
   }

   public static native int xToMap(double longitude);

   public static native int yToMap(double latitude);

   public static native double xToSTD(int x);

   public static native double yToSTD(int y);

   public static native double calcGranularity(int y);

   public static native double getDistance(double longitude1, double latitude1, double longitude2, double latitude2);

   public static native long isExpery();
}
