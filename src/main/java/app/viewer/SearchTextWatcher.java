/*
 * Keeps the search screen in step with the query field. On each text change it tells the search
 * listener whether there is text, turns search mode on or off at the edges between empty and
 * non-empty, and toggles the clear button, clear icon, hint and history views. Only onTextChanged
 * does any work.
 */
package app.viewer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.ixsator.htmlviewer.FirstFragment;

import dispatch.SearchStateListener;

public final class SearchTextWatcher implements TextWatcher {
    public final FirstFragment fragment;
    public final Button clearButton;

    public SearchTextWatcher(FirstFragment fragment, Button clearButton) {
        this.fragment = fragment;
        this.clearButton = clearButton;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean hasText = s != null && s.length() > 0;
        // hadText holds on any insertion that replaced nothing into a non-empty field, such as
        // typing a second letter (before 0, length 2). The searchActive check below stops search
        // mode from being entered again. noText holds when a change that replaced text leaves the
        // field empty.
        boolean hadText = before == 0 && s.length() > 0;
        boolean noText = s.length() == 0 && before > 0;

        FirstFragment frag = fragment;
        SearchStateListener listener = frag.searchListener;
        if (listener != null) {
            // The listener is told on every change, not only at the transitions.
            listener.onSearchActiveChanged(hasText);
        }

        if (hadText && !frag.searchActive) {
            frag.setSearchMode(true);
            frag.searchActive = true;
        } else if (noText && frag.searchActive) {
            frag.setSearchMode(false);
            frag.searchActive = false;
        }

        Button clear = clearButton;
        if (hasText) {
            // Views are changed only when their visibility differs, so repeated keystrokes leave
            // them alone.
            if (clear != null && clear.getVisibility() == View.GONE) {
                clear.setVisibility(View.VISIBLE);
                clear.setAlpha(1.0f);
            }
            if (frag.clearIcon != null && frag.clearIcon.getVisibility() == View.GONE) {
                frag.clearIcon.setVisibility(View.VISIBLE);
            }
            if (frag.hintView != null && frag.hintView.getVisibility() == View.VISIBLE) {
                frag.hintView.setVisibility(View.GONE);
            }
            if (frag.historyView != null && frag.historyView.getVisibility() == View.VISIBLE) {
                frag.historyView.setVisibility(View.GONE);
            }
        } else {
            if (clear != null && clear.getVisibility() == View.VISIBLE) {
                clear.setVisibility(View.GONE);
                // Alpha drops to 0 with GONE and returns to 1 with VISIBLE, so a button that
                // reappears is fully opaque.
                clear.setAlpha(0.0f);
            }
            if (frag.clearIcon != null && frag.clearIcon.getVisibility() == View.VISIBLE) {
                frag.clearIcon.setVisibility(View.GONE);
            }
            // An empty field clears the results and shows the history on every such change, with
            // no visibility check.
            frag.resetSearchResults();
            if (frag.historyView != null) {
                frag.historyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence chars, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
