/*
 * Profile tab with three rows. The user row opens LoginActivity when the user is logged out, and
 * shows a tip dialog when the user is logged in. The notice row shows a tip dialog, and the about
 * row opens AboutActivity. onResume rereads the stored user and login flag, which keeps the name
 * text current after returning from login. It also keeps current the isLogin flag that the
 * user-row click checks.
 */
package com.elravia.yuezubus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.activity.AboutActivity;
import com.elravia.yuezubus.activity.LoginActivity;
import com.elravia.yuezubus.data.User;
import com.elravia.yuezubus.dialog.PopTipDlg;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.utils.Global;

import de.greenrobot.event.EventBus;

public class FragmentMine extends Fragment{
	private RelativeLayout loginLayout;
	private RelativeLayout sysLayout;
	private RelativeLayout aboutLayout;
	private TextView userName;
	/**
	 * Set only in updateUserInfo, so it stays false until the first onResume.
	 */
	private boolean isLogin = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
	}

	private void initView(View v) {
		loginLayout = (RelativeLayout) v.findViewById(R.id.iconLayout);
		loginLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at tap time, so the click follows the state from the latest onResume.
				if (isLogin) {
					showDlg("用户信息", "暂不支持编辑用户信息");
				}else {
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(intent);
				}
			}
		});
		userName = (TextView) v.findViewById(R.id.userName);
		
		sysLayout = (RelativeLayout) v.findViewById(R.id.sysLayout);
		sysLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDlg("系统通知", "暂无公告");
			}
		});
		
		aboutLayout = (RelativeLayout) v.findViewById(R.id.aboutLayout);
		aboutLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AboutActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}
	
	private void showDlg(String title, String content) {
		PopTipDlg tipDlg = new PopTipDlg(getActivity(),
				R.style.AddToGroupDlg, title, content);
		tipDlg.setCanceledOnTouchOutside(true);
		tipDlg.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mine, null);
		initView(v);
		return v;
	}
	

	@Override
	public void onResume() {
		// Refreshing here rather than in onCreateView means that coming back from LoginActivity
		// updates the name without rebuilding the view.
		super.onResume();
		
		//update user info
		updateUserInfo();
	}

	private void updateUserInfo() {
		User user = Global.getUser(getActivity());
		
		// A missing user or a flag of "false" counts as logged out. With a user present, any other
		// flag value shows the user's phone.
		if (user == null || Global.getLoginFlag(getActivity()).equals("false")) {
			isLogin = false;
			userName.setText("登录/注册");
		}else {
			userName.setText(user.getPhone());
			isLogin = true;
		}
		
	}

	/**
	 * EventBus 2 rejects register() for a class with no onEvent methods, so this empty handler
	 * keeps the registration in onCreate working.
	 */
	public void onEventMainThread(ResponseMessage resmsg) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
