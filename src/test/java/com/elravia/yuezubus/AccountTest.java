/*
 * Drives sign-up, sign-in, the Mine tab and the login refusals through the real screens, with
 * replies coming from the test server started in AppTestBase. Each test opens LoginActivity from
 * HomeActivity's Mine tab and types and clicks as a user would. It then waits on the server's
 * replies with waitFor. When an account or contact is only set-up, it is posted straight to the
 * server first, so the test can start from a registered state.
 */
package com.elravia.yuezubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elravia.yuezubus.activity.AboutActivity;
import com.elravia.yuezubus.activity.HomeActivity;
import com.elravia.yuezubus.activity.LoginActivity;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;
import com.elravia.yuezubus.utils.UiCacheData;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5 and 6: register with the code the server logged, sign in, the contacts HomeActivity loads
 * after a sign-in and at a later start, the Mine tab and About, and the refusals LoginActivity shows.
 */
public class AccountTest extends AppTestBase {

	@Test
	public void registerWithTheLoggedCodeSignsInAndMineShowsThePhone() {
		ActivityController<HomeActivity> home = startHome();
		Activity login = openLoginFromMine(home.get());
		click(login, R.id.regView);
		type(login, R.id.phoneEdit, "13900010001");
		click(login, R.id.btnGetCode);
		// The countdown label shows at once, before the server answers. The code itself is read
		// only after the server has logged it.
		assertEquals("剩余60s", text(login, R.id.btnGetCode));
		waitFor(() -> server.lastCode("13900010001") != null);
		// Advances the main looper's clock by the full 60 seconds so that the countdown ends and
		// the button label comes back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", text(login, R.id.btnGetCode));

		type(login, R.id.codeEdit, server.lastCode("13900010001"));
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(Global.getToken(app()).isEmpty());
		assertEquals("true", Global.getLoginFlag(app()));
		assertEquals("13900010001", Global.getUser(app()).getPhone());
		// The stored password is the last four digits of the phone number: "13900010001" gives
		// "0001".
		assertEquals("0001", Global.getUser(app()).getPsd());

		// Pausing and resuming lets the Mine tab re-read the now signed-in user.
		home.pause().resume();
		idle();
		assertEquals("13900010001", text(home.get(), R.id.userName));
		click(home.get(), R.id.iconLayout);
		// While signed in, a tap on the icon starts no activity and shows a dialog instead.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
		assertDialog("用户信息", "暂不支持编辑用户信息");
	}

	@Test
	public void signInLoadsTheContactsAndALaterStartSignsInByItself() throws Exception {
		String token = signUpOnServer("13900010002");
		// The contact is sent with an md5 of the token plus the private key, signed with the token
		// from the set-up login.
		post("/app/addContact", Map.of("token", token, "md5", MD5Util.MD5(token + Constants.PRIVATE_KEY),
				"contactList", List.of(Map.of("contact_name", "张三", "contact_id", "510100199001011234",
						"contact_phone", "13700000000"))));

		ActivityController<HomeActivity> home = startHome();
		Activity login = openLoginFromMine(home.get());
		type(login, R.id.loginPhoneEdit, "13900010002");
		type(login, R.id.loginPsdEdit, "0002");
		click(login, R.id.btnLogin);
		// Waits for both the login screen to close and the one contact to load into the shared
		// cache.
		waitFor(() -> login.isFinishing() && UiCacheData.S_Contactlist.size() == 1);
		ContactUser c = UiCacheData.S_Contactlist.get(0);
		assertEquals("张三", c.getContact_name());
		assertEquals("510100199001011234", c.getContact_id());

		// A later start: the saved token and flag make HomeActivity sign in again and reload them.
		String firstToken = Global.getToken(app());
		// The old HomeActivity is destroyed and the cache is emptied, so only a fresh start can
		// fill it again.
		home.pause().stop().destroy();
		UiCacheData.S_Contactlist.clear();
		startHome();
		waitFor(() -> UiCacheData.S_Contactlist.size() == 1);
		assertEquals("张三", UiCacheData.S_Contactlist.get(0).getContact_name());
		// A different token shows that the new start signed in again with the saved credentials
		// rather than reusing the first token.
		assertNotEquals(firstToken, Global.getToken(app()));
	}

