package com.elravia.yuezubus.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elravia.yuezubus.R;

/**
 * A loading dialog: the drawable load turning while a request is on its way.
 */
public class DialogLoading extends Dialog {
	/**
	 * Pass an Activity context; a Dialog needs an activity window to be shown.
	 */
	public DialogLoading(Context context) {
		super(context, R.style.HKDialogLoading);
		ImageView loadView = new ImageView(context);
		loadView.setImageResource(R.drawable.load);
		// The animation is started once, when the dialog is built, not each time it is shown.
		loadView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_repeat));
		setContentView(loadView);
	}
}
