/*
 * Trip-list tab. When its view is created, it shows a loading dialog and then either asks the user
 * to log in or posts a signed order query over EventBus. The reply arrives in onEventMainThread,
 * which closes the dialog and hands the parsed orders to the adapter. Registration in onCreate and
 * unregistration in onDestroy mark the window in which the reply can be received.
 */
package com.elravia.yuezubus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.adpter.OrderListAdapter;
import com.elravia.yuezubus.data.MyOrderInfo;
import com.elravia.yuezubus.dialog.PopTipDlg;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqMyOrder;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.DialogLoading;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentOrder extends Fragment {
	private ListView lv_order;
	private OrderListAdapter oderAdapter;
	private DialogLoading mLoadDlg ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
	}
	
	private void initView(View v) {
		lv_order = (ListView) v.findViewById(R.id.lv_order);
		// The adapter starts on an empty list, so the ListView shows no rows until the reply
		// replaces it.
		List<MyOrderInfo> l = new ArrayList<MyOrderInfo>();
		oderAdapter = new OrderListAdapter(l, getActivity());
		oderAdapter.setOrderData(l);
		lv_order.setAdapter(oderAdapter);
		
		mLoadDlg = new DialogLoading(getActivity());
		mLoadDlg.show();
		
		// initView runs from onCreateView, so the query is posted again each time the view is
		// recreated.
		initData();
	}
	
    private void initData() {
    	String token = Global.getToken(getActivity());
    	// Counting as logged in needs both a non-empty token and a login flag of exactly "true".
    	// Otherwise no request is sent and the loading dialog is closed at once.
    	if (token.isEmpty() || !Global.getLoginFlag(getActivity()).equals("true")) {
    		mLoadDlg.dismiss();
    		showDlg("我的行程", "请先登录");
		}else {
			ReqMyOrder myOrder = new ReqMyOrder();
			myOrder.setToken(token);
			// The md5 field is the MD5 of the token followed by Constants.PRIVATE_KEY, and it is
			// sent alongside the token.
			myOrder.setMd5(MD5Util.MD5(token + Constants.PRIVATE_KEY));
			// ACTION_queryMyOrder is matched in onEventMainThread to pick out the order reply.
			ReqMessage msg =  new ReqMessage(EventType.ACTION_queryMyOrder, myOrder);
			EventBus.getDefault().post(msg);
		}
	}
	
	private void showDlg(String title, String content) {
		PopTipDlg tipDlg = new PopTipDlg(getActivity(),
				R.style.AddToGroupDlg, title, content);
		tipDlg.setCanceledOnTouchOutside(true);
		tipDlg.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order, null);
		initView(v);
		return v;
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onEventMainThread(ResponseMessage resmsg) {
		// The dialog is dismissed before the action check, so any ResponseMessage closes it,
		// including replies meant for other subscribers.
		mLoadDlg.dismiss();
		//my order list response
		if (resmsg.getAction() == EventType.ACTION_queryMyOrder) {
			if (resmsg.getArg() == null) {
				// On a null argument the adapter keeps its previous orders.
				Toast.makeText(getActivity(), "网络错误,获取订单信息失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				List<MyOrderInfo>mOrderList = NetDataParse.parseMyOrderList(data);
				Log.i("jdoe", "order info:" + mOrderList.toString());
				oderAdapter.setOrderData(mOrderList);
				oderAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
