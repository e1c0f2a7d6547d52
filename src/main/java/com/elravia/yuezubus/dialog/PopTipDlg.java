/*
 * Shows a title and a message in a themed dialog that has no buttons of its own.
 */
package com.elravia.yuezubus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elravia.yuezubus.R;

public class PopTipDlg extends Dialog {
	Context context;
	private TextView titleView;
	private TextView contentView;

	public PopTipDlg(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Both texts are fixed at construction; the single-argument constructor inflates nothing, so
	 * its dialog has no title or message views.
	 */
	public PopTipDlg(Context context, int theme, String title, String content) {
		super(context, theme);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
		setContentView(view);
		titleView = (TextView) view.findViewById(R.id.titleText);
		contentView = (TextView) view.findViewById(R.id.contentView);
		
		titleView.setText(title);
		contentView.setText(content);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void closeMySelf(){
		cancel();
	}
}
