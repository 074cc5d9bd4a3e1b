package app.results;

import app.viewer.BillingManager;
import app.viewer.PurchaseCallback;
import app.viewer.ResultListener;

/**
 * Hands a boolean result on, on the main thread. Kind 3: the subscription state just saved by
 * a BillingManager (target), to its stateListeners. Kind 4: the result of startPurchase to its
 * PurchaseCallback (target). Kind 7: the project ZIP export result, on the ProjectEditorActivity (target).
 */
public final class ExportResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean value;

    public ExportResultRunnable(int kind, Object target, boolean value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                for (Object listener : ((BillingManager) target).stateListeners) {
                    ((ResultListener) listener).onResult(value);
                }
                break;
            case 4:
                if (target != null) {
                    ((PurchaseCallback) target).onDismissed(value);
                }
                break;
            case 7: {
                // Project ZIP export result, on the project editor (target).
                com.ixsator.htmlviewer.ProjectEditorActivity activity = (com.ixsator.htmlviewer.ProjectEditorActivity) target;
                com.google.android.material.snackbar.Snackbar.make(activity.findViewById(com.ixsator.htmlviewer.R.id.main),
                        value ? com.ixsator.htmlviewer.R.string.project_exported : com.ixsator.htmlviewer.R.string.export_file_failed,
                        com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
                break;
            }
        }
    }
}
