/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: shares a link with
 * Android's own share intent (ACTION_SEND, the link as text), started from the activity.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void show(ShareLinkContent content, Mode mode) {
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, content.getContentUrl().toString());
		activity.startActivity(send);
	}

	public enum Mode {
		AUTOMATIC
	}
}
