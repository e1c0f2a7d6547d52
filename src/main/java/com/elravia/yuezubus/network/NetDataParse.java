/*
 * Converts JSON reply strings from the server into the app's data objects, one static method per
 * kind of reply. Every method creates its result first and fills it inside a try block, so errors
 * of the caught type are printed rather than thrown: the caller gets an empty list, a list cut
 * short at the failing element, or an object holding only the fields set before the failure.
 * Replies are bare JSON arrays or objects, a {state, msg, data} envelope, or an {errorCode,
 * resObject} envelope. Order and timetable timestamps arrive in seconds and are multiplied by 1000
 * before use as milliseconds.
 */
package com.elravia.yuezubus.network;

import com.elravia.yuezubus.data.CityInfo;
import com.elravia.yuezubus.data.ContactUser;
import com.elravia.yuezubus.data.CreatOrderInfo;
import com.elravia.yuezubus.data.MyOrderInfo;
import com.elravia.yuezubus.data.RegInfo;
import com.elravia.yuezubus.data.SubmitOrderInfo;
import com.elravia.yuezubus.data.Token;
import com.elravia.yuezubus.data.UpgradeInfo;
import com.elravia.yuezubus.data.WeixinParam;
import com.elravia.yuezubus.data.YuezuBusItem;
import com.elravia.yuezubus.data.bus.BusTimeTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDataParse {
	
	/**
	 * A non-zero state keeps only msg and state; with state 0 the data object's numberCn, detail
	 * and packageAdrr are copied, and a missing data key makes getJSONObject throw, leaving those
	 * fields unset.
	 */
	public static UpgradeInfo parse_upgrade(String data)
	{
		UpgradeInfo info=new UpgradeInfo();
		
		try {
			JSONObject obj=new JSONObject(data);
			String msg=obj.getString("msg");
			int state=obj.getInt("state");
			info.setMsg(msg);
			info.setState(state);
			if(state==0)
			{
				JSONObject oderObj=obj.getJSONObject("data");
				if(oderObj!=null)
				{
					String numberCn=oderObj.getString("numberCn");
					info.setNumberCn(numberCn);
					String detail=oderObj.getString("detail");
					info.setDetail(detail);
					String  packageAdrr=oderObj.getString("packageAdrr");
					info.setPackageAdrr(packageAdrr);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return	info;	
	}
	
	/**
	 * Reads a single order object, not an envelope; a missing key, or a ticketCode, ticketPwd or
	 * isElec value that is not a string (the casts at the end), is caught by the broad catch and
	 * stops filling at that field.
	 */
	public static MyOrderInfo parseOrderByNo(String data)
	{
		MyOrderInfo order=new MyOrderInfo();
		try {
			JSONObject obj=new JSONObject(data);
			order.setPk(obj.getInt("pk"));
            order.setOrderState(obj.getString("orderState"));
            order.setStartCity(obj.getString("startCity"));
            order.setEndCity(obj.getString("endCity"));
            order.setStartStation(obj.getString("startStation"));
            order.setEndStation(obj.getString("endStation"));
            
            // Seconds to milliseconds for Date: a value of 1500000000 becomes 1500000000000 ms
            // since the epoch.
            long startTime=(obj.getLong("startTime")*1000);
            order.setStartTime(new Date(startTime));
            
            long orderTotalPrice=obj.getLong("orderTotalPrice");
            order.setOrderTotalPrice(orderTotalPrice);
            
            Integer insurancePrice=obj.getInt("insurancePrice");
            order.setInsurancePrice(insurancePrice);
            
            String orderNo=obj.getString("orderNo");
            order.setOrderNo(orderNo);
            
            String payState=obj.getString("payState");
            order.setPayState(payState);
            
            long st=(obj.getLong("orderTime")*1000);
            order.setOrderTime(new Date(st));
            
            // Unlike parseMyOrderList, these three keys are required here and no default is filled
            // in for isElec.
            order.setTicketCode((String) obj.get("ticketCode"));
            order.setTicketPwd((String) obj.get("ticketPwd"));
            order.setIsElec((String) obj.get("isElec"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * Every element must be an object with the required keys; on the first failure the loop stops
	 * and the orders parsed so far are returned, so a bad third element leaves a list of two.
	 */
	public static List<MyOrderInfo> parseMyOrderList(String data)
	{
		List<MyOrderInfo> orderList=new ArrayList<MyOrderInfo>();
		try {
			JSONArray jsonArray=new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj=(JSONObject) jsonArray.get(i);	
				MyOrderInfo order=new MyOrderInfo();
				order.setPk(obj.getInt("pk"));
	            order.setOrderState(obj.getString("orderState"));
	            order.setPayState(obj.getString("payState"));
	            
	            order.setStartCity(obj.getString("startCity"));
	            order.setEndCity(obj.getString("endCity"));
	            order.setStartStation(obj.getString("startStation"));
	            order.setEndStation(obj.getString("endStation"));
	            
	            long startTime=(obj.getLong("startTime")*1000);
	            order.setStartTime(new Date(startTime));
	            
	            order.setOrderTotalPrice(obj.getLong("orderTotalPrice"));
	            
	            order.setOrderPrice(obj.getLong("orderPrice"));
	            
	            Integer insurancePrice=obj.getInt("insurancePrice");
	            order.setInsurancePrice(insurancePrice);
	            
	            String orderNo=obj.getString("orderNo");
	            order.setOrderNo(orderNo);
	            
	            long st=(obj.getLong("orderTime")*1000);
	            order.setOrderTime(new Date(st));
	            
	            order.setOrderTicketNum(obj.getInt("orderTicketNum"));
	            order.setBusTimeCode(obj.getString("busTimeCode"));
	            // Optional keys: ticketCode, ticketPwd and orderSitiCode stay unset when absent,
	            // while isElec and isCircle fall back to the strings "false" and "0".
	            if (obj.has("ticketCode")) {
	            	order.setTicketCode(obj.getString("ticketCode"));
				}
	            if (obj.has("ticketPwd")) {
	            	order.setTicketPwd(obj.getString("ticketPwd"));
				}
	            if (obj.has("isElec")) {
	            	order.setIsElec(obj.getString("isElec"));
				}else {
					order.setIsElec("false");
				}
	            if (obj.has("orderSitiCode")) {
	            	order.setOrderSitiCode(obj.getString("orderSitiCode"));
				}
	          //判断是否有这个字段
	            if (obj.has("isCircle")) {
	            	order.setIsCircle(obj.getString("isCircle"));
				}else {
					order.setIsCircle("0");
				}
				
				orderList.add(order);
			}	
			return orderList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderList;
	}
	
	
	
	
	public static List<YuezuBusItem> parse_LoadBusList(String data)
	{
		List<YuezuBusItem> busData=new ArrayList<YuezuBusItem>();
		try {
			JSONArray jsonArray=new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj=(JSONObject) jsonArray.get(i);	
				YuezuBusItem item=new YuezuBusItem();
				item.setPk(obj.getInt("pk"));
				item.setBbName(obj.getString("bbName"));
				// bbStartTime goes into Date unscaled, so it is taken as milliseconds, unlike the
				// startTime fields elsewhere in this class.
				long bbStartTime=obj.getLong("bbStartTime");
				Date date=new Date(bbStartTime);
				item.setBbStartTime(date);
				item.setBbRemainNum(obj.getInt("bbRemainNum"));
				item.setBbPrice(obj.getInt("bbPrice"));
				item.setBbStartStation(obj.getString("bbStartStation"));
				busData.add(item);
			}	
			return busData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return busData;
	}
	
	
	
	/**
	 * Expects a bare array of {name, type} objects; parse_LoadBusCity reads the same items from
	 * inside an errorCode envelope.
	 */
	public static List<CityInfo> parse_LoadCity(String data)
	{
		List<CityInfo> cityInfo=new ArrayList<CityInfo>();
		try {
			JSONArray jsonArray=new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj=(JSONObject) jsonArray.get(i);	
				CityInfo item=new CityInfo();
				item.setName(obj.getString("name"));
				item.setType(obj.getString("type"));
				cityInfo.add(item);
			}	
			return cityInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return cityInfo;
	}
	
	
	
	public static List<CityInfo> parse_LoadBusCity(String data)
	{
		List<CityInfo> cityInfo=new ArrayList<CityInfo>();
		try {
			JSONObject rootObj= new JSONObject(data) ;
			int errorCode=rootObj.getInt("errorCode");
			// Any errorCode other than 0 skips the array and returns the empty list, so callers
			// cannot tell a server error from an empty result.
			if(errorCode==0)
			{
				JSONArray jsonArray=rootObj.getJSONArray("resObject");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj=(JSONObject) jsonArray.get(i);	
					CityInfo item=new CityInfo();
					item.setName(obj.getString("name"));
					item.setType(obj.getString("type"));
					cityInfo.add(item);
				}	
				return cityInfo;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return cityInfo;
	}
	
	
	/**
	 * Copies errorCode, errorMsg and resObject as they are; if one is missing the later setters
	 * are skipped and the caught JSONException is only printed.
	 */
	public static Token parse_Token(String data)
	{
		Token token=new Token();
		try {
			JSONObject tokenObj= new JSONObject(data) ;
			token.setErrorCode(tokenObj.getInt("errorCode"));
			token.setErrorMsg(tokenObj.getString("errorMsg"));
			token.setResObject(tokenObj.getString("resObject"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return token;
		
	}
	
	/**
	 * Same pattern as parse_Token but for the {state, msg, data} envelope, with data kept as a raw
	 * string.
	 */
	public static RegInfo parse_Reg(String data)
	{
		RegInfo regInfo=new RegInfo();
		try {
			JSONObject tokenObj= new JSONObject(data) ;
			regInfo.setState(tokenObj.getInt("state"));
			regInfo.setMsg(tokenObj.getString("msg"));
			regInfo.setData(tokenObj.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return regInfo;
		
	}
	
	/**
	 * Only JSONException is caught, so an array element that is not an object throws
	 * ClassCastException to the caller instead of yielding a partial list.
	 */
	public static List<ContactUser> parse_queryOrderContact(String data)
	{
		List<ContactUser> listContact=new ArrayList<ContactUser>();
		try {
			JSONArray jsonArray=new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj=(JSONObject) jsonArray.get(i);	
				ContactUser user =new ContactUser();
				user.setPk(obj.getInt("pk"));
				user.setUser_id(obj.getString("user_id"));
				user.setContact_name(obj.getString("contact_name"));
				user.setContact_id(obj.getString("contact_id"));
				user.setContact_phone(obj.getString("contact_phone"));				
				
				listContact.add(user);
			}
			return listContact;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return listContact;
	}
	
	
	public static List<ContactUser> parse_queryContact(String data)
	{
		List<ContactUser> listContact=new ArrayList<ContactUser>();
		try {
			JSONArray jsonArray=new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj=(JSONObject) jsonArray.get(i);	
				ContactUser user =new ContactUser();
				user.setPk(obj.getInt("pk"));
				user.setUser_id(obj.getString("user_id"));
				user.setContact_name(obj.getString("contact_name"));
				user.setContact_id(obj.getString("contact_id"));
				user.setContact_phone(obj.getString("contact_phone"));
				
				
				// The first five contacts, indexes 0 to 4, are pre-checked and the rest unchecked:
				// seven contacts give statuses 1,1,1,1,1,0,0.
				if(i<5)
				{
					user.setCheckStatus(1);
				}else {
					user.setCheckStatus(0);
				}
				
				listContact.add(user);
			}
			return listContact;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return listContact;
	}	

	
	/**
	 * Reads the timetable from an {errorCode, resObject} envelope; as in parse_LoadBusCity a
	 * non-zero errorCode returns an empty list.
	 */
	public static List<BusTimeTable> parse_LoadBusTicketList(String data)
	{
		List<BusTimeTable> busData=new ArrayList<BusTimeTable>();
		try {
			JSONObject rootObj= new JSONObject(data) ;
			int errorCode=rootObj.getInt("errorCode");
			if(errorCode==0)
			{
				JSONArray jsonArray=rootObj.getJSONArray("resObject");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj=(JSONObject) jsonArray.get(i);	
					BusTimeTable item=new BusTimeTable();
					item.setId(obj.getInt("id"));
					item.setStartCityName(obj.getString("startCityName"));
					item.setDestCityName(obj.getString("destCityName"));
					item.setStartStationName(obj.getString("startStationName"));
					item.setDestStationName(obj.getString("destStationName"));
					
					long timestamp=obj.getLong("startTime");
					
					// Formats in the device's default time zone, so the same timestamp shows
					// different clock times on devices set to different zones; the seconds value
					// is multiplied to milliseconds first.
					SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startTime=sdr.format(new Date(timestamp*1000));
					item.setStartTime(startTime);
					item.setFullPrice(obj.getInt("fullPrice"));
					item.setHalfPrice(obj.getInt("halfPrice"));
					// Only the integer 1 counts as circular; 0 or any other value gives false.
					if(obj.getInt("is_circle")==1)
					{
						item.setIs_circle(true);
					}
					else {
						item.setIs_circle(false);
					}
					item.setCode(obj.getString("code"));
					item.setBusType(obj.getString("busType"));
					//剩余票数
					item.setRemainSeat(obj.getString("remainSeat"));
					//当前用户是否乘坐
					item.setUserStation(obj.getString("userStation"));
					busData.add(item);
				}	
				return busData;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return busData;
	}


	public static CreatOrderInfo parseCreateOrder(String data)
	{
		CreatOrderInfo info=new CreatOrderInfo();
		
		try {
			JSONObject obj=new JSONObject(data);
			String msg=obj.getString("msg");
			int state=obj.getInt("state");
			info.setMsg(msg);
			info.setState(state);
			// The order number is read only on state 0; otherwise the result carries just msg and
			// state.
			if(state==0)
			{
				JSONObject oderObj=obj.getJSONObject("data");
				if(oderObj!=null)
				{
					String orderNo=oderObj.getString("orderNo");
					info.setOrderNo(orderNo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return	info;
		
		
		
	}	
	
	
	public static SubmitOrderInfo parseSubmitOrder(String data)
	{
		SubmitOrderInfo info=new SubmitOrderInfo();
		
		try {
			JSONObject obj=new JSONObject(data);
			String msg=obj.getString("msg");
			int state=obj.getInt("state");
			info.setMsg(msg);
			info.setState(state);
			{
				JSONObject oderObj=obj.getJSONObject("data");
				if(oderObj!=null)
				{
					String tcode=oderObj.getString("ticketCode");
					info.setTicketCode(tcode);
					
					String tpsd=oderObj.getString("ticketPwd");
					info.setTicketPwd(tpsd);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return	info;
		
		
		
	}	
	
	
	public static WeixinParam parseWeixinParam(String data)
	{
		WeixinParam wxParam=new WeixinParam();
		
		// Preset failure values: if the string is not JSON or lacks msg or state, the caller still
		// sees state -2 with this message.
		wxParam.setMsg("参数解析异常");
		wxParam.setState(-2);
		
		try {
			
			JSONObject	json=new JSONObject(data);
			
			String msg=json.getString("msg");
			int state=json.getInt("state");
			
			
			wxParam.setMsg(msg);
			wxParam.setState(state);
			
			// With state 0 the data fields are assigned to the object getPayReq returns; a missing
			// key stops the copy midway, leaving state 0 with a partly filled request.
			if(state==0)
			{
				JSONObject param=(JSONObject) json.get("data");
				wxParam.getPayReq().appId=param.getString("appid") ;
				wxParam.getPayReq().partnerId =param.getString("partnerid") ;
				wxParam.getPayReq().prepayId=param.getString("prepayid");
				wxParam.getPayReq().nonceStr=param.getString("noncestr");
				wxParam.getPayReq().timeStamp=param.getString("timestamp");
				wxParam.getPayReq().packageValue =param.getString("package") ;
				wxParam.getPayReq().sign=param.getString("sign");
				// extData is a fixed string, not a server value.
				wxParam.getPayReq().extData			= "app data"; // optional
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return	wxParam;
		
		
	}
}
