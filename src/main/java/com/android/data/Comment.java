/*
 * Holds one comment's text fields as strings plus an avatar bitmap. Every string starts empty, so
 * reading one before it is set gives "" and never null. The bitmap is the exception.
 */
package com.android.data;

import android.graphics.Bitmap;

/**
 * Data holder for one comment on a track. The strings start empty, since CommentXmlHandler
 * appends to some of them.
 */
public class Comment {

	private String id = "";
	private String userName = "";
	private String commentBody = "";
	private String avatarurl = "";
	private String createdAt = "";
	private String timeStamp = "";
	/**
	 * Null until setAvatarBitmap stores an image, so anything drawing the avatar must handle null.
	 */
	private Bitmap avatarBitmap = null;

	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCommentBody() {
		return commentBody;
	}
	public void setCommentBody(String commentBody) {
		this.commentBody = commentBody;
	}
	public String getAvatarurl() {
		return avatarurl;
	}
	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public String getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
	public Bitmap getAvatarBitmap() {
		return avatarBitmap;
	}
	public void setAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}
}
