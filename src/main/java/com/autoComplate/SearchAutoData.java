/*
 * Holds one history entry's text, fixed at construction.
 */
package com.autoComplate;

/**
 * 一条搜索历史
 */
public class SearchAutoData {
	private String content;

	public SearchAutoData(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
