/*
 * On click, dismisses its dialog and then asks the MainActivity to run a FragmentActionConsumer on
 * its home fragment. The consumer is built with argument 1 when mode is 0 and with 0 for any other
 * mode.
 */
package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.MainActivity;

import androidx.appcompat.app.AlertDialog;

public final class DialogChoiceListener2 implements View.OnClickListener {
    public final int mode;

    public final AlertDialog dialog;

    public final MainActivity activity;

    public DialogChoiceListener2(AlertDialog alertDialog, MainActivity filePickerActivity, int i) {
        this.mode= i;
        this.dialog = alertDialog;
        this.activity = filePickerActivity;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The two branches differ only in the consumer's argument, and the mapping is inverted:
        // mode 0 passes 1, every other mode passes 0.
        switch (this.mode){
            case 0:
                this.dialog.dismiss();
                FragmentActionConsumer notRespondingRunnable = new FragmentActionConsumer(1);
                MainActivity filePickerActivity = this.activity;
                filePickerActivity.runOnHomeFragment(notRespondingRunnable);
                break;
            default:
                this.dialog.dismiss();
                FragmentActionConsumer notRespondingRunnable2 = new FragmentActionConsumer(0);
                MainActivity filePickerActivity2 = this.activity;
                filePickerActivity2.runOnHomeFragment(notRespondingRunnable2);

        }


    }
}
