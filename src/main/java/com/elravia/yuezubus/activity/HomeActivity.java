/*
 * Hosts the app's three-tab main screen and drives its start-up network work through EventBus. On
 * create it registers on the bus, posts a re-login when a stored token and login flag allow it,
 * and posts a version check. Replies come back to onEventMainThread: a successful login saves the
 * new token and chains a contact query, whose result fills the shared contact cache, and a
 * different server version stores the download URL and opens the upgrade dialog. upgrade() shows a
 * progress notification and downloads the package on a worker thread, which reports progress and
 * completion to the main-thread handler. Before handing the archive to the installer, the activity
 * checks its package name and signatures. Results from the city and date pickers are passed to the
 * home tab fragment.
 */
package com.elravia.yuezubus.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.data.RegInfo;
import com.elravia.yuezubus.data.UpgradeInfo;
import com.elravia.yuezubus.dialog.UpgradeDlg;
import com.elravia.yuezubus.fragment.FragmentHome;
import com.elravia.yuezubus.fragment.FragmentMine;
import com.elravia.yuezubus.fragment.FragmentOrder;
import com.elravia.yuezubus.message.MessageCenter;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.ResponseMessage;
import com.elravia.yuezubus.message.data.ReqLogin;
import com.elravia.yuezubus.message.data.ReqQueryContact;
import com.elravia.yuezubus.network.NetDataParse;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.CurrentVersion;
import com.elravia.yuezubus.utils.DialogLoading;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;
import com.elravia.yuezubus.utils.UiCacheData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HomeActivity extends FragmentActivity {

	private LayoutInflater mLayoutInflater;
	private FragmentTabHost mTabHost;
	/**
	 * The three arrays are parallel by index: entry i of each gives the fragment class, icon and
	 * label of tab i, so all three must keep the same length and order.
	 */
	@SuppressWarnings("rawtypes")
	private Class mFragmentArray[] = { FragmentHome.class, FragmentOrder.class,
			FragmentMine.class };
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_order_btn, R.drawable.tab_mine_btn };
	/**
	 * Each label is also used as its tab's tag, which getIndexOfTab and getHomeFragment match
	 * against.
	 */
	private String mTextviewArray[] = { "巴士出行", "行程", "我" };
	/**
	 * Starts at 0 so the first tab is highlighted before any tab-change event arrives; updateTab
	 * reads it to pick the active color.
	 */
	private int mCurentIndex = 0;

	/**
	 * Shown in initView and dismissed by the first ResponseMessage of any action.
	 */
	private DialogLoading mLoadDlg;

	/**
	 * Empty until a version check returns a different version; upgrade() only starts a download
	 * when this is non-empty.
	 */
	private String mDownUrl = "";

	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;
	
	//显示通知栏  
	private NotificationManager notificationManager ;
	/**
	 * Created in initNotifaction and updated by the handler, so initNotifaction must run before
	 * any progress message is handled.
	 */
	private Notification notification;
	  
	/**
	 * Every notify call uses this one id, so progress updates replace a single notification
	 * instead of adding new ones.
	 */
	private static final int NOTIFICATION_ID = 101;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageCenter.getInstance(this);
		// requestWindowFeature must be called before setContentView, or Android throws.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_home);
		initView();

		// Registration happens before the login and version requests are posted, so their replies
		// can reach onEventMainThread.
		EventBus.getDefault().register(this);

		String token = Global.getToken(this);
		// Re-login only happens when a token was stored earlier and the saved login flag is the
		// string "true".
		if (!token.isEmpty()) {
			if(Global.getLoginFlag(this).equals("true"))
				login();
		}
		// Colors the tab labels for index 0, because no tab-change event has fired yet.
		updateTab();
		// request the app version
		checkAppVersion();
	}

	private void checkAppVersion() {
		// Carries no payload; the reply arrives in onEventMainThread as ACTION_Check_Version.
		ReqMessage reqmsg = new ReqMessage(EventType.ACTION_Check_Version);
		EventBus.getDefault().post(reqmsg);
	}

	private void login() {
		ReqLogin login = new ReqLogin();

		login.phone = Global.getUser(this).getPhone();
		login.pwd = Global.getUser(this).getPsd();

		// The digest covers phone, password and PRIVATE_KEY joined in that order, so changing the
		// order changes the md5 that is sent.
		String md5 = login.phone + login.pwd + Constants.PRIVATE_KEY;
		login.md5 = MD5Util.MD5(md5);

		// The reply arrives as ACTION_appLongin; on success it leads to the contact query.
		ReqMessage msg = new ReqMessage(EventType.ACTION_appLongin, login);
		EventBus.getDefault().post(msg);
	}

	private void initView() {
		mLoadDlg = new DialogLoading(this);
		mLoadDlg.show();

		mLayoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; R.id.realtabcontent is the container the tab
		// fragments are shown in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		int count = mFragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec textIndicator = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// A null bundle means the tab fragments get no arguments.
			mTabHost.addTab(textIndicator, mFragmentArray[i], null);

		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Maps the tag back to its array position; a tag not in mTextviewArray gives -1,
				// and then no label gets the active color.
				mCurentIndex = getIndexOfTab(tabId);
				updateTab();
			}
		});
	}

	private void updateTab() {
		// The active tab's label gets mainColor and every other label gets textHintColor.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.titleView);
			if (mCurentIndex == i) {
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.mainColor));
			} else {
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.textHintColor));

			}
		}
	}

	private int getIndexOfTab(String tabId) {
		for (int i = 0; i < mTextviewArray.length; i++) {
			if (mTextviewArray[i].equals(tabId)) {
				return i;
			}
		}
		// -1 when no label matches the tag.
		return -1;
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.titleView);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so the bus stops delivering events to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// Two presses within 2000 ms exit. For example, presses at t=0 and t=1500 exit, while
			// presses at t=0 and t=2500 just show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key, so the default handling does not also close
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// message handler
	public void onEventMainThread(ResponseMessage resmsg) {
		// Any response dismisses the loading dialog, including responses to actions not handled
		// below.
		mLoadDlg.dismiss();
		if (resmsg.getAction() == EventType.ACTION_queryContact) {
			// A null argument means the request failed, and a toast reports it.
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("kwang", "contact info:" + data);
				List<ContactUser> listcontact = NetDataParse
						.parse_queryContact(data);
				// Clearing before addAll replaces the shared static list rather than appending, so
				// repeated queries leave no duplicates.
				UiCacheData.S_Contactlist.clear();
				UiCacheData.S_Contactlist.addAll(listcontact);
			}
		} else if (resmsg.getAction() == EventType.ACTION_appLongin) {
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "网络错误,登录失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				RegInfo loginInfo = NetDataParse.parse_Reg(data);
				// State 0 means success; any other state shows the server's message.
				if (loginInfo.getState() == 0) {
					saveToken(loginInfo.getData());

					String token = Global.getToken(this);
					
					ReqQueryContact req = new ReqQueryContact();
					req.setToken(token);
					// The contact query is signed as the MD5 of the token followed by PRIVATE_KEY.
					req.setMd5(MD5Util
							.MD5(token + Constants.PRIVATE_KEY));

					ReqMessage reqmsg = new ReqMessage(
							EventType.ACTION_queryContact, req);
					EventBus.getDefault().post(reqmsg);
				} else {
					Toast.makeText(this, loginInfo.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else if (resmsg.getAction() == EventType.ACTION_Check_Version) {
			if (resmsg.getArg() == null) {
				Toast.makeText(this, "网络错误,获取版本信息失败", Toast.LENGTH_SHORT).show();
			} else {
				String data = resmsg.getArg().toString();
				Log.i("kwang", "fireware version:" + data);
				UpgradeInfo upInfo = NetDataParse.parse_upgrade(data);
				if (upInfo.getState() == 0) {
					String currentver = CurrentVersion.getVerName(this);
					Log.i("kwang", "current version:" + currentver);
					String serVerison = upInfo.getNumberCn();
					// Plain string inequality, so any difference shows the dialog, whether the
					// server version is older or newer. For example, server "1.2" against current
					// "1.3" still prompts.
					if (!serVerison.equals(currentver)) {
						mDownUrl = upInfo.getPackageAdrr();
						showUpDlg(upInfo.getDetail());
					}
				} else {
					Toast.makeText(this, upInfo.getMsg(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private void showUpDlg(String content) {
		UpgradeDlg upDlg = new UpgradeDlg(this, R.style.AddToGroupDlg, content);
		// Touching outside the dialog closes it.
		upDlg.setCanceledOnTouchOutside(true);
		upDlg.show();
	}

	// save token
	private void saveToken(String token) {
		// Stores the value under key "token" in the private preferences file "token"; commit
		// writes it synchronously.
		SharedPreferences mySharedPreferences = getSharedPreferences("token",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("token", token);
		editor.commit();
	}

	private Fragment getHomeFragment() {
		// The lookup works because initView used this label as the home tab's tag.
		return getSupportFragmentManager().findFragmentByTag("巴士出行");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data, such as from a cancelled picker, is ignored. Request codes 1 and 2 set the
		// start and end cities, and 3 sets the date; the cast assumes the home fragment exists.
		if (data != null) {

			FragmentHome hFragment = (FragmentHome) getHomeFragment();
			if (requestCode == 1) {
				String name = data.getStringExtra("cityName");
				hFragment.setStartCity(name);
			} else if (requestCode == 2) {
				String name = data.getStringExtra("cityName");
				hFragment.setEndCity(name);
			} else if (requestCode == 3) {
				String year = data.getStringExtra("year");
				String showMonth = data.getStringExtra("showMonth");
				String day = data.getStringExtra("day");
				hFragment.setDateView(year, showMonth, day);
			}
		}
	}

	public void upgrade() {
		// The notification is created even when mDownUrl is empty and no download starts.
		initNotifaction();
		if (!mDownUrl.isEmpty()) {
			downLoadFile();
		}
	}

	private void initNotifaction() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.tickerText = "下载";
		notification.icon = R.drawable.ic_launcher;
		
		notification.contentView = new RemoteViews(getPackageName(), R.layout.layout_notification);
               
        //进度条通知栏
        notification.contentView.setProgressBar(R.id.noti_progress_bar, 100, 0, false);//显示进度
        notification.contentView.setTextViewText(R.id.noti_progress_textview, "0%");
		// Shows the notification at 0% before the download thread sends any update.
		notificationManager.notify(NOTIFICATION_ID, notification);

		
	}

	public void downLoadFile() {
		new Thread() {
			@Override
			public void run() {
				// Runs on its own thread because Android forbids network calls on the main thread;
				// results go back through the handler.
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(mDownUrl);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the size is unknown, and then progress
					// stays 0.
					int length = (int) entity.getContentLength();
					Log.i("kwang","length:"+length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// Fixed name in external storage, the same file that installApk reads.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"YueZuBus.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[10];
						int ch = -1;
						int process = 0;

						int mPreDu = 0;
						while ((ch = is.read(buf)) != -1) {

							fileOutputStream.write(buf, 0, ch);
							process += ch;

							// The percentage is process*100/length, computed in long to avoid int
							// overflow. For example, length 2,000,000 and process 500,000 give 25.
							int du = length > 0 ? (int) (process * 100L / length) : 0;
							// A message is posted only when the percentage changes, so the handler
							// gets at most one update per distinct value.
							if (mPreDu != du) {
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putString("cmd", "update");
								b.putInt("progress", du);
								msg.setData(b);
								handler.sendMessage(msg);
							}
							mPreDu = du;
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}

					// "finish" is sent even when the entity had no content; an exception skips it
					// entirely.
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("cmd", "finish");
					msg.setData(b);
					handler.sendMessage(msg);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Every message carries "cmd"; only "update" messages also carry "progress".
			String cmd = (String) bundle.get("cmd");
			if (cmd.equals("finish")) {
				installApk();
			} else if (cmd.equals("update")) {
				int progess = (Integer) bundle.get("progress");

				// Runs on the main thread, because the handler was created there, and redraws the
				// bar and text under the same notification id.
				notification.contentView.setProgressBar(R.id.noti_progress_bar, 100, progess, false);
		        notification.contentView.setTextViewText(R.id.noti_progress_textview, progess+"%");
		        notificationManager.notify(NOTIFICATION_ID, notification);
		       
			}
		}
	};

	void installApk() {
		File apk = new File(Environment
				.getExternalStorageDirectory(), "YueZuBus.apk");
		// An archive that fails the signature check is reported with a toast and never reaches the
		// installer.
		if (!hasSameSignature(apk)) {
			Toast.makeText(this, "升级包无效", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejected when the archive cannot be read, carries no signatures, or names a different
		// package than this app.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, in order, so the
			// count and order must match too.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the installed package can't be looked up, the check fails instead of throwing.
			return false;
		}
	}

}
