/*
 * Two startup jobs share one Runnable, and each constructor fixes its mode: the MainActivity
 * constructor sets mode 0 and the PdfViewerActivity constructor sets mode 1. The shared fields a
 * and gate mean different things in each mode. In mode 0, a is the AdView and gate is the premium
 * flag. In mode 1, a is the File and gate decides whether that file is opened instead of the
 * activity's pdfUri.
 */
package app.viewer;

import android.net.Uri;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.PdfViewerActivity;

import java.io.File;

import androidx.appcompat.app.AppCompatActivity;

import app.dispatch.TaskRunner;

// mode 0 (MainActivity) starts a background task and loads the banner ad
// unless premium; mode 1 (PdfViewerActivity) opens the given file or the
// original URI while the activity is still alive.
public final class ActivityStartupRunnable implements Runnable {
    public final int mode;
    public final AppCompatActivity activity;
    public final Object a;
    public final boolean gate;

    public ActivityStartupRunnable(MainActivity activity, AdView adView, boolean isPremium) {
        this.mode = 0;
        this.activity = activity;
        this.a = adView;
        this.gate = isPremium;
    }

    public ActivityStartupRunnable(PdfViewerActivity activity, boolean showFromAssets, File filePath) {
        this.mode = 1;
        this.activity = activity;
        this.gate = showFromAssets;
        this.a = filePath;
    }

    @Override
    public void run() {
        int mode = this.mode;
        Object a = this.a;
        boolean gate = this.gate;
        AppCompatActivity baseActivity = this.activity;
        // Any mode other than 0 takes the default branch, so the casts there assume a
        // PdfViewerActivity and a File.
        switch (mode) {
            case 0:
                MainActivity activity = (MainActivity) baseActivity;
                AdView adView = (AdView) a;
                boolean isPremium = gate;
                // The background task starts on every mode 0 run, premium or not; only the ad
                // depends on the flag.
                new Thread(new TaskRunner(22, activity)).start();
                if (adView != null && !isPremium) {
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    adView.loadAd(requestBuilder.build());
                    adView.setOnClickListener(new MainActivityClickListener(activity, 1));
                    return;
                }
                return;
            default:
                PdfViewerActivity activity2 = (PdfViewerActivity) baseActivity;
                File filePath = (File) a;
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    if (gate) {
                        // The file is stored in tempFile before openPdf receives its file Uri.
                        activity2.tempFile = filePath;
                        activity2.openPdf(Uri.fromFile(filePath));
                    } else {
                        activity2.openPdf(activity2.pdfUri);
                    }
                    return;
                }
                return;
        }
    }
}
