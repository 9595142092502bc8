/*
 * Plain JUnit checks of the chart library's coordinates, great-circle geometry, sectors, sorting,
 * time parsing, line maths and XML files. Each test builds its own objects. Only the XML tests
 * touch the disk, inside the TemporaryFolder rule's directory, and the time test changes the JVM's
 * default zone and restores it. Distances are in nautical miles, getRoute reports degrees, while
 * computeDestination takes its course in radians.
 */
package cn.elnenix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import cn.elnenix.chart.data.util.Date;
import cn.elnenix.chart.data.util.SortedList;
import cn.elnenix.chart.maps.position.Cardinal;
import cn.elnenix.chart.maps.position.Coords;
import cn.elnenix.chart.maps.position.Orthodromy;
import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.chart.maps.position.Sector;
import cn.elnenix.chart.maths.Angle;
import cn.elnenix.chart.maths.CollisionDetector;
import cn.elnenix.chart.maths.Line;
import cn.elnenix.chart.maths.Polynom;
import cn.elnenix.chart.xml.XMLParser;
import java.io.File;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** The chart library's main calls: coordinate text, great-circle distance and course, sectors, sorting, XML files. */
public class ChartLibraryTest {
    /**
     * In degrees this is about 0.004 seconds of arc, so round-trips through text must be
     * practically exact.
     */
    private static final double EPS = 1e-6;

