/*
 * Lets the user scroll a WheelView of text items in a themed dialog opened from
 * SubmitOrderActivity. The themed constructor builds the views and closes the dialog on a tap on
 * the background layout, the cancel button or the OK button. setListData fills the wheel
 * afterwards.
 */
package com.elravia.yuezubus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.SubmitOrderActivity;
import com.elravia.yuezubus.utils.WheelView;

import java.util.List;

public class YuezuCarTypeDlg extends Dialog {
	Context context;
	private SubmitOrderActivity mContext;
	private WheelView wva;
	private Button cancelBtn;
	private Button okBtn;
	private RelativeLayout mainLay;
	
	private int mType;
	private List<String> mList;

	public YuezuCarTypeDlg(Context context) {
		super(context);
		this.context = context;
	}

	public YuezuCarTypeDlg(SubmitOrderActivity context, int theme, int type) {
		super(context, theme);
		this.mContext = context;
		this.mType = type;
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_car_type, null);
		setContentView(view);
		
		// Dialog.findViewById searches the content view, so these lookups work only after the
		// setContentView call above.
		mainLay = (RelativeLayout) findViewById(R.id.mainLay);
		mainLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMySelf();
			}
		});
		
		wva = (WheelView) findViewById(R.id.wheel_view_wv);
		wva.setOffset(1);
		// Selection changes are only logged; nothing else reacts to them here.
		wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("SubmitOrderActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
			}
		});
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMySelf();
			}
		});
		
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = wva.getSeletedIndex();
				if(mType == 0){
					
				}else{
					
				}
				closeMySelf();
			}
		});
	}

	/**
	 * Must follow the themed constructor, the only one that creates wva; after the single-argument
	 * constructor wva is null and this call throws NullPointerException.
	 */
	public void setListData(List<String> list) {
		mList = list;
		wva.setItems(list);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void closeMySelf(){
		cancel();
	}
}
