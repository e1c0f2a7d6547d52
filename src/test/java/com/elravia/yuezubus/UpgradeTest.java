/*
 * Drives HomeActivity through its start-up version check three times, each against the server's
 * current version. The first offers nothing because the server's version equals the app's. The
 * second is newer and is dismissed. The third is accepted and downloaded, then refused. A second
 * test opens the car-type dialog over a SubmitOrderActivity, moves its wheel and checks the chosen
 * item both on the wheel and in the activity's log. Helpers wait on log and toast output, read
 * posted notifications and imitate a finger lifting off the wheel.
 */
package com.elravia.yuezubus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravia.yuezubus.activity.HomeActivity;
import com.elravia.yuezubus.activity.SubmitOrderActivity;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.dialog.UpgradeDlg;
import com.elravia.yuezubus.dialog.YuezuCarTypeDlg;
import com.elravia.yuezubus.utils.WheelView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The version check at start (30002) and the upgrade it offers; the wheel dialog a caller opens to
 * choose a car type.
 */
public class UpgradeTest extends AppTestBase {

	@Test
	public void aNewerVersionIsOfferedDownloadedAndItsForeignPackageRefused() throws Exception {
		// the manifest's version: checked, nothing offered
		ActivityController<HomeActivity> same = startHomeAndCheckVersion();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDlg);
		// Each step starts a fresh HomeActivity, so its version check runs again and reads
		// whatever version the server holds at that moment.
		same.pause().stop().destroy();

		// a newer one: the offer shows the server's detail; 以后再说 closes it and downloads nothing
		server.version = "2.0";
		ActivityController<HomeActivity> later = startHomeAndCheckVersion();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof UpgradeDlg && offer.isShowing());
		// The server builds the detail text from the version it offers, so the version number
		// shown here changes along with server.version.
		assertTrue(screenText(offer.getWindow().getDecorView()).contains("2.0 版：改进购票流程"));
		offer.findViewById(R.id.cancelBtn).performClick();
		idle();
		assertFalse(offer.isShowing());
		// An empty notification list shows that dismissing the offer started no download.
		assertTrue(notifications().isEmpty());
		later.pause().stop().destroy();

		// 升级: progress notification, the package saved to external storage, then refused
		HomeActivity home = startHomeAndCheckVersion().get();
		offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.upgradeBtn).performClick();
		assertFalse(offer.isShowing());
		// The progress notification is posted as soon as the offer closes, before any bytes
		// arrive, so it is counted here rather than after the wait.
		assertEquals(1, notifications().size());
		// The server's download is repeated plain text rather than a signed package, so the
		// download finishes and is then rejected with this toast.
		waitFor(() -> "升级包无效".equals(ShadowToast.getTextOfLatestToast()));

		Notification n = notifications().get(0);
		assertEquals(R.layout.layout_notification, n.contentView.getLayoutId());
		// The notification holds RemoteViews, so they are inflated into a real view to read the
		// progress text.
		View shown = n.contentView.apply(app(), new FrameLayout(app()));
		assertEquals("100%", ((TextView) shown.findViewById(R.id.noti_progress_textview)).getText().toString());

		File apk = new File(Environment.getExternalStorageDirectory(), "YueZuBus.apk");
		// The same file is fetched again directly, so the bytes on external storage can be
		// compared with what the server sends.
		byte[] served = new URL(server.url() + "/download/YueZuBus.apk").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		// No activity is started because the refused package is never handed on for installation.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private ActivityController<HomeActivity> startHomeAndCheckVersion() {
		// Clearing the log first stops a version line left by an earlier start from ending the
		// wait too soon.
		ShadowLog.clear();
		ActivityController<HomeActivity> home = startHome();
		// HomeActivity logs the app's own version once it has the server's reply
		waitFor(() -> ShadowLog.getLogsForTag("kwang").stream()
				.anyMatch(l -> l.msg.equals("current version:1.0")));
		return home;
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void theWheelListsTheItemsSnapsToTheNearestAndCloses() {
		List<String> cars = Arrays.asList("小巴--18座", "中巴--34座", "大巴--54座");
		YuezuCarTypeDlg dlg = carTypeDialog(cars);
		WheelView wv = (WheelView) dlg.findViewById(R.id.wheel_view_wv);
		ViewGroup rows = (ViewGroup) wv.getChildAt(0);
		// The wheel holds two more rows than items, one at each end, which is why item i is read
		// from row i + 1.
		assertEquals(5, rows.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(cars.get(i), ((TextView) rows.getChildAt(i + 1)).getText().toString());
		}
		// three 40 px rows shown, the first item in the middle
		assertEquals(120, wv.getHeight());
		assertEquals(0, wv.getSeletedIndex());

		// 70 px is past the middle of the second row: the third item; 50 px is short of it: the second
		release(wv, 70);
		assertEquals(2, wv.getSeletedIndex());
		// The activity's log line is checked as well as the wheel, so the selection must reach the
		// dialog's owner each time the wheel settles.
		assertTrue(lastSelection().endsWith("selectedIndex: 2, item: 大巴--54座"));
		release(wv, 50);
		assertEquals(1, wv.getSeletedIndex());
		assertTrue(lastSelection().endsWith("selectedIndex: 1, item: 中巴--34座"));

		dlg.findViewById(R.id.okBtn).performClick();
		assertFalse(dlg.isShowing());
		// A closed dialog is not reused; each closing path (OK, cancel and a tap on mainLay) gets
		// a fresh dialog.
		dlg = carTypeDialog(cars);
		dlg.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dlg.isShowing());
		dlg = carTypeDialog(cars);
		dlg.findViewById(R.id.mainLay).performClick();
		assertFalse(dlg.isShowing());
	}

	/** Shown as SubmitOrderActivity's own callers of the dialog would. */
	private YuezuCarTypeDlg carTypeDialog(List<String> items) {
		// SubmitOrderActivity is given a timetable entry under the "BusTableItem" extra, so it has
		// a departure to show when it starts.
		BusTimeTable bus = new BusTimeTable();
		bus.setStartStationName("成都");
		bus.setDestStationName("重庆");
		bus.setStartTime("08:00");
		bus.setFullPrice(3500);
		bus.setRemainSeat("54");
		SubmitOrderActivity submit = start(SubmitOrderActivity.class,
				new Intent(app(), SubmitOrderActivity.class).putExtra("BusTableItem", bus));
		YuezuCarTypeDlg dlg = new YuezuCarTypeDlg(submit, R.style.AddToGroupDlg, 1);
		dlg.setListData(items);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		// Running the pending main-thread work lets the wheel lay out before the test reads its
		// height and rows.
		idle();
		return dlg;
	}

	/** The finger leaves the wheel at scroll y; the wheel settles. */
	private static void release(WheelView wv, int y) {
		// Scrolling directly puts the wheel at y without a drag; the ACTION_UP that follows is the
		// event the wheel settles on.
		wv.scrollTo(0, y);
		long t = SystemClock.uptimeMillis();
		MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0);
		wv.dispatchTouchEvent(up);
		// The event goes back to the pool once it has been dispatched.
		up.recycle();
		// Advancing the main looper by 200 ms lets any delayed scroll steps of the settle run
		// before the selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String lastSelection() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SubmitOrderActivity");
		// An empty string is returned when nothing has been logged, so the endsWith assertion
		// fails instead of the lookup throwing.
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}
}
