/*
 * Holds one card's URL, background ids and default flag.
 */
package com.telreza.listadapter;

/**
 * 云名片
 */
public class CardEntity {
	public String url;
	public String cardBgId;
	public String defaultCardBgId;
	public int defaultFlag;
}
