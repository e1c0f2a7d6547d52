/*
 * Tests the order form end to end, from a timetable tap through passengers, insurance plan and
 * total to the payment screen. openForm sets the per-test fields: list, departure and a newly
 * registered phone. tapRow, clickRow and addContacts all depend on those fields, so each test
 * calls openForm first. Child screens are opened from the form with a request code, then finished,
 * and their result is handed back with returnTo, which stands in for the framework's result
 * delivery.
 */
package com.elravia.yuezubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elravia.yuezubus.activity.AddNewContactActivity;
import com.elravia.yuezubus.activity.InsuranceActivity;
import com.elravia.yuezubus.activity.LoginActivity;
import com.elravia.yuezubus.activity.PayOrderActivity;
import com.elravia.yuezubus.activity.SubmitOrderActivity;
import com.elravia.yuezubus.activity.YuezuListActivity;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.UiCacheData;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The order form (job 7): a departure tapped while signed in, passengers checked in
 * AddNewContactActivity, a plan chosen in InsuranceActivity, the total, and the order (9535)
 * opening PayOrderActivity.
 */
public class OrderFormTest extends AppTestBase {
	/**
	 * Seeded from the clock and advanced on each openForm, so that every run and test registers a
	 * phone the server has not seen yet.
	 */
	private static int users = (int) (System.nanoTime() % 90000000);
	private YuezuListActivity list;
	private int departure;
	private String phone;

	@Test
	public void checkedPassengersAndAPlanCreateTheOrderAndOpenPayment() {
		// Each ticket costs 35.0 yuan, so two passengers total 70.0, and the 4-yuan plan adds 2 ×
		// 4 = 8 for 78.0.
		SubmitOrderActivity form = openForm("重庆", 0); // 08:00, 3500 fen
		assertEquals("成都东客运站 - 重庆龙头寺汽车站", text(form, R.id.stationInfo));
		assertTrue(text(form, R.id.remainSeat).matches("剩余座位数: \\d+个余座"));
		assertEquals("", text(form, R.id.phoneEdit));
		addContacts(form, "王一", "王二");
		assertEquals("2张", text(form, R.id.countView));
		assertEquals("70.0", text(form, R.id.totalPriceView));
		choosePlan(form, R.id.fourInsLayout);
		assertEquals("4元/人", text(form, R.id.insView));
		assertEquals("78.0", text(form, R.id.totalPriceView));

		type(form, R.id.phoneEdit, phone);
		click(form, R.id.btnSubmitOrder);
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent pay = shadowOf(form).peekNextStartedActivity();
		// The four-yuan plan is passed on as Ins_Type 2.
		assertEquals(2, pay.getIntExtra("Ins_Type", -1));
		assertTrue(pay.getStringExtra("orderNo").matches("\\d+"));
		assertEquals("重庆龙头寺汽车站", ((BusTimeTable) pay.getSerializableExtra("BusTimeTable")).getDestStationName());
		// A successful order saves the phone as the default.
		assertEquals(phone, Global.getDefaultPhone(form));

		PayOrderActivity payment = next(form, PayOrderActivity.class);
		assertEquals("2张", text(payment, R.id.countView));
		assertEquals("4元/人", text(payment, R.id.insView));
		assertEquals("78.0", text(payment, R.id.totalPriceView));
		assertEquals(phone, text(payment, R.id.phoneView));
	}

