/*
 * Stand-in for the StartApp ad SDK (an ad service, not rebuilt): it shows no ad and only logs
 * that one was asked for.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void showAd() {
		Log.i("StartAppAd", "interstitial ad shown");
	}

	public void loadAd() {
	}
}
