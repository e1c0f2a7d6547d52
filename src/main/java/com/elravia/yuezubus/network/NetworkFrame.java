/*
 * Sends request JSON to the server over HTTP and announces each reply on the default EventBus.
 * Each public method only pairs its EventType code with the shared post routine. post writes the
 * JSON as a UTF-8 POST body, reads the whole body of a 200 reply, and then posts one
 * ResponseMessage carrying that code. post blocks the calling thread for the full exchange, so on
 * Android it must run off the main thread. Subscribers can tell replies apart only by the action
 * code.
 */
package com.elravia.yuezubus.network;

import android.util.Log;

import com.elravia.yuezubus.message.EventType;
import com.elravia.yuezubus.message.ResponseMessage;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends each request's JSON to the server and posts the reply body on the EventBus as a
 * ResponseMessage with the action's code; the arg is null when the request fails.
 */
public class NetworkFrame {

	public void LoadBusList(String url, String json) {
		post(EventType.ACTION_LoadBusList, url, json);
	}

	public void LoadCity(String url, String json) {
		post(EventType.ACTION_LoadCity, url, json);
	}

	public void AppLogin(String url, String json) {
		post(EventType.ACTION_appLongin, url, json);
	}

	public void AppRegiter(String url, String json) {
		post(EventType.ACTION_appRegister, url, json);
	}

	public void GetCheckCode(String url, String json) {
		post(EventType.ACTION_getCheckCode, url, json);
	}

	public void BusTimeTable(String url, String json) {
		post(EventType.ACTION_BusTimeTableList, url, json);
	}

	public void LoadBusCity(String url, String json) {
		post(EventType.ACTION_Bus_LoadStartCity, url, json);
	}

	public void addContact(String url, String json) {
		post(EventType.ACTION_addContact, url, json);
	}

	public void queryContact(String url, String json) {
		post(EventType.ACTION_queryContact, url, json);
	}

	public void creatOrder(String url, String json) {
		post(EventType.ACTION_creatOrder, url, json);
	}

	public void submitOrder(String url, String json) {
		post(EventType.ACTION_submitOrder, url, json);
	}

	public void logout(String url, String json) {
		post(EventType.ACTION_appLoginout, url, json);
	}

	public void weixinpay(String url, String json) {
		post(EventType.ACTION_weixinPay, url, json);
	}

	public void queryMyOrder(String url, String json) {
		post(EventType.ACTION_queryMyOrder, url, json);
	}

	public void queryyOrderByNo(String url, String json) {
		post(EventType.ACTION_queryOrderByNo, url, json);
	}

	public void selectContactOrderByNo(String url, String json) {
		post(EventType.ACTION_selContactByNo, url, json);
	}

	public void alipay(String url, String json) {
		post(EventType.ACTION_AliPay, url, json);
	}

	public void checkVersion(String url, String json) {
		post(EventType.ACTION_Check_Version, url, json);
	}

	public void loadAppConfig(String url, String json) {
		post(EventType.ACTION_Load_AppConfig, url, json);
	}

	private void post(int action, String url, String json) {
		// This stays null for any non-200 status or exception, and that null is the failure signal
		// subscribers receive.
		String body = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Both values are in milliseconds: up to 10 s to connect and up to 20 s waiting on a
			// read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			// This must be set before getOutputStream so that a request body can be sent.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// A null json throws here and, like any exception, ends with a null body being posted.
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Only 200 counts as success; a 201 or 204 reply is logged and treated as a failure.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				// The bytes are decoded once, at the end, so a multi-byte character split across
				// two 4096-byte reads stays intact.
				body = buf.toString("UTF-8");
			} else {
				Log.i("NetworkFrame", url + " answered " + conn.getResponseCode());
			}
			conn.disconnect();
		} catch (Exception e) {
			Log.i("NetworkFrame", url + " failed: " + e);
		}
		// This sits outside the try, so a message goes out after success and failure alike.
		EventBus.getDefault().post(new ResponseMessage(action, body));
	}
}
