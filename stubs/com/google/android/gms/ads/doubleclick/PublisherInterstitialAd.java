/*
 * Stand-in for Google Ad Manager (an ad service, not rebuilt here): a full-screen ad that, like
 * InterstitialAd here, always answers "no fill".
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) {
        super(context);
    }
}
