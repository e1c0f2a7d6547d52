/*
 * Two-button dialog shown over a PayOrderActivity: the cancel button only closes it, while the
 * return button closes it and starts HomeActivity from that activity.
 */
package com.elravia.yuezubus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.HomeActivity;
import com.elravia.yuezubus.activity.PayOrderActivity;

public class OrderCancelDlg extends Dialog implements View.OnClickListener{

	
	Context context;
	private PayOrderActivity mContext;
	private Button cancelBtn;
	private Button returnBtn;
	
	
	/**
	 * Only the themed constructor inflates the layout and wires the buttons; this one leaves the
	 * dialog empty and mContext null.
	 */
	public OrderCancelDlg(Context context) {
		super(context);
		this.context = context;
	}

	public OrderCancelDlg(PayOrderActivity context, int theme) {
		super(context, theme);
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_order_cancel, null);
		setContentView(view);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		returnBtn = (Button) view.findViewById(R.id.returnBtn);
		
		cancelBtn.setOnClickListener(this);
		returnBtn.setOnClickListener(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void closeMySelf(){
		// cancel() also runs any OnCancelListener set on the dialog before dismissing it.
		cancel();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancelBtn:
				closeMySelf();
				break;
			case R.id.returnBtn:
				closeMySelf();
				Intent mainIntent = new Intent(mContext, HomeActivity.class);
				mContext.startActivity(mainIntent);
				break;
		}
	}

}
