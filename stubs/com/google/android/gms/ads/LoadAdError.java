/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which Maven
 * Central serves only at 19.0.1 (without this API) and whose ad service these machines lack.
 * It holds only the members the app calls; it shows no ad: every load ends without an ad.
 */
package com.google.android.gms.ads;

/** Why a load ended without an ad. */
public final class LoadAdError {
}
