package com.elravia.yuezubus.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame holding one page of a JazzyViewPager; the page is its first child.
 */
public class OutlineContainer extends FrameLayout {

	/**
	 * This is the only constructor, so the class cannot be inflated from layout XML.
	 */
	public OutlineContainer(Context context) {
		super(context);
	}
}
