/*
 * Shows the bus timetable for one start and destination city pair and lets the user step through
 * the days after the opening day. onCreate reads startCity, endCity and date from the intent
 * extras and normalises the date. It posts a ReqMessage on the default EventBus and fills the
 * title and date header. The reply comes back through onEventMainThread, which parses it with
 * NetDataParse and refills the adapter. mCurrDay stays fixed at the opening day, while the two day
 * buttons move mReqDay and request that day again.
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.adpter.YuezuListAdapter;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqBusTimeTable;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.DialogLoading;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class YuezuListActivity extends FragmentActivity {

	private ListView lv_bus;

	private YuezuListAdapter listAdapter;
	private DialogLoading mLoadDlg;
	
	private RelativeLayout backLayout;
	
	private TextView busTitle;
	private TextView dateTip;
	private TextView preDay;
	private TextView afterDay;
	private TextView noBusTip;
	/**
	 * The opening day after formatDate; preDay can never move the requested day earlier than this.
	 */
	private String mCurrDay;
	/**
	 * The day most recently requested; both day buttons step from it, and dateTip shows it once a
	 * successful reply arrives.
	 */
	private String mReqDay;
	private String mStartCity;
	private String mDestCity;
	/**
	 * Starts false, so the previous-day button does nothing on the opening day.
	 */
	private boolean mPreCanClick = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yuezulist);
		
        // initView must run before reqData, so the activity is already subscribed to the bus and
        // the loading dialog exists when the request is posted.
        initView();
        
        Bundle b = getIntent().getExtras();
        String startCity = b.getString("startCity");
        String endCity = b.getString("endCity");
        String date = b.getString("date");
        String fdate = formatDate(date);
        
        mCurrDay = fdate;
        mReqDay = fdate;
        mStartCity = startCity;
        mDestCity = endCity;
        reqData(startCity, endCity, fdate);
        
        init(startCity, endCity, fdate);
	}
	
    /**
     * Parses the date as yyyy-MM-dd and formats it back, so a lenient input such as a month
     * without a leading zero comes out zero-padded. Adding 0 days leaves the day unchanged. On a
     * ParseException the input string is returned as it was.
     */
    private String formatDate(String date){
        SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd");  
 	    try{
 			Date ddate = sf.parse(date);
 	        Calendar cal = Calendar.getInstance();  
 	        cal.setTime(ddate);  
 	        cal.add(Calendar.DATE, 0); 
 	        date = sf.format(cal.getTime());
 		}catch(ParseException e){
 			e.printStackTrace();
 		}
 	    return date;
    }
    
    /**
     * Posts ACTION_BusTimeTableList; onEventMainThread handles only responses carrying that same
     * action code.
     */
    private void reqData(String startCity, String endCity, String date) {
    	ReqBusTimeTable req = new ReqBusTimeTable();
		req.setDate(date);
		req.setDestCityName(endCity);
		req.setStartCityName(startCity);
		
		ReqMessage reqMessage = new ReqMessage(EventType.ACTION_BusTimeTableList, req);
		EventBus.getDefault().post(reqMessage);
    }
	
	private void initView() {
		EventBus.getDefault().register(this);
    	mLoadDlg = new DialogLoading(this);
    	mLoadDlg.show();
    	
    	backLayout = (RelativeLayout) findViewById(R.id.backLayout);
    	backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.lv_bus = (ListView) this.findViewById(R.id.lv_bus);
		List<BusTimeTable> busdata = new ArrayList<BusTimeTable>();
		this.listAdapter = new YuezuListAdapter(busdata, YuezuListActivity.this);
		this.lv_bus.setAdapter(listAdapter);
		
		this.busTitle = (TextView) this.findViewById(R.id.busTitle);
		this.dateTip = (TextView) this.findViewById(R.id.dateTip);
		preDay = (TextView) this.findViewById(R.id.preDay);
        afterDay = (TextView) this.findViewById(R.id.afterDay);
        noBusTip = (TextView) this.findViewById(R.id.noBusTip);
		
		preDay.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0) {
            	// Stays inactive until afterDay has moved past the opening day.
            	if(mPreCanClick){
            		mLoadDlg.show();
            		
            		SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd");  
           	 	    try{
           				Date date = sf.parse(mReqDay);  
           		        Calendar cal = Calendar.getInstance();  
           		        cal.setTime(date);  
           		        // Calendar carries the step across month and year boundaries.
           		        cal.add(Calendar.DATE, -1);  
           		        mReqDay = sf.format(cal.getTime());
           		        
           		        // Landing back on the opening day disables and greys the button, so the
           		        // user can never request a day before mCurrDay.
           		        if(mReqDay.equals(mCurrDay)){
           		        	mPreCanClick = false;
           		        	preDay.setTextColor(getResources().getColorStateList(R.color.textHintColor));
           		        }
           	    		// Runs only after mReqDay is updated; the loader shown above is dismissed
           	    		// when onEventMainThread receives the reply.
           	    		reqData(mStartCity, mDestCity, mReqDay);
           			}catch(ParseException e){
           				e.printStackTrace();
           			}
            	}
            }
        });
    	afterDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
	    		mLoadDlg.show();

           		SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd");  
          	 	    try{
          				Date date = sf.parse(mReqDay);  
          	        Calendar cal = Calendar.getInstance();  
          	        cal.setTime(date);  
          	        cal.add(Calendar.DATE, 1);  
          	        mReqDay = sf.format(cal.getTime());
          	     
          	        // Stepping forward always leaves the opening day behind, so the previous-day
          	        // button is enabled and shown in black again.
          	        if(!mReqDay.equals(mCurrDay)){
          	        	mPreCanClick = true;
          	        	preDay.setTextColor(getResources().getColorStateList(R.color.blackColor));
          	        }
          	    		reqData(mStartCity, mDestCity, mReqDay);
          			}catch(ParseException e){
          				e.printStackTrace();
          			}
            	}
		});
    	
	}
	
	/**
	 * Empties the adapter and calls notifyDataSetChanged so the list view drops the old rows.
	 */
	private void clearBusData(){
		listAdapter.clearBusData();
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Swaps in the new rows and refreshes the list view; onEventMainThread calls it when a reply
	 * contains buses.
	 */
	public void setBusData(List<BusTimeTable> busdata){
		listAdapter.setBusData(busdata);
		listAdapter.notifyDataSetChanged();
	}

	private void init(String startCity, String destCity, String date) {
		busTitle.setText(startCity + "-"+destCity);
		dateTip.setText(date);
	}
	
    @Override
    protected void onDestroy() {
      // Unregisters so the bus stops delivering replies to the destroyed activity, and dismisses
      // the loader so its window is not left attached.
      super.onDestroy();
      EventBus.getDefault().unregister(this);
      mLoadDlg.dismiss();
    }
    
    /**
     * Dismisses the loader on any response, then handles only ACTION_BusTimeTableList. A null arg
     * counts as a failed request; an empty list shows the no-bus tip and clears the old rows.
     */
    @SuppressLint("NewApi")
	public void onEventMainThread(ResponseMessage resmsg){
    	mLoadDlg.dismiss();
    	if(resmsg.getAction() == EventType.ACTION_BusTimeTableList){
    		if(resmsg.getArg() == null){
    			// On a failed request the header and the rows are left unchanged, so they can
    			// still show the previous day while mReqDay has already moved.
    			Toast.makeText(this, "请求班次信息失败", Toast.LENGTH_SHORT).show();
	 		}else{
	 			String data = resmsg.getArg().toString();
	 			List<BusTimeTable> buslist = NetDataParse.parse_LoadBusTicketList(data); 
	 			
	 			Log.i("HomeActivity", "ui get bus data size:" + buslist.size());
	 			if(buslist.size() == 0){
	 				Toast.makeText(YuezuListActivity.this, "暂无班次信息", Toast.LENGTH_SHORT).show();
	 				noBusTip.setVisibility(View.VISIBLE);
	 				// The header is updated only here, once a parsed reply arrives, not at the
	 				// moment a day button is clicked.
	 				dateTip.setText(mReqDay);
	 				clearBusData();
	 			}else{
	 				noBusTip.setVisibility(View.INVISIBLE);
	 				dateTip.setText(mReqDay);
	 				setBusData(buslist);
	 			}
	 		}
    	}
    }
	
}
