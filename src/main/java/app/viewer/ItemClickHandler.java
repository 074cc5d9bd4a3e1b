package app.viewer;

import com.ixsator.htmlviewer.FirstFragment;

/**
 * The callback of the home page's recent list (ItemListAdapter.callback): a tapped row is opened
 * on this fragment (ActionClickListener kind 12).
 */
public final class ItemClickHandler {
    public final FirstFragment fragment;

    public ItemClickHandler(FirstFragment fragment) {
        this.fragment = fragment;
    }
}
