/*
 * Loads a prebuilt chart file ("<name>.mpc" under the chart save path) on a background thread into
 * this object's public fields, then builds a spatial index over the decoded features. Each
 * loadFromSenc overload fills datasetName at once, then the thread maps the file read-only and
 * reads a header (DSID text, scale, cover rectangle, depth list) followed by one record per
 * feature. Only after createIndex succeeds is chartReady set, so callers should check that flag
 * before queryData. GetNearestSafeContour picks a value from the depth list that initDntList
 * parsed.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import cn.elnenix.chart.S57Library.objects.E_S57ObjectPrimitiveType;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.chartsViewer.S57objects.index.ChartIndex;
import cn.elnenix.mtnav.chartsViewer.S57objects.index.ChartResult;
import cn.elnenix.mtnav.chartsViewer.S57objects.index.ChartVector;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.LoggerManager;

import echart.mercator.position.ZMap3DPoint;
import echart.mercator.position.ZMapRect;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import org.apache.log4j.Logger;

public class MpcParser {

	static Logger LOG = LoggerManager.getLoggerInstance();
	public String datasetName;

	public String dsidInfo;

	public int scale;

	public ZMapRect cover;


	/**
	 * Starts empty so GetNearestSafeContour works before a file has been loaded or when the file
	 * has no depth list.
	 */
	public float[] dntList = new float[0];

	public S57ChartFeature[] chartFeatures;

	ChartIndex chartIndex;

	/**
	 * Set true only on the loader thread, after chartFeatures and the index are both in place.
	 */
	public boolean chartReady = false;

	public int fileSize = 0;

	/**
	 * Call only after createIndex has run; until then chartIndex is null.
	 */
	public ChartResult queryData(ZMapRect cover) {
		return chartIndex.queryData(cover);
	}

	public void createIndex() {
		// Indexes the features against the cover rectangle; both come from loadFromSenc, so this
		// must run after the feature loop.
		chartIndex = new ChartVector(cover, chartFeatures);
	}

	public void initDntList(String str) {
		// Expects a bracketed list with ", " separators, e.g. "[2.0, 5.0, 10.0]" gives {2.0, 5.0,
		// 10.0}; "[]" gives an empty list.
		String[] dnts = str.length() > 2 ? str.substring(1, str.length() - 1).split(", ") : new String[0];
		dntList = new float[dnts.length];
		for (int i = 0; i < dnts.length; i++) {
			// A malformed token throws NumberFormatException, which inside loadFromSenc ends the
			// load in its catch block.
			dntList[i] = Float.valueOf(dnts[i].trim());
		}
	}


	public static void loadFromSenc(final MpcParser chart, final String name,
			final S57MapView view) {
		// Set before the thread starts, so the name is visible at once while the rest of the
		// fields are still loading.
		chart.datasetName = name + ".000";
		Thread t = new Thread() {
			public void run() {
				String path = Constants.CHART_SAVE_PATH + "charts/";
				String aFileName = name + ".mpc";
				int size = (int) new File(path + aFileName).length();
				try {
					FileInputStream fis = new FileInputStream(path + aFileName);
					FileChannel fc = fis.getChannel();
					// All multi-byte reads below use the buffer's default big-endian order.
					MappedByteBuffer buffer = fc.map(
							FileChannel.MapMode.READ_ONLY, 0, size);
					buffer.rewind();
					// Closing the channel does not invalidate the mapping, so the buffer stays
					// readable.
					fc.close();

					// Header is a short byte count followed by the DSID text, decoded with the
					// platform default charset.
					short lendsid = buffer.getShort();
					if (lendsid != 0) {
						byte[] dsid = new byte[lendsid];
						buffer.get(dsid);
						chart.dsidInfo = new String(dsid);
					}

					chart.scale = buffer.getInt();

					// Cover is read as four consecutive ints, passed in file order to ZMapRect.
					chart.cover = new ZMapRect(buffer.getInt(),
							buffer.getInt(), buffer.getInt(), buffer.getInt());


					// The depth list is stored as text such as "[2.0, 5.0]" and parsed by
					// initDntList.
					short lendnt = buffer.getShort();
					if (lendnt != 0) {
						byte[] dnt = new byte[lendnt];
						buffer.get(dnt);

						chart.initDntList(new String(dnt));
					}

					int objSize = buffer.getInt();
					// One slot per feature record; the loop fills slot m from record m.
					chart.chartFeatures = new S57ChartFeature[objSize];

					for (int m = 0; m < objSize; m++) {
						// Each record: short code, short primitive type, int scale minimum, short
						// index, short layer, then variable-length blocks.
						short code = buffer.getShort();

						S57ChartFeature res = S57ChartFeature
								.createFromCode(code);

						if (res == null) {
							continue;
						}
						res.parent = chart;

						chart.chartFeatures[m] = res;

						res.objType = E_S57ObjectPrimitiveType.byCode(buffer
								.getShort());

						res.scaleMinimum = buffer.getInt();
						res.index = buffer.getShort();
						res.layer = buffer.getShort();

						// Attribute block is a short byte length followed by that many bytes,
						// handed to the feature as its own buffer.
						byte[] binitStr = new byte[buffer.getShort()];
						buffer.get(binitStr);

						res.initFromString(ByteBuffer.wrap(binitStr));

						// Location list is a short count followed by that many ints.
						short lenList = buffer.getShort();
						if (lenList != 0) {
							int[] locs = new int[lenList];
							for (int i = 0; i < lenList; i++) {
								locs[i] = buffer.getInt();
							}
							res.initLocations(locs);
						}

						// Line data is an int count of ints, so count * 4 bytes are copied and
						// viewed as an IntBuffer.
						int lenpos = buffer.getInt();
						if (lenpos != 0) {
							byte[] buflines = new byte[lenpos * 4];
							buffer.get(buflines);
							res.setLines(ByteBuffer.wrap(buflines).asIntBuffer());
						}

						// features with code 129 carry 3D points and a scale minimum derived from the chart scale
						if (code == 129) {
							// The stored scale minimum is replaced: for a chart scale of 50000,
							// 50000 >> 2 = 12500, plus 500 gives 13000.
							int minscale = chart.scale >> 2;
							res.scaleMinimum = minscale + 500;

							// Point block is an int count followed by three ints per point.
							int len3dpos = buffer.getInt();
							if (len3dpos != 0) {
								ZMap3DPoint[] points = new ZMap3DPoint[len3dpos];
								// The array is handed over before it is filled; the loop fills the
								// same array in place.
								res.setPoints(points);
								for (int j = 0; j < len3dpos; j++) {
									points[j] = new ZMap3DPoint(
											buffer.getInt(), buffer.getInt(),
											buffer.getInt());
								}
							}
						}

					}

					chart.createIndex();

					chart.chartReady = true;
					System.err.println("加载系统电子海图完成==" + name);

					// Asks the view to redraw now that the chart is ready.
					view.postRepaintChart();
				} catch (Exception e) {
					System.err.println("加载系统电子海图数据失败.");
					e.printStackTrace();
					LOG.error("加载系统电子海图数据失败==>" + e);
				}
			}
		};
		t.start();
	}

	public static void debug() {
		int index = 0;
		int next = index + 1;

	}

	/**
	 * Same record layout and steps as the overload above, but with no view to repaint and with
	 * failures only printed, not logged.
	 */
	public static void loadFromSenc(final MpcParser chart, final String name) {
		chart.datasetName = name + ".000";
		Thread t = new Thread() {
			public void run() {
				String path = Constants.CHART_SAVE_PATH + "charts/";
				String aFileName = name + ".mpc";
				int size = (int) new File(path + aFileName).length();

				try {
					FileInputStream fis = new FileInputStream(path + aFileName);
					FileChannel fc = fis.getChannel();
					MappedByteBuffer buffer = fc.map(
							FileChannel.MapMode.READ_ONLY, 0, size);
					buffer.rewind();
					fc.close();

					short lendsid = buffer.getShort();
					if (lendsid != 0) {
						byte[] dsid = new byte[lendsid];
						buffer.get(dsid);
						chart.dsidInfo = new String(dsid);
					}

					chart.scale = buffer.getInt();

					chart.cover = new ZMapRect(buffer.getInt(),
							buffer.getInt(), buffer.getInt(), buffer.getInt());


					short lendnt = buffer.getShort();
					if (lendnt != 0) {
						byte[] dnt = new byte[lendnt];
						buffer.get(dnt);
						chart.initDntList(new String(dnt));
					}

					int objSize = buffer.getInt();
					chart.chartFeatures = new S57ChartFeature[objSize];

					for (int m = 0; m < objSize; m++) {
						short code = buffer.getShort();

						S57ChartFeature res = S57ChartFeature
								.createFromCode(code);

						if (res == null) {
							continue;
						}
						res.parent = chart;

						chart.chartFeatures[m] = res;

						res.objType = E_S57ObjectPrimitiveType.byCode(buffer
								.getShort());

						res.scaleMinimum = buffer.getInt();
						res.index = buffer.getShort();
						res.layer = buffer.getShort();

						byte[] binitStr = new byte[buffer.getShort()];
						buffer.get(binitStr);

						res.initFromString(ByteBuffer.wrap(binitStr));

						short lenList = buffer.getShort();
						if (lenList != 0) {
							int[] locs = new int[lenList];
							for (int i = 0; i < lenList; i++) {
								locs[i] = buffer.getInt();
							}
							res.initLocations(locs);
						}

						int lenpos = buffer.getInt();
						if (lenpos != 0) {
							byte[] buflines = new byte[lenpos * 4];
							buffer.get(buflines);
							res.setLines(ByteBuffer.wrap(buflines).asIntBuffer());
						}

						if (code == 129) {
							int minscale = chart.scale >> 2;
							res.scaleMinimum = minscale + 500;

							int len3dpos = buffer.getInt();
							if (len3dpos != 0) {
								ZMap3DPoint[] points = new ZMap3DPoint[len3dpos];
								res.setPoints(points);
								for (int j = 0; j < len3dpos; j++) {
									points[j] = new ZMap3DPoint(
											buffer.getInt(), buffer.getInt(),
											buffer.getInt());
								}
							}
						}

					}

					chart.createIndex();

					chart.chartReady = true;

				} catch (Exception e) {
					System.err.println("加载系统电子海图数据失败.");
					e.printStackTrace();
				}
			}
		};
		t.start();
	}



	/**
	 * Scans dntList in stored order and returns the first entry at or above safe_cnt; e.g. {2, 5,
	 * 10} with 4 gives 5, with 12 gives 1e6f.
	 */
	public float GetNearestSafeContour(float safe_cnt) {

		int j;
		if (dntList.length > 0) {
			for (j = 0; j < dntList.length; j++) {
				if (dntList[j] >= safe_cnt)
					break;
			}
			if (j < dntList.length) {
				return dntList[j];
			} else {
				// 1e6f is returned both when no entry is deep enough and when the list is empty.
				return 1e6f;
			}
		}

		else
			return 1e6f;
	}

}
