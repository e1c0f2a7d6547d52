/*
 * Shows a searchable list of city names and returns the tapped one to the caller. The full array
 * from the intent stays in mCities, and filter copies the matching names into mShown. CityAdapter
 * reads mShown for every row and the click handler indexes it, so both see the same filtered list.
 * Each edit of the search box re-runs filter, and a tap sets RESULT_OK and finishes.
 */
package com.elravia.yuezubus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elravia.yuezubus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cities handed in as "citylist"; the search box filters them and a tap sends the city
 * back as "cityName". "startCity" is 1 when a start city is chosen, 0 for an end city.
 */
public class ChooseCityActivity extends Activity {

	private String[] mCities;
	private List<String> mShown = new ArrayList<String>();
	private CityAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choosecity);

		// Must be present, because filter loops over this array; it is assigned only here.
		mCities = getIntent().getStringArrayExtra("citylist");
		EditText searchEdit = (EditText) findViewById(R.id.searchEdit);
		// A missing "startCity" extra counts as 1, which gives the start-city hint.
		searchEdit.setHint(getIntent().getIntExtra("startCity", 1) == 1 ? "搜索出发城市" : "搜索到达城市");
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The key is trimmed, so typing " ab " filters the same as "ab".
				filter(s.toString().trim());
			}
		});

		ListView listView = (ListView) findViewById(R.id.listView1);
		mAdapter = new CityAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes the filtered list, which is the list the adapter is showing at
				// the time of the tap.
				intent.putExtra("cityName", mShown.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// This runs after the adapter exists because filter notifies it. An empty key is contained
		// in every name, so all cities show at first.
		filter("");
	}

	private void filter(String key) {
		mShown.clear();
		for (String city : mCities) {
			// This is a case-sensitive substring match anywhere in the name: with cities {"Aton",
			// "Bton", "Cville"}, the key "ton" keeps Aton and Bton in that order.
			if (city.contains(key)) {
				mShown.add(city);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public Object getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions in the current filtered list, so they change whenever the
			// filter does.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder holder;
			// A row is inflated only when none is recycled; its TextView is cached in the tag so
			// that later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseCityActivity.this).inflate(R.layout.city, null);
				holder = new CityViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.cityTextView);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}
			holder.tv.setText(mShown.get(position));
			return convertView;
		}
	}
}
