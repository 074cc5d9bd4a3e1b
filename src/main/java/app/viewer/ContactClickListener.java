/*
 * Handles taps on the three contact cards of the feedback dialog, with the action picked by the
 * mode given at construction: 0 opens a web page in a browser, 1 starts an e-mail with a preset
 * subject, and any other value opens the pre-rating flow. Every branch dismisses the owning
 * dialog, whether or not an app was found to handle the intent.
 */
package app.viewer;

import android.content.Intent;
import android.view.View;

import com.ixsator.htmlviewer.PreRatingDialog;

public final class ContactClickListener implements View.OnClickListener {
    public final int mode;
    public final FeedbackDialog owner;

    public ContactClickListener(FeedbackDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
            FeedbackDialog dlg = owner;
            Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://studio.example"));
            try {
                dlg.startActivity(browser);
            } catch (Exception e) {
                // Silently ignore if no browser is available
            }
            dlg.dismiss();
            return;
        }
        case 1: {
            FeedbackDialog dlg = owner;
            String fallback = "mailto:contact@studio.example";
            String subj = "HTML & File Viewer App";
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The subject is URI-encoded so that its spaces and ampersand survive inside the
            // mailto query string.
            intent.setData(android.net.Uri.parse(fallback + "?subject=" + android.net.Uri.encode(subj)));
            try {
                dlg.startActivity(intent);
                dlg.dismiss();
            } catch (Exception e) {
                // No e-mail app for SENDTO: retry with the plain mailto address
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(fallback));
                try {
                    dlg.startActivity(fallbackIntent);
                } catch (Exception ignored) {}
                dlg.dismiss();
            }
            return;
        }
        default: {
            FeedbackDialog dlg = owner;
            // The activity is looked up after dismissal through requireActivity, which throws if
            // the fragment is no longer attached.
            dlg.dismiss();
            // Show the pre-rating dialog (PreRatingDialog)
            PreRatingDialog.showIfAppropriate(dlg.requireActivity());
            return;
        }
        }
    }
}
