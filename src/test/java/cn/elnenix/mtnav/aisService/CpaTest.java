/*
 * Checks the closest-point-of-approach computation on crossing geometry worked out by hand, and
 * the validity check on AIS positions. The report helper builds a position report from longitude,
 * latitude, course over ground and speed in knots.
 */
package cn.elnenix.mtnav.aisService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CpaTest {
    private static PositionReportDTO report(double lon, double lat, double course, double knots) {
        PositionReportDTO p = new PositionReportDTO();
        p.setLongitude(lon);
        p.setLatitude(lat);
        p.setCourseOverGround(course);
        p.setSpeedOverGround(knots);
        return p;
    }

    /**
     * Own ship at 31.50N 121.60E steering 000 at 10 kn; a target at 31.51N 121.62E steering 315 at 10*sqrt(2) kn
     * crosses ahead from starboard. Its northward 10 kn cancels own ship's, so it moves relative to own ship due
     * west along 31.51N: closest approach is on own ship's meridian, 0.01 degree of latitude north,
     * 6378137 m * 0.01 * pi/180 = 1113.2 m = 0.6011 nm. Present distance (haversine, same radius): 2200.5 m.
     */
    @Test
    public void crossingTargetFromStarboard() {
        // In the target's report, 10√2 kn at 315° gives components of −10 kn east and +10 kn
        // north, so only the westward 10 kn remains relative to own ship.
        CpaInfo cpa = CPA.CPAs(null, report(121.60, 31.50, 0, 10), report(121.62, 31.51, 315, 10 * Math.sqrt(2)));
        assertEquals(0.6011, cpa.getCPA(), 0.0005);
        assertEquals(2200.5, cpa.getDistance(), 1.0);
        assertEquals(31.51, cpa.getCrashLat(), 1e-6);
        assertEquals(121.60, cpa.getCrashLon(), 1e-6);
    }

    /** The crossing target above is still approaching: TCPA and relative speed are positive; once past, negative. */
    @Test
    public void tcpaIsPositiveWhileTheTargetApproaches() {
        CpaInfo ahead = CPA.CPAs(null, report(121.60, 31.50, 0, 10), report(121.62, 31.51, 315, 10 * Math.sqrt(2)));
        assertTrue(ahead.getTCPA() > 0);
        // The relative speed is the magnitude of (−10, 0), which is 10 kn, with a positive sign
        // while the target approaches.
        assertEquals(10, ahead.getRelativeSpeed(), 1e-9);
        // At 121.58E the target is already west of own ship's meridian and moving away westward,
        // so the sign turns negative.
        CpaInfo past = CPA.CPAs(null, report(121.60, 31.50, 0, 10), report(121.58, 31.51, 315, 10 * Math.sqrt(2)));
        assertTrue(past.getTCPA() < 0);
        assertEquals(-10, past.getRelativeSpeed(), 1e-9);
    }

    /** AIS sends 91 and 181 for a latitude and longitude that are not available. */
    @Test
    public void theNotAvailablePositionIsNotValid() {
        // Speed 0 is still valid; only the position decides here.
        assertTrue(report(121.60, 31.50, 0, 0).isValid());
        assertFalse(report(181, 31.50, 0, 0).isValid());
        assertFalse(report(121.60, 91, 0, 0).isValid());
    }
}
