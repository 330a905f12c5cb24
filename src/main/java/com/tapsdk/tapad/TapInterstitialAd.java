package com.tapsdk.tapad;

/**
 * The interstitial ad's public types.
 */
public interface TapInterstitialAd {

    /**
     * Hears what a user does with an interstitial ad. The views only keep the host's listener.
     */
    interface InterstitialAdInteractionListener {
    }
}
