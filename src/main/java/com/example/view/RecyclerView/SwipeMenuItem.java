/*
 * Plain holder for one swipe menu button's look and size: background, icon, title, text color,
 * width, height and a hit rectangle. Each of these stays null or 0 until its setter is called.
 */
package com.example.view.RecyclerView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private Drawable background;
    private Drawable icon;
    private Rect hitRect;
    private String title;
    private int width;
    private int height;
    private int textColor;

    /**
     * The context argument is not stored.
     */
    public SwipeMenuItem(Context context) {}

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * 点击范围
     */
    public Rect getHitRect() {
        // Stays null until setHitRect is called.
        return hitRect;
    }

    public void setHitRect(Rect hitRect) {
        this.hitRect = hitRect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
