/*
 * Order confirmation screen for one bus departure: it reads the BusTimeTable passed in the
 * launching intent and shows the route, time, remaining seats and a running total. The user adds
 * passengers and picks an insurance tier in child activities, and their results refresh the list
 * and the price. Submitting checks the phone and passenger count, builds a create-order request
 * and posts it on the default EventBus. The reply arrives in onEventMainThread, which on success
 * saves the phone and opens PayOrderActivity; the same handler also reacts to an app-config reply
 * that shows or hides the insurance row.
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.adpter.ContactListAdapter;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.data.CreatOrderInfo;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.dialog.PopTipDlg;
import com.elravia.yuezubus.dialog.YuezuCarTypeDlg;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqCreatOrder;
import com.elravia.yuezubus.message.data.ReqCreateOrderUserInfo;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.DialogLoading;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout backLayout;
	private Button btnSubmitOrder;
	private TextView stationInfo;
	private TextView startTime;
	private ListView lvContact;
	/**
	 * Source of the passenger rows; its count drives the ticket count, the list height, the total
	 * price and the passengers sent with the order.
	 */
	private ContactListAdapter lvAdapter;

	private ImageView addnewicon;
	private TextView countView;

	private DialogLoading mLoadDlg;
	
	/**
	 * Departure being booked, taken from the "BusTableItem" extra in initData; the fare, id and
	 * station names are read from it, so it must be set before updatePrice runs.
	 */
	private BusTimeTable mBusTable;
	
	private RelativeLayout baoxianLayout;
	
	private TextView totalPriceView;
	private TextView remainSeat;
	private TextView insView;
	private EditText phoneEdit;
	
	/**
	 * Number saved as the default only after the server accepts the order; submitOrder overwrites
	 * it with the checked input.
	 */
	private String mPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		// Registering before initData matters: initData posts the app-config request, and the
		// reply can only reach onEventMainThread once this activity is subscribed.
		EventBus.getDefault().register(this);
		// initView creates the adapter and finds the views that initHeight, initListener and
		// initData all use, so it has to run first.
		initView();
		initHeight();
		initListener();
		initData();
	}

	/**
	 * Car types and site names are used only by the two chooser dialogs and are filled with fixed
	 * sample entries in initData.
	 */
	List<String> carTypes = new ArrayList<String>();
	List<String> siteList = new ArrayList<String>();

	public void initData() {
		// 虚拟数据
		carTypes.add("小巴--18座");
		carTypes.add("中巴--34座");
		carTypes.add("大巴--54座");

		siteList.add("海洋世界");
		siteList.add("华阳客运站");
		siteList.add("黄龙溪");
		siteList.add("环球中心");
		
		countView.setText(lvAdapter.getCount() + "张");
		
		// The launching activity must supply a BusTimeTable under "BusTableItem", because the
		// lines below read from it straight away.
		Intent intent = getIntent();
		mBusTable = (BusTimeTable) intent.getSerializableExtra("BusTableItem");
		
		stationInfo.setText(mBusTable.getStartStationName()+" - "+mBusTable.getDestStationName());
		startTime.setText(mBusTable.getStartTime());
		
		// Runs while mIns_type is still 0, so the first total covers fares only.
		updatePrice();
		String phone = Global.getDefaultPhone(SubmitOrderActivity.this);
		mPhone = phone;
		phoneEdit.setText(phone);
		
		remainSeat.setText("剩余座位数: "+mBusTable.getRemainSeat()+"个余座");
		
		// 请求应用配置
		ReqMessage msg  = new ReqMessage(EventType.ACTION_Load_AppConfig);
		// The reply decides whether the insurance row is visible; see the ACTION_Load_AppConfig
		// branch of onEventMainThread.
		EventBus.getDefault().post(msg);
	}

	private void initListener() {
		addnewicon.setOnClickListener(this);
		btnSubmitOrder.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		baoxianLayout.setOnClickListener(this);
	}

	/**
	 * Sizes the ListView to the full height of all its rows so every passenger shows without
	 * scrolling inside the list. Each row is built and measured with unspecified constraints, then
	 * the dividers between rows are added. For example, three 100px rows with a 2px divider give
	 * 300 + 2 * 2 = 304px. The cast below needs layout params that support margins.
	 */
	private void initHeight() {
		int totalHeight = 0;
		for (int i = 0; i < lvAdapter.getCount(); i++) {
			View listItem = lvAdapter.getView(i, null, lvContact);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = lvContact
				.getLayoutParams();
		params.height = totalHeight
				+ (lvContact.getDividerHeight() * (lvAdapter.getCount() - 1));

		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		lvContact.setLayoutParams(params);
	}

	private void initView() {
		mLoadDlg  = new DialogLoading(this);
		lvContact = (ListView) findViewById(R.id.lv_contact);
		lvAdapter = new ContactListAdapter(this);
		lvContact.setAdapter(lvAdapter);

		addnewicon = (ImageView) findViewById(R.id.addnewicon);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		baoxianLayout = (RelativeLayout) findViewById(R.id.baoxianLayout);
		countView = (TextView) findViewById(R.id.countView);
		btnSubmitOrder = (Button) findViewById(R.id.btnSubmitOrder);
		stationInfo = (TextView) findViewById(R.id.stationInfo);
		startTime = (TextView) findViewById(R.id.startTime);
		totalPriceView = (TextView) findViewById(R.id.totalPriceView);
		remainSeat = (TextView) findViewById(R.id.remainSeat);
		insView  = (TextView) findViewById(R.id.insView);
		phoneEdit  = (EditText) findViewById(R.id.phoneEdit);
	}
	
	@Override  
	protected void  onDestroy  (){  	
		super.onDestroy ();                                                                 
		EventBus.getDefault().unregister(this);
	} 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			
			back();
			break;
			
		case R.id.baoxianLayout:
			showBaoXianView();
			break;

		case R.id.addnewicon:
			showNewContact();
			break;

		case R.id.btnSubmitOrder:
			// submit order
			submitOrder();
			break;

		default:
			break;
		}
	}

	
	private void showBaoXianView(){
		Intent intent = new Intent(this,InsuranceActivity.class);
		// Request code 2 sends the chosen tier back through onActivityResult to updateBaoxian.
		startActivityForResult(intent, 2);
	}
	private void back() {
		finish();
	}

	@SuppressLint("NewApi")
	private void submitOrder() {
		String phoneNumber  = phoneEdit.getText().toString();
		if(phoneNumber.isEmpty() || phoneNumber.length() != 11){
			Toast.makeText(SubmitOrderActivity.this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
			return;
			
		}
		
		if (lvAdapter.getCount() == 0) {
			Toast.makeText(SubmitOrderActivity.this, "请添加至少一位联系人",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Stored so the reply handler saves the number that was actually submitted.
		mPhone  = phoneNumber;
		
		// The loading dialog stays up until a ResponseMessage arrives, because onEventMainThread
		// dismisses it first.
		mLoadDlg.show();
		ReqCreatOrder req = new ReqCreatOrder();
		req.setBusTimeTableId(mBusTable.getId()+"");
		
		req.setChannel("2");
		String token  = Global.getToken(SubmitOrderActivity.this);
		req.setToken(token);
		
		// Request signature: MD5 of the login token followed by the private key constant.
		String md5 = MD5Util.MD5(token+Constants.PRIVATE_KEY);
		req.setMd5(md5);
		req.setMobile(phoneNumber);
		
		// The value sent is the per-passenger charge for the chosen tier: tier 1 sends "2", tier 2
		// sends "4", tier 3 sends "6", and tier 0 sends "0" for none.
		if(mIns_type == 0){
			req.setInsurance("0");//不需要保险
		}else if(mIns_type == 1){
			req.setInsurance("2");//需要保险   2块钱
		}else if( mIns_type == 2){
			req.setInsurance("4");//需要保险  4块钱
		}else if(mIns_type == 3){
			req.setInsurance("6");//需要保险  6块钱
		}
				
		List<ReqCreateOrderUserInfo> halfTicketList = new ArrayList<ReqCreateOrderUserInfo>();  
		List<ReqCreateOrderUserInfo> fullTicketList = new ArrayList<ReqCreateOrderUserInfo>();
		
		// Every listed passenger is booked as a full-fare ticket with the contact's id and name;
		// the half-ticket list is sent empty.
		for(int i=0 ; i < lvAdapter.getCount() ; i++){
			ContactUser ui = (ContactUser) lvAdapter.getItem(i);
			ReqCreateOrderUserInfo object = new ReqCreateOrderUserInfo();  
		    object.setCardId(ui.getContact_id());  
		    object.setUsername(ui.getContact_name());
		    fullTicketList.add(object);
		}

		req.setFullTicketList(fullTicketList);
		req.setHalfTicketList(halfTicketList);
		
		ReqMessage reqmsg = new ReqMessage(EventType.ACTION_creatOrder,req);
		// onEventMainThread expects the outcome as a ResponseMessage with action
		// ACTION_creatOrder.
		EventBus.getDefault().post(reqmsg);
		
	}

	
	/**
	 * Writes to the private "phone" preferences under the key "phoneNumber"; commit writes
	 * synchronously.
	 */
	private void saveDefaultPhone(String phoneNumber){
		SharedPreferences mySharedPreferences = getSharedPreferences("phone", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("phoneNumber", phoneNumber);
		editor.commit();
	}
	/**
	 * Opens the chooser dialog with the sample site list in mode 0, sized by setParams before it
	 * is shown.
	 */
	private void showSiteChoose() {

		YuezuCarTypeDlg siteDlg = new YuezuCarTypeDlg(this,
				R.style.AddToGroupDlg, 0);
		siteDlg.setListData(siteList);
		siteDlg.setCanceledOnTouchOutside(true);
	
		ViewGroup.LayoutParams lay = siteDlg.getWindow().getAttributes();
		setParams(lay);

		siteDlg.show();
	}

	/**
	 * Works like showSiteChoose, but with the car-type list and mode 1.
	 */
	private void showCarTypeChoose() {
		YuezuCarTypeDlg carsDlg = new YuezuCarTypeDlg(this,
				R.style.AddToGroupDlg, 1);
		carsDlg.setListData(carTypes);
		carsDlg.setCanceledOnTouchOutside(true);
		ViewGroup.LayoutParams lay = carsDlg.getWindow().getAttributes();
		setParams(lay);
		carsDlg.show();
	}

	/**
	 * Makes the dialog as wide as the screen and as tall as the screen minus the top of the
	 * visible frame, so it fills the area below the status bar. It writes into the attributes
	 * object the caller got from the dialog window, so it must run before show().
	 */
	private void setParams(ViewGroup.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}
	private void showNewContact() {
		Intent intent = new Intent(this, AddNewContactActivity.class);
		// Request code 1 makes onActivityResult reload the passenger list.
		startActivityForResult(intent, 1);
	
	}

	/**
	 * Refreshes everything that depends on the passenger count: it reloads the adapter data,
	 * measures the list height again, and updates the ticket count and the total.
	 */
	public void updateContactListData(){
		lvAdapter.updateContactListData();
		lvAdapter.notifyDataSetChanged();
		initHeight();
		countView.setText(lvAdapter.getCount() + "张");
	
		
		updatePrice();
		
	}
	
	/**
	 * 计算总价
	 */
	private void updatePrice(){
		// Fares are stored in hundredths, so dividing by 100.0 gives yuan. Total = (fare +
		// per-person insurance) * passengers. For example, fullPrice 2500 with three passengers
		// and tier 2 gives 25.0 * 3 + 4.0 * 3 = 87.0, shown as "87.0".
		double yuanPrice = mBusTable.getFullPrice() / 100.0;
	
		double tp =  (yuanPrice * lvAdapter.getCount());
		double ins  = 2.0;
		switch (mIns_type) {
		case 0:
			ins = 0;
			break;
		case 1:
			ins  = 2.0;
			break;
		case 2:
			ins  = 4.0;
			break;
		case 3:
			ins  = 6.0;
			break;
		default:
			break;
		}
		
		double total = tp+(ins*lvAdapter.getCount());
		totalPriceView.setText(total+"");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is applied only when the child returned an intent; a result without data
		// changes nothing.
		if (data != null) {
			switch (requestCode) {
			case 1:
				// contact add
				updateContactListData();
				break;
			case 2:
				//insurance 
				int insType = data.getIntExtra("insType", 1);
				updateBaoxian(insType);
				break;
		
			}
			
		}
	}
	//0: 无，1: 2元 2:4元 3:6元 
	private int mIns_type  = 0;
	/**
	 * Stores the tier (0 for none, 1 to 3 for the three charges), updates the label and recomputes
	 * the total; submitOrder and the payment screen read the stored tier.
	 */
	private void updateBaoxian(int insType){
		mIns_type = insType;
		switch (insType) {
		case 0:
			insView.setText("不购买保险");
			break;
		case 1:
			insView.setText("2元/人");
			break;
		case 2:
			insView.setText("4元/人");
			break;
		case 3:
			insView.setText("6元/人");
			break;
		}
		
		updatePrice();
	}
	/**
	 * Receives each ResponseMessage on the main thread while registered, and the action decides
	 * which branch runs. A null argument is treated as a network failure.
	 */
	public void onEventMainThread(ResponseMessage resmsg) {
		
		// Dismissed for every reply, including the app-config one.
		mLoadDlg.dismiss();
		if(resmsg.getAction() == EventType.ACTION_creatOrder){
			// create order
			if(resmsg.getArg() == null){
				Toast.makeText(SubmitOrderActivity.this, "网络错误,下订单失败", Toast.LENGTH_SHORT).show();
				return;
			}
			String data = resmsg.getArg().toString();
			Log.i("kwang", "create order:"+data);
			// State 0 means the order was created; the departure, the order number and the
			// insurance tier then go to PayOrderActivity, with FromOrderPage set to 0. Any other
			// state shows the server's message in a tip dialog.
			CreatOrderInfo orderInfo = NetDataParse.parseCreateOrder(data);
			if(orderInfo.getState() == 0){
				saveDefaultPhone(mPhone);
				Intent intent = new Intent(SubmitOrderActivity.this, PayOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("BusTimeTable", mBusTable);
				bundle.putString("orderNo", orderInfo.getOrderNo());
				bundle.putInt("Ins_Type", this.mIns_type);
				bundle.putInt("FromOrderPage", 0);
				intent.putExtras(bundle);
				this.startActivity(intent);
			}else{
				showDlg("提交订单", orderInfo.getMsg());
			}
		
		}else if(resmsg.getAction() == EventType.ACTION_Load_AppConfig){
			if(resmsg.getArg() == null){
				Toast.makeText(SubmitOrderActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				return;
			}
			String data = resmsg.getArg().toString();
			Log.i("kwang", "app config:"+data);
			
			try {
				JSONObject jsonObject  = new JSONObject(data);
				// Insurance is offered only when the config field "insurance" is the string "1".
				// Any other value hides the row with INVISIBLE, which keeps its space in the
				// layout. A JSON parse error leaves the row as it was.
				String value = (String) jsonObject.get("insurance");
				//开启保险
				if(value.equals("1")){
					baoxianLayout.setVisibility(View.VISIBLE);
				}else{//关闭保险
					baoxianLayout.setVisibility(View.INVISIBLE);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		
		}
	}
	/**
	 * Tip dialog that closes when the user touches outside it.
	 */
	private void showDlg(String title , String content){
		PopTipDlg tipDlg = new PopTipDlg(SubmitOrderActivity.this,
				R.style.AddToGroupDlg,title ,content);
		tipDlg.setCanceledOnTouchOutside(true);
		tipDlg.show();
	}
	
}
