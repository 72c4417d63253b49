package com.evvavo.blobbyvolley;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

import com.evvavo.blobbyvolley.game.Settings2;

/**
 * Asks for the promo dialog once: refresh posts message 40, and the handler calls
 * showPromoDialog on the main thread.
 */
public class PromoDialogHelper {
	private final Activity activity;
	private final Handler handler;

	public PromoDialogHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void refresh() {
		if (!Settings2.INSTANCE.promoShown) {
			handler.sendEmptyMessage(40);
		}
	}

	public void showPromoDialog() {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.promo_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		Settings2.INSTANCE.promoShown = true;
	}
}
