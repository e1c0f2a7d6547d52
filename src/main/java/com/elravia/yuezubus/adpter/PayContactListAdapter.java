/*
 * Backs the payment page's passenger list with a private snapshot of the cached contacts whose
 * checkStatus is 1. The constructor takes the first snapshot. Later changes to
 * UiCacheData.S_Contactlist show only after updateContactListData rebuilds it. Each row binds the
 * contact's name and ID number through a ViewHolder kept in the row's tag.
 */
package com.elravia.yuezubus.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.utils.UiCacheData;

import java.util.ArrayList;
import java.util.List;

/**
 * The passengers on the payment page: the contacts checked in UiCacheData.S_Contactlist, rebuilt
 * by updateContactListData after the cache changes.
 */
public class PayContactListAdapter extends BaseAdapter {
	LayoutInflater mLayoutInflater = null;
	List<ContactUser> list = new ArrayList<ContactUser>();

	public PayContactListAdapter(Context c) {
		updateContactListData();
		this.mLayoutInflater = LayoutInflater.from(c);
	}

	/**
	 * Clears list and refills it in the cache's order without calling notifyDataSetChanged. A
	 * ListView already using this adapter therefore redraws only once that is called.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is recycled; a reused row gets its cached TextViews
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.pay_contact_item, null);
			holder.contactName = (TextView) convertView.findViewById(R.id.contactName);
			holder.contactId = (TextView) convertView.findViewById(R.id.contactId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.contactName.setText(list.get(position).getContact_name());
		holder.contactId.setText(list.get(position).getContact_id());
		return convertView;
	}

	public final class ViewHolder {
		public TextView contactName;
		public TextView contactId;
	}
}
