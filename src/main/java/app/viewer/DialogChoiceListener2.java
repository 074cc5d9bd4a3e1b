package app.viewer;

import android.view.View;

import com.ixsator.htmlviewer.MainActivity;

import g.g_2;

public final class DialogChoiceListener2 implements View.OnClickListener {
    public final int mode;

    public final g_2 dialog;

    public final MainActivity activity;

    public DialogChoiceListener2(g_2 alertDialog, MainActivity filePickerActivity, int i) {
        this.mode= i;
        this.dialog = alertDialog;
        this.activity = filePickerActivity;
    }
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode){
            case 0:
                this.dialog.dismiss();
                FragmentActionConsumer notRespondingRunnable = new FragmentActionConsumer(1);
                MainActivity filePickerActivity = this.activity;
                filePickerActivity.runFragmentAction(notRespondingRunnable);
                break;
            default:
                this.dialog.dismiss();
                FragmentActionConsumer notRespondingRunnable2 = new FragmentActionConsumer(0);
                MainActivity filePickerActivity2 = this.activity;
                filePickerActivity2.runFragmentAction(notRespondingRunnable2);

        }


    }
}
