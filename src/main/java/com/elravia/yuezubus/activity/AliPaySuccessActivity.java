/*
 * Shows the result of a finished payment. onCreate registers with the EventBus before it posts a
 * query for the order number in Global.S_orderNumber, so the ResponseMessage that comes back
 * reaches onEventMainThread, which fills in the ticket code and password or switches the image to
 * the error picture. The registration is removed in onDestroy. Both the back view and the hardware
 * back key open HomeActivity and finish this screen instead of returning to the payment flow.
 */
package com.elravia.yuezubus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.data.MyOrderInfo;
import com.elravia.yuezubus.dialog.PopTipDlg;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqOrderByNo;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;

import de.greenrobot.event.EventBus;

public class AliPaySuccessActivity extends Activity{

	private RelativeLayout backLayout;
	private TextView codeView,psdView;
	private ImageView bgsuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the post at the end of onCreate so that a reply delivered
		// quickly is not missed.
		EventBus.getDefault().register(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paysuccess);
		initView();
		//发起获取order详情
		ReqOrderByNo req = new ReqOrderByNo();
		String token = Global.getToken(this);
		req.setToken(token);
		String md5 = MD5Util.MD5(token+Constants.PRIVATE_KEY);
		req.setMd5(md5);
		// The order number is read from shared global state that the payment flow is expected to
		// have filled in before this activity starts.
		req.setOrderNo(Global.S_orderNumber);
		ReqMessage reqmsg = new ReqMessage(EventType.ACTION_queryOrderByNo,req);
		EventBus.getDefault().post(reqmsg);
	}

	private void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToHome();
			}
		});
		codeView = (TextView) findViewById(R.id.codeView);
		psdView = (TextView) findViewById(R.id.psdView);
		bgsuccess = (ImageView) findViewById(R.id.bgsuccess);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back key event is taken over; repeated events while the key is held, and
		// every other key, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToHome();
			ret = true;
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
		
	}

	private void backToHome() {
		Intent it = new Intent(this,HomeActivity.class);
		startActivity(it);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering ends delivery of ResponseMessage events to this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	private void showDlg(String title,String content){
		PopTipDlg tipDlg = new PopTipDlg(this, R.style.AddToGroupDlg, title,content);
		tipDlg.setCanceledOnTouchOutside(true);
		tipDlg.show();
	}

	/**
	 * Runs on the main thread for every ResponseMessage posted to the bus, but only replies to the
	 * order query are handled; other actions are ignored.
	 */
	public void onEventMainThread(ResponseMessage resmsg){
		if(resmsg.getAction()==EventType.ACTION_queryOrderByNo) {
			// A null payload means the query failed, so the error image is shown and the ticket
			// fields stay empty.
			if( resmsg.getArg() == null) {
				Toast.makeText(this, "获取支付后的订单信息失败", Toast.LENGTH_SHORT).show(); 
				bgsuccess.setImageDrawable(getResources().getDrawable(R.drawable.pay_error));
				return;
			}
			String data = resmsg.getArg().toString();
			//展示状态 以及code 密码
			Log.i("kwang","ali pay order info:"+data);
			// The raw payload is parsed into a MyOrderInfo, and its pay state and
			// electronic-ticket flag are then compared as strings.
			MyOrderInfo oderInfo = NetDataParse.parseOrderByNo(data);
			 String payState =  oderInfo.getPayState();
			 // Only the exact state string "PAYED" counts as success; any other value shows the
			 // failure dialog and the error image.
			 if(payState.equals("PAYED")) {
				 // Electronic tickets also get a dialog pointing the user to the trip view; the
				 // code and password are shown in both branches.
				 if(oderInfo.getIsElec().equals("true")) {
					 showDlg("购票成功", "您购买的是电子票，请到行程查看详细电子票信息");
					codeView.setText(oderInfo.getTicketCode());
					psdView.setText(oderInfo.getTicketPwd());  
				 } else {
					codeView.setText(oderInfo.getTicketCode());
					psdView.setText(oderInfo.getTicketPwd());  
				 }
				
			 } else {
				 // 展示支付失败
				 showDlg("订单支付","阿里支付获取服务器参数为unpayed");
				 bgsuccess.setImageDrawable(getResources().getDrawable(R.drawable.pay_error));
			 }
		}
	}
}
