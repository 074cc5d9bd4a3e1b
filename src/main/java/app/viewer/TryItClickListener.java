package app.viewer;

import android.content.Intent;
import android.view.View;

import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.TryItActivity;

/**
 * Click handler for the try-it screen's buttons. The type field picks the action.
 */
public final class TryItClickListener implements View.OnClickListener {
    // 0 = open the entered code in the main screen, otherwise close the screen
    public final int type;
    public final TryItActivity activity;

    public TryItClickListener(TryItActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                TryItActivity activity = this.activity;
                // The code opens only if BillingManager.isSubscribed passes. Otherwise the info dialog
                // is shown and the screen stays open.
                if (!BillingManager.isSubscribed(activity)) {
                    FileOpenUtils.showInfoDialog(activity);
                    return;
                }
                String code = activity.editor.getText().toString();
                // The code is handed over through a static field. It is written under the class
                // lock, so readers that take the same lock see the whole value.
                synchronized (WordConverterHelper.class) {
                    WordConverterHelper.cachedText = code;
                }
                // An existing MainActivity is reused and the screens above it are cleared.
                activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
