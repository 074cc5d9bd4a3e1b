/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which Maven
 * Central serves only at 19.0.1 (without this API) and whose ad service these machines lack.
 * It holds only the members the app calls; it shows no ad: every load ends without an ad.
 */
package com.google.android.gms.ads;

/** An ad request; carries nothing. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
