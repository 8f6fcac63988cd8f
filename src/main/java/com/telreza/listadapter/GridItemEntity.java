/*
 * An immutable pair of a grid cell's title and icon resource id, both fixed at construction.
 */
package com.telreza.listadapter;

/**
 * 九宫格一项：标题与图标资源id
 */
public class GridItemEntity {
	private String title;
	private int imageId;

	public GridItemEntity(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public int getImageId() {
		return imageId;
	}
}
