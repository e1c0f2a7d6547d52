/*
 * Renders the user's orders inside HomeActivity and opens the payment or electronic-ticket screen
 * for a row. getView picks one of three row states: orderState NEW means awaiting payment.
 * Otherwise payState PAYED means paid, and anything else means cancelled. Amounts are stored in
 * hundredths and shown in whole units after integer division by 100. clickPay rebuilds a
 * BusTimeTable from the order and passes the time left to pay, computed by getRemainTime.
 */
package com.elravia.yuezubus.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.ElecActivity;
import com.elravia.yuezubus.activity.HomeActivity;
import com.elravia.yuezubus.activity.PayOrderActivity;
import com.elravia.yuezubus.data.MyOrderInfo;
import com.elravia.yuezubus.data.bus.BusTimeTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 *适配器
 */
public class OrderListAdapter extends BaseAdapter {

	LayoutInflater mLayoutInflater = null;
	List<MyOrderInfo> list = new ArrayList<MyOrderInfo>();
	HomeActivity context;

	public OrderListAdapter(List<MyOrderInfo> l,Context c) {
		this.list = l;
		// The Context must be a HomeActivity, because the constructor casts it.
		this.context = (HomeActivity) c;
		this.mLayoutInflater = LayoutInflater.from(c);
	}
	
	/**
	 * Clears the old list object before replacing it. If orderData is that same list, it is emptied
	 * first.
	 */
	public void setOrderData(List<MyOrderInfo> orderData){
		list.clear();
		list = orderData;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.my_order_item, null);

