/*
 * Home screen for planning a bus trip: the user picks a start city, an end city and a date, then
 * the fragment opens YuezuListActivity with them. On creation it subscribes to EventBus and either
 * posts a city-list request or reuses the cached reply. Entries of type "s" go to the start list
 * and entries of type "e" go to the end list, and each city picker is given one of these lists.
 * The city and date pickers are launched through the host activity with request codes 1, 2 and 3.
 * The public setDateView, setStartCity and setEndCity write chosen values into the views. The
 * lists are filled only by onCreate or onEventMainThread, so a picker opened before the reply gets
 * an empty list.
 */
package com.elravia.yuezubus.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.ChooseCityActivity;
import com.elravia.yuezubus.activity.ChooseDateActivity;
import com.elravia.yuezubus.activity.YuezuListActivity;
import com.elravia.yuezubus.data.CityInfo;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.UiCacheData;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class FragmentHome extends Fragment {
	
	private TextView dateView;
	private TextView timeView;
	private TextView hisView;
	private TextView startView;
	private TextView endView;
	private Button btnQueryBus;
	private RelativeLayout dateLayout;
	/**
	 * Shared calendar read by getYear, getMonth and getDay; its zone is set to GMT+8 before they
	 * read it.
	 */
	private Calendar c;
	private int year;
	private int month;
	private int day;
	/**
	 * Number of days in the month c is on, written by getDay.
	 */
	private int daycount;
	private int showMonth;
	
	//bus
	private List<String> startCity = new ArrayList<String>();
	/**
	 * startCity and endCity hold names only, in the order the reply or the cache lists them, and
	 * are only ever appended to.
	 */
	private List<String> endCity = new ArrayList<String>();
	/**
	 * Rebuilt from one of the two lists just before each picker launch and sent as the "citylist"
	 * extra.
	 */
	private String[] cityList;
	
	/**
	 * Registering here, paired with the unregister in onDestroy, lets onEventMainThread receive
	 * the city-list reply even before the view exists.
	 */
	public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        
        //request bus city list
        if (UiCacheData.S_Bus_StartCity.size() == 0) {
			// An empty cache means no reply has been stored yet, so a request is posted; the reply
			// arrives later in onEventMainThread.
			reqCityList();
		} else {
			// already received once: split the cached list as the reply is split below
			for (CityInfo cityInfo : UiCacheData.S_Bus_StartCity) {
				if (cityInfo.getType().equals("s")) {
					startCity.add(cityInfo.getName());
				}else if (cityInfo.getType().equals("e")) {
					endCity.add(cityInfo.getName());
				}
			}
		}
    }	
	
	
	/**
	 * ACTION_Bus_LoadStartCity is matched by onEventMainThread to recognise the reply.
	 */
	private void reqCityList() {
		ReqMessage msg = new ReqMessage(EventType.ACTION_Bus_LoadStartCity);
		EventBus.getDefault().post(msg);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		initItem(v);
		return v;
	}

	private void initItem(View v) {
		//date/time
		dateView = (TextView) v.findViewById(R.id.dateView);
		timeView = (TextView) v.findViewById(R.id.timeView);
		
		//history
		hisView = (TextView) v.findViewById(R.id.hisView);
		// hisView shows whatever Global.getHisCity returns when the view is built; a query made on
		// this screen does not refresh it here.
		String hiscity = Global.getHisCity(getActivity());
		hisView.setText(hiscity);
		
		//start/end
		startView = (TextView) v.findViewById(R.id.startEdit);
		endView = (TextView) v.findViewById(R.id.endEdit);
		startView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ChooseCityActivity.class);
				// initCityList runs on every click, so the picker gets the names known at that
				// moment, including any that arrived since the last click.
				initCityList(startCity);
				// The "startCity" extra is 1 for the start picker and 0 for the end picker, and
				// the request codes 1 and 2 separate the two results.
				intent.putExtra("startCity", 1);
				intent.putExtra("citylist", cityList);
				// Started through the activity, so the result goes to the host activity's
				// onActivityResult rather than to this fragment.
				getActivity().startActivityForResult(intent, 1);
			}
		});
		endView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ChooseCityActivity.class);
				initCityList(endCity);
				intent.putExtra("startCity", 0);
				intent.putExtra("citylist", cityList);
				getActivity().startActivityForResult(intent, 2);
			}
		});
		
		
		//get date
		c = Calendar.getInstance();
		// Setting the zone before any field is read makes year, month and day follow GMT+8 instead
		// of the device zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// year and month must be read before getDay, which rebuilds c from them. The text is not
		// zero padded, so month 3 appears as "3" rather than "03".
		year = getYear();
        month = getMonth();
        day = getDay();
		dateView.setText(year + "-" + month + "-" + day);
		// getXingQi parses the same text; the "yyyy-MM-dd" pattern still accepts an unpadded month
		// and day.
		timeView.setText(getXingQi(year + "-" + month + "-" + day));
		dateLayout = (RelativeLayout) v.findViewById(R.id.dateLayout);
		dateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),ChooseDateActivity.class);
				// Request code 3 marks the result of the date picker.
				getActivity().startActivityForResult(intent, 3);
			}
		});
		
		//bus query
		btnQueryBus = (Button) v.findViewById(R.id.btnQueryBus);
		btnQueryBus.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				String startCity = startView.getText().toString();
				String endCity = endView.getText().toString();
				String date = dateView.getText().toString();
				
				// Only the cities are checked; the date text comes from initItem or setDateView.
				if (startCity.isEmpty()) {
					Toast.makeText(getActivity(), "请填写出发城市", Toast.LENGTH_SHORT).show();
				}else if (endCity.isEmpty()) {
					Toast.makeText(getActivity(), "请填写目的城市", Toast.LENGTH_SHORT).show();
				}else {
					// History is saved only after both cities pass the checks.
					saveCityHistory(startCity, endCity);

					Intent intent=new Intent(getActivity(),YuezuListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("startCity", startCity);
					bundle.putString("endCity", endCity);
					bundle.putString("date", date);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
				
			}
			// Stores a single "start-end" string, for example "A-B", under the key "city" in the
			// "city" preferences, replacing the previous trip; commit writes it synchronously.
			private void saveCityHistory(String startCity, String endCity) {
				SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("city", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("city", startCity+"-"+endCity);
				editor.commit();
			}
		});
        
	}
	
	/**
	 * Takes the date parts as strings and recomputes the weekday from them, so the date and
	 * weekday views stay in step.
	 */
	public void setDateView(String year, String showMonth, String day) {
		dateView.setText(year+"-"+showMonth+"-"+day);
		timeView.setText(getXingQi(year + "-" + showMonth + "-" + day));
	}
	
	public void setStartCity(String name) {
		startView.setText(name);
	}
	
	public void setEndCity(String name) {
		endView.setText(name);
	}
	
	public int getYear() {        
	        return c.get(Calendar.YEAR);     
	} 
	    
	public int getMonth() {        
	        // Calendar.MONTH counts from zero, so January is read as 0 and returned as 1.
	        return c.get(Calendar.MONTH) + 1;     
	} 
	    
	/**
	 * Formats c as year-month-day, parses that text back and sets c to the result, which drops the
	 * time of day. daycount then takes the length of the month, for example 29 for February of a
	 * leap year.
	 */
	public int getDay() { 
	        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	        try {
                c.setTime(sf.parse(getYear() + "-" + getMonth() + "-" + c.get(Calendar.DATE)));
            } catch (ParseException e) {
                e.printStackTrace();
            }   
	        daycount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	        return c.get(Calendar.DAY_OF_MONTH);     
	} 
	
	/**
	 * When pTime cannot be parsed, c stays at now, so today's weekday is returned.
	 */
	public String getXingQi(String pTime) {   
        String Week = "";   
  
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
        // This local Calendar shadows the field c, so this method never changes the shared
        // calendar.
        Calendar c = Calendar.getInstance();    
        try {    
            c.setTime(format.parse(pTime));    
        } catch (ParseException e) {    
            e.printStackTrace();    
        }    
            
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; exactly one branch matches, so
		// Week ends up holding a single weekday name.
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
	 * Handles the bus city list response and splits it into start and end cities.
	 * 
	 * @param resmsg
	 */
	public void onEventMainThread(ResponseMessage resmsg) {		
		// Every registered subscriber receives each ResponseMessage, so this action check limits
		// the handler to the city-list reply.
		if (resmsg.getAction() == EventType.ACTION_Bus_LoadStartCity) {
			// A null argument is treated as a failed request. Nothing is cached, so the next
			// FragmentHome onCreate posts the request again.
			if (resmsg.getArg() == null) {
				Toast.makeText(getActivity(), "请求BUS城市信息失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("YuezuActivity", "get city list:" + data);
				List<CityInfo> cityList = NetDataParse.parse_LoadBusCity(data);
				Log.i("YuezuActivity", "get city list:" + cityList.toString());
				// The whole list is cached, which is what stops reqCityList from running again: a
				// later FragmentHome splits the cached list in onCreate.
				UiCacheData.S_Bus_StartCity.addAll(cityList);
				// Entries whose type is neither "s" nor "e" go into neither list, although they
				// stay in the cache.
				for (CityInfo cityInfo : cityList) {
					if (cityInfo.getType().equals("s")) {
						startCity.add(cityInfo.getName());
					}else if (cityInfo.getType().equals("e")) {
						endCity.add(cityInfo.getName());
					}
				}
			}
		}
	}
	
	/**
	 * Copies the list into a String[] for the Intent extra; an empty list gives a zero-length
	 * array.
	 */
	private void initCityList(List<String> city) {
		cityList = new String[city.size()];
		int i = 0;
		for (String item : city) {
			cityList[i] = item;
			Log.i("YuezuActivity", "city:" + cityList[i]);
			i++;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onDestroy() {
		// Matches the register in onCreate. Without it, the bus would keep a reference to this
		// destroyed fragment and keep calling its handler.
		super.onDestroy();
		//unregister eventbus
		EventBus.getDefault().unregister(this);
	}

}
