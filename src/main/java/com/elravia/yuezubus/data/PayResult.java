package com.elravia.yuezubus.data;

/**
 * Alipay PayTask result, a string like "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
	private String resultStatus;		//9000 成功, 8000 确认中
	private String result;				//同步返回需要验证的信息

	public PayResult(String rawResult) {
		// Parts are split on ';'. Parts that match neither prefix, such as memo, are skipped, and
		// a field stays null when its part is absent.
		String[] params = rawResult.split(";");
		for (String param : params) {
			if (param.startsWith("resultStatus={")) {
				resultStatus = getValue(param, "resultStatus");
			} else if (param.startsWith("result={")) {
				result = getValue(param, "result");
			}
		}
	}

	// text between "key={" and the closing brace
	private String getValue(String param, String key) {
		String prefix = key + "={";
		// Ends at the last '}', so braces inside the value are kept: "result={a{b}}" gives "a{b}".
		return param.substring(prefix.length(), param.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
