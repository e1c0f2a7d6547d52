/*
 * Runs a combined login and registration screen whose two tab labels swap the visible form and set
 * what the main button does. Each request is wrapped in a ReqMessage and posted to the default
 * EventBus. Responses come back as ResponseMessage objects to onEventMainThread. After a
 * successful registration the screen fills the login form and logs in automatically. After a
 * successful login it stores the token, the credentials and a logged-in flag in SharedPreferences
 * and closes.
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.data.RegInfo;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqGetVcode;
import com.elravia.yuezubus.message.data.ReqLogin;
import com.elravia.yuezubus.message.data.ReqRegister;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.MD5Util;

import de.greenrobot.event.EventBus;

// 登录、注册页面
@SuppressLint("NewApi") public class LoginActivity extends Activity implements View.OnClickListener {

	private TextView regView,loginview;
	private RelativeLayout regLayout,loginLayout,backLayout;
	private Button btnLogin,btnGetCode;
	private EditText phoneEdit,codeEdit,loginPhoneEdit,loginPsdEdit;
	/**
	 * Only showLoginView and showRegView change this flag, and actionLoginBtn reads it to pick
	 * login() or register().
	 */
	private boolean isLogin = true; // 是否是登录
	/**
	 * Holds the credentials of the latest login or register attempt so the response handler can
	 * save them, and can reuse them for the automatic login after registration.
	 */
	private String m_user="",m_psd="";
	
	private CodeCountTimer ccTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		initView();
		initListener();
		// Registration follows initView, so a response delivered to onEventMainThread always finds
		// the views assigned. onDestroy undoes the registration.
		EventBus.getDefault().register(this);
	}

	private void initListener() {
		regView.setOnClickListener(this);
		loginview.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		backLayout.setOnClickListener(this);

	}

	private void initView() {
		regView = (TextView) findViewById(R.id.regView);
		loginview = (TextView) findViewById(R.id.loginview);
		regLayout = (RelativeLayout) findViewById(R.id.regLayout);
		loginLayout = (RelativeLayout) findViewById(R.id.loginLayout);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		codeEdit = (EditText) findViewById(R.id.codeEdit);
		
		loginPhoneEdit = (EditText) findViewById(R.id.loginPhoneEdit);
		loginPsdEdit = (EditText) findViewById(R.id.loginPsdEdit);
		
		// One 60-second timer with one-second ticks is shared by every verification-code request;
		// reqVCode restarts it.
		ccTimer = new CodeCountTimer(60*1000, 1000);
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelling stops pending ticks from writing to btnGetCode after the activity is gone.
		ccTimer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.regView:
			showRegView();
			break;
		case R.id.loginview:
			showLoginView();
			break;
		case R.id.btnGetCode:
			reqVCode();
			break;
		case R.id.btnLogin:
			actionLoginBtn();
			break;
		default:
			break;
		}
	}

	// 请求验证码
	private void reqVCode() {

		String phone = phoneEdit.getText().toString();
		// 验证手机号
		if (phone.isEmpty() || phone.trim().isEmpty() || phone.length()!=11) {
			Toast.makeText(LoginActivity.this, "请填写正确的注册手机号",
					Toast.LENGTH_SHORT).show();
		} else {
			// 发送请求
			ReqGetVcode req = new ReqGetVcode();
			req.phone = phone;
			
			ReqMessage msg = new ReqMessage(EventType.ACTION_getCheckCode,req);
			EventBus.getDefault().post(msg);
			
			//倒计时
			ccTimer.start();
		}

	}

	private void actionLoginBtn() {
		if (isLogin) {
			login();
		} else {
			register();
		}

	}

	private void register() {
		String phone = phoneEdit.getText().toString();
		String code = codeEdit.getText().toString();
		// 验证手机号
		if (phone.isEmpty() || phone.trim().isEmpty() || phone.length()!=11) {
			Toast.makeText(LoginActivity.this, "请填写注册手机号",
					Toast.LENGTH_SHORT).show();
		} else if (code.isEmpty() || code.trim().isEmpty()) {
			Toast.makeText(LoginActivity.this, "请填写验证码",
					Toast.LENGTH_SHORT).show();
		} else {

			// The password is the last four characters of the phone number, as the register button
			// label says; for example, 13800001234 gives "1234". The length check above guarantees
			// that substring(7, 11) is in range.
			String psd = phone.substring(7, 11);
			m_user = phone;
			m_psd = psd;
			ReqRegister reg = new ReqRegister();
			reg.phone = phone;
			reg.pwd = psd;
			reg.ckVal = code;
			// The signature is the MD5 of phone, password and PRIVATE_KEY joined with no
			// separator; login() builds it the same way.
			reg.md5 = MD5Util.MD5(reg.phone+reg.pwd+Constants.PRIVATE_KEY);
			
			ReqMessage msg = new ReqMessage(EventType.ACTION_appRegister,reg);
			EventBus.getDefault().post(msg);
		}

	}

	private void login() {
		ReqLogin login = new ReqLogin();
		String phone = loginPhoneEdit.getText().toString();
		String psd = loginPsdEdit.getText().toString();
		
		if (phone.isEmpty() || phone.trim().isEmpty()) {
			Toast.makeText(LoginActivity.this, "请填写手机号",
					Toast.LENGTH_SHORT).show();
		} else if (psd.isEmpty()) {
			Toast.makeText(LoginActivity.this, "请填写密码",
					Toast.LENGTH_SHORT).show();
		} else {
			m_user = phone;
			m_psd = psd;
			login.phone = phone;
			login.pwd = psd;
			String md5 = login.phone + login.pwd + Constants.PRIVATE_KEY;
			login.md5 = MD5Util.MD5(md5);
			ReqMessage msg = new ReqMessage(EventType.ACTION_appLongin,login);
			EventBus.getDefault().post(msg);
		}
	}

	private void showLoginView() {
		loginview.setTextColor(getResources().getColor(R.color.blackColor));
		regView.setTextColor(getResources().getColor(R.color.textHintColor));
		loginLayout.setVisibility(View.VISIBLE);
		regLayout.setVisibility(View.INVISIBLE);
		btnLogin.setText("登录");
		isLogin = true;

	}

	private void showRegView() {
		regView.setTextColor(getResources().getColor(R.color.blackColor));
		loginview.setTextColor(getResources().getColor(R.color.textHintColor));
		regLayout.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.INVISIBLE);
		btnLogin.setText("快速登录(密码默认为手机号后4位)");
		isLogin = false;
	}
	
	/**
	 * EventBus calls this method on the UI thread, so it can update views directly. A null
	 * argument counts as a network failure. Responses with any other action are ignored.
	 */
	public void onEventMainThread(ResponseMessage resmsg){
		if(resmsg.getAction() == EventType.ACTION_appRegister){
			if(resmsg.getArg()==null){
				Toast.makeText(LoginActivity.this, "网络错误,注册失败", Toast.LENGTH_SHORT).show();
			}else{
				String data = resmsg.getArg().toString();
				RegInfo regInfo = NetDataParse.parse_Reg(data);
				// A state of 0 means success; any other state shows the message returned with it.
				if(regInfo.getState()==0){
					Toast.makeText(LoginActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					// The credentials are saved before the automatic login, so they stay stored
					// even if that login fails.
					saveUserInfo();	
					//注册成功后去登录
					loginPhoneEdit.setText(m_user);
					loginPsdEdit.setText(m_psd);
					// login() reads back the fields just filled in, checks them again and posts a
					// login request. Its response comes back into this method under
					// ACTION_appLongin.
					login();
				}else{
					Toast.makeText(LoginActivity.this, regInfo.getMsg(), Toast.LENGTH_SHORT).show();
				}	
			}
			
		}else if(resmsg.getAction() == EventType.ACTION_appLongin){
			if(resmsg.getArg()==null){
				Toast.makeText(LoginActivity.this, "网络错误,登录失败", Toast.LENGTH_SHORT).show();
			}else{
				String data = resmsg.getArg().toString();
				// Login responses use the same parser as registration, and on success getData
				// carries the token.
				RegInfo loginInfo = NetDataParse.parse_Reg(data);
				if(loginInfo.getState()==0){
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					saveToken(loginInfo.getData());
					saveUserInfo();
					saveUnLoginFlag();
					finish();
				}else{
					Toast.makeText(LoginActivity.this, loginInfo.getMsg(), Toast.LENGTH_SHORT).show();
				}	
			}
		
		}
	}
	
	//保存登陆标志
	private void saveUnLoginFlag(){
		// The flag is stored as the string "true", not as a boolean, so anything reading it must
		// use getString.
		SharedPreferences mySharedPreferences= getSharedPreferences("isLogin", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("isLogin", "true");
		editor.commit();
	}
	
	private void saveToken(String token){
		SharedPreferences mySharedPreferences= getSharedPreferences("token", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("token", token);
		editor.commit();
	}
	
	/**
	 * This saves whatever m_user and m_psd hold, which is the input of the last login or register
	 * call.
	 */
	private void saveUserInfo(){
		SharedPreferences mySharedPreferences= getSharedPreferences("userInfo", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("user", m_user);
		editor.putString("psd", m_psd);
		editor.commit();
	}

	/**
	 * Shows the remaining seconds on btnGetCode and puts the original label back when the
	 * countdown ends.
	 */
	class CodeCountTimer extends CountDownTimer {
		public CodeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnGetCode.setText("获取验证码");
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction; for example, 59500 ms left shows as "剩余59s".
			btnGetCode.setText("剩余" + millisUntilFinished / 1000 + "s");
		}
	}
}
