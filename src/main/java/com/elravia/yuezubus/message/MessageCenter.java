/*
 * Turns request events into network calls: a single instance registers with the default EventBus,
 * receives each posted ReqMessage on a background thread, serializes the request argument to JSON
 * with Gson and hands it with a fixed endpoint URL to its NetworkFrame. getInstance must be called
 * before any request is posted, since registration happens only in the constructor. Nothing is
 * returned to the poster here; what happens with the reply is up to the NetworkFrame methods.
 */
package com.elravia.yuezubus.message;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.elravia.yuezubus.message.data.ReqAddContact;
import com.elravia.yuezubus.message.data.ReqBusTimeTable;
import com.elravia.yuezubus.message.data.ReqCreatOrder;
import com.elravia.yuezubus.message.data.ReqGetVcode;
import com.elravia.yuezubus.message.data.ReqLoadBusList;
import com.elravia.yuezubus.message.data.ReqLogin;
import com.elravia.yuezubus.message.data.ReqLoginOut;
import com.elravia.yuezubus.message.data.ReqMyOrder;
import com.elravia.yuezubus.message.data.ReqOrderByNo;
import com.elravia.yuezubus.message.data.ReqQueryContact;
import com.elravia.yuezubus.message.data.ReqRegister;
import com.elravia.yuezubus.message.data.ReqSubmitOrder;
import com.elravia.yuezubus.message.data.ReqWeixinPay;
import com.elravia.yuezubus.network.NetworkFrame;
import com.elravia.yuezubus.utils.Constants;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter {
	/**
	 * Static and set only while no instance exists, so the context from the first getInstance call
	 * is the one kept.
	 */
	private static Context mContext;
	private static  MessageCenter uniqueInstance=null;
	/**
	 * One NetworkFrame per instance, created in the constructor and used for every request.
	 */
	private 	NetworkFrame networkFrame;
	
	private MessageCenter(Context context)
	{
		mContext=context;
		if (uniqueInstance != null) {
			EventBus.getDefault().unregister(uniqueInstance); // 解绑，必须的
		}
		uniqueInstance=this;
		// Registration is what makes onEventBackgroundThread receive posted ReqMessage events;
		// without it no request would be sent.
		EventBus.getDefault().register(this);//绑定
		networkFrame=new NetworkFrame();
	}
	
	/**
	 * Lazily builds the singleton on the first call; on any later call the context argument is
	 * ignored and the existing instance is returned.
	 */
	public static MessageCenter getInstance(Context context)
	{
		if(uniqueInstance==null)
		{
			mContext=context;
			uniqueInstance = new MessageCenter(context);
		}
		return uniqueInstance;
	}
	
	
	/**
	 * EventBus picks this method by its name: it runs on the posting thread when that is not the
	 * main thread, and events posted from the main thread are delivered one at a time on a single
	 * background thread, so a slow network call delays the ones queued after it. Each branch casts
	 * getArg to the request type its action expects; an argument of another type throws
	 * ClassCastException, and an action that matches no branch does nothing.
	 */
	public void onEventBackgroundThread(ReqMessage reqmsg)
	{
		if(reqmsg.getAction()==EventType.ACTION_LoadBusList)
		{
			ReqLoadBusList req=(ReqLoadBusList) reqmsg.getArg();
			// A new Gson per call; toJson writes the request's non-null fields as a JSON object,
			// here startStation, endStation and startTime.
			Gson gson = new Gson();  
			String reqJson = gson.toJson(req); 
			Log.i("MessageCenter", reqJson);
			networkFrame.LoadBusList(Constants.URL_loadBusList, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_LoadCity)
		{
			// City loading sends an empty body and ignores the message argument, as do the
			// start-city and app-config branches.
			networkFrame.LoadCity(Constants.URL_loadCity, "");
		}else if(reqmsg.getAction()==EventType.ACTION_appLongin)
		{
			ReqLogin req=(ReqLogin) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			networkFrame.AppLogin(Constants.URL_appLongin, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_appRegister)
		{
			ReqRegister req=(ReqRegister) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			networkFrame.AppRegiter(Constants.URL_appRegister, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_getCheckCode)
		{
			ReqGetVcode req=(ReqGetVcode) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			networkFrame.GetCheckCode(Constants.URL_getCheckCode, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_BusTimeTableList)
		{
			ReqBusTimeTable req=(ReqBusTimeTable) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			networkFrame.BusTimeTable(Constants.BUS_URL_loadBusList, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_GetToken)
		{
			// no request is sent for a token
		}else if(reqmsg.getAction()==EventType.ACTION_Bus_LoadStartCity)
		{
			networkFrame.LoadBusCity(Constants.BUS_URL_loadCity, "");
		}else if(reqmsg.getAction()==EventType.ACTION_addContact)
		{
			ReqAddContact req=(ReqAddContact) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.addContact(Constants.URL_AddContact, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_queryContact)
		{
			ReqQueryContact req=(ReqQueryContact) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.queryContact(Constants.URL_QueryContact, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_creatOrder)
		{
			ReqCreatOrder req=(ReqCreatOrder) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.creatOrder(Constants.BUS_URL_creatOrder, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_submitOrder)
		{
			ReqSubmitOrder req=(ReqSubmitOrder) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.submitOrder(Constants.BUS_URL_submitOrder, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_appLoginout)
		{
			ReqLoginOut req=(ReqLoginOut) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.logout(Constants.URL_appLoginout,reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_weixinPay)
		{
			ReqWeixinPay req=(ReqWeixinPay) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			networkFrame.weixinpay(Constants.URL_appWeixinPay,reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_queryMyOrder)
		{
			ReqMyOrder req=(ReqMyOrder) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.queryMyOrder(Constants.BUS_URL_queryMyOrder,reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_queryOrderByNo)
		{
			ReqOrderByNo req=(ReqOrderByNo) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.queryyOrderByNo(Constants.BUS_URL_queryOrderByNo,reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_selContactByNo)
		{
			// This action expects a ReqOrderByNo argument, the same type as the order-number query
			// above.
			ReqOrderByNo req=(ReqOrderByNo) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			Log.i("kwang", reqJson);
			networkFrame.selectContactOrderByNo(Constants.BUS_URL_selContactByNo,reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_AliPay)
		{
			// The argument here is a ReqWeixinPay, the same request type as the ACTION_weixinPay
			// branch.
			ReqWeixinPay req=(ReqWeixinPay) reqmsg.getArg();
			Gson gson = new Gson(); 
			String reqJson = gson.toJson(req); 
			networkFrame.alipay(Constants.URL_appALiPay, reqJson);
		}else if(reqmsg.getAction()==EventType.ACTION_Check_Version)
		{
			// The version check builds its body by hand as {"appType":"Android"} instead of using
			// the message argument; on a JSONException the trace is printed and no request is
			// sent.
			JSONObject obj=new JSONObject();
			try {
				obj.put("appType", "Android");
				networkFrame.checkVersion(Constants.URL_CheckVersion, obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(reqmsg.getAction()==EventType.ACTION_Load_AppConfig)
		{
			networkFrame.loadAppConfig(Constants.URL_LoadAppConfig, "");
		}
		
	}

}
