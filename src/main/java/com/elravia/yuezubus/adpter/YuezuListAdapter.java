/*
 * Shows a list of BusTimeTable runs as rows in a list view and turns a row tap into navigation.
 * The adapter keeps the caller's list object itself, so clearBusData and setBusData empty that
 * same list. getView inflates a row once, caches its views in a ViewHolder tag, and fills them
 * from the run at that position on every bind. A tap goes to busItemClick, which opens the login
 * screen when the stored token is empty, or the order screen with the tapped run.
 */
package com.elravia.yuezubus.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.LoginActivity;
import com.elravia.yuezubus.activity.SubmitOrderActivity;
import com.elravia.yuezubus.activity.YuezuListActivity;
import com.elravia.yuezubus.data.bus.BusTimeTable;
import com.elravia.yuezubus.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class YuezuListAdapter extends BaseAdapter {
	LayoutInflater mLayoutInflater = null;
	
	Context context;
	private YuezuListActivity yuezuActitvity;
	
	public final class ViewHolder{
		public RelativeLayout busLayout;
        public TextView busTime;
        public TextView busPrice;
        public TextView startStation;
        public TextView endStation;
        public TextView iscircle;
        public TextView remainSeat;
        public TextView busType;
    }
	
	// 班次数据，在getView方法中加载到相应的控件中
	List<BusTimeTable> list = new ArrayList<BusTimeTable>();
	
	public YuezuListAdapter(List<BusTimeTable> busTimeTables, Context context) {
		this.list = busTimeTables;
		this.context = context;
		
		// The cast throws ClassCastException for any other context, so the adapter can only be
		// built from a YuezuListActivity.
		yuezuActitvity = (YuezuListActivity) context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Empties the list shared with the caller; neither this nor setBusData calls
	 * notifyDataSetChanged, so the caller must do that to refresh the rows.
	 */
	public void clearBusData() {
		list.clear();
	}
	
	/**
	 * The old list is cleared before being replaced, so a caller still holding it sees it emptied;
	 * the same list handed in again is kept as it is.
	 */
	public void setBusData(List<BusTimeTable> busdata) {
		if (list != busdata) list.clear();
		this.list = busdata;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle; a recycled row reuses the holder
		// stored in its tag instead of looking the views up again.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.yuezu_busitem, null);
			holder.busLayout = (RelativeLayout) convertView.findViewById(R.id.busLayout);
			holder.busTime = (TextView) convertView.findViewById(R.id.busTime);
			holder.busPrice = (TextView) convertView.findViewById(R.id.busPrice);
			holder.startStation = (TextView) convertView.findViewById(R.id.startStation);
			holder.endStation = (TextView) convertView.findViewById(R.id.endStation);
			holder.iscircle = (TextView) convertView.findViewById(R.id.iscircle);
			holder.remainSeat = (TextView) convertView.findViewById(R.id.remainSeat);
			holder.busType = (TextView) convertView.findViewById(R.id.busType);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Attached on every bind, not only on inflation, so a recycled row reports the position it
		// now shows.
		holder.busLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				busItemClick(position);
			}
		});
		// Keeps the text after the first space, e.g. "X 08:30" gives "08:30"; a start time with no
		// space throws ArrayIndexOutOfBoundsException.
		holder.busTime.setText(list.get(position).getStartTime().split(" ")[1]);
		// fullPrice is in hundredths: 1250 shows as "￥12.5" and 1200 as "￥12.0".
		double busprice = list.get(position).getFullPrice()/100.0;
		holder.busPrice.setText("￥" + busprice);
		holder.startStation.setText(list.get(position).getStartStationName());
		holder.endStation.setText(list.get(position).getDestStationName());
		if(list.get(position).isIs_circle()){   //是否为多班次
			holder.iscircle.setVisibility(View.VISIBLE);
		}
		else{
			// Both branches are needed because a recycled row may carry the other state; INVISIBLE
			// keeps the label's space, so the row layout does not shift.
			holder.iscircle.setVisibility(View.INVISIBLE);
		}
		holder.busType.setText(list.get(position).getBusType());
		
		String remain = list.get(position).getRemainSeat();
		
		// Counts above 99 show as "99+" (e.g. "150"); anything parseInt rejects, such as "abc", is
		// shown as given.
		try{
			int val = Integer.parseInt(remain);
			if(val >99) {
				remain = "99+";
			}
		}catch(Exception e){
			
		}
		holder.remainSeat.setText(remain);
		return convertView;
	}
	
	private void busItemClick(int postion){
		//判断登录
		String token = Global.getToken(yuezuActitvity);
		if(token.isEmpty()){
			Intent mainIntent = new Intent(yuezuActitvity, LoginActivity.class);
			yuezuActitvity.startActivity(mainIntent);
		}
		else {
			Intent mainIntent = new Intent(yuezuActitvity, SubmitOrderActivity.class);
			Bundle bundle = new Bundle();
			// BusTimeTable is Serializable, which lets the whole run travel in the Intent under
			// the key "BusTableItem".
			bundle.putSerializable("BusTableItem", list.get(postion));
			mainIntent.putExtras(bundle);
			yuezuActitvity.startActivity(mainIntent);
		}
	}
}
