package cn.elnenix.mtnav.aisService;

import cn.elnenix.mtnav.util.Distance;

public class CPA {

	/**
	 * Returns null when either report is null. Otherwise it fills cpaInfo, or a new object when
	 * that is null, and returns it.
	 */
	public static CpaInfo CPAs(CpaInfo cpaInfo, 
			PositionReportDTO ownSp, PositionReportDTO targetSp) {

		if(ownSp == null || targetSp == null){
			return null;
		}else{
			double lat0 = ownSp.getLatitude();// 纬度
			double lon0 = ownSp.getLongitude();// 经度
			double cog0 = ownSp.getCourseOverGround();// 本船航向
			double sog0 = ownSp.getSpeedOverGround();// 本船车速

			// 目标船参数
			double lat1 = targetSp.getLatitude();// 目标船纬度
			double lon1 = targetSp.getLongitude();// 目标船经度
			double cog1 = targetSp.getCourseOverGround();// 目标船航向
			double sog1 = targetSp.getSpeedOverGround();// 目标船车速

			double crashPoint[] = new double[2];// 碰撞点座标
			// Courses arrive in degrees, but sin and cos need radians. The one-hour points below
			// add speed straight onto the coordinates; a course counts from north, so cosine goes
			// to latitude and sine to longitude.
			cog0 = Math.PI * cog0 / 180;
			cog1 = Math.PI * cog1 / 180;
			double sin_cog0 = Math.sin(cog0);
			double cos_cog0 = Math.cos(cog0);
			double sin_cog1 = Math.sin(cog1);
			double cos_cog1 = Math.cos(cog1);
			// 两船1小时后将到达的大致座标
			double lat0_h = lat0 + sog0 * cos_cog0;
			double lon0_h = lon0 + sog0 * sin_cog0;
			double lat1_h = lat1 + sog1 * cos_cog1;
			double lon1_h = lon1 + sog1 * sin_cog1;

			// 以目标船为原点，将本船转换在目标船坐标系内
			double bLat = lat1;
			double bLon = lon1;
			
			// End point = target start + target displacement - own displacement. The line from
			// (bLat, bLon) to here is the relative track, and its length is the relative speed per
			// hour.
			double eLat = lat1_h + lat0 - lat0_h;// 转化后本船终点纬度
			double eLon = lon1_h + lon0 - lon0_h;// 转化后本船终点经度

			// 在目标船坐标系内计算CPA和TCPA
			double relativeSpeed = Math.sqrt((eLat - bLat) * (eLat - bLat)
					+ (eLon - bLon) * (eLon - bLon));
			// 在目标船坐标系内计算CPA
			double[] ownPoint = new double[2];
			double[] lastPoint = new double[2];
			double[] firstPoint = new double[2];
			ownPoint[0] = lat0;
			ownPoint[1] = lon0;
			firstPoint[0] = bLat;
			firstPoint[1] = bLon;
			lastPoint[0] = eLat;
			lastPoint[1] = eLon;
			// 求本船位置到相对运动线的垂足，返回距离、方位及垂足在线上的比例
			double[] cpaTrue = PointToLine1(ownPoint, firstPoint, lastPoint, crashPoint);
			// Divided by 1852, the metres in a nautical mile.
			double CPA_tmp = cpaTrue[0] / 1852.0, TCPA_tmp = 0.0;
			double BCPA_tmp = cpaTrue[1];
			double is_to = cpaTrue[2];
			// 计算TCPA
			TCPA_tmp = ComDisAndDir(bLat, bLon, crashPoint[0], crashPoint[1])[0];
			// When both ships move alike, relativeSpeed is 0 and TCPA becomes infinite or NaN.
			TCPA_tmp /= 60 * relativeSpeed;
			// Both signs flip when the foot lies behind the line start, so they are positive while
			// the closest approach is still ahead.
			if (is_to < 0) {
				TCPA_tmp = -TCPA_tmp;
				relativeSpeed = -relativeSpeed;
			}

			double re[] = ComDisAndDir(lat0, lon0, lat1, lon1);
			// The constructor takes the crash longitude before the latitude, hence crashPoint[1]
			// first.
			if(cpaInfo == null){
				cpaInfo = new CpaInfo(
						CPA_tmp, // 距离
						TCPA_tmp, // 时间
						BCPA_tmp, // 方位
						crashPoint[1], // 碰撞点经度
						crashPoint[0],// 碰撞点纬度
						relativeSpeed,// 相对速度
						re[0],
						re[1]);
			}else{				
				cpaInfo.setCPA(CPA_tmp);
				cpaInfo.setTCPA(TCPA_tmp);
				cpaInfo.setBCPA(BCPA_tmp);
				cpaInfo.setCrashLat(crashPoint[0]);
				cpaInfo.setCrashLon(crashPoint[1]);
				cpaInfo.setRelativeDir(re[1]);
				cpaInfo.setDistance(re[0]);
				cpaInfo.setRelativeSpeed(relativeSpeed);
			}
		}
		return cpaInfo;
	}

