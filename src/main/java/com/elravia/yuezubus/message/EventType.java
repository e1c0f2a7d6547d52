/*
 * Holds the int action codes that tag request and response messages; MessageCenter chooses its
 * work by comparing an action to these codes with ==, so no two may share a value.
 */
package com.elravia.yuezubus.message;

public final class EventType {
	public static final int ACTION_POST_DATA_ERROR = 0x4e20;	
	
	public static final int ACTION_GetToken = 29999;	//gettoken
	/**
	 * 0x7530 equals 30000, placing it between the neighbouring 29999 and 30001 codes.
	 */
	public static final int ACTION_BusTimeTableList = 0x7530;	
	public static final int ACTION_Bus_LoadStartCity = 30001;	
	public static final int ACTION_Check_Version = 30002;	
	public static final int ACTION_Load_AppConfig = 30003;	
	
	public static final int ACTION_LoadBusList = 0x2538;
	public static final int ACTION_LoadCity    = 0x2539;
	public static final int ACTION_appRegister = 0x253a;
	public static final int ACTION_appLongin = 0x253b;
	public static final int ACTION_getCheckCode = 0x253c;
	public static final int ACTION_addContact = 0x253d;
	public static final int ACTION_queryContact = 0x253e;
	public static final int ACTION_creatOrder = 0x253f;
	public static final int ACTION_submitOrder = 0x2540;
	public static final int ACTION_appLoginout = 0x2541;
	public static final int ACTION_weixinPay=0x2542;
	public static final int ACTION_queryMyOrder = 0x2543;
	public static final int ACTION_queryOrderByNo = 0x2544;
	public static final int ACTION_selContactByNo = 0x2545;
	public static final int ACTION_AliPay = 0x2546;
	
	/**
	 * Private so the class is used only for its constants.
	 */
	private EventType()
	{
		
	}
}
