package com.elravia.yuezubus;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Robolectric run Android's own TabHost and TabSpec instead of its legacy ShadowTabHost, which
 * keeps the tab indicators out of the TabWidget and never reports the first tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * The empty nested shadow does the same for TabSpec, so its real code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
