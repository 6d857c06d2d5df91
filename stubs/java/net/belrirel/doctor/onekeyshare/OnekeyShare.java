/*
 * Stand-in for ShareSDK's one-key share module: show hands the title, the text and the link to
 * Android's share chooser (ACTION_SEND). Image, comment, site, platform and SSO settings belong
 * to the social platforms' own clients, which the chooser leaves to the app picked, so they are
 * not used.
 */
package net.belrirel.doctor.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title, titleUrl, text, url;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		String body = text == null ? "" : text;
		if (link != null && !body.contains(link))
			body = body + "\n" + link;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body);
		Intent chooser = Intent.createChooser(send, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
