/*
 * Shows the dialog_addyuezu layout in a themed dialog over a YuezuListActivity, with no listeners
 * or data of its own; the single-argument constructor sets no content view.
 */
package com.elravia.yuezubus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.YuezuListActivity;

public class YuezuAddDlg extends Dialog {
	Context context;
	private YuezuListActivity mContext;

	public YuezuAddDlg(Context context) {
		super(context);
		this.context = context;
	}

	public YuezuAddDlg(YuezuListActivity context, int theme) {
		super(context, theme);
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_addyuezu, null);
		setContentView(view);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void closeMySelf(){
		cancel();
	}
	
}