	@Test
	public void addFormRefusesIncompleteOrRepeatedContactsAndMoreThanFiveChecked() {
		// Started with no sign-in, so adding is refused and no contact is stored.
		AddNewContactActivity signedOut = start(AddNewContactActivity.class, new Intent());
		add(signedOut, "张三", "13800000001", "510101199001010001");
		assertEquals("请先登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(UiCacheData.S_Contactlist.isEmpty());

		SubmitOrderActivity form = openForm("重庆", 0);
		AddNewContactActivity chooser = chooser(form);
		add(chooser, "", "13800000001", "510101199001010001");
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		add(chooser, "张三", "", "510101199001010001");
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		add(chooser, "张三", "13800000001", "");
		assertEquals("请填写身份信息", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 6; i++) {
			add(chooser, "乘客" + i, "1380000000" + i, "51010119900101000" + i);
		}
		// This id ends in 0003, the same as passenger 3, so it is refused and the list stays at
		// six.
		add(chooser, "重名", "13800000009", "510101199001010003");
		assertEquals("输入身份证件重复", ShadowToast.getTextOfLatestToast());
		assertEquals(6, UiCacheData.S_Contactlist.size());
		click(chooser, R.id.backLayout); // leaves the add form only
		assertEquals(View.GONE, chooser.findViewById(R.id.addNewLayout).getVisibility());
		assertFalse(chooser.isFinishing());
		assertTrue(screenText(row(chooser, 0)).contains("乘客1(510101199001010001)"));

		// Checking all six and confirming shows the limit dialog and keeps the chooser open.
		// Unchecking row 5 then leaves five passengers.
		for (int i = 0; i < 6; i++) {
			row(chooser, i).performClick();
		}
		click(chooser, R.id.btnAdd);
		assertTrue(dialogText().contains("最多添加5个联系人"));
		assertFalse(chooser.isFinishing());
		row(chooser, 5).performClick();
		click(chooser, R.id.backLayout);
		returnTo(form, chooser);
		// 5 × 35.0 = 175.0.
		assertEquals("5张", text(form, R.id.countView));
		assertEquals("175.0", text(form, R.id.totalPriceView));

		// A tap on a passenger in the form drops it, giving 4 × 35.0 = 140.0, and clears its
		// checked state in the shared list.
		row(form, 0).performClick(); // the passenger is removed
		idle();
		assertEquals("4张", text(form, R.id.countView));
		assertEquals("140.0", text(form, R.id.totalPriceView));
		assertEquals(0, UiCacheData.S_Contactlist.get(0).getCheckStatus());
	}

	@Test
	public void appConfigHidesInsuranceAndEachPlanSetsLabelPolicyAndTotal() {
		server.insuranceOn = "0";
		SubmitOrderActivity hidden = openForm("乐山", 0); // 10:00, 5000 fen
		// The switch arrives with the server's config, so the test waits for the layout to hide.
		waitFor(() -> hidden.findViewById(R.id.baoxianLayout).getVisibility() == View.INVISIBLE);
		server.insuranceOn = "1";
		// Turns insurance back on and opens a new form from the same row.
		SubmitOrderActivity form = tapRow();
		addContacts(form, "李一", "李二");
		assertEquals("不购买保险", text(form, R.id.insView));
		// Departure 0 to 乐山 is 50.0 yuan a ticket: 2 × 50.0 = 100.0.
		assertEquals("100.0", text(form, R.id.totalPriceView));

		click(form, R.id.baoxianLayout);
		InsuranceActivity ins = childFor(form, 2, InsuranceActivity.class);
		View panel = ins.findViewById(R.id.insLayout);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		click(ins, R.id.insview);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(ins, R.id.insview);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		click(ins, R.id.sixInsLayout);
		// The later tap wins, so the two-yuan plan is the one confirmed.
		click(ins, R.id.twoInsLayout);
		String policy = text(ins, R.id.insPageView);
		assertTrue(policy.contains("保额:3万元.\n保险费:2元整/RMB"));
		click(ins, R.id.confirmBtn);
		returnTo(form, ins);
		assertEquals("2元/人", text(form, R.id.insView));
		// 100.0 + 2 × 2 = 104.0.
		assertEquals("104.0", text(form, R.id.totalPriceView));

		int[] plans = { R.id.sixInsLayout, R.id.noInsLayout };
		// Each row holds the label, the total and the policy text expected. The six-yuan plan
		// gives 100 + 2 × 6 = 112.0, and "no plan" shows no policy text to check.
		String[][] shown = { { "6元/人", "112.0", "保额:10万元.\n保险费:6元整" }, { "不购买保险", "100.0", null } };
		for (int i = 0; i < plans.length; i++) {
			InsuranceActivity chosen = choosePlan(form, plans[i]);
			if (shown[i][2] != null) {
				assertTrue(text(chosen, R.id.insPageView).contains(shown[i][2]));
			}
			assertEquals(shown[i][0], text(form, R.id.insView));
			assertEquals(shown[i][1], text(form, R.id.totalPriceView));
		}
	}

	@Test
	public void submitRefusesABadPhoneOrNoPassengerAndShowsTheServersRefusal() {
		SubmitOrderActivity form = openForm("乐山", 1); // 16:30, 18 seats: held for 10 minutes
		// Seven digits are refused locally.
		type(form, R.id.phoneEdit, "1380000");
		click(form, R.id.btnSubmitOrder);
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		type(form, R.id.phoneEdit, phone);
		click(form, R.id.btnSubmitOrder);
		assertEquals("请添加至少一位联系人", ShadowToast.getTextOfLatestToast());
		idle();
		assertNull(shadowOf(form).getNextStartedActivity());
		// Refused submits save no default phone.
		assertEquals("", Global.getDefaultPhone(form));

		// Five passengers an order until the seats shown run out: the last one is refused.
		addContacts(form, "赵一", "赵二", "赵三", "赵四", "赵五");
		// Keeps only the digits of the seat label: "剩余座位数: 18个余座" gives 18.
		int seats = Integer.parseInt(text(form, R.id.remainSeat).replaceAll("\\D", ""));
		// With 18 seats, 18 / 5 = 3 orders take 15 seats, leaving 3 for the fourth order of five,
		// which the server refuses. getNextStartedActivity consumes each intent, so every pass
		// waits for a new one.
		for (int i = 0; i < seats / 5; i++) {
			click(form, R.id.btnSubmitOrder);
			waitFor(() -> shadowOf(form).getNextStartedActivity() != null);
		}
		click(form, R.id.btnSubmitOrder);
		waitFor(() -> dialogText().contains("提交订单\n余座不足\n"));
		assertNull(shadowOf(form).getNextStartedActivity());
		// A new form opens with the phone that the accepted orders saved.
		assertEquals(phone, text(tapRow(), R.id.phoneEdit)); // saved by the accepted orders
	}

	/** Home, today's timetable 成都→dest, a tap that asks to sign in, a new account, the tap again. */
	private SubmitOrderActivity openForm(String dest, int departure) {
		startHome();
		Intent search = new Intent(app(), YuezuListActivity.class).putExtra("startCity", "成都")
				.putExtra("endCity", dest).putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		list = start(YuezuListActivity.class, search);
		// Waits until the timetable has loaded from the server before tapping a row.
		waitFor(() -> ((ListView) list.findViewById(R.id.lv_bus)).getAdapter().getCount() > 0);
		this.departure = departure;
		// The first tap, made while signed out, leads to LoginActivity. After register has signed
		// in, the same tap opens the form.
		clickRow();
		LoginActivity login = next(list, LoginActivity.class);
		// Gives an 11-digit number. For example, users = 1234 gives 13500001234.
		phone = String.valueOf(13500000000L + (users++ % 100000000));
		register(login, phone);
		return tapRow();
	}

	private SubmitOrderActivity tapRow() {
		clickRow();
		SubmitOrderActivity form = next(list, SubmitOrderActivity.class);
		idle();
		return form;
	}

	private void clickRow() {
		ListView lv = (ListView) list.findViewById(R.id.lv_bus);
		// Builds a new row view for the position, with no recycled view, and clicks its busLayout,
		// so the click listener the adapter sets on that row runs.
		lv.getAdapter().getView(departure, null, lv).findViewById(R.id.busLayout).performClick();
		idle();
	}

	/** Adds the contacts in the add form, checks them, confirms and hands the result back. */
	private void addContacts(SubmitOrderActivity form, String... names) {
		AddNewContactActivity chooser = chooser(form);
		for (String name : names) {
			// The id is the phone followed by 1000000 plus the current list size. For example,
			// phone 13500001234 with 0 contacts gives 135000012341000000, unique for each account
			// and each contact.
			add(chooser, name, "13900000000", phone + (1000000 + UiCacheData.S_Contactlist.size()));
			// The contact just added is the last row, and it is checked.
			row(chooser, UiCacheData.S_Contactlist.size() - 1).performClick();
		}
		click(chooser, R.id.btnAdd);
		returnTo(form, chooser);
	}

	/**
	 * The chooser is started for request code 1.
	 */
	private AddNewContactActivity chooser(SubmitOrderActivity form) {
		click(form, R.id.addnewicon);
		return childFor(form, 1, AddNewContactActivity.class);
	}

	/**
	 * The insurance screen is started for request code 2. The plan tapped is confirmed and its
	 * result is delivered back to the form.
	 */
	private InsuranceActivity choosePlan(SubmitOrderActivity form, int plan) {
		click(form, R.id.baoxianLayout);
		InsuranceActivity ins = childFor(form, 2, InsuranceActivity.class);
		click(ins, plan);
		click(ins, R.id.confirmBtn);
		returnTo(form, ins);
		return ins;
	}

	private static void add(AddNewContactActivity chooser, String name, String phone, String id) {
		click(chooser, R.id.ccLayout);
		type(chooser, R.id.nameEdit, name);
		type(chooser, R.id.phoneEdit, phone);
		type(chooser, R.id.idEdit, id);
		click(chooser, R.id.btnAdd);
	}

	private static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lv_contact);
		return lv.getAdapter().getView(position, null, lv).findViewById(R.id.scrollayout);
	}

	private static <T extends Activity> T childFor(Activity parent, int requestCode, Class<T> cls) {
		// peek leaves the started intent in place so that next can still consume and start it.
		assertEquals(requestCode, shadowOf(parent).peekNextStartedActivityForResult().requestCode);
		return next(parent, cls);
	}

	/** Delivers the result the child set to the activity that started it. */
	private static void returnTo(Activity parent, Activity child) {
		// The child must have finished. Its own intent, result code and result data are passed to
		// the parent's onActivityResult.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}
}
