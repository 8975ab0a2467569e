/*
 * Holds one group's identity, text and link fields as strings that start empty, plus a bitmap that
 * stays null until setBitmap is called. It has no behaviour beyond its getters and setters.
 */
package com.android.data;

import android.graphics.Bitmap;

/**
 * Data holder for one group. The strings start empty, since GroupXmlHandler appends to them.
 */
public class Group {

	private String id = "";
	private String name = "";
	private String shortDescp = "";
	private String artworkUrl = "";
	private String permalinkUrl = "";
	/**
	 * Null until an image is stored; the group list tests read only getName.
	 */
	private Bitmap bitmap = null;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortDescp() {
		return shortDescp;
	}
	public void setShortDescp(String shortDescp) {
		this.shortDescp = shortDescp;
	}
	public String getArtworkUrl() {
		return artworkUrl;
	}
	public void setArtworkUrl(String artworkUrl) {
		this.artworkUrl = artworkUrl;
	}
	public String getPermalinkUrl() {
		return permalinkUrl;
	}
	public void setPermalinkUrl(String permalinkUrl) {
		this.permalinkUrl = permalinkUrl;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
