// Stand-in for the ad service's listener: told when the stand-in interstitial has loaded.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here, unlike the real listener, which has further callbacks.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
