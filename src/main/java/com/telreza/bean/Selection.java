/*
 * A dropdown option with an id, a name and a support flag. toString returns the name so list
 * adapters show it. The no-argument constructor leaves all fields null.
 */
package com.telreza.bean;

/**
 * 下拉选择项
 */
public class Selection {
	private String id;
	private String name;
	private String isSupport;

	public Selection() {
	}

	public Selection(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsSupport() {
		return isSupport;
	}

	public void setIsSupport(String isSupport) {
		this.isSupport = isSupport;
	}

	/** 下拉框显示名称 */
	@Override
	public String toString() {
		return name;
	}
}
