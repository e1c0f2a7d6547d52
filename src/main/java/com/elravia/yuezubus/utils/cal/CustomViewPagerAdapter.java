package com.elravia.yuezubus.utils.cal;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless pages that reuse a few views: page p shows views[p % views.length].
 */
public class CustomViewPagerAdapter<V extends View> extends PagerAdapter {

	private static final int PAGE_COUNT = 1000;

	private V[] views;
	/** The page each view is placed for, -1 when none. */
	private int[] positions;

	public CustomViewPagerAdapter(V[] views) {
		this.views = views;
		positions = new int[views.length];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = -1;
		}
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages alive at once must map to different views, so there must be at least as many views
		// as pages the pager keeps.
		int index = position % views.length;
		V view = views[index];
		// A view takes one parent, and adding it while still attached elsewhere would throw.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// Recorded so that a late destroyItem for the view's old page leaves it in place.
		positions[index] = position;
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int index = position % views.length;
		// the view may already be placed again for another page
		if (positions[index] == position) {
			container.removeView(views[index]);
			positions[index] = -1;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public V[] getAllItems() {
		return views;
	}
}
