/*
 * Routes a WordViewerActivity button click to the action chosen at construction: recreate the
 * activity, finish it, step backward or forward through WebView find matches, or clear the search.
 * Unknown actions clear the search.
 */
package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.WordViewerActivity;

/**
 * WordViewerActivity 的按鈕點擊監聽器，以 action 常數分派。
 */
public final class WordViewerActionListener implements View.OnClickListener {

    // ── Action 常數 ────────────────────────────────────────────────
    public static final int RELOAD_DOCUMENT   = 0;
    public static final int FINISH            = 1;
    public static final int EXPORT_PDF        = 2;
    public static final int FIND_PREVIOUS     = 3;
    public static final int FIND_NEXT         = 4;
    public static final int CLOSE_FIND_VIEW   = 5;

    public final WordViewerActivity activity;
    public final int               action;

    public WordViewerActionListener(WordViewerActivity activity, int action) {
        this.activity = activity;
        this.action   = action;
    }

    @Override
    public void onClick(View v) {
        WordViewerActivity activity = this.activity;
        switch (action) {
            case RELOAD_DOCUMENT:
                // Recreating is skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) activity.recreate();
                break;
            case FINISH:
                activity.finish();
                break;
            case EXPORT_PDF:
                activity.finish();
                break;
            case FIND_PREVIOUS:
                // findNext(false) moves to the previous match of the current find query and
                // findNext(true) to the next; both need webView to be non-null.
                activity.webView.findNext(false);
                break;
            case FIND_NEXT:
                activity.webView.findNext(true);
                break;
            case CLOSE_FIND_VIEW:
            default:
                activity.clearSearch();
                break;
        }
    }
}
