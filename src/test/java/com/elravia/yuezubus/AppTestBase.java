package com.elravia.yuezubus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elravia.yuezubus.activity.HomeActivity;
import com.elravia.yuezubus.message.MessageCenter;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.UiCacheData;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import yuezuserver.YuezuServer;

/**
 * Runs the app against the server stand-in, started once per test JVM on a free port, with
 * Constants pointed at it before the app first reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static YuezuServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			// Port 0 lets the OS pick a free port, and url() carries the chosen one.
			server = YuezuServer.start(0);
			System.setProperty("yuezubus.server", server.url());
		}
	}

	@Before
	public void freshAppState() throws Exception {
		// Static caches outlive a test in the same JVM, so each test starts empty.
		UiCacheData.S_Contactlist.clear();
		UiCacheData.S_Bus_StartCity.clear();
		Global.S_orderNumber = null;
		// Tests change these server fields, so the defaults are restored first.
		server.version = "1.0";
		server.insuranceOn = "1";
		YuezuServer.clockShiftMillis = 0;
	}

	/** Each test gets a new EventBus and MessageCenter, so no earlier test's screens listen. */
	@After
	public void dropSubscribers() throws Exception {
		setStatic(EventBus.class, "defaultInstance", null);
		setStatic(MessageCenter.class, "uniqueInstance", null);
	}

	/**
	 * getDeclaredField throws NoSuchFieldException if the library renames the field.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static ActivityController<HomeActivity> startHome() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// setup() runs create, start and resume. Idling then runs whatever they posted.
		idle();
		return home;
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity that `from` asked to start, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the intent, so each start can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			fail("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		return start(cls, intent);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while replies come from the server. */
	protected static void waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms give replies about ten seconds before the test fails.
		for (int i = 0; i < 500; i++) {
			// The looper is idled each round so that work posted from other threads runs.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in time");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling lets the work the click posted run before the next check.
		idle();
	}

	/**
	 * No idle is needed here, because setText runs text listeners at once.
	 */
	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Selects tab i of HomeActivity by a tap on its indicator. */
	protected static void tab(Activity home, int i) {
		((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(i).performClick();
		idle();
	}

	/** Registers the phone in LoginActivity with the code the server sent; that signs it in. */
	protected static void register(Activity login, String phone) {
		click(login, R.id.regView);
		type(login, R.id.phoneEdit, phone);
		click(login, R.id.btnGetCode);
		// The code exists only once the server has logged it.
		waitFor(() -> server.lastCode(phone) != null);
		type(login, R.id.codeEdit, server.lastCode(phone));
		click(login, R.id.btnLogin);
		// A successful registration finishes LoginActivity, which serves as the signal.
		waitFor(login::isFinishing);
	}

	/** Posts the JSON of body straight to the server stand-in, for a set-up that other tests cover. */
	protected static String post(String path, Object body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
		// Reading the reply sends the request. An HTTP error status makes getInputStream throw.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The text of the latest dialog, or "" when none was shown. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The decor view holds the whole dialog window, title included.
		return d == null ? "" : screenText(d.getWindow().getDecorView());
	}

	/** All the text shown on a view tree, one line per visible TextView. */
	protected static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
