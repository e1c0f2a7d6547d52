/*
 * Shows every contact with a check icon and toggles its selection on tap. Names come from the list
 * passed in, but the check state is read from and written to UiCacheData.S_Contactlist by
 * position, so both lists must be in the same order. The adapter itself is the click listener for
 * every row. Each row's scrollayout carries its ContactHolder as a tag, and onClick flips both the
 * holder's checkStatus and the cached ContactUser's.
 */
package com.elravia.yuezubus.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.utils.UiCacheData;

import java.util.List;

public class ContactChooseListAdapter extends BaseAdapter implements
		View.OnClickListener {

	LayoutInflater mLayoutInflater = null;
	List<ContactUser> list;
	Context context;
	public static int clickIndex; 
	
	public ContactChooseListAdapter(List<ContactUser> l, Context c) {
		this.list = l;
		this.context = c;
		this.mLayoutInflater = LayoutInflater.from(c);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		ContactHolder viewHolder;
		
		if (convertView == null) {

			viewHolder = new ContactHolder();
			convertView = mLayoutInflater.inflate(R.layout.contact_choose_item,
					null);
		
			viewHolder.scrollayout = (RelativeLayout) convertView
					.findViewById(R.id.scrollayout);
			viewHolder.contactName = (TextView) convertView
				.findViewById(R.id.contactName);
			viewHolder.checkImage = (ImageView) convertView
					.findViewById(R.id.choose_icon);
			// The tag is set on scrollayout because that is the view onClick receives, not
			// convertView.
			viewHolder.scrollayout.setTag(viewHolder);

			viewHolder.scrollayout.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactHolder) convertView.getTag();
		}
		// recycled views must be rebound to the current row
		viewHolder.checkStatus = UiCacheData.S_Contactlist.get(position).getCheckStatus();
		// Updating position on every bind makes a click on a recycled row change the cache entry
		// for the row now shown.
		viewHolder.position = position;
		
		viewHolder.contactName.setText(list.get(position).getContact_name()+"("+ list.get(position).getContact_id() + ")");
		// A status of 1 means selected; any other value draws the unchosen icon.
		if(viewHolder.checkStatus == 1){
			viewHolder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.choose));
		}else{
			viewHolder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.unchoose));
		}
		
		return convertView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.scrollayout:{
			ContactHolder layoutHolder = (ContactHolder)v.getTag();
			// 0 becomes 1; any other value, including 1, becomes 0. The holder and the cached
			// ContactUser are kept in step.
			if(layoutHolder.checkStatus == 0){
				layoutHolder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.choose));
				layoutHolder.checkStatus = 1;
				ContactUser info = UiCacheData.S_Contactlist.get(layoutHolder.position);
				info.setCheckStatus(1);
			}else{
				layoutHolder.checkImage.setImageDrawable(context.getResources().getDrawable(R.drawable.unchoose));
				layoutHolder.checkStatus = 0;
				ContactUser info = UiCacheData.S_Contactlist.get(layoutHolder.position);
				info.setCheckStatus(0);
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Per-row view references plus the position and check state captured at the last bind.
	 */
	class ContactHolder{
		public RelativeLayout scrollayout;
		public ImageView checkImage;
		public ImageView editImage;
		public TextView contactName;
		public int position;
		public int checkStatus;
	}

}
