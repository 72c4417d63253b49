package com.evvavo.blobbyvolley;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the ad container (mirrorLayout). The ad network itself is not part of the
 * game, so the container is the only thing shown. Callers run on any thread; the view change is
 * posted to the UI thread.
 */
public class BannerAdManager {
	private final Activity activity;
	private final View view;
	private volatile boolean visible;

	public BannerAdManager(Activity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void show() {
		setVisible(true);
	}

	public void showWhenLoaded() {
		setVisible(true);
	}

	public void showAd() {
		setVisible(true);
	}

	public void hide() {
		setVisible(false);
	}

	public void hideAd() {
		setVisible(false);
	}

	public boolean isAdVisible() {
		return visible;
	}

	/** Nothing visible changes: there is no ad to reload. */
	public void refresh() {
	}

	private void setVisible(final boolean value) {
		visible = value;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(value ? View.VISIBLE : View.GONE);
			}
		});
	}
}
