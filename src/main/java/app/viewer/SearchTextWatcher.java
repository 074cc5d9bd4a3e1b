package app.viewer;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.ixsator.htmlviewer.FirstFragment;

import dispatch.SearchStateListener;

/**
 * Reacts only in onTextChanged. It flips search mode and shows or hides the clear, hint and
 * history views.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final FirstFragment fragment;
    public final Button clearButton;

    public SearchTextWatcher(FirstFragment fragment, Button clearButton) {
        this.fragment = fragment;
        this.clearButton = clearButton;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // hadText is true only when text appears without replacing any, for example typing the
        // first character: before 0, length 1. noText is true only when deletion empties the
        // field.
        boolean hasText = s != null && s.length() > 0;
        boolean hadText = before == 0 && s.length() > 0;
        boolean noText = s.length() == 0 && before > 0;

        FirstFragment frag = fragment;
        // The listener hears every change, even when search mode does not flip.
        SearchStateListener listener = frag.searchListener;
        if (listener != null) {
            listener.onSearchActiveChanged(hasText);
        }

        // searchActive ensures setSearchMode runs once per transition.
        if (hadText && !frag.searchActive) {
            frag.setSearchMode(true);
            frag.searchActive = true;
        } else if (noText && frag.searchActive) {
            frag.setSearchMode(false);
            frag.searchActive = false;
        }

        Button clear = clearButton;
        if (hasText) {
            // 8 is View.GONE and 0 is View.VISIBLE.
            if (clear != null && clear.getVisibility() == 8) {
                clear.setVisibility(0);
                clear.setAlpha(1.0f);
            }
            if (frag.clearIcon != null && frag.clearIcon.getVisibility() == 8) {
                frag.clearIcon.setVisibility(0);
            }
            if (frag.hintView != null && frag.hintView.getVisibility() == 0) {
                frag.hintView.setVisibility(8);
            }
            if (frag.historyView != null && frag.historyView.getVisibility() == 0) {
                frag.historyView.setVisibility(8);
            }
        } else {
            if (clear != null && clear.getVisibility() == 0) {
                clear.setVisibility(8);
                clear.setAlpha(0.0f);
            }
            if (frag.clearIcon != null && frag.clearIcon.getVisibility() == 0) {
                frag.clearIcon.setVisibility(8);
            }
            // Emptying the field clears results and always shows history. The hint is not restored
            // here.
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
