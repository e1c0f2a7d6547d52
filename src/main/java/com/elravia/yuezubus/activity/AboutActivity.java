/*
 * Shows a static screen from the activity_about layout without a title bar; the only interaction
 * is the backLayout view, whose click ends the activity through onClick and back().
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.elravia.yuezubus.R;

@SuppressLint("NewApi")
public class AboutActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initView();
		initListener();

	}
	
	private void initListener() {
		backLayout.setOnClickListener(this);
	}

	private void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void back() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, and backLayout is the only id handled, so clicks on any other
		// view this listener receives do nothing.
		switch(v.getId())
		{
		case R.id.backLayout: 
			back();break;
		}
		
	}
	
	
}
