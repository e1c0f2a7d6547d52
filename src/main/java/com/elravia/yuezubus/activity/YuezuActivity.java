/*
 * Trip search screen. On creation it posts a city-list request on the default EventBus and sorts
 * the reply into start and end city lists. Tapping the start or end field opens ChooseCityActivity
 * with the matching list as an array, and the chosen name comes back through onActivityResult by
 * request code. Today's date and weekday, worked out in GMT+8, fill the date fields, and the query
 * button passes both city names and the date to YuezuListActivity.
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.data.CityInfo;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.network.NetDataParse;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class YuezuActivity extends Activity {
	private RelativeLayout dateLayout;
	private TextView dateView;
	private TextView timeView;
	private TextView startView;
	private TextView endView;
	private int year, month, day;
	/**
	 * Shared calendar set to GMT+8. getYear, getMonth and getDay all read it, and getDay also
	 * moves it to the start of the day, which is why they are called in that order.
	 */
	private Calendar c;
	private RelativeLayout backLayout;
	/**
	 * getDay sets daycount to the number of days in the current month.
	 */
	private int daycount, showMonth;
	private Button btnQueryBus;
	
	/**
	 * Filled from the city-list reply; until it arrives they stay empty and the chooser gets an
	 * empty array.
	 */
	private List<String> startCity  = new ArrayList<String>();
	private List<String> endCity = new ArrayList<String>();
	/**
	 * Array copy of the list that was opened last, rebuilt on each tap by initCityList.
	 */
	private String[] cityList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered before reqCityList posts, so the reply can reach onEventMainThread.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_yuezu);
	
		initView();
		reqCityList();
	}
    
	private void reqCityList(){
		ReqMessage msg = new ReqMessage(EventType.ACTION_LoadCity);
		EventBus.getDefault().post(msg);
		
	}
	private void initView() {
		dateView = (TextView) findViewById(R.id.dateView);
		timeView = (TextView) findViewById(R.id.timeView);
		startView  = (TextView) findViewById(R.id.startEdit);
		endView  = (TextView) findViewById(R.id.endEdit);
		
		startView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(YuezuActivity.this, ChooseCityActivity.class);
			    // The start field sends flag 1 and request code 1, and the end field below sends
			    // flag 0 and request code 2; onActivityResult uses the request code to pick which
			    // field to fill.
			    initCityList(startCity);
			    intent.putExtra("startCity", 1);
			    intent.putExtra("citylist", cityList);
			    startActivityForResult(intent, 1);
			}
		});
		endView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(YuezuActivity.this, ChooseCityActivity.class);
			    initCityList(endCity);
			    intent.putExtra("startCity", 0);
			    intent.putExtra("citylist", cityList);
			    startActivityForResult(intent, 2);
			}
		});
		
		c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		year = getYear();
		month = getMonth();
		day = getDay();

		// Month and day are not zero-padded, so month 3 gives "-3-" rather than "-03-"; getXingQi
		// still parses this form.
		dateView.setText(year + "-" + month + "-" + day);
		timeView.setText(getXingQi(year + "-" + month + "-" + day));

		dateLayout = (RelativeLayout) findViewById(R.id.dateLayout);
		dateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YuezuActivity.this.finish();
			}
		});
		
		btnQueryBus  = (Button) findViewById(R.id.btnQueryBus);
		btnQueryBus.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				String startCity = startView.getText().toString();
				String endCity  = endView.getText().toString();
				String date  = dateView.getText().toString();
				
				// Only the start city is required; an empty end city is passed on as an empty
				// string.
				if(startCity.isEmpty()){
					Toast.makeText(YuezuActivity.this, "请填写出发城市", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(YuezuActivity.this, YuezuListActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("startCity", startCity); 
				bundle.putString("endCity", endCity); 
				bundle.putString("date", date); 
				intent.putExtras(bundle);
				YuezuActivity.this.startActivity(intent);
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned "cityName" goes to the start field for request 1 and to the end field for
		// request 2; results without data are ignored.
		if (data != null) {
			String name = data.getStringExtra("cityName");
			if(requestCode == 1){
				startView.setText(name);
			}else if(requestCode == 2){
				endView.setText(name);
			}
		
		}
	}
	@Override  
	protected void  onDestroy  (){                                                                   
		super.onDestroy ();                                                                 
		EventBus.getDefault().unregister(this);
	} 
	public int getYear() { // 获取当前年
		return c.get(Calendar.YEAR);
	}

	public int getMonth() { // 获取当前月
		// Calendar months count from zero, so January (0) is shown as 1.
		return c.get(Calendar.MONTH) + 1;
	}

	public int getDay() {// 获得当天是几号，不获取时分秒

		// Drops the time of day by formatting today as y-M-d and parsing it back into c. It then
		// records the month's length in daycount before returning the day of the month.
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			c.setTime(format.parse(getYear() + "-" + getMonth() + "-"
					+ c.get(Calendar.DAY_OF_MONTH)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		daycount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) to a Chinese weekday name.
	 * If parsing fails, the calendar keeps the current time, so today's weekday is returned.
	 */
	public String getXingQi(String pTime) {
		String Week = "";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "星期天";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {
			Week += "星期一";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {
			Week += "星期二";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {
			Week += "星期三";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {
			Week += "星期四";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {
			Week += "星期五";
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {
			Week += "星期六";
		}
		return Week;
	}
	
	/**
	 * Only the ACTION_LoadCity reply is handled. Entries of type "s" join the start list, entries
	 * of type "e" join the end list, and other types are dropped. Each reply appends to the lists,
	 * so a repeated reply adds the names again.
	 */
	public void onEventMainThread(ResponseMessage resmsg) {
		if(resmsg.getAction() == EventType.ACTION_LoadCity){
			//request load city
			if(resmsg.getArg() == null){
				Toast.makeText(YuezuActivity.this, "请求城市信息失败", Toast.LENGTH_SHORT).show();
			}else{
				String data = resmsg.getArg().toString();
				List<CityInfo> cityList  = NetDataParse.parse_LoadCity(data);
				Log.i("YuezuActivity", "get city list:"+cityList.toString());
				for(CityInfo cityInfo : cityList){
					if(cityInfo.getType().equals("s")){
						startCity.add(cityInfo.getName());
					}else if(cityInfo.getType().equals("e")){
						endCity.add(cityInfo.getName());
					}
				}
			}
		}
	}
	
	/**
	 * Copies the given list into cityList in order and logs each name, so the next
	 * ChooseCityActivity launch gets the current contents.
	 */
	private void initCityList(List<String> city){
		cityList = new String[city.size()];
		int i= 0;
		for(String item : city){
			cityList[i] = item;
			Log.i("YuezuActivity", "city:"+cityList[i]);
			i++;
		}
	}
}
