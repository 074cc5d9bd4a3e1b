package viewer;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * TextWatcher whose kind says what it follows. Kind 0: the name field of the home page's
 * new-project dialog; typing clears the error shown on its TextInputLayout.
 */
public final class UrlTextWatcher implements TextWatcher {
    public final int kind;
    public final Object target;

    public UrlTextWatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                TextInputLayout layout = (TextInputLayout) target;
                if (layout != null) {
                    layout.setError(null);
                }
                break;
            case 3: {
                // Word viewer (learn): find as you type; an empty query clears the highlights and
                // the counter. FindResultListener 2 shows the counter when the search ends.
                com.ixsator.htmlviewer.WordViewerActivity activity = (com.ixsator.htmlviewer.WordViewerActivity) target;
                String query = s.toString();
                if (query.isEmpty()) {
                    activity.webView.clearMatches();
                    activity.matchCountView.setText("");
                } else {
                    activity.webView.findAllAsync(query);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
