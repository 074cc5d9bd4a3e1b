/*
 * Key listener for the path field of FirstFragment. A key-down Enter opens the typed path. A
 * key-down Back clears focus, hides the keyboard and the suggestion list, then either collapses
 * the expanded panel or scrolls the scroll view back to its origin. Enter returns false so the
 * field still receives the key, while Back returns true so nothing else also handles it.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;

import com.ixsator.htmlviewer.FirstFragment;

public final class BackKeyListener implements View.OnKeyListener
{
    public final FirstFragment fragment;

    public BackKeyListener(FirstFragment fragment ) {
        this.fragment = fragment;
    }


    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent e) {
        FirstFragment frag = fragment;

        // Enter opens the path but returns false, so the event still goes on to the view's default
        // handling.
        if (e.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            frag.openEnteredPath();
            return false;
        }
        // Past this point only key-down of Back is handled; key-up events and all other keys fall
        // through with false.
        if (e.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        Activity act = frag.getActivity();
        // Back is consumed with true even when the fragment is detached, so no other handler
        // reacts to it.
        if (act == null || !frag.isAdded()) {
            Log.e("FirstFragment", "handleBackButtonPress: Fragment not attached");
            return true;
        }
        frag.urlInput.clearFocus();

        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(frag.urlInput.getWindowToken(), 0);
        }
        frag.urlInput.dismissDropDown();
        // The panel is collapsed through setPanelExpanded(false) and the flag is cleared here as
        // well, so the next Back press takes the scroll branch instead.
        if (frag.panelExpanded) {
            frag.setPanelExpanded(false);
            frag.panelExpanded = false;
        } else {
            NestedScrollView scroll = frag.scrollView;
            if (scroll != null) {
                // Scrolling by the negative of the current offsets ends at (0,0); for example,
                // scrollY 840 gives smoothScrollBy(0, -840).
                scroll.smoothScrollBy(0 - scroll.getScrollX(), 0 - scroll.getScrollY());
            }
        }
        return true;
    }

}
