/*
 * Drives the payment flow on Robolectric. Each test registers a fresh phone, creates orders by
 * posting directly to the server with order(), and then opens them from the trips tab of the home
 * screen. Payment outcomes come from static switches on PayTask and WXAPIFactory, and the @After
 * method resets them, so one test's setting cannot carry into the next.
 * YuezuServer.clockShiftMillis backdates an order to reach the pay deadline, and server.markPaid
 * makes an order paid on the server side. Helpers read list rows straight from adapters and decode
 * the e-ticket QR bitmaps with ZXing.
 */
package com.elravia.yuezubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.elravia.yuezubus.activity.AddNewContactActivity;
import com.elravia.yuezubus.activity.AliPaySuccessActivity;
import com.elravia.yuezubus.activity.ElecActivity;
import com.elravia.yuezubus.activity.HomeActivity;
import com.elravia.yuezubus.activity.LoginActivity;
import com.elravia.yuezubus.activity.PayOrderActivity;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;
import com.elravia.yuezubus.widget.JazzyViewPager;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import yuezuserver.YuezuServer;

/**
 * Paying an order (PayOrderActivity), the paid order (AliPaySuccessActivity), the trips tab
 * (FragmentOrder) and the e-tickets (ElecActivity), against the server and payment stand-ins.
 */
public class PaymentTest extends AppTestBase {
	/**
	 * checkNewContacts and order both index this array, and id(i) gives the matching ID number, so
	 * index i always means the same passenger on both sides.
	 */
	private static final String[] NAMES = { "张三", "李四", "王五" };

	/**
	 * Runs after every test. It puts Alipay back to the status the first test relies on to reach
	 * the failure toast, and sets WeChat support back to 0, which the last test expects before it
	 * raises it.
	 */
	@After
	public void resetPaymentStandIns() {
		PayTask.setResultStatus("4000");
		WXAPIFactory.setWXAppSupportAPI(0);
	}

	@Test
	public void payPageShowsTheOrderWithOnlyItsPassengersCheckedAndAlipayUnpaidFails() throws Exception {
		Activity home = startHome().get();
		signIn();
		// Adds and checks three passengers, but the order below is made for only 0 and 2. The pay
		// page must therefore show the order's own passengers, not every checked contact.
		checkNewContacts(start(AddNewContactActivity.class, new Intent(app(), AddNewContactActivity.class)), 0, 1, 2);
		String no = order("重庆", 6, 0, 2);
		PayOrderActivity pay = payFromTrips(home);
		assertEquals("成都东客运站 - 重庆龙头寺汽车站", text(pay, R.id.stationInfo));
		assertEquals(tomorrow() + " 08:00:00", text(pay, R.id.startTime));
		// The passenger list renders as name and ID pairs, one per line.
		assertEquals("张三\n" + id(0) + "\n王五\n" + id(2) + "\n", screenText(pay.findViewById(R.id.lv_contact)));
		assertEquals("2张", text(pay, R.id.countView));
		assertEquals("6元/人", text(pay, R.id.insView));
		assertEquals("82.0", text(pay, R.id.totalPriceView)); // (35 + 6) * 2
		// The countdown starts just under ten minutes for an order made a moment ago.
		assertTrue(text(pay, R.id.timeView).matches("9:5\\d"));

		click(pay, R.id.alipayLayout);
		click(pay, R.id.btnPay);
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The order number is published to Global even when Alipay fails.
		assertEquals(no, Global.S_orderNumber);
		// A failed payment stays on the pay page and opens nothing.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void payingAnOrderMarkedPaidShowsItsTicketCodeAndPassword() throws Exception {
		Activity home = startHome().get();
		signIn();
		String no = order("重庆", 0, 0);
		PayOrderActivity pay = payFromTrips(home);
		// With this status the Alipay call reports success, which leads to the success toast and
		// then the paid page.
		PayTask.setResultStatus("9000");
		click(pay, R.id.alipayLayout);
		click(pay, R.id.btnPay);
		waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// The paid page asks the server for the ticket code, so the order is marked paid before
		// that page is read.
		server.markPaid(no);

		AliPaySuccessActivity paid = next(pay, AliPaySuccessActivity.class);
		// The code arrives asynchronously, so the test waits for it before matching the format.
		waitFor(() -> !text(paid, R.id.codeView).isEmpty());
		assertTrue(text(paid, R.id.codeView).matches("\\d{8}"));
		assertTrue(text(paid, R.id.psdView).matches("\\d{6}"));
	}

