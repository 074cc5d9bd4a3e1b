/*
 * Stores the loaded interstitial ad on the page's adLoader field and sets that field to null when
 * loading fails.
 */
package app.viewer;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixsator.htmlviewer.HtmlViewPage;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final HtmlViewPage page;

    public InterstitialLoadCallback(HtmlViewPage htmlViewPage) {
        this.page = htmlViewPage;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        // Any previously stored ad is dropped here as well.
        this.page.adLoader = null;
    }

    @Override // com.google.android.gms.ads.AdLoadCallback
    public final void onAdLoaded(InterstitialAd obj) {
        InterstitialAd adResult = obj;
        this.page.adLoader = adResult;
    }
}
