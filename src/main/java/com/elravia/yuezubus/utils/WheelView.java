/*
 * Shows a list as a vertical scroll of fixed-height rows in one LinearLayout. offset blank rows
 * are padded at each end so that the first and last items can reach the middle row. While the view
 * scrolls, onScrollChanged recolors the row nearest the middle. When a touch ends, scrollerTask
 * polls the position every 50 ms until it stops, then snaps, stores selectedIndex and calls the
 * listener. setOffset must come before setItems, which builds the rows and resets the selection to
 * the first item.
 */
package com.elravia.yuezubus.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elravia.yuezubus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: offset empty rows above and below the items, offset * 2 + 1 rows shown, the
 * middle row is the selection. When a scroll stops it snaps to the nearest item.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	/**
	 * Every row is exactly this high, and the snap and highlight arithmetic rely on that; at
	 * density 2.0 it is 80 px.
	 */
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int CHECK_DELAY = 50;

	private LinearLayout views;
	/** The items with offset empty strings at each end. */
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	/**
	 * This is zero until setItems runs, which leaves onMeasure's default sizing in place.
	 */
	private int displayItemCount;
	/** Index into items (offset for the first real item). */
	private int selectedIndex = 1;
	private int itemHeight;
	private int initialY;
	private Runnable scrollerTask;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
				context.getResources().getDisplayMetrics());
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);

		scrollerTask = new Runnable() {
			public void run() {
				int newY = getScrollY();
				// Two equal readings taken 50 ms apart mean the scroll, including any fling, has
				// stopped.
				if (initialY != newY) {
					// still moving
					initialY = newY;
					postDelayed(scrollerTask, CHECK_DELAY);
					return;
				}
				// Rounds to the nearest row, with an exact half rounding down. With itemHeight 80
				// and offset 1, y 130 has remainder 50, so it snaps to 160 and selects index 3. y
				// 100 has remainder 20, so it snaps to 80 and selects index 2.
				int remainder = initialY % itemHeight;
				int divided = initialY / itemHeight;
				if (remainder == 0) {
					selectedIndex = divided + offset;
				} else if (remainder > itemHeight / 2) {
					smoothScrollTo(0, initialY - remainder + itemHeight);
					// selectedIndex is set at once, before the smooth scroll finishes. This run
					// does not repost, so polling ends here.
					selectedIndex = divided + offset + 1;
				} else {
					smoothScrollTo(0, initialY - remainder);
					selectedIndex = divided + offset;
				}
				refreshItemView();
				onSelectedCallBack();
			}
		};
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * The padding uses the current offset. With offset 1, [A, B, C] becomes ["", A, B, C, ""],
	 * with displayItemCount 3 and selectedIndex 1, which is A.
	 */
	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add(0, "");
			items.add("");
		}
		displayItemCount = offset * 2 + 1;
		views.removeAllViews();
		for (String item : items) {
			views.addView(createView(item));
		}
		// Selecting the first real item matches the scrollTo(0, 0) below; no listener call is made
		// here.
		selectedIndex = offset;
		scrollTo(0, 0);
		refreshItemView();
		requestLayout();
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (displayItemCount > 0) {
			// Forces the height to show exactly displayItemCount rows, for example 3 × 80 = 240
			// px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// highlight the row now in the middle
		int position = t / itemHeight + offset;
		if (t % itemHeight > itemHeight / 2) {
			position++;
		}
		highlight(position);
	}

	private void refreshItemView() {
		highlight(selectedIndex);
	}

	/**
	 * Only the row at position gets mainColor; a position outside the rows leaves every row in the
	 * hint color.
	 */
	private void highlight(int position) {
		int selColor = getResources().getColor(R.color.mainColor);
		int color = getResources().getColor(R.color.textHintColor);
		for (int i = 0; i < views.getChildCount(); i++) {
			TextView tv = (TextView) views.getChildAt(i);
			tv.setTextColor(i == position ? selColor : color);
		}
	}

	private void onSelectedCallBack() {
		if (onWheelViewListener != null) {
			// Reports the index in the caller's list together with that item's text; for example,
			// selectedIndex 3 with offset 1 gives 2.
			onWheelViewListener.onSelected(selectedIndex - offset, items.get(selectedIndex));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		// Polling starts only on release, because a fling can keep scrolling after the finger
		// lifts.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startScrollerTask();
		}
		return result;
	}

	private void startScrollerTask() {
		initialY = getScrollY();
		postDelayed(scrollerTask, CHECK_DELAY);
	}

	/** Index of the chosen item in the list given to setItems. */
	public int getSeletedIndex() {
		return selectedIndex - offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}
}
