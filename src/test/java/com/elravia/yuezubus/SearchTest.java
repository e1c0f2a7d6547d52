/*
 * Exercises route search on Robolectric. The home form and the YuezuActivity form pick cities
 * through ChooseCityActivity and a date through ChooseDateActivity. Each chooser request is caught
 * with the shadow's started-for-result intent, the chooser is run from that intent, and its result
 * is fed back with receiveResult. The query then opens YuezuListActivity, whose rows are read from
 * its ListView. Calendar helpers work out grid cells from dates and tap them with real touch
 * events.
 */
package com.elravia.yuezubus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elravia.yuezubus.activity.ChooseCityActivity;
import com.elravia.yuezubus.activity.ChooseDateActivity;
import com.elravia.yuezubus.activity.LoginActivity;
import com.elravia.yuezubus.activity.SubmitOrderActivity;
import com.elravia.yuezubus.activity.YuezuActivity;
import com.elravia.yuezubus.activity.YuezuListActivity;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.utils.UiCacheData;
import com.elravia.yuezubus.utils.cal.CalendarView;
import com.elravia.yuezubus.utils.cal.CustomViewPagerAdapter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Searching a route: the home form with its city and date choosers, the YuezuActivity form, and
 * the departures list they open.
 */
public class SearchTest extends AppTestBase {
	/**
	 * Sunday first. getDayOfWeek().getValue() % 7 indexes it, turning Monday..Sunday (1..7) into
	 * 1..6 and 0.
	 */
	private static final String[] WEEK = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	@Test
	public void homeSearchPicksCitiesAndDateThenListsTheDepartures() {
		Activity home = startHome().get();
		// The start cities arrive asynchronously, and the chooser only lists them once they are
		// cached.
		waitFor(() -> !UiCacheData.S_Bus_StartCity.isEmpty());

		click(home, R.id.startEdit);
		// Request code 1 is the start chooser. An empty filter lists both start cities, and
		// position 0 picks 成都.
		pickCity(home, 1, "", new String[] { "成都", "重庆" }, 0);
		click(home, R.id.endEdit);
		// Request code 2 is the end chooser. The filter 绵 narrows it to one city.
		pickCity(home, 2, "绵", new String[] { "绵阳" }, 0);
		assertEquals("成都", text(home, R.id.startEdit));
		assertEquals("绵阳", text(home, R.id.endEdit));

		// the 15th of next month
		click(home, R.id.dateLayout);
		IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		// Request code 3 is the date chooser.
		assertEquals(3, req.requestCode);
		ChooseDateActivity cal = start(ChooseDateActivity.class, req.intent);
		LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(15);
		// The calendar opens on the current month, so one page forward reaches the target month.
		page(cal, 1);
		tapDay(cal, day);
		shadowOf(home).receiveResult(req.intent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		// The form shows the date unpadded, e.g. 2026-4-15.
		assertEquals(day.getYear() + "-" + day.getMonthValue() + "-15", text(home, R.id.dateView));
		assertEquals(WEEK[day.getDayOfWeek().getValue() % 7], text(home, R.id.timeView));

		click(home, R.id.btnQueryBus);
		YuezuListActivity list = next(home, YuezuListActivity.class);
		// The 成都-绵阳 route has three departures on that day.
		waitFor(() -> rows(list).getChildCount() == 3);
		assertEquals("成都-绵阳", text(list, R.id.busTitle));
		assertEquals(day.toString(), text(list, R.id.dateTip));
		assertEquals("07:30:00\n成都北门汽车站\n绵阳平政客运站\n￥46.0\n34\n中巴--34座\n流水班\n",
				screenText(rows(list).getChildAt(0)));
		// The last departure may lie below row 0, so all visible rows are searched.
		assertTrue(screenText(rows(list)).contains("18:00:00"));

		// the search is kept and shown on the next start, whose choosers get the cities received once
		Activity again = startHome().get();
		assertEquals("成都-绵阳", text(again, R.id.hisView));
		click(again, R.id.startEdit);
		pickCity(again, 1, "", new String[] { "成都", "重庆" }, 0);
	}

	@Test
	public void homeRefusesAQueryWithoutStartOrEndCity() {
		Activity home = startHome().get();
		waitFor(() -> !UiCacheData.S_Bus_StartCity.isEmpty());
		click(home, R.id.btnQueryBus);
		assertEquals("请填写出发城市", ShadowToast.getTextOfLatestToast());

		click(home, R.id.startEdit);
		pickCity(home, 1, "重", new String[] { "重庆" }, 0);
		// Drains every queued started intent, so the assertNull below sees only what the second
		// query starts.
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
		click(home, R.id.btnQueryBus);
		assertEquals("请填写目的城市", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void yuezuFormOpenedByAnIntentNeedsOnlyAStartCity() {
		startHome();
		Intent open = new Intent(app(), YuezuActivity.class);
		// The activity must be declared in the manifest for the explicit intent to resolve.
		assertNotNull(app().getPackageManager().resolveActivity(open, 0));
		Activity form = start(YuezuActivity.class, open);
		click(form, R.id.btnQueryBus);
		assertEquals("请填写出发城市", ShadowToast.getTextOfLatestToast());

		// the start cities come from 9529
		waitFor(() -> {
			click(form, R.id.startEdit);
			IntentForResult r = shadowOf(form).peekNextStartedActivityForResult();
			if (r.intent.getStringArrayExtra("citylist").length > 0) {
				return true;
			}
			shadowOf(form).getNextStartedActivityForResult();
			return false;
		});
		// Position 1 is 重庆.
		pickCity(form, 1, "", new String[] { "成都", "重庆" }, 1);
		assertEquals("重庆", text(form, R.id.startEdit));
		while (shadowOf(form).getNextStartedActivity() != null) {
		}

		click(form, R.id.btnQueryBus);
		YuezuListActivity list = next(form, YuezuListActivity.class);
		waitFor(() -> rows(list).getChildCount() == 2);
		// With no end city, the title keeps the dash with nothing after it.
		assertEquals("重庆-", text(list, R.id.busTitle));
		String shown = screenText(rows(list));
		assertTrue(shown, shown.startsWith("09:00:00\n重庆龙头寺汽车站\n成都东客运站\n"));
	}

	@Test
	public void listPagesByDayNeverBeforeTheFirstAndTellsOfADayWithoutBuses() {
		startHome();
		// The first day starts the paging, three days ahead. "Previous" may not go before it.
		LocalDate first = LocalDate.now().plusDays(3);
		YuezuListActivity list = openList("成都", "重庆", first);
		waitFor(() -> rows(list).getChildCount() == 2);
		TextView pre = (TextView) list.findViewById(R.id.preDay);
		int grey = list.getResources().getColor(R.color.textHintColor);
		// On the first day "previous" is greyed, and tapping it starts no load.
		assertEquals(grey, pre.getCurrentTextColor());
		click(list, R.id.preDay);
		assertFalse(loading());

		// "Next" loads the following day and turns "previous" black.
		click(list, R.id.afterDay);
		waitFor(() -> !loading());
		assertEquals(first.plusDays(1).toString(), text(list, R.id.dateTip));
		assertEquals(list.getResources().getColor(R.color.blackColor), pre.getCurrentTextColor());
		click(list, R.id.preDay);
		waitFor(() -> !loading());
		assertEquals(first.toString(), text(list, R.id.dateTip));
		assertEquals(grey, pre.getCurrentTextColor());

		// back on the first day "previous" does nothing, so "next" is again the day after it
		click(list, R.id.preDay);
		assertFalse(loading());
		click(list, R.id.afterDay);
		waitFor(() -> !loading());
		assertEquals(first.plusDays(1).toString(), text(list, R.id.dateTip));
		assertEquals(2, rows(list).getChildCount());

		// A route with no departures shows the tip view and a toast, and leaves the list empty.
		YuezuListActivity none = openList("重庆", "绵阳", first);
		waitFor(() -> !loading());
		assertEquals(View.VISIBLE, none.findViewById(R.id.noBusTip).getVisibility());
		assertEquals("暂无班次信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(none).getCount());
	}

	@Test
	public void calendarPagesMonthsAndSendsBackTheTappedDay() {
		ChooseDateActivity cal = start(ChooseDateActivity.class, new Intent(app(), ChooseDateActivity.class));
		LocalDate today = LocalDate.now();
		// The calendar opens on the current month, with today's weekday shown.
		assertShows(cal, today);
		assertEquals(new String[] { "周日", "周一", "周二", "周三", "周四", "周五", "周六" }[today.getDayOfWeek().getValue() % 7],
				text(cal, R.id.show_week_view));
		page(cal, 1);
		assertShows(cal, today.plusMonths(1));
		// Two steps back from next month land on last month.
		page(cal, -1);
		page(cal, -1);
		LocalDate prev = today.minusMonths(1);
		assertShows(cal, prev);

		// the last cell is always a greyed day of the next month: it pages there
		tap(cal, 5, 6);
		assertShows(cal, today);
		assertFalse(cal.isFinishing());

		// day % 28 + 1 stays in 1..28, so the day exists in any month. For example, the 31st gives
		// 4.
		LocalDate day = today.withDayOfMonth(today.getDayOfMonth() % 28 + 1);
		tapDay(cal, day);
		assertTrue(cal.isFinishing());
		// Tapping a day finishes the calendar with result code 3. Year, month and day come back as
		// unpadded strings.
		assertEquals(3, shadowOf(cal).getResultCode());
		Intent result = shadowOf(cal).getResultIntent();
		assertEquals(day.getYear() + "", result.getStringExtra("year"));
		assertEquals(day.getMonthValue() + "", result.getStringExtra("showMonth"));
		assertEquals(day.getDayOfMonth() + "", result.getStringExtra("day"));
	}

	@Test
	public void departureTapNeedsATokenAndSeatsAbove99ShowAs99Plus() {
		startHome();
		YuezuListActivity list = openList("成都", "乐山", LocalDate.now().plusDays(1));
		waitFor(() -> rows(list).getChildCount() == 2);
		// The 乐山 route has no 流水班 departure.
		assertFalse(screenText(rows(list)).contains("流水班"));

		// Without a stored token, tapping a departure opens the login page.
		rows(list).getChildAt(0).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Stores a token under the key the list checks. The next tap then opens the order form
		// with the chosen departure.
		app().getSharedPreferences("token", 0).edit().putString("token", "t-1").commit();
		rows(list).getChildAt(1).performClick();
		Intent order = shadowOf(list).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		BusTimeTable bus = (BusTimeTable) order.getSerializableExtra("BusTableItem");
		assertTrue(bus.getStartTime().endsWith(" 16:30:00"));
		assertEquals("乐山中心汽车站", bus.getDestStationName());

		BusTimeTable other = (BusTimeTable) rows(list).getAdapter().getItem(0);
		// Seats are compared against 99: 99 shows as is, and 100 shows as 99+.
		other.setRemainSeat("99");
		bus.setRemainSeat("100");
		ArrayList<BusTimeTable> shown = new ArrayList<BusTimeTable>(Arrays.asList(other, bus));
		list.setBusData(shown);
		idle();
		assertEquals("99", text(rows(list).getChildAt(0), R.id.remainSeat));
		assertEquals("99+", text(rows(list).getChildAt(1), R.id.remainSeat));
		list.setBusData(shown); // the same list handed in again keeps its rows
		assertEquals(2, rows(list).getCount());
	}

	/** Opens the chooser `from` asked for, filters it with `filter` and taps the city at `pos`. */
	private static void pickCity(Activity from, int code, String filter, String[] shown, int pos) {
		// Consumes the pending chooser request and checks its code. The chooser is started from
		// that same intent.
		IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(code, req.requestCode);
		Activity chooser = start(ChooseCityActivity.class, req.intent);
		type(chooser, R.id.searchEdit, filter);
		// The filter applies on the main looper, so it runs before the list is read.
		idle();
		ListView lv = (ListView) chooser.findViewById(R.id.listView1);
		String[] got = new String[lv.getCount()];
		for (int i = 0; i < got.length; i++) {
			got[i] = (String) lv.getItemAtPosition(i);
		}
		assertArrayEquals(shown, got);
		// Clicks the laid-out child at pos. The chooser must finish, and its result is handed back
		// to the caller.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		assertTrue(chooser.isFinishing());
		shadowOf(from).receiveResult(req.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		idle();
	}

	private static YuezuListActivity openList(String from, String to, LocalDate date) {
		// the home form sends the date unpadded, e.g. 2026-3-5
		String d = date.getYear() + "-" + date.getMonthValue() + "-" + date.getDayOfMonth();
		return start(YuezuListActivity.class, new Intent(app(), YuezuListActivity.class)
				.putExtra("startCity", from).putExtra("endCity", to).putExtra("date", d));
	}

	private static ListView rows(Activity list) {
		return (ListView) list.findViewById(R.id.lv_bus);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean loading() {
		// The list shows a dialog while it loads, so the latest dialog still showing means a load
		// is running.
		return ShadowDialog.getLatestDialog().isShowing();
	}

	private static void assertShows(Activity cal, LocalDate month) {
		assertEquals(month.getYear() + "", text(cal, R.id.show_year_view));
		assertEquals(month.getMonthValue() + "月", text(cal, R.id.show_month_view));
	}

	private static void page(Activity cal, int step) {
		ViewPager pager = (ViewPager) cal.findViewById(R.id.viewpager);
		// Moves relative to the current page and idles so the shown month updates.
		pager.setCurrentItem(pager.getCurrentItem() + step);
		idle();
	}

	/** Taps a day of the month the calendar shows (6 x 7 cells, Sunday first). */
	private static void tapDay(Activity cal, LocalDate day) {
		// Cell = weekday of the 1st (Sunday 0) + day - 1, with row = cell / 7 and col = cell % 7.
		// For example, a month starting on Wednesday (3) with day 15 gives cell 17: row 2, col 3.
		int cell = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
		tap(cal, cell / 7, cell % 7);
	}

	@SuppressWarnings("unchecked")
	private static void tap(Activity cal, int row, int col) {
		ViewPager pager = (ViewPager) cal.findViewById(R.id.viewpager);
		CalendarView[] views = ((CustomViewPagerAdapter<CalendarView>) pager.getAdapter()).getAllItems();
		// The adapter reuses a small ring of views, so the current page index modulo their count
		// selects the one shown.
		CalendarView v = views[pager.getCurrentItem() % views.length];
		// Cells are square: the smaller of the height over 6 rows and the width over 7 columns.
		// The tap lands in the cell's centre.
		int cs = Math.min(v.getHeight() / 6, v.getWidth() / 7);
		float x = (col + 0.5f) * cs, y = (row + 0.5f) * cs;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap. The idle runs what the tap
		// posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
