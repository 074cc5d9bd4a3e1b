/*
 * Used as a home-fragment callback: accept casts its argument to FirstFragment and calls openLink
 * with the stored address and title.
 */
package app.viewer;

import androidx.core.util.Consumer;

import com.ixsator.htmlviewer.FirstFragment;

// Opens the given address on the home fragment.
public final class OpenLinkConsumer implements Consumer {
    public final String address;
    public final String title;

    public OpenLinkConsumer(String address, String title) {
        this.address = address;
        this.title = title;
    }

    @Override
    public void accept(Object fragment) {
        ((FirstFragment) fragment).openLink(address, title);
    }
}