    /**
     * Gives each test a fresh directory that is deleted afterwards, so files from one test never
     * affect another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void positionTextRoundTrip() {
        Position p = new Position(-33.8568, -70.5);
        // Worked: 0.8568° × 60 = 51.408', and 0.408 × 60 = 24.48", so south 33°51'24.480; the
        // longitude is padded to three digits, and the minus signs become S and W.
        assertEquals("S33°51'24.480/W070°30'00.000", p.toString());
        Position back = new Position(p.toString());
        assertEquals(-33.8568, back.getLat().toDegrees(), EPS);
        assertEquals(-70.5, back.getLon().toDegrees(), EPS);
        assertTrue(back.getLat().isLatitude() && back.getLon().isLongitude());

        // The DEG format must also be read back by the same text constructor.
        Position deg = new Position(new Position(31.5, 121.6).toString(Coords.STRING_FORMAT.DEG));
        assertEquals(31.5, deg.getLat().toDegrees(), EPS);
        assertEquals(121.6, deg.getLon().toDegrees(), EPS);
    }

    @Test
    public void textWithTheCardinalLastKeepsItsSeconds() {
        // 60 + 30/60 + 10.5/3600 ≈ 60.502917, so the fractional seconds must survive when the
        // letter comes last; W on the next line makes the value negative.
        assertEquals(60 + 30 / 60.0 + 10.5 / 3600, new Coords("060°30'10.5N").toDegrees(), EPS);
        assertEquals(-(121 + 36 / 60.0 + 0.5 / 3600), new Coords("121°36'00.5W").toDegrees(), EPS);
    }

    @Test
    public void distanceAndCourseBetweenTwoPositions() {
        Position from = new Position(31.5, 121.6), to = new Position(32.0, 122.1);
        Orthodromy o = new Orthodromy(from, to);
        // Half a degree north and east of 31.5N 121.6E gives about 39.38 NM on a course of about
        // 040.
        assertEquals(39.379931, o.getDistance(), 1e-5);
        assertEquals(40.244964, o.getRoute(), 1e-5);
        // getDistanceFrom must give the same distance as an Orthodromy built from the same pair.
        assertEquals(o.getDistance(), to.getDistanceFrom(from), EPS);
        // the other quadrants: south-west and north-west
        assertEquals(225.888281, new Orthodromy(from, new Position(31.0, 121.0)).getRoute(), 1e-5);
        assertEquals(276.466354, new Orthodromy(new Position(50, 100), new Position(10, 10)).getRoute(), 1e-5);
    }

    @Test
    public void destinationFromCourseAndDistance() {
        Position from = new Position(31.5, 121.6);
        // 60 NM along 045 from 31.5N 121.6E lands at about 32.204N 122.436E.
        Position to = Position.computeDestination(from, Math.toRadians(45), 60);
        assertEquals(32.204394, to.getLat().toDegrees(), 1e-5);
        assertEquals(122.435660, to.getLon().toDegrees(), 1e-5);
        // Measuring back must return the 60 NM given, so the destination and distance calculations
        // agree.
        assertEquals(60, to.getDistanceFrom(from), 1e-6);
    }

    @Test
    public void sectorIntersection() {
        // Arguments are north latitude, west longitude, south latitude and east longitude, as the
        // contains check below shows.
        Sector a = new Sector(32.0, 121.0, 31.0, 122.0);
        // 32..31N 121..122E overlapped with 31.5..30.5N 121.5..122.5E keeps the inner bounds:
        // 31.5..31N, 121.5..122E.
        Sector inter = a.getIntersection(new Sector(31.5, 121.5, 30.5, 122.5));
        assertTrue(inter.equals(new Sector(31.5, 121.5, 31.0, 122.0)));
        assertTrue(a.contains(new Position(31.2, 121.7)));
        // A gap in longitude, and then one in latitude, each give null rather than an empty
        // sector.
        assertNull(a.getIntersection(new Sector(32.0, 123.0, 31.0, 124.0)));
        assertNull(a.getIntersection(new Sector(30.0, 121.0, 29.0, 122.0)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sortedListSorts() {
        // SortedList is used as a raw type, hence the suppressed unchecked warning; the order
        // comes from the comparator passed to sort.
        SortedList list = new SortedList();
        list.add("c");
        list.add("a");
        list.add("b");
        list.sort(new Comparator<String>() {
            public int compare(String x, String y) {
                return x.compareTo(y);
            }
        });
        assertEquals("[a, b, c]", list.toString());
    }

    @Test
    public void xmlWrittenThenRead() throws Exception {
        String file = new File(tmp.getRoot(), "lockages.xml").getPath();
        XMLParser w = new XMLParser();
        // The document remembers this file name, so save() below writes there without a path.
        w.createDocument(file, "lockages");
        for (int id = 1; id <= 2; id++) {
            // Each call with the same path adds another lockage under the root, which is why two
            // are read back.
            Element e = w.createElement("/lockages/lockage");
            e.setAttribute("id", String.valueOf(id));
            e.setAttribute("name", "船闸" + id);
        }
        // Neither note nor text exists before this call, so reading the value back shows the path
        // is built.
        w.setValue("/lockages/note/text", "开放");
        w.save();

        XMLParser r = new XMLParser();
        r.load(file);
        Vector<Element> list = r.getElementsList("//lockage");
        assertEquals(2, list.size());
        assertEquals("船闸2", list.get(1).getAttribute("name"));
        assertTrue(r.elementExists("//lockage[@id=\"1\"]"));
        assertEquals("开放", r.getValue("/lockages/note/text"));
    }

    @Test
    public void xmlSaveFailureIsThrownAndModelFileValidates() throws Exception {
        XMLParser w = new XMLParser();
        w.createDocument("routes");
        try {
            // The missing directory is not created, so the save must throw instead of failing
            // silently.
            w.saveAs(new File(tmp.getRoot(), "missing/routes.xml").getPath());
            fail("an unwritable path saved");
        } catch (Exception expected) {
        }

        File dtd = tmp.newFile("routes.dtd"), xml = new File(tmp.getRoot(), "model.xml");
        java.nio.file.Files.write(dtd.toPath(), "<!ELEMENT routes EMPTY>".getBytes("UTF-8"));
        // Arguments are the DTD as a file URI, a public id, the output file and the root name; the
        // written file must carry a doctype naming routes.
        w.createDocumentFromModel(dtd.toURI().toString(), "-//MT//DTD routes//EN", xml.getPath(), "routes");
        assertEquals("routes", w.getXmlDocument().getDoctype().getName());
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setValidating(true);
        javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
        // DefaultHandler ignores validity errors, so this override rethrows them and an invalid
        // file fails the test.
        b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
            @Override
            public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXParseException {
                throw e;
            }
        });
        // The DTD allows only an empty routes root, so the parse passes only if the written file
        // has exactly that.
        b.parse(xml);
    }

    @Test
    public void positionsAcrossTheDateLine() {
        // 175E to 175W is the same course and distance as 5W to 5E
        Orthodromy across = new Orthodromy(new Position(10.0, 175.0), new Position(12.0, -175.0));
        Orthodromy plain = new Orthodromy(new Position(10.0, -5.0), new Position(12.0, 5.0));
        // Course and distance must match to 1e-9, so crossing the date line must change nothing.
        assertEquals(plain.getRoute(), across.getRoute(), 1e-9);
        assertEquals(plain.getDistance(), across.getDistance(), 1e-9);
        // The result is the argument's longitude minus this one's, taken the short way round: 170
        // - (-170) = 340 becomes -20, and -170 - 170 = -340 becomes 20.
        assertEquals(-20, new Position(0.0, -170.0).getDeltaLonInDeg(new Position(0.0, 170.0)), EPS);
        assertEquals(20, new Position(0.0, 170.0).getDeltaLonInDeg(new Position(0.0, -170.0)), EPS);
        // Runs east from 170E to 170W, 20° wide across the date line.
        Sector spanning = new Sector(10.0, 170.0, 0.0, -170.0);
        // A sector on the far side of the globe and one just east of 170W both miss.
        assertNull(spanning.getIntersection(new Sector(10.0, 10.0, 0.0, 20.0)));
        assertNull(spanning.getIntersection(new Sector(10.0, -160.0, 0.0, -150.0)));
        // The overlap on the east side keeps 170E..175E; the overlap with a sector starting at
        // 175W keeps 175W..170W.
        assertTrue(spanning.getIntersection(new Sector(10.0, 160.0, 0.0, 175.0)).equals(new Sector(10.0, 170.0, 0.0, 175.0)));
        assertTrue(spanning.getIntersection(new Sector(10.0, -175.0, 0.0, 5.0)).equals(new Sector(10.0, -175.0, 0.0, -170.0)));
    }

    @Test
    public void distanceOfAPositionToItselfIsZero() {
        Position p = new Position(31.54, 121.6);
        // Equal coordinates held in two objects must give 0; a NaN would fail this as well.
        assertEquals(0, p.getDistanceFrom(new Position(31.54, 121.6)), EPS);
    }

    @Test
    public void addingDegreesKeepsTheHemisphere() {
        Coords west = new Coords(70.0, Cardinal.W);
        // Adding works on the signed value: -70 + 1 = -69, still west, not 71W.
        west.addDegrees(1);
        assertEquals(-69, west.toDegrees(), EPS);
    }

    @Test
    public void isoTimeIsReadAsUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Shanghai is UTC+8, so reading the text in the default zone would be eight hours
        // off; the finally restores the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals(1716105600000L, Date.parseISO8601("2024-05-19T08:00:00Z").getTimeInMillis());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void angleWithTheSideLetterFirst() {
        Angle a = new Angle(0);
        // A leading L counts that many degrees to the left: 360 - 30 = 330; isValid confirms the
        // text was accepted.
        a.set("L30");
        assertTrue(a.isValid());
        assertEquals(330, a.toDegrees(), EPS);
    }

    @Test
    public void lineIntersectionsAndACrossingBehind() {
        // Lines through (0,0)-(1,1) and (0,2)-(1,1) meet at their shared end, (1,1).
        PointF p = new Line(new PointF(0, 0), new PointF(1, 1)).getIntersection(new Line(new PointF(0, 2), new PointF(1, 1)));
        assertEquals(1, p.x, EPS);
        assertEquals(1, p.y, EPS);
        // A vertical line x = 3 against y = x meets at (3,3), beyond both given segments, so the
        // lines are treated as unbounded and a vertical one is handled.
        p = new Line(new PointF(3, 0), new PointF(3, 1)).getIntersection(new Line(new PointF(0, 0), new PointF(1, 1)));
        assertEquals(3, p.x, EPS);
        assertEquals(3, p.y, EPS);
        // heading north, the other vessel crosses its track behind it
        assertTrue(CollisionDetector.getClosestDistance(new PointF(0, 0), new cn.elnenix.chart.maths.Vector(10, 0),
                new PointF(5, -5), new cn.elnenix.chart.maths.Vector(10, 270)) < 0);
    }

    @Test
    public void polynomOfFivePointsIsOfOrderFour() {
        // The first array holds the values and the second the abscissas: y = x³ at 0..4. Five
        // points give order 4, and because a cubic fits them exactly, the value at 5 is 125.
        Polynom p = new Polynom(new double[]{0, 1, 8, 27, 64}, new double[]{0, 1, 2, 3, 4});
        assertEquals(4, p.getOrder());
        assertEquals(125, p.getValue(5), 1e-6);
    }
}
