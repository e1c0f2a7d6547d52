package com.elravia.yuezubus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elravia.yuezubus.utils.UiCacheData;

import org.junit.Test;

/**
 * A request travels the whole chain: FragmentHome → MessageCenter → NetworkFrame → the server →
 * ResponseMessage → FragmentHome, which splits the bus cities into start and end cities.
 */
public class ServerChainTest extends AppTestBase {

	@Test
	public void homeReceivesItsStartAndEndCitiesFromTheServer() {
		Activity home = startHome().get();
		waitFor(() -> !UiCacheData.S_Bus_StartCity.isEmpty());

		click(home, R.id.startEdit);
		Intent start = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(1, start.getIntExtra("startCity", -1));
		assertArrayEquals(new String[] { "成都", "重庆" }, start.getStringArrayExtra("citylist"));

		click(home, R.id.endEdit);
		Intent end = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(0, end.getIntExtra("startCity", -1));
		assertArrayEquals(new String[] { "重庆", "成都", "绵阳", "乐山" }, end.getStringArrayExtra("citylist"));
	}
}
