/*
 * Holds a mutable pixel width and height; the no-argument constructor leaves both at zero until
 * the setters fill them in.
 */
package com.raldelor.client.util;

/**
 * A width and height in pixels (CUtil.imageScale).
 */
public class ImageSize {

	private int width;
	private int height;

	public ImageSize() {
	}

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
