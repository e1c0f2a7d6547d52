/*
 * Finds the one activity the manifest exposes for MAIN/LAUNCHER and starts it with that intent, as
 * a launcher would. It then prints the visible screen text and checks that the home screen has
 * three tabs with the bus tab selected, the query button shown, and today's date in year-month-day
 * form.
 */
package com.elravia.yuezubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as Android would, from the manifest's MAIN/LAUNCHER activity, and prints its
 * screen (the README's start command runs this test).
 */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensHomeWithItsThreeTabsAndTheSearchForm() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one launcher activity must be declared.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);

		Activity home = Robolectric.buildActivity(launcher, main).setup().get();
		idle();
		String screen = screenText(home.findViewById(android.R.id.content));
		System.out.println("---- " + launcher.getSimpleName() + " ----\n" + screen + "----");

		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getChildCount());
		// The first tab is current at start, by its tag.
		assertEquals("巴士出行", tabs.getCurrentTabTag());
		assertTrue(screen.contains("巴士出行\n行程\n我\n"));
		assertTrue(home.findViewById(R.id.btnQueryBus).isShown());
		assertTrue(text(home, R.id.dateView).matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
	}
}
