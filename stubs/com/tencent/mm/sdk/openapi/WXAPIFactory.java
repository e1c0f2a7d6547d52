/*
 * Stand-in for the WeChat SDK's WXAPIFactory, which is not served. WeChat is not installed here:
 * its API level is 0 and nothing is sent, unless a test sets the level; the last request handed
 * to sendReq is kept for tests.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static int sSupportApi = 0;
	private static PayReq sLastReq;

	// for tests only
	public static void setWXAppSupportAPI(int level) {
		sSupportApi = level;
	}

	// for tests only
	public static PayReq getLastReq() {
		return sLastReq;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return sSupportApi > 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				return sSupportApi;
			}

			@Override
			public boolean sendReq(PayReq req) {
				if (sSupportApi == 0) {
					return false;
				}
				sLastReq = req;
				return true;
			}
		};
	}
}
