/** 百度 Frontia 替身（stand-in）：分享的内容（标题、正文、链接、图片）。 */
package com.baidu.frontia.api;

import android.graphics.Bitmap;
import android.net.Uri;

public class FrontiaSocialShareContent {

	private String title;
	private String content;
	private String linkUrl;
	private Bitmap imageData;
	private Uri imageUri;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Bitmap getImageData() {
		return imageData;
	}

	public void setImageData(Bitmap imageData) {
		this.imageData = imageData;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
}
