/*
 * Shows a list of bus timetable entries. onCreateView inflates the layout and binds a
 * YuezuListAdapter over an empty list, and setBusData later swaps in new entries and refreshes the
 * ListView.
 */
package com.elravia.yuezubus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.adpter.YuezuListAdapter;
import com.elravia.yuezubus.data.bus.BusTimeTable;

import java.util.ArrayList;
import java.util.List;

public class FragmentBus extends Fragment{
	private YuezuListAdapter listAdapter;
	private ListView lv_bus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View busView = inflater.inflate(R.layout.fragment_bus, container, false);
		lv_bus  = (ListView) busView.findViewById(R.id.lv_bus);
		
		// The adapter starts empty, so the list shows no rows until setBusData supplies data.
		List<BusTimeTable> busdata = new ArrayList<BusTimeTable>();
		listAdapter = new YuezuListAdapter(busdata, getActivity());
		lv_bus.setAdapter(listAdapter);
		
		return busView;
	}

	/**
	 * Needs onCreateView to have run first, because listAdapter is only created there.
	 */
	public void setBusData(List<BusTimeTable> busdata) {
		listAdapter.setBusData(busdata);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
}
