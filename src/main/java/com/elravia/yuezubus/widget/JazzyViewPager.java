/*
 * A ViewPager that, when the Tablet effect is set, turns the two pages around their vertical
 * centre line while a swipe is in progress. Pages are found by position: the adapter must call
 * setObjectForPosition for each page. findViewFromObject then asks the adapter's isViewFromObject
 * which child view belongs to that object. A page with no registered object yields null and is
 * simply not turned.
 */
package com.elravia.yuezubus.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that turns its pages while swiping. The adapter registers each page's object with
 * setObjectForPosition so the pager can find the page views.
 */
public class JazzyViewPager extends android.support.v4.view.ViewPager {

	public enum TransitionEffect {
		Standard, Tablet
	}

	private static final float TABLET_MAX_ANGLE = 30.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	/**
	 * Maps page position to the adapter object. Entries are only added or replaced, never removed.
	 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/** The child view of the page at position, or null. */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter a = getAdapter();
		if (o == null || a == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (a.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (mEffect == TransitionEffect.Tablet) {
			// Turns the page at position and the one to its right before the base class lays out
			// the scroll.
			animateTablet(findViewFromObject(position), findViewFromObject(position + 1), offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	private void animateTablet(View left, View right, float offset) {
		// Offset 0 means no swipe is in progress, so the turned pages are set flat again.
		if (offset == 0) {
			// settled: every page flat again
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setRotationY(0);
			}
			return;
		}
		if (left != null) {
			left.setPivotX(left.getWidth() * 0.5f);
			left.setPivotY(left.getHeight() * 0.5f);
			// The angle grows with the swipe offset. For example, at offset 0.25 the left page
			// turns 7.5° and the right page −22.5°, and both reach the same side as the offset
			// nears 1.
			left.setRotationY(TABLET_MAX_ANGLE * offset);
		}
		if (right != null) {
			right.setPivotX(right.getWidth() * 0.5f);
			right.setPivotY(right.getHeight() * 0.5f);
			right.setRotationY(-TABLET_MAX_ANGLE * (1 - offset));
		}
	}
}
