package app.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import app.tasks.TaskRunner;

import com.ixsator.htmlviewer.HtmlViewPage;

/**
 * Mode selects the action, and the default branch handles mode 3.
 */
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
                    // The listener is set before the search starts, so results are not missed.
                    p.codeView.setFindListener(new FindResultListener(0, p));
                    p.codeView.findAllAsync(t);
                }
            }
            case 1 -> {
                // The count text is always updated, but the bar is shown only in view mode 0.
                // Nothing here ever hides it.
                if (p.matchCountText != null && p.findBarContainer != null) {
                    p.matchCountText.setText(t);
                    if (p.currentViewMode == 0) {
                        p.findBarContainer.setVisibility(View.VISIBLE);
                    }
                }
                // Each action card appears only in its own view mode and only when actions are not
                // suppressed.
                if (p.previewActionCard != null && p.currentViewMode == 0 && !p.actionsSuppressed) {
                    p.previewActionCard.setVisibility(View.VISIBLE);
                }
                if (p.attachmentActionCard != null && p.currentViewMode == 2 && !p.actionsSuppressed) {
                    p.attachmentActionCard.setVisibility(View.VISIBLE);
                }
            }
            case 2 -> {
                p.resolvedFileName = t;
                // Pages with a website URL keep their title unchanged.
                if (p.u() && p.websiteUrl == null) {
                    p.updateActivityTitle();
                }
            }
            default -> {
                String qrContent = t;
                try {
                    P3.a_2 format = P3.a_2.QR_CODE;
                    v2.q_2 qrCodeWriter = new v2.q_2();
                    // Requests 800×800, but the actual size is read back from the matrix.
                    V3.b_2 bitMatrix = qrCodeWriter.b(qrContent, format, 800, 800);
                    int width = bitMatrix.b;
                    int height = bitMatrix.c;
                    // RGB_565 has no alpha, which is enough for black and white. An 800×800 image
                    // takes 1.28 MB in this format.
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bmp.setPixel(x, y, bitMatrix.b(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                        }
                    }
                    Activity activity = p.j();
                    if (activity != null)
                        activity.runOnUiThread(new TaskRunner(15, p, bmp));
                } catch (P3.q_2 e) {
                    Activity activity = p.j();
                    if (activity != null) {
                        activity.runOnUiThread(new ViewMessageTask(p, 2));
                    }
                }
            }
        }
    }
}
