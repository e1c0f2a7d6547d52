/*
 * Builds each endpoint URL once, at class load, as SERVER followed by a fixed path. The class
 * holds only constants and cannot be instantiated.
 */
package com.elravia.yuezubus.utils;

/**
 * Server addresses and the signing key. Every URL lies under SERVER, which the system property
 * "yuezubus.server" points at; by default it is this machine.
 */
public final class Constants {
	public static final String PRIVATE_KEY = "yuezu-private-key-2026";

	/**
	 * This is read once, when the class initializes. Setting the property later changes no URL,
	 * because each one below was already concatenated. With the property set to some base B,
	 * URL_loadCity is B followed by /app/loadCity.
	 */
	public static final String SERVER = System.getProperty("yuezubus.server", "http://127.0.0.1:8090");

	public static final String URL_loadBusList = SERVER + "/app/loadBusList";
	public static final String URL_loadCity = SERVER + "/app/loadCity";
	public static final String URL_appRegister = SERVER + "/app/register";
	public static final String URL_appLongin = SERVER + "/app/login";
	public static final String URL_getCheckCode = SERVER + "/app/getCheckCode";
	public static final String URL_AddContact = SERVER + "/app/addContact";
	public static final String URL_QueryContact = SERVER + "/app/queryContact";
	public static final String URL_appLoginout = SERVER + "/app/logout";
	public static final String URL_appWeixinPay = SERVER + "/app/weixinPay";
	public static final String URL_appALiPay = SERVER + "/app/aliPay";
	public static final String URL_CheckVersion = SERVER + "/app/checkVersion";
	public static final String URL_LoadAppConfig = SERVER + "/app/loadAppConfig";

	/**
	 * Despite the name, this points at /bus/timeTable; URL_loadBusList is the /app path.
	 */
	public static final String BUS_URL_loadBusList = SERVER + "/bus/timeTable";
	public static final String BUS_URL_loadCity = SERVER + "/bus/loadCity";
	public static final String BUS_URL_creatOrder = SERVER + "/bus/creatOrder";
	public static final String BUS_URL_submitOrder = SERVER + "/bus/submitOrder";
	public static final String BUS_URL_queryMyOrder = SERVER + "/bus/queryMyOrder";
	public static final String BUS_URL_queryOrderByNo = SERVER + "/bus/queryOrderByNo";
	public static final String BUS_URL_selContactByNo = SERVER + "/bus/selContactByNo";

	private Constants() {
	}
}
