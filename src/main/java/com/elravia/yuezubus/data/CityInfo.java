package com.elravia.yuezubus.data;

/**
 * 城市 (type "s" 出发城市, "e" 到达城市)
 */
public class CityInfo {
	/**
	 * A plain holder; nothing here checks name or type.
	 */
	private String name;		//城市名称
	private String type;		//s / e

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
