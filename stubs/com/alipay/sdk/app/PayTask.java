/*
 * Stand-in for the Alipay SDK's PayTask, which is not served: no payment is made. It answers
 * unpaid ("4000") unless a test sets the status that pay() reports.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String sResultStatus = "4000";

	public PayTask(Activity activity) {
	}

	// for tests only: the resultStatus that later pay() calls report
	public static void setResultStatus(String resultStatus) {
		sResultStatus = resultStatus;
	}

	/**
	 * orderInfo is ignored; the SDK sends it for payment.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + sResultStatus + "};memo={};result={}";
	}
}
