/*
 * Runs one of four page updates, selected by mode, with a single text argument. Mode 0 starts a
 * find-in-page search on codeView. Mode 1 puts the stats line from PageStatsTask into the info bar
 * and shows the overlays that fit the current tab. Mode 2 stores a resolved source name. The
 * default mode encodes the text as a QR bitmap and returns either the bitmap or a failure message
 * through runOnUiThread.
 */
package app.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.tasks.TaskRunner;

import com.ixsator.htmlviewer.HtmlViewPage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class HtmlViewTask implements Runnable {

    public final int mode; // 0: find match, 1: find bar/action card, 2: resolved filename, 3: QR code
    public final HtmlViewPage page;
    public final String text;

    public HtmlViewTask(HtmlViewPage page, String text, int mode) {
        this.mode = mode;
        this.page = page;
        this.text = text;
    }

    @Override
    public void run() {
        HtmlViewPage p = page;
        String t = text;
        switch (mode) {
            case 0 -> {
                if (p.codeView != null) {
                    // The listener is installed before findAllAsync, so this search's results
                    // reach FindResultListener.
                    p.codeView.setFindListener(new FindResultListener(0, p));
                    p.codeView.findAllAsync(t);
                }
            }
            case 1 -> {
                if (p.infoText != null && p.infoBar != null) {
                    p.infoText.setText(t);
                    // The text is always updated, but the bar is shown only on tab 0. hideOverlays
                    // blocks both action overlays below.
                    if (p.currentTab == 0) {
                        p.infoBar.setVisibility(View.VISIBLE);
                    }
                }
                if (p.sourceActions != null && p.currentTab == 0 && !p.hideOverlays) {
                    p.sourceActions.setVisibility(View.VISIBLE);
                }
                if (p.previewActions != null && p.currentTab == 2 && !p.hideOverlays) {
                    p.previewActions.setVisibility(View.VISIBLE);
                }
            }
            case 2 -> {
                p.sourceName = t;
                // The location is refreshed only while the fragment is attached and no website is
                // set.
                if (p.isAdded() && p.website == null) {
                    p.updateLocation();
                }
            }
            default -> {
                String qrContent = t;
                try {
                    BarcodeFormat format = BarcodeFormat.QR_CODE;
                    QRCodeWriter qrCodeWriter = new QRCodeWriter();
                    // The QR code is encoded into an 800×800 matrix. RGB_565 has no alpha, so
                    // every pixel is set explicitly, which takes 640,000 setPixel calls.
                    BitMatrix bitMatrix = qrCodeWriter.encode(qrContent, format, 800, 800);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                        }
                    }
                    Activity activity = p.getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new TaskRunner(15, p, bmp));
                } catch (WriterException e) {
                    Activity activity = p.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new ViewMessageTask(p, 2));
                    }
                }
            }
        }
    }
}
