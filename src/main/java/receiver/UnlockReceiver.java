package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixsator.htmlviewer.HtmlViewerApplication;

/**
 * kind 10: once the user unlocks the device, the application applies its theme and language (its
 * preferences could not be read before) and stops listening.
 */
public final class UnlockReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public UnlockReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        HtmlViewerApplication application = (HtmlViewerApplication) target;
        application.unregisterReceiver(this);
        application.applyThemeAndLanguage();
    }
}
