/*
 * Shows a paged month calendar and returns the date the user taps. findViewbyId builds five
 * CalendarView pages from CalendarViewBuilder, puts them in a ViewPager that starts at item 498,
 * and attaches a page listener. The calendar calls back into changeDate when the month shown
 * changes, which updates the year, month and weekday labels, and into clickDate when a date is
 * chosen, which finishes with result code 3 and the date as string extras.
 */
package com.elravia.yuezubus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.utils.cal.CalendarView;
import com.elravia.yuezubus.utils.cal.CalendarViewBuilder;
import com.elravia.yuezubus.utils.cal.CalendarViewPagerLisenter;
import com.elravia.yuezubus.utils.cal.CustomDate;
import com.elravia.yuezubus.utils.cal.CustomViewPagerAdapter;
import com.elravia.yuezubus.utils.cal.DateUtil;

public class ChooseDateActivity extends Activity implements View.OnClickListener,CalendarView.CallBack{


	private RelativeLayout backLayout;
	/**
	 * viewpager控件
	 */
	private ViewPager viewPager;
	/**
	 * 显示日期 年，月，星期
	 */
	private TextView showYearView, showMonthView,showWeekView;
	private CalendarView[] views;
	private CalendarViewBuilder builder = new CalendarViewBuilder();
	/**
	 * Set true only at the end of onCreate; until then clickDate ignores every call, including any
	 * that arrive while the calendar views are built in findViewbyId.
	 */
	private boolean mCreate = false;
	//ContentPager
	private View mContentPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_date);
		findViewbyId();
		Log.i("kwang","on create");
		mCreate = true;
	}
	private void findViewbyId() {
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		showMonthView = (TextView) findViewById(R.id.show_month_view);
		showYearView = (TextView) findViewById(R.id.show_year_view);
		showWeekView = (TextView) findViewById(R.id.show_week_view);
		// This activity is both the context and the callback for the five pages, so their date
		// events come back to clickDate and changeDate.
		views = builder.createMassCalendarViews(this,5,this);
		mContentPager = findViewById(R.id.contentPager);
		setViewPager();
		backLayout.setOnClickListener(this);
	}

	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(views);
		viewPager.setAdapter(viewPagerAdapter);
		// Item 498 is the first page shown; the pager adapter is built on the five views created
		// above.
		viewPager.setCurrentItem(498);
		viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(viewPagerAdapter));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void setShowDateViewText(int year,int month) {
		showYearView.setText(year+"");
		showMonthView.setText(month + "月");
		// The weekday label uses DateUtil.getWeekDay() minus one as the array index, so a return
		// value of 1 picks the first name in weekName.
		showWeekView.setText(DateUtil.weekName[DateUtil.getWeekDay()-1]);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.backLayout: finish();break;
		}

	}

	@Override
	public void clickDate(CustomDate date,boolean jump) {//返回选中的日期
		// A date is returned only when one exists, creation is done and the callback's jump flag
		// is false; all other calls leave the screen open.
		if(date != null && mCreate && !jump){
			Log.i("kwang","click Data:"+date.toString());
			Intent intent = new Intent();
			intent.putExtra("year", date.year+"");
			intent.putExtra("showMonth", date.month+"");
			intent.putExtra("day", date.day+"");
			// Year, month and day are sent as strings under the keys "year", "showMonth" and
			// "day", together with result code 3.
			setResult(3, intent);
			finish();
		}
	}
	
	@Override
	public void changeDate(CustomDate date) {//改变大日历的月份
		Log.i("kwang","chenage Data:"+date.toString());
		setShowDateViewText(date.year, date.month);
	}
	@Override
	public void onMesureCellHeight(int cellSpace) {
		Log.i("kwang","onMesureCellHeight:"+cellSpace);
	}
	

}
