/*
 * Tests the water-station screens against a NavHost HTTP server that is started fresh for each
 * test, with both the static remote URL and its preference pointed at it. The station list is
 * loaded through MtouService, which fills its static waterList; setUp clears that list so every
 * test starts with nothing loaded. The helpers open the list, tap a station and pick a popup menu
 * item, and set times in the date-slider dialog. History records reach WaterActivity and
 * ChartActivity through Myapplication, and the chart is drawn into a bitmap, which the native
 * graphics mode makes produce real pixels.
 */
package cn.elnenix.mtnav.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.WaterDynHis;
import cn.elnenix.mtnav.util.Constants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import navhost.NavHost;

/**
 * Water stations against the stand-in data server: the station list sorted by mileage and its
 * refresh, a station shown on the map, and a station's level history between two picked times,
 * its list and its chart, with the time ranges the query refuses or asks about.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterLevelTest {
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, and NavHost.url builds the base URL from the port actually
		// bound.
		server = NavHost.start(0);
		app = RuntimeEnvironment.getApplication();
		// The address is set both in the static field and in the preferences, so either one the
		// code reads points at this server.
		Constants.REMOTE_URL_ADDR = NavHost.url(server);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(server)).commit();
		// waterList acts as a cache of loaded stations; clearing it keeps a list loaded by an
		// earlier test from leaking into this one.
		MtouService.waterList = null;
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// Polls up to 200 times with 50 ms pauses, about ten seconds, and idles before each check
		// so results already posted count at once.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static void loadStations(Application app) throws Exception {
		// The load runs in the background and fills waterList, so the wait below is needed before
		// a screen can rely on the stations.
		MtouService.getAllWaterStation(app);
		waitFor("the stations", new Callable<Boolean>() {
			public Boolean call() {
				return MtouService.waterList != null;
			}
		});
	}

	/** The station list once it shows its rows. */
	public static WaterLevelActivity openList(Intent intent) throws Exception {
		// The screen is built with the caller's intent, and the helper returns only once the list
		// view is visible, which means the stations have been bound.
		final WaterLevelActivity activity = Robolectric.buildActivity(WaterLevelActivity.class, intent).setup().get();
		waitFor("the station list", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.water_levl_listview).isShown();
			}
		});
		return activity;
	}

	private static List<String> rowNames(WaterLevelActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.water_levl_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with getView and no view to reuse, so every adapter item is read,
			// including rows not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.water_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.water_level)).getText());
		}
		return names;
	}

	/** Taps the station's row and picks the popup menu item with this title. */
	public static void choose(WaterLevelActivity activity, String station, int item) {
		ListView list = (ListView) activity.findViewById(R.id.water_levl_listview);
		// Only the rows the list has laid out as children are searched, so the station must be
		// among the rows visible on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.water_name)).getText().toString().equals(station)) {
				// Clicking the row opens a popup window headed with the station name, and the
				// assertion below checks that header.
				list.performItemClick(row, i, i);
				PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertEquals(station, ((TextView) popup.getContentView().findViewById(R.id.header_title)).getText().toString());
				ListView items = (ListView) popup.getContentView().findViewById(R.id.items);
				String title = activity.getString(item);
				for (int k = 0; k < items.getAdapter().getCount(); k++) {
					// Menu items are matched by their toString text against the string resource,
					// so changing the item titles changes what this finds.
					if (title.equals(items.getAdapter().getItem(k).toString())) {
						items.performItemClick(null, k, k);
						shadowOf(Looper.getMainLooper()).idle();
						return;
					}
				}
				throw new AssertionError("no menu item " + title);
			}
		}
		throw new AssertionError("no row " + station);
	}

	/** Opens the time slider from the field, picks the time and confirms it. */
	private static void pick(Dialog timeDialog, int field, int year, int month, int day, int hour, int minute) {
		timeDialog.findViewById(field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog slider = ShadowDialog.getLatestDialog();
		ViewGroup pickers = (ViewGroup) slider.findViewById(R.id.dateSliderContainer);
		// The fifth picker receives minute / 5, so 55 gives 11 and 0 gives 0; minutes that are not
		// a multiple of five would be rounded down.
		int[] values = { year, month, day, hour, minute / 5 };
		for (int i = 0; i < values.length; i++) {
			NumberPicker picker = (NumberPicker) pickers.getChildAt(i);
			int old = picker.getValue();
			picker.setValue(values[i]);
			// NumberPicker.setValue does not notify its listener, so the listener is called by
			// hand to let the slider update its time.
			shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, values[i]);
		}
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void stationListSortedByMileageAndRefreshed() throws Exception {
		// Nothing loaded yet: the screen asks MtouService for the stations and offers a refresh.
		final WaterLevelActivity activity = Robolectric.buildActivity(WaterLevelActivity.class).setup().get();
		// With no stations loaded yet, the screen first shows the error message and the refresh
		// button.
		waitFor("the error state", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.btn_water_fresh).isShown();
			}
		});
		assertEquals(activity.getString(R.string.water_check_error),
				((TextView) activity.findViewById(R.id.water_checking_message)).getText().toString());
		// The screen's own load goes on after the error shows; waiting until waterList is set
		// means the refresh below finds stations.
		waitFor("the stations", new Callable<Boolean>() {
			public Boolean call() {
				return MtouService.waterList != null;
			}
		});

		activity.findViewById(R.id.btn_water_fresh).performClick();
		waitFor("the station list", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.water_levl_listview).isShown();
			}
		});
		assertFalse(activity.findViewById(R.id.water_checking_msg_container).isShown());
		List<String> expected = new ArrayList<String>();
		expected.add("白茆 水位值: 1.82 米");
		expected.add("长兴 水位值: 2.07 米");
		expected.add("吴淞口 水位值: 2.35 米");
		// The expected rows are in ascending mileage order, not in the order the server lists
		// them.
		assertEquals(expected, rowNames(activity));
	}

	@Test
	public void historyBetweenTwoPickedTimesToItsChart() throws Exception {
		loadStations(app);
		WaterLevelActivity activity = openList(new Intent());
		choose(activity, "长兴", R.string.view_water_history);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
		pick(timeDialog, R.id.et_start_time, 2024, 5, 19, 20, 0);
		pick(timeDialog, R.id.et_end_time, 2024, 5, 20, 4, 0);
		assertEquals("2024-05-19 20:00:00", text(timeDialog, R.id.et_start_time));
		assertEquals("2024-05-20 04:00:00", text(timeDialog, R.id.et_end_time));

		timeDialog.findViewById(R.id.btn_okey).performClick();
		// A valid range closes the time dialog at once; the history is fetched in the background
		// and then starts the next activity.
		assertFalse(timeDialog.isShowing());
		final WaterLevelActivity list = activity;
		waitFor("the history", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(list).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The history intent carries the station name, which WaterActivity shows in every row.
		assertEquals("长兴", intent.getStringExtra("WATER_NAME"));

		// The records of that station between the two times, as the server holds them.
		long start = TimeStamp.sf.parse("2024-05-19 20:00:00").getTime();
		long end = TimeStamp.sf.parse("2024-05-20 04:00:00").getTime();
		List<String> expected = new ArrayList<String>();
		List<Float> levels = new ArrayList<Float>();
		for (JsonElement e : JsonParser.parseReader(new FileReader("stubs/host/data/waterdynhis.json")).getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			long sj = o.get("sj").getAsLong();
			// The filter keeps both ends of the window, and SW003 is the id the server data gives
			// this station.
			if (o.get("swzid").getAsString().equals("SW003") && sj >= start && sj <= end) {
				expected.add("长兴 " + o.get("sw").getAsFloat() + " " + TimeStamp.sf.format(sj));
				levels.add(o.get("sw").getAsFloat());
			}
		}
		// At least eight records are required, so the list and chart comparisons cannot pass on an
		// empty or nearly empty window.
		assertTrue(expected.size() >= 8);

		WaterActivity water = Robolectric.buildActivity(WaterActivity.class, intent).setup().get();
		ListView rows = (ListView) water.findViewById(R.id.water_listView);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			shown.add(((TextView) row.findViewById(R.id.water_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.water_number)).getText() + " "
					+ ((TextView) row.findViewById(R.id.water_time)).getText());
		}
		// The rows must match the server's records one for one and in the same order, each with
		// its level and formatted time.
		assertEquals(expected, shown);

		ArrayList<View> look = new ArrayList<View>();
		// The chart button is found by its label text, since the test holds no id for it.
		water.getWindow().getDecorView().findViewsWithText(look, "查看过程线", View.FIND_VIEWS_WITH_TEXT);
		look.get(0).performClick();
		Intent chartIntent = shadowOf(water).getNextStartedActivity();
		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, chartIntent).setup().get();
		List<Float> charted = new ArrayList<Float>();
		// The chart screen reads its points from Myapplication, and their levels must equal the
		// filtered records in order.
		for (Chart c : Myapplication.getChartlist()) {
			charted.add(c.getWaterval());
		}
		assertEquals(levels, charted);
		// The level line is drawn.
		View view = ((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0);
		// The chart view is drawn into a bitmap of its own size, and pixels exactly equal to
		// LINE_COLOR are counted; more than 100 means a line was really drawn.
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		int line = 0;
		for (int x = 0; x < bmp.getWidth(); x++) {
			for (int y = 0; y < bmp.getHeight(); y++) {
				if (bmp.getPixel(x, y) == ChartActivity.LevelChartView.LINE_COLOR) line++;
			}
		}
		assertTrue("line pixels: " + line, line > 100);
	}

	@Test
	public void timeRangeRefusedOrAskedAbout() throws Exception {
		loadStations(app);
		final WaterLevelActivity activity = openList(new Intent());
		choose(activity, "白茆", R.string.view_water_history);
		AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();

		// The end before the start: refused, the dialog stays.
		pick(timeDialog, R.id.et_start_time, 2024, 5, 20, 6, 0);
		// The end is five minutes before the start, so the query is refused with a toast and the
		// dialog stays open.
		pick(timeDialog, R.id.et_end_time, 2024, 5, 20, 5, 55);
		timeDialog.findViewById(R.id.btn_okey).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("时间区间选择有误！结束时间不得早于开始时间", ShadowToast.getTextOfLatestToast());
		assertTrue(timeDialog.isShowing());

		// A day or more: asked about; cancelled, nothing is fetched.
		pick(timeDialog, R.id.et_start_time, 2024, 5, 19, 5, 55);
		timeDialog.findViewById(R.id.btn_okey).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask != timeDialog && ask.isShowing());
		assertEquals("查询时间间隔超过两天，界面加载时间过长，是否继续？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The pause and second idle give any fetch that had started time to post a started
		// activity before the test checks that none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertTrue(timeDialog.isShowing());

		// Confirmed: the query runs.
		timeDialog.findViewById(R.id.btn_okey).performClick();
		// The second OK click asks again, and this time the positive button lets the query run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(timeDialog.isShowing());
		waitFor("the history", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		// The window is read back from the dialog's fields, so the check uses exactly the times
		// that were queried.
		long start = TimeStamp.sf.parse(text(timeDialog, R.id.et_start_time)).getTime();
		long end = TimeStamp.sf.parse(text(timeDialog, R.id.et_end_time)).getTime();
		assertFalse(Myapplication.getWaterlist().isEmpty());
		for (WaterDynHis record : Myapplication.getWaterlist()) {
			// Every fetched record must belong to this station's id, SW002, and fall inside the
			// window, both ends included.
			assertEquals("SW002", record.getSwzid());
			assertTrue(record.getSj() >= start && record.getSj() <= end);
		}
	}

	@Test
	public void oneRecordOpensItsChartNoneOpensNoneAndARecycledRowShowsOnlyItsOwnTides() throws Exception {
		ArrayList<WaterDynHis> records = new ArrayList<WaterDynHis>();
		// One record is placed straight into Myapplication, so no server is involved in this part.
		records.add(new WaterDynHis("SW001", 3.2f, 1716163200000L));
		Myapplication.setWaterlist(records);
		WaterActivity water = Robolectric.buildActivity(WaterActivity.class).setup().get();
		// With one record the chart screen opens; with the list empty, no activity is started.
		water.onClick_look(null);
		assertEquals(ChartActivity.class.getName(), shadowOf(water).getNextStartedActivity().getComponent().getClassName());
		records.clear();
		water.onClick_look(null);
		assertNull(shadowOf(water).getNextStartedActivity());

		WaterInfo baimao = new WaterInfo(), other = new WaterInfo();
		baimao.waterName = "白茆";
		baimao.zrdc1 = "1.20";
		other.waterName = "长兴";
		ArrayList<WaterInfo> stations = new ArrayList<WaterInfo>();
		stations.add(baimao);
		stations.add(other);
		WaterListAdapter adapter = new WaterListAdapter(water, R.layout.water_list_item, stations);
		// The first station has zrdc1 set and the second does not, so the second row, rebuilt from
		// the first row's view, must hide that tide field.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.GONE, row.findViewById(R.id.last_low_water_level1).getVisibility());
	}
}
