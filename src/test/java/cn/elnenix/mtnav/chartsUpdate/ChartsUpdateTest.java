/*
 * Runs the chart update screen against the chart store served by NavHost, with three charts
 * registered in MapDirectoryExplorer's catalog before each test. open() waits until every area's
 * list has loaded, lets the loading threads finish, and expands all groups. rows() and row()
 * measure and lay out the list so that its row views exist and their texts can be read. The tests
 * click the row buttons or start a DownloadTaskThread directly. They then poll the catalog
 * entries, files in chart storage and button texts for the result.
 */
package cn.elnenix.mtnav.chartsUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.chartsViewer.files.I_ChartExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.util.Constants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import navhost.NavHost;

/**
 * The chart update screen against the stand-in chart store: areas and their charts with the
 * out-of-date ones marked, one chart and a whole area downloaded and registered, a server error
 * (the check at start and the prompt it raises: MainActivityChartsUpdateTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ChartsUpdateTest {
	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = NavHost.start(0);
		base = NavHost.url(server);
		app = RuntimeEnvironment.getApplication();
		// Both the store URL and the update-check URL point at the same host.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Constants.CHART_STORE_URL_KEY, base)
				.putString(Constants.CHARTS_CHECK_URL_KEY, base).commit();
		// The bundled charts: the store has CN300001 newer, CN050001 and ZGZONGTU as they are.
		local("CN300001");
		local("CN050001");
		local("ZGZONGTU");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void local(String name) {
		// Every local entry gets scale 50000 and the same update time; tests use that update time
		// as the "not updated" value.
		I_ChartExplorer.MapFileListElement e = new I_ChartExplorer.MapFileListElement(name, "", 50000, "20240301", 1, 0);
		e.sector = new echart.mercator.position.ZMapRect(0, 0, 1, 1);
		MapDirectoryExplorer.addMapInformation(e);
	}

	private static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// The loop allows about 200 rounds of 50 ms; the looper is idled before each check so that
		// posted messages have run.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static ChartsUpdateActivity open() throws Exception {
		final ChartsUpdateActivity activity = Robolectric.buildActivity(ChartsUpdateActivity.class).setup().get();
		final AnimatedExpandableListView list = (AnimatedExpandableListView) activity.findViewById(R.id.charts_listview);
		waitFor("the area lists", new Callable<Boolean>() {
			public Boolean call() {
				ChartListAdapter adapter = (ChartListAdapter) list.getExpandableListAdapter();
				// A group counts as still loading while its state is 0; every group must have left
				// 0.
				if (adapter == null || adapter.getGroupCount() == 0) return false;
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (adapter.getGroup(i).state == 0) return false;
				}
				return true;
			}
		});
		// Each area's thread sets its state before it posts the message that builds the list anew
		// (collapsing it): let those threads end and their messages arrive before the groups are expanded.
		cn.elnenix.mtnav.SplashScreenActivityTest.runUntilNoThreadIn(ChartsUpdateActivity.class);
		// Expanding each group makes its chart rows become list children.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.expandGroupWithAnimation(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Texts of the shown rows: group "name(n幅)" + button, child "图号: name" + button. */
	private static List<String> rows(ChartsUpdateActivity activity) {
		AnimatedExpandableListView list = (AnimatedExpandableListView) activity.findViewById(R.id.charts_listview);
		// Only laid-out rows are children, so the 480×4000 px layout decides which rows can be
		// read; rows below 4000 px would be missing.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Group rows carry chartsTitle and chart rows carry chartTitle; whichever is present
			// is read.
			TextView title = (TextView) (row.findViewById(R.id.chartsTitle) != null ? row.findViewById(R.id.chartsTitle) : row.findViewById(R.id.chartTitle));
			TextView button = (TextView) (row.findViewById(R.id.charts_update_btn) != null ? row.findViewById(R.id.charts_update_btn) : row.findViewById(R.id.chart_update_btn));
			rows.add(title.getText() + " | " + button.getText());
		}
		return rows;
	}

	public static View row(ChartsUpdateActivity activity, String title) {
		AnimatedExpandableListView list = (AnimatedExpandableListView) activity.findViewById(R.id.charts_listview);
		// This call is made only for its measure and layout, so that the children exist.
		rows(activity);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] { R.id.chartsTitle, R.id.chartTitle }) {
				TextView t = (TextView) row.findViewById(id);
				// This is a prefix match, so "长江口" finds "长江口(2幅)"; the first matching row wins.
				if (t != null && t.getText().toString().startsWith(title)) return row;
			}
		}
		throw new AssertionError("no row " + title + " in " + rows(activity));
	}

	@Test
	public void areasListTheirChartsWithTheOutOfDateOnesMarked() throws Exception {
		ChartsUpdateActivity activity = open();
		// Each group is followed by its charts; CN300001 shows the download label because the
		// store has it newer.
		assertEquals("[长江口(2幅) | 全部下载, 图号: CN050001 | 已是最新, 图号: CN300001 | 下载, 全国总图(1幅) | 已是最新, 图号: ZGZONGTU | 已是最新]",
				rows(activity).toString());
	}

	@Test
	public void oneChartDownloadsWithProgressIntoTheCatalog() throws Exception {
		ChartsUpdateActivity activity = open();
		final TextView button = (TextView) row(activity, "图号: CN300001").findViewById(R.id.chart_update_btn);
		final List<String> shown = new ArrayList<String>();
		// Every text the button shows is recorded, so the progress steps can be checked after the
		// download ends.
		button.addTextChangedListener(new android.text.TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(android.text.Editable s) { shown.add(s.toString()); }
		});
		button.performClick();
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				// The catalog entry takes the store's update time once the chart is installed.
				return "20250301".equals(MapDirectoryExplorer.getElementByName("CN300001").updTime);
			}
		});
		waitFor("the complete state", new Callable<Boolean>() {
			public Boolean call() {
				return "已是最新".equals(button.getText().toString());
			}
		});
		// More than two texts, the first ending in %, show that progress was displayed before
		// completion.
		assertTrue(shown.toString(), shown.size() > 2 && shown.get(0).endsWith("%"));
		File chart = new File(Constants.CHART_SAVE_PATH + "charts/CN300001.mpc");
		// The installed chart must be exactly as long as the store's file under CJK.
		assertEquals(new File("stubs/host/data/chartstore", "CJK/CN300001.mpc").length(), chart.length());
	}

	@Test
	public void aWholeAreaDownloadsAsAZipAndIsRegistered() throws Exception {
		// With CN050001 gone from the catalog, the area download has to register it afresh.
		MapDirectoryExplorer.deleteElementByName("CN050001");
		final ChartsUpdateActivity activity = open();
		row(activity, "长江口").findViewById(R.id.charts_update_btn).performClick();
		waitFor("the area", new Callable<Boolean>() {
			public Boolean call() {
				I_ChartExplorer.MapFileListElement added = MapDirectoryExplorer.getElementByName("CN050001");
				// Both charts must be installed and the area row must show the up-to-date label.
				return added != null && "20250301".equals(MapDirectoryExplorer.getElementByName("CN300001").updTime)
						&& rows(activity).get(0).endsWith("已是最新");
			}
		});
		for (String name : new String[] { "CN300001", "CN050001" }) {
			assertEquals(new File("stubs/host/data/chartstore", "CJK/" + name + ".mpc").length(),
					new File(Constants.CHART_SAVE_PATH + "charts/" + name + ".mpc").length());
		}
		// The scale comes from the registration the download made.
		assertEquals(50000, MapDirectoryExplorer.getElementByName("CN050001").scale);
	}

	@Test
	public void aServerErrorShowsTheErrorState() throws Exception {
		ChartsUpdateActivity activity = open();
		// The store is pointed at a path under the host that this test expects to fail.
		Constants.CHART_STORE_URL = base + "/gone";
		final TextView button = (TextView) row(activity, "图号: CN300001").findViewById(R.id.chart_update_btn);
		button.performClick();
		waitFor("the error state", new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败".equals(button.getText().toString());
			}
		});
		// A failed download leaves the catalog entry unchanged.
		assertEquals("20240301", MapDirectoryExplorer.getElementByName("CN300001").updTime);
	}

	@Test
	public void aReloadedAreaListChangesOnTheUiThreadOnly() throws Exception {
		ChartsUpdateActivity activity = open();
		AnimatedExpandableListView list = (AnimatedExpandableListView) activity.findViewById(R.id.charts_listview);
		AreaInfo area = ((ChartListAdapter) list.getExpandableListAdapter()).getGroup(0);
		// This keeps the very list object that the adapter reads.
		List<ChartInfo> shown = area.chartList;
		Constants.CHART_STORE_URL = base + "/gone";
		activity.loadAreaChartList(area);
		// Polls up to about 10 s for state 3, which the failing reload sets on its own thread.
		for (int i = 0; i < 200 && area.state != 3; i++)
			Thread.sleep(50);
		// the reload has failed on its thread; the list the adapter reads is as it was until the UI thread runs
		assertEquals(2, shown.size());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the UI thread runs, the area shows no charts and the retry label.
		assertEquals("长江口(0幅) | 重新获取", rows(activity).get(0));
	}

	@Test
	public void aCancelledDownloadStopsAndInstallsNothing() throws Exception {
		ChartsUpdateActivity activity = open();
		AnimatedExpandableListView list = (AnimatedExpandableListView) activity.findViewById(R.id.charts_listview);
		// Child 1 of group 0 is CN300001, following the row order checked above.
		ChartInfo chart = ((ChartListAdapter) list.getExpandableListAdapter()).getChild(0, 1);
		// a store that sends the chart slowly, 1 KB every 50 ms
		HttpServer slow = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
				// A length of 0 makes HttpServer use chunked encoding, so the client cannot know
				// the total size in advance.
				exchange.sendResponseHeaders(200, 0);
				try {
					for (int i = 0; i < 200; i++) {
						exchange.getResponseBody().write(new byte[1024]);
						exchange.getResponseBody().flush();
						Thread.sleep(50);
					}
				} catch (Exception e) {
				}
				exchange.close();
			}
		});
		slow.start();
		Constants.CHART_STORE_URL = "http://127.0.0.1:" + slow.getAddress().getPort();
		// The thread is created directly so the test holds it and can cancel it.
		DownloadTaskThread download = new DownloadTaskThread(activity,
				(CircularProgressButton) row(activity, "图号: CN300001").findViewById(R.id.chart_update_btn), chart);
		download.start();
		File part = new File(Constants.CHART_SAVE_PATH + "temporaryChart/CN300001.mpc");
		// Waiting for the first bytes in the partial file makes the cancel land mid-download.
		for (int i = 0; i < 100 && part.length() == 0; i++)
			Thread.sleep(50);
		// The thread must end within 3 seconds of being told to stop.
		download.shutDownThread();
		download.join(3000);
		assertFalse(download.isAlive());
		slow.stop(0);
		// The cancelled download leaves the catalog entry unchanged.
		assertEquals("20240301", MapDirectoryExplorer.getElementByName("CN300001").updTime);
	}

	@Test
	public void aChartThatCannotBeCopiedIsNotInstalled() throws Exception {
		// a folder where the chart would be copied to; a copy that an earlier splash made is set aside
		File inTheWay = new File(Constants.CHART_SAVE_PATH + "charts/CN300001.mpc");
		File setAside = new File(inTheWay.getPath() + ".aside");
		// The rename's result is ignored, so a missing earlier copy does not stop the test.
		inTheWay.renameTo(setAside);
		// A directory at the chart's path makes copying the chart there fail.
		assertTrue(inTheWay.mkdirs());
		try {
			ChartsUpdateActivity activity = open();
			// Both the single-chart button and the whole-area button must end in the error state.
			for (String title : new String[] { "图号: CN300001", "长江口" }) {
				final TextView button = (TextView) row(activity, title).findViewById(
						title.startsWith("图号") ? R.id.chart_update_btn : R.id.charts_update_btn);
				button.performClick();
				waitFor("the error state", new Callable<Boolean>() {
					public Boolean call() {
						return "下载失败".equals(button.getText().toString());
					}
				});
				assertEquals("20240301", MapDirectoryExplorer.getElementByName("CN300001").updTime);
			}
		} finally {
			// The finally block restores the set-aside copy even when an assertion fails, so
			// storage is left as the splash made it.
			inTheWay.delete();
			setAside.renameTo(inTheWay);
		}
	}
}