	@Test
	public void tripsTabAsksToSignInThenListsUnpaidPaidAndCancelledOrders() throws Exception {
		Activity home = startHome().get();
		tab(home, 1);
		// Before sign-in the trips tab shows only a prompt dialog, titled like the tab.
		assertEquals("我的行程\n请先登录\n", dialogText());
		tab(home, 0);
		signIn();
		// Shifts the server clock back 11 minutes, so the order below is stored as made in the
		// past. The shift is reset right after, so later orders are current.
		YuezuServer.clockShiftMillis = -11 * 60 * 1000;
		order("重庆", 2, 0); // made 11 minutes ago: cancelled
		YuezuServer.clockShiftMillis = 0;
		server.markPaid(order("重庆", 0, 0, 1));
		server.markPaid(order("绵阳", 0, 0));
		order("乐山", 6, 0);

		// Four orders in all. Rows come newest first, so the 乐山 order made last is row 0.
		ListView trips = trips(home, 4);
		String day = tomorrow() + " ";
		// Unpaid, with 6 yuan insurance on a 50 yuan fare: 50 + 6 = 56. It offers a pay button.
		assertEquals("待支付\n￥56\n成都新南门汽车站\n乐山中心汽车站\n" + day + "10:00:00\n去支付\n", screenText(row(trips, 0)));
		// The paid 绵阳 order carries the 流水班 tag and an e-ticket button instead of a code.
		assertEquals("已支付\n流水班\n￥46\n成都北门汽车站\n绵阳平政客运站\n" + day + "07:30:00\n查看电子票\n",
				screenText(row(trips, 1)));
		// The paid 重庆 order for two passengers shows 35 * 2 = 70, plus an 8-digit pickup number
		// and a 6-digit password.
		assertTrue(screenText(row(trips, 2))
				.matches("已支付\n￥70\n成都东客运站\n重庆龙头寺汽车站\n" + day + "08:00:00\n取票号:\n\\d{8}\n密码:\n\\d{6}\n"));
		// The backdated order with 2 yuan insurance: 35 + 2 = 37. A cancelled row has no action
		// button.
		assertEquals("已取消\n￥37\n成都东客运站\n重庆龙头寺汽车站\n" + day + "08:00:00\n", screenText(row(trips, 3)));
	}

	@Test
	public void eTicketsShowOnePageATicketWithADecodableQrCode() throws Exception {
		Activity home = startHome().get();
		signIn();
		server.markPaid(order("乐山", 0, 0, 1));
		row(trips(home, 1), 0).findViewById(R.id.elecBtn).performClick();
		// The e-ticket button starts ElecActivity; next() consumes that intent and builds the
		// activity from it.
		ElecActivity elec = next(home, ElecActivity.class);
		idle();

		JazzyViewPager pager = (JazzyViewPager) elec.findViewById(R.id.jazzy_pager);
		// Two passengers give two pages, one per ticket.
		assertEquals(2, pager.getAdapter().getCount());
		// The code extra holds one entry per ticket separated by ';', and each entry is ticket
		// number and seat separated by ','.
		String[] tickets = elec.getIntent().getStringExtra("code").split(";");
		for (int i = 0; i < 2; i++) {
			View page = pager.findViewFromObject(i);
			String[] codeSeat = tickets[i].split(",");
			assertEquals("成都新南门汽车站-乐山中心汽车站\n出发时间:" + tomorrow() + " 10:00:00\nCDLS01\n￥50\n"
					+ codeSeat[1] + "\nA2检票口\n票号:" + codeSeat[0] + "\n", screenText(page));
			// The QR image of each page must decode back to that page's ticket number.
			assertEquals(codeSeat[0], decodeQr((ImageView) page.findViewById(R.id.brcode)));
		}
		// A fake drag of -100 pixels moves toward the next page. The pager's transition turns the
		// two pages in opposite directions around the Y axis.
		assertTrue(pager.beginFakeDrag());
		pager.fakeDragBy(-100);
		assertTrue(pager.findViewFromObject(0).getRotationY() > 0);
		assertTrue(pager.findViewFromObject(1).getRotationY() < 0);
	}

