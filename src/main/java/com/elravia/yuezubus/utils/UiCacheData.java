package com.elravia.yuezubus.utils;

import com.elravia.yuezubus.data.CityInfo;
import com.elravia.yuezubus.data.ContactUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Data shared by the screens while the app runs.
 */
public class UiCacheData {
	/**
	 * Plain ArrayLists: change them only on the main thread, where adapters read them.
	 * PayContactListAdapter keeps a copy, so rebuild it after changes.
	 */
	public static List<ContactUser> S_Contactlist = new ArrayList<ContactUser>();
	public static List<CityInfo> S_Bus_StartCity = new ArrayList<CityInfo>();
}
