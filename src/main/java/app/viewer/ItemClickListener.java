/*
 * Handles taps on suggestion lists, with the host cast by mode. Mode 0 puts the chosen path into
 * FirstFragment's field, moves the cursor to its end, closes the dropdown and opens the path. Any
 * other mode runs a WebViewAct search with the item's text.
 */
package app.viewer;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.WebViewAct;

public final class ItemClickListener implements AdapterView.OnItemClickListener
{
    public final int mode;
    public final Fragment host;

    public ItemClickListener(int mode, Fragment host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        switch (mode) {
            case 0:
                FirstFragment fragment = (FirstFragment) host;
                // Mode 0 expects the adapter to hold strings; any other item type would throw a
                // ClassCastException here.
                String selectedPath = (String) parent.getItemAtPosition(position);

                fragment.urlInput.setText(selectedPath);
                fragment.urlInput.setSelection(selectedPath.length());
                fragment.urlInput.dismissDropDown();
                fragment.openEnteredPath();
                return;

            default:
                WebViewAct act = (WebViewAct) host;
                Object item = parent.getItemAtPosition(position);
                // Null items are skipped, so no search runs for them.
                if (item != null) {
                    act.performSearch(item.toString());
                }
        }
    }
}