			holder.isCircle = (TextView) convertView.findViewById(R.id.isCircle);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
			holder.startStation = (TextView) convertView.findViewById(R.id.startStation);		
			holder.endStation = (TextView) convertView.findViewById(R.id.endStation);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
			holder.startTime = (TextView) convertView.findViewById(R.id.startTime);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.psd = (TextView) convertView.findViewById(R.id.psd);
			holder.codeView = (TextView) convertView.findViewById(R.id.codeView);
			holder.psdView = (TextView) convertView.findViewById(R.id.psdView);
			holder.payBtn = (Button) convertView.findViewById(R.id.payBtn);
			holder.elecBtn = (Button) convertView.findViewById(R.id.elecBtn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

    	// Listeners are rebound on every bind so a recycled row acts on its current position.
    	holder.payBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickPay(position);
				}
			});
    	
    	holder.elecBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickElec(position);
			}
		});
    	
		String orderStatus = list.get(position).getOrderState();
		String payState = list.get(position).getPayState();
		Log.i("kwang", "order status:" + orderStatus);
		// Each branch sets the visibility of all six bottom views, so a recycled row never keeps
		// the buttons or codes of its previous order. Status strings are compared exactly and
		// case-sensitively.
		if(orderStatus.equals("NEW")){
			holder.orderStatus.setText("待支付");
			showBtn(holder, position);
		}else{
			if(payState.equals("PAYED")){
				holder.orderStatus.setText("已支付");
				showOrderInfo(holder, position);
			}else{
				holder.orderStatus.setText("已取消");
				hideBottom(holder);
			}
		}
		
		// Only the string "1" shows the marker; INVISIBLE keeps its space, so the row layout does
		// not shift.
		if(list.get(position).getIsCircle().equals("1")){
			holder.isCircle.setVisibility(View.VISIBLE);
		}else{
			holder.isCircle.setVisibility(View.INVISIBLE);
		}
		
		holder.startStation.setText(list.get(position).getStartStation());
		holder.endStation.setText(list.get(position).getEndStation());
		
		// Integer division truncates, e.g. a stored 1550 is shown as ￥15.
		long totalPrice = list.get(position).getOrderTotalPrice() / 100;
		holder.totalPrice.setText("￥"+totalPrice);
		
		Date date = list.get(position).getStartTime();
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime = sdr.format(date);
		holder.startTime.setText(startTime);
		
		return convertView;
		
	}

	protected void clickElec(int position) {
		Intent intent = new Intent(context, ElecActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("stationInfo", list.get(position).getStartStation() + "-"
				+ list.get(position).getEndStation());

		Date date = list.get(position).getStartTime();
		SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String time = sf.format(date);
		
		bundle.putString("stationTime", time);
		// Uses getOrderPrice, not the total price, truncated the same way, e.g. 2599 is sent as
		// "25".
		bundle.putString("orderPrice", "" + list.get(position).getOrderPrice().longValue() / 100);
		bundle.putString("busId", list.get(position).getBusTimeCode());
		bundle.putInt("count", list.get(position).getOrderTicketNum());
        
		
		bundle.putString("code", list.get(position).getTicketCode());
		// The receiving activity must read these exact key strings, including "entarnce".
		bundle.putString("entarnce", list.get(position).getOrderSitiCode());
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void clickPay(int position) {
		Log.i("kwang", "click pay:" + position);
		Intent intent = new Intent(context, PayOrderActivity.class);
		Bundle bundle = new Bundle();
		
		BusTimeTable t = new BusTimeTable();
		t.setStartStationName(list.get(position).getStartStation());
		t.setDestStationName(list.get(position).getEndStation());
		t.setFullPrice(list.get(position).getOrderPrice());
		t.setRemainSeat("23");
		Date date = list.get(position).getStartTime();
		SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		String time = sf.format(date);
		t.setStartTime(time);
		
		bundle.putSerializable("BusTimeTable", t);
		bundle.putString("orderNo", list.get(position).getOrderNo());
        // Maps the insurance amount to an index: 0→0, 2→1, 4→2, 6→3, so an amount of 4 sends
        // Ins_Type 2. Any other value puts no Ins_Type into the bundle.
        Integer ins = list.get(position).getInsurancePrice();
        if(ins.intValue() == 0){
        	bundle.putInt("Ins_Type", 0);		
        }
        
        if(ins.intValue() == 2){
        	bundle.putInt("Ins_Type", 1);
		}
        
        if(ins.intValue() == 4){
        	bundle.putInt("Ins_Type", 2);
        }
        
        if(ins.intValue() == 6){
        	bundle.putInt("Ins_Type", 3);
        }
        
        Date orderTime = list.get(position).getOrderTime();
        
        // The result is at most 600000, so the cast to int cannot overflow.
        int remainTime = (int)getRemainTime(orderTime);
        Log.i("kwang", "get time:"+remainTime);
        bundle.putInt("RemainTime",remainTime);
		bundle.putInt("FromOrderPage",1);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Returns the milliseconds left in a ten-minute payment window, clamped at 0. For an order
	 * placed 4 minutes ago, 600000 − 240000 = 360000; for one placed 12 minutes ago, the result is
	 * 0.
	 */
	private long getRemainTime(Date orderTime){
		
		Date now = new Date();
		long nowmill = now.getTime();
		long ordmill = orderTime.getTime();
		long l = nowmill - ordmill ;
		long min = 600000;
		long res = min - l;
		if(res <= 0)
			res = 0;
		return res;
	}
	
    /**
     * Used for cancelled orders; INVISIBLE rather than GONE keeps every row the same height.
     */
    private void hideBottom(ViewHolder holder){

    	holder.payBtn.setVisibility(View.INVISIBLE);
    	holder.code.setVisibility(View.INVISIBLE);
    	holder.psd.setVisibility(View.INVISIBLE);
    	holder.codeView.setVisibility(View.INVISIBLE);
    	holder.psdView.setVisibility(View.INVISIBLE);
    	holder.elecBtn.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Paid orders show either the electronic-ticket button or the ticket code and password, never
     * both. Only the exact string "true" selects the button.
     */
    private void showOrderInfo(ViewHolder holder, int position){
    	holder.payBtn.setVisibility(View.INVISIBLE);
    	
    	//判断情况
    	if(list.get(position).getIsElec().equals("true")){
    		holder.code.setVisibility(View.INVISIBLE);
    		holder.psd.setVisibility(View.INVISIBLE);
    		holder.codeView.setVisibility(View.INVISIBLE);
    		holder.psdView.setVisibility(View.INVISIBLE);
    		//显示电子票按钮
    		holder.elecBtn.setVisibility(View.VISIBLE);
    	}else{
    		holder.elecBtn.setVisibility(View.INVISIBLE);
    		
    		holder.code.setVisibility(View.VISIBLE);
        	holder.psd.setVisibility(View.VISIBLE);
        	holder.codeView.setVisibility(View.VISIBLE);
        	holder.psdView.setVisibility(View.VISIBLE);
        	
        	holder.codeView.setText(list.get(position).getTicketCode());
        	holder.psdView.setText(list.get(position).getTicketPwd());
    	}
    }
    
    /**
     * Used for NEW orders: only the pay button is visible.
     */
    private void showBtn(ViewHolder holder, int position){
    	
    	holder.payBtn.setVisibility(View.VISIBLE);
    	
    	holder.code.setVisibility(View.INVISIBLE);
    	holder.psd.setVisibility(View.INVISIBLE);
    	holder.codeView.setVisibility(View.INVISIBLE);
    	holder.psdView.setVisibility(View.INVISIBLE);
    	holder.elecBtn.setVisibility(View.INVISIBLE);
    }

    public final class ViewHolder {
    	public TextView isCircle; 
    	public TextView orderStatus;
    	public TextView startStation;
    	public TextView endStation;
    	public TextView totalPrice;
    	public TextView startTime;
    	public TextView code;
    	public TextView psd;
    	public TextView codeView;
    	public TextView psdView;
    	
    	public Button payBtn;
    	public Button elecBtn;
    }
	
}
