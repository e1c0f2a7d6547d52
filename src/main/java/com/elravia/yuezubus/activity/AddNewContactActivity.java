/*
 * Lets the user pick from the cached contact list or switch into a form that adds a new contact.
 * The isAddNew flag decides which view is visible and what both the back action and btnAdd do:
 * showAddEditLayout and hideAddEditLayout flip it together with the visibility of the two views. A
 * valid new contact is posted to the EventBus as an add-contact request and appended to
 * UiCacheData.S_Contactlist at once, and the adapter is refreshed. Confirming outside the form
 * returns result code 1 to the caller.
 */
package com.elravia.yuezubus.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elravia.yuezubus.R;
import com.elravia.yuezubus.adpter.ContactChooseListAdapter;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.dialog.PopTipDlg;
import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ReqMessage;
import com.elravia.yuezubus.message.data.ReqAddContact;
import com.elravia.yuezubus.message.data.ReqContact;
import com.elravia.yuezubus.utils.Constants;
import com.elravia.yuezubus.utils.Global;
import com.elravia.yuezubus.utils.MD5Util;
import com.elravia.yuezubus.utils.UiCacheData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddNewContactActivity extends Activity implements View.OnClickListener{

	private ListView lv_contact;
	private ContactChooseListAdapter chooseadapter;
	private RelativeLayout backLayout,addNewLayout,addLayout;
	private LinearLayout ccLayout;
	private EditText nameEdit,idEdit,phoneEdit;
	private Button btnAdd;
	/**
	 * True while the new-contact form is showing; it starts false, so the screen opens on the
	 * list.
	 */
	private boolean isAddNew = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_contact);
		initView();
		initListener();

	}
	
	private void initListener() {
		ccLayout.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	private void initView() {
		 // The adapter is built on the shared UiCacheData.S_Contactlist, so items added to that
		 // list later show up after notifyDataSetChanged.
		 chooseadapter = new ContactChooseListAdapter(UiCacheData.S_Contactlist,this);

		lv_contact = (ListView) findViewById(R.id.lv_contact);
		lv_contact.setAdapter(chooseadapter);
		ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
		addLayout = (RelativeLayout) findViewById(R.id.addLayout);
		addNewLayout = (RelativeLayout) findViewById(R.id.addNewLayout);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		idEdit = (EditText) findViewById(R.id.idEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.backLayout: 
			back();	break;
		case R.id.ccLayout: 
			showAddEditLayout(); break;
		case R.id.btnAdd: 
			onBtnAddClick(); break;
		}
		
	}
	/**
	 * In form mode back only closes the form and stays on this screen; otherwise it finishes with
	 * result code 1 and an empty Intent.
	 */
	private void back() {
		if(isAddNew) {
			hideAddEditLayout();
		}else {
		Intent intent = new Intent();
		setResult(1, intent);
		finish();}
	}
	
	private void showDlg(String title,String content){
		PopTipDlg tipDlg = new PopTipDlg(this, R.style.AddToGroupDlg, title,content);
		tipDlg.setCanceledOnTouchOutside(true);
		tipDlg.show();
	}
	/**
	 * In form mode this validates and submits the new contact; in list mode it acts as the confirm
	 * button and leaves with result code 1, unless too many contacts are checked.
	 */
	private void onBtnAddClick() {
		if(isAddNew) {
		String name,phone,id;
		name = nameEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		id = idEdit.getText().toString();
		if(checkValidInput(name,phone,id)) {
			 ContactUser cinfo = new ContactUser();
			 cinfo.setContact_id(id);
			 cinfo.setContact_name(name);
			 cinfo.setContact_phone(phone);
			//发送请求到服务器去添加常用联系人
			 ReqAddContact req = new ReqAddContact();
			 String token = Global.getToken(this);
			 // With no stored token only a toast is shown: nothing is sent, the cached list is
			 // unchanged, and the form stays open.
			 if(token.isEmpty()) {
				 Toast.makeText(this, "请先登陆", Toast.LENGTH_SHORT).show(); 
			 }else {
			 req.setToken(token);
			 // The request signature is the MD5 of the token concatenated with
			 // Constants.PRIVATE_KEY, and both the token and the signature travel in the request.
			 String md5 = MD5Util.MD5(token+Constants.PRIVATE_KEY);
			 req.setMd5(md5);
			 List<ReqContact> contactList = new ArrayList<ReqContact>();
			 ReqContact object = new ReqContact();
			 object.setContact_name(name);
			 object.setContact_id(id);
			 object.setContact_phone(phone);
			 contactList.add(object);
			 req.setContactList(contactList);
			 ReqMessage reqdata = new ReqMessage(EventType.ACTION_addContact,req);
			 EventBus.getDefault().post(reqdata);
			 // 更新本地联系人数据
			 UiCacheData.S_Contactlist.add(cinfo);
			 chooseadapter.notifyDataSetChanged();
			 hideAddEditLayout();
		  }
		}
		} else {
			// The dialog blocks leaving the screen; the activity stays open so the user can
			// uncheck entries.
			if(checkUpFiveContact()) {
				showDlg("新增联系人","最多添加5个联系人");
			}else{
				//返回
				Intent intent = new Intent();
				setResult(1, intent);
				finish();
			}
		}
	}
	/**
	 * Counts the cached contacts whose check status equals 1 and returns true only when that count
	 * is greater than five: with six checked it returns true, with five it returns false.
	 */
	private boolean checkUpFiveContact() {
		int checkCount = 0;
		for(int i = 0;i < UiCacheData.S_Contactlist.size();i ++) {
			if(UiCacheData.S_Contactlist.get(i).getCheckStatus() == 1){
				checkCount ++;
			}
		}
		if(checkCount>5) {
			return true;
		}
		return false;
	}
	/**
	 * Fields are checked in the order name, phone, id, and only the first empty one is reported in
	 * a toast. When all are filled, the id is compared with the ids of every cached contact, and
	 * an exact match makes the result false.
	 */
	@SuppressLint("NewApi")
	private boolean checkValidInput(String name,String phone,String id) {
		 boolean ret = false;
		 if(name.isEmpty()) {
			 Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show(); 
			 
		 } else if(phone.isEmpty()){
			 Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show(); 
		 } else if(id.isEmpty()){
			 Toast.makeText(this, "请填写身份信息", Toast.LENGTH_SHORT).show(); 
		 }else {
			 ret = true;
			 boolean repeatid = false;
			 //  检查id重复
			 for(ContactUser contactInfo : UiCacheData.S_Contactlist){
				 if (contactInfo.getContact_id().equals(id)) {
					 repeatid = true;break;
				 }
			 }
			 if (repeatid) {
				 ret = false;
				 Toast.makeText(this, "输入身份证件重复", Toast.LENGTH_SHORT).show(); 
			 }
		 }
		return ret;
	}

	/**
	 * Returns to list mode: the flag is cleared, the list view is shown again and the button label
	 * goes back to the confirm text.
	 */
	private void hideAddEditLayout() {
		//恢复默认形式
		 isAddNew = false;
		 addLayout.setVisibility(View.VISIBLE);
		 addNewLayout.setVisibility(View.GONE);
		 btnAdd.setText("确认");
	}
	private void showAddEditLayout() {
		 isAddNew = true;
		 addLayout.setVisibility(View.GONE);
		 addNewLayout.setVisibility(View.VISIBLE);
		 btnAdd.setText("保存");
	}
	
	
	
}