	@Test
	public void mineSignedOutOffersLoginTheNoticeAndAbout() {
		Activity home = startHome().get();
		// Tab 2 is the Mine tab.
		tab(home, 2);
		assertEquals("登录/注册", text(home, R.id.userName));
		click(home, R.id.iconLayout);
		// next fails the test unless LoginActivity was the activity asked to start.
		next(home, LoginActivity.class);

		click(home, R.id.sysLayout);
		assertDialog("系统通知", "暂无公告");

		click(home, R.id.aboutLayout);
		Activity about = next(home, AboutActivity.class);
		click(about, R.id.backLayout);
		assertTrue(about.isFinishing());
	}

	@Test
	public void loginAndRegisterShowTheirRefusals() throws Exception {
		signUpOnServer("13900010003");
		Activity login = openLoginFromMine(startHome().get());

		// The empty-phone and empty-password refusals are immediate Toasts. Only the wrong
		// password needs the server, hence the waitFor.
		click(login, R.id.btnLogin);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginPhoneEdit, "13900010003");
		click(login, R.id.btnLogin);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginPsdEdit, "9999");
		click(login, R.id.btnLogin);
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused sign-in leaves no token saved.
		assertEquals("", Global.getToken(app()));

		click(login, R.id.regView);
		assertEquals(View.VISIBLE, login.findViewById(R.id.regLayout).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		assertEquals("快速登录(密码默认为手机号后4位)", text(login, R.id.btnLogin));
		// Ten digits are refused before any request is made, and the countdown does not start.
		type(login, R.id.phoneEdit, "1390001000");
		click(login, R.id.btnGetCode);
		assertEquals("请填写正确的注册手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", text(login, R.id.btnGetCode));

		type(login, R.id.phoneEdit, "13900010003");
		// The code left by signUpOnServer is captured first, so that the wait below can tell when
		// a new code has been logged.
		String setUpCode = server.lastCode("13900010003"); // left by signUpOnServer
		click(login, R.id.btnGetCode);
		waitFor(() -> !setUpCode.equals(server.lastCode("13900010003")));
		type(login, R.id.codeEdit, server.lastCode("13900010003"));
		click(login, R.id.btnLogin);
		// The code is valid, but the server refuses the phone because signUpOnServer already
		// registered it.
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		click(login, R.id.loginview);
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginLayout).getVisibility());
		assertEquals("登录", text(login, R.id.btnLogin));
	}

	/**
	 * Only works while signed out. When signed in, the icon tap opens a dialog rather than
	 * LoginActivity.
	 */
	private static Activity openLoginFromMine(Activity home) {
		tab(home, 2);
		click(home, R.id.iconLayout);
		return next(home, LoginActivity.class);
	}

	/**
	 * Reads the most recently shown dialog and checks its title and content views.
	 */
	private static void assertDialog(String title, String content) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(title, ((TextView) d.findViewById(R.id.titleText)).getText().toString());
		assertEquals(content, ((TextView) d.findViewById(R.id.contentView)).getText().toString());
	}

	/** Registers the phone on the server (password: its last four digits) and returns a token. */
	private static String signUpOnServer(String phone) throws Exception {
		// Characters 7 onward of an 11-digit phone are its last four: "13900010003" gives "0003",
		// matching the default password.
		String pwd = phone.substring(7);
		String md5 = MD5Util.MD5(phone + pwd + Constants.PRIVATE_KEY);
		post("/app/getCheckCode", Map.of("phone", phone));
		// Registers with the code the server logged for the getCheckCode call just above.
		post("/app/register", Map.of("phone", phone, "pwd", pwd, "md5", md5, "ckVal", server.lastCode(phone)));
		String reply = post("/app/login", Map.of("phone", phone, "pwd", pwd, "md5", md5));
		// The token is the "data" field of the login reply.
		return JsonParser.parseString(reply).getAsJsonObject().get("data").getAsString();
	}
}
