/*
 * Editor-action handler shared by three text fields, picked by mode. Mode 0 loads the typed text
 * as a URL or search in WebViewAct and hides the keyboard. Mode 1 runs a WebViewAct search. Any
 * other mode jumps to the next find-in-page match in WordViewerActivity's web view. The target is
 * cast by mode, so the mode given to the constructor must match the target's type.
 */
package app.viewer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixsator.htmlviewer.WebViewAct;
import com.ixsator.htmlviewer.WordViewerActivity;

public final class EditorActionListener implements TextView.OnEditorActionListener
{
    public final int mode;
    public final Object target;

    public EditorActionListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent e) {

        switch (mode) {

            case 0:
                WebViewAct web = (WebViewAct) target;

                // A hardware Enter arrives as a KeyEvent, while the soft keyboard's Go button
                // sends IME_ACTION_GO, possibly with a null event; both count as submit.
                boolean isEnterKey = false;
                if (e != null && e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    isEnterKey = true;
                }

                if (actionId == EditorInfo.IME_ACTION_GO || isEnterKey) {
                    // Null text is passed on as an empty string rather than null.
                    web.loadUrlOrSearch(v.getText() != null ? v.getText().toString() : "");
                    web.urlField.clearFocus();
                    if (web.getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) web.getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                    // Returning true consumes the action so the field does not also process it;
                    // any other action returns false.
                    return true;
                }
                return false;

            case 1:
                WebViewAct act = (WebViewAct) target;

                boolean handled = false;
                if (e != null && e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }

                if (actionId == EditorInfo.IME_ACTION_GO || handled) {
                    String qr = v.getText() != null ? v.getText().toString() : "";
                    act.performSearch(qr);
                    handled = true;
                }
                return handled;

            default:
                WordViewerActivity act2 = (WordViewerActivity) target;
                boolean done = false;
                // Only the Search action advances; findNext(true) searches forward.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    act2.webView.findNext(true);
                    done = true;
                }
                return done;
        }
    }

}
