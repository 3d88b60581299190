/*
 * Holds the display settings for one swipe-menu entry: its title text, size and colour, an icon, a
 * background, a width, a height and an arbitrary tag. Every value is read back through plain
 * getters and setters, with no validation or conversion.
 */
package com.huawei.phsm.SwipeMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private String title;

	private int titleSize;

	private int titleColor;

	private Drawable icon;

	private Drawable background;

	private int width;

	private int height;

	private Object tag;

	/**
	 * The context argument is not stored. Every field starts at its Java default until a setter
	 * runs: null for the drawables, title and tag, and zero for the sizes, width, height and
	 * colour.
	 */
	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public Drawable getIcon() {
		return icon;
	}

	public Object getTag() {
		return tag;
	}

	public String getTitle() {
		return title;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

}
