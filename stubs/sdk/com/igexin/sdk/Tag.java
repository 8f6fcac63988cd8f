// Stand-in for the Getui Tag: a named push tag.
package com.igexin.sdk;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
