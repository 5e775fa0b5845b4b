/*
 * Stand-in for Google Ad Manager (an ad service, not rebuilt here): a request with custom
 * targeting. Like every request here it answers "no fill", so the targeting goes nowhere.
 */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

public class PublisherAdRequest extends AdRequest {

    public static class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
