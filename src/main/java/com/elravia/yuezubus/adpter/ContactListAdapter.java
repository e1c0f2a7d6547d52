/*
 * Lists the contacts marked selected (checkStatus 1) in UiCacheData.S_Contactlist for
 * SubmitOrderActivity. A tap on a row unselects that contact in the cache and then calls the
 * activity's updateContactListData. list is a filtered snapshot of the cache and is rebuilt only
 * by updateContactListData.
 */
package com.elravia.yuezubus.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.SubmitOrderActivity;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.utils.UiCacheData;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	LayoutInflater mLayoutInflater = null;
	List<ContactUser> list = new ArrayList<ContactUser>();
	SubmitOrderActivity context;

	public ContactListAdapter(SubmitOrderActivity c) {
		// Called before context is set; it does not use context, so this order works.
		updateContactListData();
		this.context = c;
		this.mLayoutInflater = LayoutInflater.from(c);
	}

	/**
	 * Rebuilds the snapshot from the cache in cache order. It does not notify the list view, so
	 * callers must refresh the view themselves.
	 */
	public void updateContactListData() {
		list.clear();
		for (ContactUser info : UiCacheData.S_Contactlist) {
			if (info.getCheckStatus() == 1) {
				list.add(info);
			}
		}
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
			convertView = mLayoutInflater.inflate(R.layout.contact_item, null);
			holder.scrollayout = (RelativeLayout) convertView
					.findViewById(R.id.scrollayout);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contactName);

			holder.del_icon = (ImageView) convertView
					.findViewById(R.id.del_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.contactName.setText(list.get(position).getContact_name());

		// The listener is set again on every bind, so a recycled row deletes the contact at its
		// current position.
		holder.scrollayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delInfo(position);
			}
		});
		return convertView;

	}

	private void delInfo(int position) {
		removeFromSdata(position);
		// Rebuilding this adapter's snapshot and the view is left to the activity.
		context.updateContactListData();
	}

	private void removeFromSdata(int position) {
		for (ContactUser info : UiCacheData.S_Contactlist) {
			// Matches by contact id and clears only the first matching cache entry.
			if (info.getContact_id().equals(list.get(position).getContact_id()) ) {
				info.setCheckStatus(0);
				break;
			}
		}
	}

	public final class ViewHolder {
		public RelativeLayout scrollayout;
		public ImageView del_icon;
		public TextView contactName;
	}

}
