/*
 * Touch listener whose behaviour depends on an integer kind, and it never consumes an event. Kind
 * 0 hands every touch to the delegate's clickSignals object when one exists. Any other kind gives
 * a popup press-and-hold: pressing inside the showing popup schedules the controller's touch task
 * after 250 ms, and releasing removes it.
 */
package ads.webview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.gms.internal.ads.n5_2;

import popup.PopupListController;
import popup.PopupTouchTask;

public final class PopupTouchListener implements View.OnTouchListener {
    // Selects which owner this listener serves.
    public final int kind;
    public final Object delegate;

    public PopupTouchListener(int kind, Object delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                n5_2 signals = ((AdWebViewController) this.delegate).clickSignals;
                if (signals != null) {
                    signals.b.h(motionEvent);
                }
                return false;
            default:
                PopupListController controller = (PopupListController) this.delegate;
                PopupTouchTask task = controller.touchTask;
                Handler handler = controller.handler;
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // On ACTION_DOWN inside the popup's bounds, measured in the touched view's
                // coordinates, the task is posted. For example, with a 300×200 popup, a press at
                // (310, 50) posts nothing.
                if (action == 0) {
                    PopupWindow popupWindow = controller.popupWindow;
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < controller.popupWindow.getWidth() && y >= 0 && y < controller.popupWindow.getHeight()) {
                        handler.postDelayed(task, 250L);
                        return false;
                    }
                }
                // ACTION_UP removes the task, so a release within 250 ms stops it from running.
                if (action == 1) {
                    handler.removeCallbacks(task);
                    return false;
                }
                return false;
        }
    }
}
