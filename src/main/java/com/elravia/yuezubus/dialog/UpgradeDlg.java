/*
 * Upgrade prompt for HomeActivity: it shows the given text, closes on the cancel button, and on
 * the upgrade button calls HomeActivity.upgrade() and then closes.
 */
package com.elravia.yuezubus.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.HomeActivity;

public class UpgradeDlg extends Dialog implements View.OnClickListener{
	
	/**
	 * Typed as HomeActivity rather than Context so the upgrade button can call its upgrade method
	 * directly.
	 */
	HomeActivity context;
	private TextView contentText;
	private Button cancelBtn;
	private Button upgradeBtn;

	/**
	 * Sets no content view, so only the three-argument constructor gives a dialog with the text
	 * and working buttons.
	 */
	public UpgradeDlg(HomeActivity context) {
		super(context);
		this.context = context;
	}

	public UpgradeDlg(HomeActivity context, int theme, String content) {
		super(context, theme);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade, null);
		setContentView(view);
		
		contentText = (TextView) view.findViewById(R.id.contentText);
		contentText.setText(content);
		
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		upgradeBtn = (Button) view.findViewById(R.id.upgradeBtn);
		
		cancelBtn.setOnClickListener(this);
		upgradeBtn.setOnClickListener(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void closeMySelf(){
		cancel();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancelBtn:
				closeMySelf();
				break;
			case R.id.upgradeBtn:
				upgrade();
				break;
		}
	}

	/**
	 * The activity's upgrade runs first, while the dialog is still showing, and the dialog closes
	 * afterwards.
	 */
	private void upgrade() {
		context.upgrade();
		closeMySelf();
	}
}
