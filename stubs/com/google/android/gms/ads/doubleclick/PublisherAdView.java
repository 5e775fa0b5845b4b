/*
 * Stand-in for Google Ad Manager (an ad service, not rebuilt here): a banner that, like AdView
 * here, always stays empty.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