	// 求srcPoint到直线FirstPoint-LastPoint的垂足作为碰撞点，返回距离、方位及垂足在线上的比例
	private static double[] PointToLine1(double[] srcPoint, double[] FirstPoint,
			double[] LastPoint, double crashPoint[]) {
		double[] gPoint = new double[2];
		double[] retVar = null;
		double xj, yj, k, is_to;
		double srcPointx0 = srcPoint[0];
		double srcPointy0 = srcPoint[1];
		double FirstPointx1 = FirstPoint[0];
		double FirstPointy1 = FirstPoint[1];
		double LastPointx2 = LastPoint[0];
		double LastPointy2 = LastPoint[1];
		// Vertical and horizontal lines get their foot directly. is_to is the foot's place along
		// the line, 0 at FirstPoint and 1 at LastPoint. First (0,0), Last (0,10) and src (3,4)
		// give foot (0,4) and 0.4.
		if (LastPointx2 == FirstPointx1) {
			// 若平行y轴
			xj = FirstPointx1;
			yj = srcPointy0;
			gPoint[0] = xj;
			gPoint[1] = yj;
			crashPoint[0] = xj;
			crashPoint[1] = yj;
			is_to = (crashPoint[1] - FirstPointy1)
					/ (LastPointy2 - FirstPointy1);
			retVar = ComDisAndDir(srcPointx0, srcPointy0, gPoint[0], gPoint[1]);
			retVar[2] = is_to;
		} else if (LastPointy2 == FirstPointy1) {
			// 若平行x轴
			xj = srcPointx0;
			yj = FirstPointy1;
			gPoint[0] = xj;
			gPoint[1] = yj;
			crashPoint[0] = xj;
			crashPoint[1] = yj;
			is_to = (crashPoint[0] - FirstPointx1)
					/ (LastPointx2 - FirstPointx1);
			retVar = ComDisAndDir(srcPointx0, srcPointy0, gPoint[0], gPoint[1]);
			retVar[2] = is_to;
		}

		// 不平行任何坐标轴
		else {
			// Projection along the line's own direction, which stays exact when the line is nearly
			// parallel to an axis (through a slope k the foot is lost to rounding there). First
			// (0,0), Last (2,2) and src (2,0) give foot (1,1) and is_to 0.5.
			double dx = LastPointx2 - FirstPointx1, dy = LastPointy2 - FirstPointy1;
			is_to = ((srcPointx0 - FirstPointx1) * dx + (srcPointy0 - FirstPointy1) * dy) / (dx * dx + dy * dy);
			xj = FirstPointx1 + is_to * dx;
			yj = FirstPointy1 + is_to * dy;
			gPoint[0] = xj;
			gPoint[1] = yj;
			crashPoint[0] = xj;
			crashPoint[1] = yj;
			retVar = ComDisAndDir(srcPointx0, srcPointy0, gPoint[0], gPoint[1]);
			retVar[2] = is_to;
		}
		return retVar;
	}

	private static double[] ComDisAndDir(double x1, double y1, double x2, double y2) {
		// 求两点间距离和方位角(弧度)，第三个元素留给调用者填写
		double gamax;
		double x;
		double y;
		x = x2 - x1;
		y = y2 - y1;
		// Bearing in radians from atan(x/y). x 1, y 1 gives 3π/4. With y 0, x/y is infinite, and
		// with both 0 the result is NaN.
		if (y > 0) {
			gamax = Math.PI - Math.atan(x / y);
		} else {
			gamax = 2 * Math.PI - Math.atan(x / y);
		}
		// x 1, y -1 gives 9π/4 above, wrapped here to π/4.
		if (gamax > (2 * Math.PI)) {
			gamax = gamax - 2 * Math.PI;
		}
		// Every caller passes latitude as x and longitude as y; GetDistance takes longitude first.
		double distance = Distance.GetDistance(y1, x1, y2, x2);
		double[] ret = new double[3];
		ret[0] = distance;
		ret[1] = gamax;
		return ret;
	}
}