	@Test
	public void payCountdownShowsMinutesAndSecondsAndReturnsHomeAtZero() throws Exception {
		Activity home = startHome().get();
		signIn();
		// Backdates the order by 9 minutes, so the countdown opens near one minute and the pay
		// deadline can be reached by idling the looper.
		YuezuServer.clockShiftMillis = -9 * 60 * 1000;
		order("重庆", 0, 0); // made 9 minutes ago: a minute left
		YuezuServer.clockShiftMillis = 0;
		PayOrderActivity pay = payFromTrips(home);
		assertTrue(text(pay, R.id.timeView).matches("0:5\\d"));
		// a second pay page, closed before the time is up, starts nothing at zero
		row(trips(home, 1), 0).findViewById(R.id.payBtn).performClick();
		// Builds the second pay page from the intent the trips tab just started, then destroys it.
		// Its countdown must then start nothing.
		ActivityController<PayOrderActivity> left = Robolectric
				.buildActivity(PayOrderActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		left.pause().stop().destroy();
		// 50 of the roughly 59 remaining seconds pass, leaving a single-digit second count and the
		// page still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertTrue(text(pay, R.id.timeView).matches("0:\\d"));
		assertFalse(pay.isFinishing());
		// The last 10 seconds reach zero: the page shows 00:00, finishes, and starts HomeActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("00:00", text(pay, R.id.timeView));
		assertTrue(pay.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void payPageRefusesWithoutAMethodPaysByWeChatWaitsOnAlipayAndAsksBeforeLeaving() throws Exception {
		Activity home = startHome().get();
		signIn();
		String no = order("重庆", 0, 0);
		PayOrderActivity pay = payFromTrips(home);
		// Pay with no method selected is refused with a toast.
		click(pay, R.id.btnPay);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		click(pay, R.id.weixnLayout);
		click(pay, R.id.btnPay);
		// The default WeChat support level of 0 makes the page refuse with a dialog.
		assertEquals("支付订单\n微信版本不支持\n", dialogText());
		// After the reported support level is raised, the same tap goes through and publishes the
		// order number.
		WXAPIFactory.setWXAppSupportAPI(570425345);
		click(pay, R.id.btnPay);
		waitFor(() -> no.equals(Global.S_orderNumber));
		PayReq wx = WXAPIFactory.getLastReq();
		// Rebuilds the signature: the request fields joined in alphabetical key order, the private
		// key appended, MD5 taken and upper-cased. It must equal the sign the request carries.
		assertEquals(MD5Util.MD5("appid=" + wx.appId + "&noncestr=" + wx.nonceStr + "&package=" + wx.packageValue
				+ "&partnerid=" + wx.partnerId + "&prepayid=" + wx.prepayId + "&timestamp=" + wx.timeStamp + "&key="
				+ Constants.PRIVATE_KEY).toUpperCase(), wx.sign); // as the server signed them

		click(pay, R.id.alipayLayout);
		// This status gives the "result being confirmed" toast and leaves the page without
		// starting anything.
		PayTask.setResultStatus("8000");
		click(pay, R.id.btnPay);
		waitFor(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(pay).getNextStartedActivity());
		// Alipay says paid, but the server has not heard of it
		PayTask.setResultStatus("9000");
		click(pay, R.id.btnPay);
		// peek waits without consuming the intent, so next() can still take it.
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		AliPaySuccessActivity paid = next(pay, AliPaySuccessActivity.class);
		// The server still reports the order unpaid, so the paid page shows this error dialog and
		// the pay_error image.
		waitFor(() -> dialogText().equals("订单支付\n阿里支付获取服务器参数为unpayed\n"));
		assertEquals(R.drawable.pay_error,
				shadowOf(((ImageView) paid.findViewById(R.id.bgsuccess)).getDrawable()).getCreatedFromResId());

		// Leaving the page first asks for confirmation. Cancel only closes the dialog, the back
		// key opens it again, and the return button goes home.
		click(pay, R.id.backLayout);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.cancelBtn).performClick();
		assertFalse(ask.isShowing());
		assertNull(shadowOf(pay).getNextStartedActivity());
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.returnBtn).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	/** Registers a new phone in LoginActivity, which signs it in. */
	private static void signIn() {
		// Adds a random number in 10000000..99999999 to "139", giving an 11-digit phone that is
		// new for each test. For example, nextInt returning 5 gives 13910000005.
		register(start(LoginActivity.class, new Intent(app(), LoginActivity.class)),
				"139" + (10000000 + new Random().nextInt(90000000)));
	}

	/** Adds these passengers in the contact form, checks them and confirms. */
	private static void checkNewContacts(AddNewContactActivity add, int... who) {
		// Each pass opens the empty form, fills it, and saves one contact.
		for (int i : who) {
			click(add, R.id.ccLayout);
			type(add, R.id.nameEdit, NAMES[i]);
			type(add, R.id.phoneEdit, "13800000000");
			type(add, R.id.idEdit, id(i));
			click(add, R.id.btnAdd);
		}
		// Checks rows 0..n-1. This assumes the fresh account's list holds only the contacts just
		// added.
		for (int i = 0; i < who.length; i++) {
			row((ListView) add.findViewById(R.id.lv_contact), i).findViewById(R.id.scrollayout).performClick();
		}
		// The second tap on the same button confirms the checked passengers.
		click(add, R.id.btnAdd);
	}

	private static ListView trips(Activity home, int count) {
		tab(home, 1);
		ListView lv = (ListView) home.findViewById(R.id.lv_order);
		// The orders load asynchronously, so the test waits until the adapter holds exactly count
		// rows.
		waitFor(() -> lv.getAdapter().getCount() == count);
		return lv;
	}

	/** The pay page of the newest order, opened by its pay button in the trips tab. */
	private static PayOrderActivity payFromTrips(Activity home) {
		// Waits for exactly one order, so this assumes the account has only the order just made.
		row(trips(home, 1), 0).findViewById(R.id.payBtn).performClick();
		PayOrderActivity pay = next(home, PayOrderActivity.class);
		waitFor(() -> !text(pay, R.id.countView).isEmpty()); // the order's passengers came
		return pay;
	}

	/** Row i as the list's adapter shows it (the screen holds only the first rows). */
	private static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row. That lets rows below the visible
		// screen be read too.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String decodeQr(ImageView v) throws Exception {
		// Copies the ARGB pixels row by row, with the stride equal to the width. ZXing turns them
		// into luminance, binarizes them, and decodes the QR text.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	// ---- the server, asked directly (the order form has its own tests)

	private static String id(int i) {
		// Appends the index to a fixed 17-character prefix. That stays 18 characters only for
		// single-digit indexes, which NAMES keeps to 0..2.
		return "51010119900101100" + i;
	}

	private static String tomorrow() {
		// ISO form, zero-padded, e.g. 2026-03-05. This matches the date part the screens show.
		return LocalDate.now().plusDays(1).toString();
	}

	/** Orders the first departure tomorrow from 成都 to dest for these passengers, ins yuan a head. */
	private static String order(String dest, int ins, int... who) throws Exception {
		List<Object> full = new ArrayList<Object>();
		for (int i : who) {
			// Only full-fare tickets are sent: each passenger becomes an ID and name map, and the
			// half-fare list is empty.
			full.add(Map.of("cardId", id(i), "username", NAMES[i]));
		}
		String token = Global.getToken(app());
		// Takes the id of the first departure the timetable lists for tomorrow on this route.
		String depId = JsonParser.parseString(post("/bus/timeTable", Map.of("date", tomorrow(), "startCityName", "成都",
				"destCityName", dest))).getAsJsonObject().getAsJsonArray("resObject").get(0)
				.getAsJsonObject().get("id").getAsString();
		// The md5 field is the MD5 of the token followed by the private key. Insurance is sent as
		// a string of whole yuan.
		String reply = post("/bus/creatOrder", Map.of("busTimeTableId", depId, "channel", "2", "token", token, "md5",
				MD5Util.MD5(token + Constants.PRIVATE_KEY), "mobile", "13800000000", "insurance", "" + ins,
				"fullTicketList", full, "halfTicketList", List.of()));
		// The new order's number is read from data.orderNo in the reply.
		return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").get("orderNo").getAsString();
	}
}
