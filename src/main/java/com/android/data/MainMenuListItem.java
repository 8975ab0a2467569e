/*
 * Pairs a row's label with its icon for a menu adapter; both are fixed at construction and every
 * item reports itself selectable.
 */
package com.android.data;

import android.graphics.drawable.Drawable;

/**
 * One row of a menu list: its text and icon.
 */
public class MainMenuListItem {

	private String mText;
	private Drawable mIcon;

	public MainMenuListItem(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public boolean isSelectable() {
		return true;
	}
}
