/*
 * Turns WebView find-in-page results into UI updates for one of two screens, chosen by the int
 * given at construction. Values 0 and 1 both treat the target as an HtmlViewPage, feeding its
 * search cursor and showing or hiding its search panel. Every other value treats the target as a
 * WordViewerActivity and writes a match counter into its text view. The target is cast on every
 * callback, so type and target must agree or a ClassCastException follows.
 */
package app.viewer;

import android.webkit.WebView;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.WordViewerActivity;

import search.SearchCursor;

public final class FindResultListener implements WebView.FindListener {
    public final Object target;
    public final int type;

    public FindResultListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * WebView passes a 0-based active match ordinal (activeMatchOrdinal), the match count
     * (numberOfMatches), and whether counting has finished (isDoneCounting).
     */
    @Override // android.webkit.WebView.FindListener
    public final void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
        int i3 = this.type;
        // Stays 0 when there are no matches, so the cursor shows 0 of 0 rather than 1 of 0.
        int shownOrdinal = 0;
        Object obj = this.target;
        switch (i3) {
            case 0:
                HtmlViewPage htmlViewPage = (HtmlViewPage) obj;
                // Results are ignored until counting finishes, so partial counts never reach the
                // cursor or the panel.
                if (isDoneCounting) {
                    SearchCursor searchCursor = htmlViewPage.searchCursor;
                    if (searchCursor != null) {
                        if (numberOfMatches > 0) {
                            // Converts to 1-based for display: active ordinal 2 with 5 matches
                            // gives 3 of 5.
                            shownOrdinal = activeMatchOrdinal + 1;
                        }
                        searchCursor.updateCount(shownOrdinal, numberOfMatches);
                    }
                    if (numberOfMatches > 0) {
                        htmlViewPage.showSearchPanel();
                    } else {
                        htmlViewPage.hideSearchPanel();
                        // The no-matches message is suppressed while webSearchActive is set, but
                        // the panel is hidden either way.
                        if (!htmlViewPage.webSearchActive) {
                            DocumentUtils.showMessage(htmlViewPage.getView(), R.string.sheet_no_matches, -1);
                        }
                    }
                }
                break;
            case 1:
                HtmlViewPage htmlViewPage2 = (HtmlViewPage) obj;
                if (isDoneCounting) {
                    SearchCursor searchCursor2 = htmlViewPage2.searchCursor;
                    if (searchCursor2 != null) {
                        if (numberOfMatches > 0) {
                            shownOrdinal = activeMatchOrdinal + 1;
                        }
                        searchCursor2.updateCount(shownOrdinal, numberOfMatches);
                    }
                    if (numberOfMatches > 0) {
                        htmlViewPage2.showSearchPanel();
                    } else {
                        htmlViewPage2.hideSearchPanel();
                        if (!htmlViewPage2.webSearchActive) {
                            DocumentUtils.showMessage(htmlViewPage2.getView(), R.string.sheet_no_matches, -1);
                        }
                    }
                }
                break;
            default:
                WordViewerActivity wordViewerActivity = (WordViewerActivity) obj;
                if (!isDoneCounting) {
                    int i4 = WordViewerActivity.STATE_IDLE;
                    wordViewerActivity.getClass();
                } else if (numberOfMatches > 0) {
                    // Same 1-based shift as above, so ordinal 0 of 4 matches is shown as 1 and 4;
                    // with no matches both numbers are 0.
                    wordViewerActivity.matchCountView.setText(wordViewerActivity.getString(R.string.word_match_count, Integer.valueOf(activeMatchOrdinal + 1), Integer.valueOf(numberOfMatches)));
                } else {
                    wordViewerActivity.matchCountView.setText(wordViewerActivity.getString(R.string.word_match_count, 0, 0));
                }
                break;
        }
    }
}
