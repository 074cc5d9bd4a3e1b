/*
 * Carries out one of two actions on an attachment of an HtmlViewPage. Mode 0 opens a share chooser
 * carrying the attachment's URI, and any other mode starts a create-document request through the
 * page's pickFileLauncher. Both paths use application/octet-stream when the attachment has no MIME
 * type.
 */
package app.viewer;

import android.content.Intent;

import com.ixsator.htmlviewer.HtmlViewPage;

public final class ExportRunnable implements Runnable {
    public final int mode;
    public final HtmlViewPage page;
    public final Attachment item;

    public ExportRunnable(HtmlViewPage htmlViewPage, Attachment attachment, int i) {
        this.mode = i;
        this.page = htmlViewPage;
        this.item = attachment;
    }

    public @Override
    void run() {
        int i = this.mode;
        HtmlViewPage htmlViewPage = this.page;
        Attachment attachment = this.item;
        switch (i) {
            case 0:
                try {
                    Intent intent = new Intent("android.intent.action.SEND");
                    String mimeType = attachment.mimeType;
                    // A null or empty MIME type would leave the intent untyped, so both branches
                    // substitute the generic binary type.
                    if (mimeType == null || mimeType.isEmpty()) {
                        mimeType = "application/octet-stream";
                    }
                    intent.setType(mimeType);
                    intent.putExtra("android.intent.extra.STREAM", htmlViewPage.getAttachmentUri(attachment));
                    // The read grant lets the receiving app read the stream URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser is titled with the attachment's file name.
                    htmlViewPage.startActivity(Intent.createChooser(intent, attachment.fileName));
                    return;
                } catch (Exception e) {
                    // Any exception, whether from getAttachmentUri or from starting the chooser,
                    // is reported with a message and ends the run.
                    DocumentUtils.showMessage(htmlViewPage.getView(), 2132017311, -1);
                    return;
                }
            default:
                Intent intent2 = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent2.addCategory("android.intent.category.OPENABLE");
                String mimeType = attachment.mimeType;
                if (mimeType == null || mimeType.isEmpty()) {
                    mimeType = "application/octet-stream";
                }
                intent2.setType(mimeType);
                intent2.putExtra("android.intent.extra.TITLE", attachment.fileName);
                // Recorded on the page before the launch, and the catch below resets it to null,
                // so it stays set only when the picker request was actually launched.
                htmlViewPage.selectedAttachment = attachment;
                try {
                    htmlViewPage.pickFileLauncher.launch(intent2);
                    return;
                } catch (Exception e2) {
                    htmlViewPage.selectedAttachment = null;
                    DocumentUtils.showMessage(htmlViewPage.getView(), 2132017958, 0);
                    return;
                }
        }
    }
}
