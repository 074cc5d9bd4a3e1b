package app.viewer;

import aderrors.LoadAdError;
import adload.AdLoadCallback;
import adload.AdResult;
import com.google.android.gms.internal.ads.va;
import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * page.adLoader always holds the latest loaded ad. A failed load clears it, so the page never
 * keeps an ad after a failure.
 */
public final class InterstitialLoadCallback extends AdLoadCallback {
    public final HtmlViewPage page;

    public InterstitialLoadCallback(HtmlViewPage htmlViewPage) {
        this.page = htmlViewPage;
    }

    @Override // adload.AdLoadCallback
    public final void onLoadFailed(LoadAdError loadAdError) {
        this.page.adLoader = null;
    }

    @Override // adload.AdLoadCallback
    public final void onLoadSuccess(Object obj) {
        AdResult adResult = (AdResult) obj;
        this.page.adLoader = (va) adResult;
    }
}
