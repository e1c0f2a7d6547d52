/*
 * Shows a pending bus ticket order, lets the user choose Alipay or WeChat Pay, and starts payment
 * before a countdown runs out. onCreate reads the timetable, insurance tier, order number and
 * remaining time from the Intent, starts the countdown and fills the contact list, price and
 * ticket count. Requests go out as ReqMessage on EventBus, and replies come back as
 * ResponseMessage to onEventMainThread, which branches on the action. Alipay's blocking PayTask
 * runs on a worker thread and hands its result to mHandler on the main thread. The price and the
 * list height both depend on the adapter's row count, so they are recomputed whenever the contacts
 * change.
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.elravia.yuezubus.R;
import com.elravia.yuezubus.adpter.PayContactListAdapter;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.data.PayResult;
import com.elravia.yuezubus.data.RegInfo;
import com.elravia.yuezubus.data.SubmitOrderInfo;
import com.elravia.yuezubus.data.WeixinParam;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.dialog.OrderCancelDlg;
import com.elravia.yuezubus.dialog.PopTipDlg;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqOrderByNo;
import com.elravia.yuezubus.message.data.ReqWeixinPay;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.DialogLoading;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;
import com.elravia.yuezubus.utils.UiCacheData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//支付订单
public class PayOrderActivity extends Activity implements View.OnClickListener {

	private TextView stationInfo;// 路线信息
	private TextView startTime;// 出发时间
	private TextView phoneView;// 下单手机号
	private TextView countView;// 张数
	private TextView insView;// 保险
	private TextView timeView;// 支付截止时间
	private TextView remainSeat;// 剩余座位数

	private ListView lv_contact;
	private PayContactListAdapter contactAdapter;

	private RelativeLayout weixnLayout;
	private RelativeLayout alipayLayout;
	private RelativeLayout backLayout;
	private ImageView alipayCheck;
	private ImageView weixinCheck;
	private Button btnPay;// 支付按钮

	/**
	 * Must be present in the Intent under "BusTimeTable": initData and updatePrice dereference it
	 * without a null check.
	 */
	private BusTimeTable mBusTable;
	/**
	 * Insurance tier: 0 is none, and 1, 2 and 3 charge 2, 4 and 6 yuan per person. It defaults to
	 * 1 when the Intent has no "Ins_Type".
	 */
	private int mIns_type;

	private TextView totalPriceView;

	private IWXAPI msgApi;

	private DialogLoading mLoadDlg;

	/**
	 * -1 means nothing is chosen yet, 1 is Alipay and 2 is WeChat. Only checkAlipay and
	 * checkWeixin set it, and pay reads it.
	 */
	private int mPayType = -1;// 选择的支付方式

	private CodeCountTimer ccTimer;// 支付结束时间

	/**
	 * Milliseconds. Without an Intent value it is 10 * 60 * 1000 = 600000, ten minutes.
	 */
	private int mRemainTime;// 支付倒计时

	/**
	 * 1 means the contacts must be fetched from the server by order number. Any other value uses
	 * the adapter's current contents.
	 */
	private int FromOrderPage;// 从订单界面进入

	/**
	 * Sent with every payment request and copied to Global.S_orderNumber before control passes to
	 * a payment app.
	 */
	private String mOrderNo;

	/**
	 * Message.what code that marks Alipay results in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		// Registered before any request is posted, so replies reach onEventMainThread. It is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
		initView();
		initListener();
		initData();
		// Runs after initData has attached the adapter. When FromOrderPage is 1, the
		// selContactByNo reply runs it again once the contacts are known.
		initHeight();
	}

	private void initView() {
		stationInfo = (TextView) findViewById(R.id.stationInfo);
		startTime = (TextView) findViewById(R.id.startTime);
		phoneView = (TextView) findViewById(R.id.phoneView);
		countView = (TextView) findViewById(R.id.countView);
		insView = (TextView) findViewById(R.id.insView);
		timeView = (TextView) findViewById(R.id.timeView);
		remainSeat = (TextView) findViewById(R.id.remainSeat);

		totalPriceView = (TextView) findViewById(R.id.totalPriceView);

		lv_contact = (ListView) findViewById(R.id.lv_contact);

		weixnLayout = (RelativeLayout) findViewById(R.id.weixnLayout);
		alipayLayout = (RelativeLayout) findViewById(R.id.alipayLayout);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);

		alipayCheck = (ImageView) findViewById(R.id.alipayCheck);
		weixinCheck = (ImageView) findViewById(R.id.weixinCheck);

		btnPay = (Button) findViewById(R.id.btnPay);

		mLoadDlg = new DialogLoading(this);
	}

	private void initListener() {
		weixnLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	private void initData() {
		contactAdapter = new PayContactListAdapter(this);
		lv_contact.setAdapter(contactAdapter);

		mBusTable = (BusTimeTable) getIntent().getSerializableExtra(
				"BusTimeTable");

		mIns_type = getIntent().getIntExtra("Ins_Type", 1);

		mOrderNo = getIntent().getStringExtra("orderNo");

		if (mIns_type == 0) {
			insView.setText("不购买保险");
		} else if (mIns_type == 1) {
			insView.setText("2元/人");
		} else if (mIns_type == 2) {
			insView.setText("4元/人");
		} else if (mIns_type == 3) {
			insView.setText("6元/人");
		}

		remainSeat.setText("剩余座位数:" + mBusTable.getRemainSeat() + "个余座");

		stationInfo.setText(mBusTable.getStartStationName() + " - "
				+ mBusTable.getDestStationName());
		startTime.setText(mBusTable.getStartTime());

		mRemainTime = getIntent().getIntExtra("RemainTime", 10 * 60 * 1000);

		// Ticks once a second; onTick renders the remaining minutes and seconds into timeView.
		ccTimer = new CodeCountTimer(mRemainTime, 1000);
		ccTimer.start();

		String phone = Global.getDefaultPhone(this);
		phoneView.setText(phone);

		FromOrderPage = getIntent().getIntExtra("FromOrderPage", 0);
		// Coming from the order page, the contacts, price and ticket count are filled in only when
		// the ACTION_selContactByNo reply arrives. Otherwise they are computed at once from the
		// adapter.
		if (FromOrderPage == 1) {// 从订单界面进入
			mLoadDlg.show();
			reqOrderContactData();
		} else {
			updatePrice();
			countView.setText(contactAdapter.getCount() + "张");
		}
	}

	private void reqOrderContactData() {
		ReqOrderByNo req = new ReqOrderByNo();

		String token = Global.getToken(this);
		req.setToken(token);
		// The signature is the MD5 of the token concatenated with Constants.PRIVATE_KEY. pay
		// builds its requests the same way.
		req.setMd5(MD5Util.MD5(token + Constants.PRIVATE_KEY));
		Log.i("payorder", "req order number:" + mOrderNo);
		req.setOrderNo(mOrderNo);
		ReqMessage msg = new ReqMessage(EventType.ACTION_selContactByNo, req);
		EventBus.getDefault().post(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelling stops a late onFinish from opening HomeActivity after this screen is gone.
		ccTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			back();
			break;
		case R.id.weixnLayout:
			checkWeixin();
			break;
		case R.id.alipayLayout:// 支付宝支付
			checkAlipay();
			break;
		case R.id.btnPay:
			pay();
			break;
		default:
			break;
		}
	}

	// 点击手机上的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check opens only one dialog while the key is held. Returning true
		// consumes the key, so the activity is not finished without confirmation.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showDlg();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		showDlg();
	}

	// 取消下单对话框
	private void showDlg() {
		// Both the back key and backLayout end here, so leaving always goes through the
		// cancel-order dialog.
		OrderCancelDlg cancelDlg = new OrderCancelDlg(PayOrderActivity.this,
				R.style.AddToGroupDlg);
		cancelDlg.setCanceledOnTouchOutside(true);
		cancelDlg.show();
	}

	// 支付
	private void pay() {
		// Each branch posts a request and keeps the loading dialog up. The matching reply in
		// onEventMainThread dismisses it.
		if (mPayType == -1) {
			Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
		} else if(mPayType == 1){//支付宝支付
			mLoadDlg.show();
			ReqWeixinPay req = new ReqWeixinPay();
			String token = Global.getToken(this);
			req.setToken(token);
			req.setMd5(MD5Util.MD5(token + Constants.PRIVATE_KEY));
			req.setOrderNo(mOrderNo);
			req.setCouponCode("");
			req.setRedPackageCode("");
			// ACTION_AliPay fetches the Alipay order string. The reply is handled in
			// onEventMainThread.
			ReqMessage msg = new ReqMessage(EventType.ACTION_AliPay, req);
			EventBus.getDefault().post(msg);
		}else if (mPayType == 2) {//微信支付
			mLoadDlg.show();
			// 微信支付所需的最低版本
			boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
			// When the installed WeChat is too old, no request is sent. The loading dialog is
			// dismissed at once and a tip is shown.
			if (isPaySupported) {
				ReqWeixinPay req = new ReqWeixinPay();
				String token = Global.getToken(this);
				req.setToken(token);
				req.setMd5(MD5Util.MD5(token + Constants.PRIVATE_KEY));
				req.setOrderNo(mOrderNo);
				req.setCouponCode("");
				req.setRedPackageCode("");
				// ACTION_weixinPay fetches the WeChat pay parameters. The loading dialog stays up
				// until that reply.
				ReqMessage msg = new ReqMessage(EventType.ACTION_weixinPay, req);
				EventBus.getDefault().post(msg);
			} else {
				mLoadDlg.dismiss();
				showDlg("支付订单", "微信版本不支持");
			}
		}
	}

	private void updatePrice() {
		// Example: a full price of 3550 gives 35.5. With two contacts at tier 2 that is 71.0 plus
		// 2 * 4 = 8, so the total is 79.0.
		double yuanPrice = mBusTable.getFullPrice() / 100.0;
		double tp = yuanPrice * contactAdapter.getCount();

		// An mIns_type outside 0..3 keeps this value, 2 per person.
		double ins = 2;
		switch (mIns_type) {
		case 0:
			ins = 0;
			break;
		case 1:
			ins = 2;
			break;
		case 2:
			ins = 4;
			break;
		case 3:
			ins = 6;
			break;
		}
		double total = tp + contactAdapter.getCount() * ins;
		// Concatenating the double shows it in Java's default form, for example "79.0".
		totalPriceView.setText(total + "");
	}

	// 支付宝支付
	private void checkAlipay() {
		weixinCheck.setImageDrawable(getResources().getDrawable(
				R.drawable.unchoose));
		alipayCheck.setImageDrawable(getResources().getDrawable(
				R.drawable.choose));
		mPayType = 1;
	}

	// 微信支付
	private void checkWeixin() {
		weixinCheck.setImageDrawable(getResources().getDrawable(
				R.drawable.choose));
		alipayCheck.setImageDrawable(getResources().getDrawable(
				R.drawable.unchoose));
		mPayType = 2;
	}

	private void initHeight() {
		int totalHeight = 0;
		// Measures each row unconstrained and adds up the heights, so the list is sized to show
		// every row at once. Example: three rows of 60 px with 1 px dividers give 180 + 2 = 182.
		for (int i = 0; i < contactAdapter.getCount(); i++) {
			View listItem = contactAdapter.getView(i, null, lv_contact);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv_contact.getLayoutParams();
		params.height = totalHeight
				+ (lv_contact.getDividerHeight() * (contactAdapter.getCount() - 1));
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		lv_contact.setLayoutParams(params);
	}

	public void onEventMainThread(ResponseMessage resmsg) {

		// A submitOrder reply only reacts to a non-zero state by showing the server's message.
		// Success needs nothing here.
		if (resmsg.getAction() == EventType.ACTION_submitOrder) {// 下单确认
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "网络错误,确认订单失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("payorder", "sumbit order:" + data);

				SubmitOrderInfo submitOrder = NetDataParse
						.parseSubmitOrder(data);

				if (submitOrder.getState() != 0) {
					showDlg("支付订单", submitOrder.getMsg());
				}
			}
		}else if (resmsg.getAction() == EventType.ACTION_weixinPay) {
			mLoadDlg.dismiss();
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "网络错误,获取支付参数失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("payorder", "get zhifu param:" + data);
				WeixinParam weixinParam = NetDataParse.parseWeixinParam(data);
				if (weixinParam.getState() == 0) {
					Log.i("payorder", "send api req");
					// The order number is stored in a static field before control passes to the
					// WeChat app.
					Global.S_orderNumber = mOrderNo;
					msgApi.sendReq(weixinParam.getPayReq());
				}else{
					showDlg("支付订单", weixinParam.getMsg());
				}
			}
		} else if (resmsg.getAction() == EventType.ACTION_selContactByNo) {
			mLoadDlg.dismiss();
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "网络错误,获取订单联系人失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("payorder", "get order contact:" + data);

				List<ContactUser> orderContact = NetDataParse
						.parse_queryOrderContact(data);

				if (orderContact.size() > 0) {
					// 将订单中的联系人标记为选中
					List<Integer> ids = new ArrayList<Integer>();
					for (ContactUser contactUser : orderContact) {
						Integer index = getSContactListIndex(contactUser
								.getContact_id());
						if (index != -1) {
							ids.add(index);
						}
					}

					// Every cached contact gets a status: 1 if it belongs to the order, 0
					// otherwise. This also clears selections left over from earlier screens.
					for (int i = 0; i < UiCacheData.S_Contactlist.size(); i++) {
						if (ids.contains(i)) {
							UiCacheData.S_Contactlist.get(i).setCheckStatus(1);
						} else {
							UiCacheData.S_Contactlist.get(i).setCheckStatus(0);
						}
					}

					// The adapter rebuilds its rows from the updated cache. The list height, price
					// and count are recomputed afterwards because all three depend on the new row
					// count.
					contactAdapter.updateContactListData();
					contactAdapter.notifyDataSetChanged();
					initHeight();

					updatePrice();
					countView.setText(contactAdapter.getCount() + "张");

				} else {
					showDlg("支付订单", "获取订单联系人错误");
				}
			}
		} else if (resmsg.getAction() == EventType.ACTION_AliPay) {
			mLoadDlg.dismiss();
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "网络错误,获取支付宝参数失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("payorder", "get ali zhifu param:" + data);
				RegInfo alipaydata = NetDataParse.parse_Reg(data);
				if (alipaydata.getState() == 0) {
					Global.S_orderNumber = mOrderNo;

					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// PayTask.pay blocks until the Alipay flow ends, so it runs on
							// payThread. The result is passed to mHandler so the UI is updated on
							// the main thread.
							PayTask alipay = new PayTask(PayOrderActivity.this);
							String result = alipay.pay(alipaydata.getData(), true);

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};
					// 在子线程中调用支付
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} else {
					showDlg("支付订单", alipaydata.getMsg());
				}
			}
		}
	}

	// 返回订单联系人 索引
	private Integer getSContactListIndex(String id) {
		for (int i = 0; i < UiCacheData.S_Contactlist.size(); i++) {
			// Linear scan comparing with equals, so every cached contact id must be non-null. The
			// first match wins, and -1 means not found.
			if (UiCacheData.S_Contactlist.get(i).getContact_id().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private void showDlg(final String title, final String content) {
		PopTipDlg tipDlg = new PopTipDlg(PayOrderActivity.this,
				R.style.AddToGroupDlg, title, content);
		tipDlg.setCanceledOnTouchOutside(true);
		tipDlg.show();
	}

	// 计时器类
	class CodeCountTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            表示以毫秒为单位 倒计时的总数
		 * @param countDownInterval
		 *            表示 间隔 多少毫秒 调用一次 onTick 方法
		 */
		public CodeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 完成倒数
		@Override
		public void onFinish() {
			// When time runs out, the user is sent to HomeActivity and this screen closes without
			// paying.
			timeView.setText("00:00");
			this.cancel();
			Intent intent = new Intent(PayOrderActivity.this,
					HomeActivity.class);
			startActivity(intent);
			PayOrderActivity.this.finish();
		}

		// 正在倒数
		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 125000 ms gives sec 125, so fen = 2 and sec = 5, shown as "2:5" with no
			// zero padding.
			long sec = millisUntilFinished / 1000;
			long fen = sec / 60;
			sec = (sec % 60);
			timeView.setText(fen + ":" + sec);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw string returned by PayTask into a status and result
				// info.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayOrderActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					
					// On success AliPaySuccessActivity is started and this activity stays on the
					// back stack. For status "8000" or any other status, only a toast is shown.
					Intent intent = new Intent(PayOrderActivity.this,
							AliPaySuccessActivity.class);
					startActivity(intent);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(PayOrderActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

}
