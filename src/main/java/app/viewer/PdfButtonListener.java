/*
 * Handles viewer button clicks chosen by an integer code. Code 0 opens a share dialog with an
 * editable file name and hands confirmation to PdfShareClickListener. Code 1 opens a print options
 * dialog when there are several pages: a radio group toggles a page-range field, and confirmation
 * goes to PageRangeConfirmListener. Any other code finishes the activity. Both dialogs wire their
 * cancel button to DismissClickListener and take the dialog as an argument, so each dialog is
 * created before its buttons are wired.
 */
package app.viewer;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;

public final class PdfButtonListener implements View.OnClickListener {
    public final int action;
    public final PdfViewerActivity activity;

    public PdfButtonListener(PdfViewerActivity pdfViewerActivity, int action) {
        this.action = action;
        this.activity = pdfViewerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String fileName;
        PdfViewerActivity pdfViewerActivity = this.activity;
        switch (this.action) {
            case 0:
                Uri uri = pdfViewerActivity.pdfUri;
                if (uri != null) {
                    // The stored original name is preferred, and a name looked up from the URI is
                    // the fallback.
                    String documentName = pdfViewerActivity.originalFileName;
                    if (documentName == null) {
                        documentName = pdfViewerActivity.getFileName(uri);
                    }
                    // A missing name, or one not ending in ".pdf" in any letter case, is replaced.
                    // For example, "notes.txt" becomes "document.pdf" and is then shown as
                    // "document".
                    if (documentName != null && documentName.toLowerCase().endsWith(".pdf")) {
                        fileName = documentName;
                    } else {
                        fileName = "document.pdf";
                    }
                    // Show the name without its ".pdf" extension
                    if (fileName.toLowerCase().endsWith(".pdf")) {
                        // Drops the last four characters. For example, "Report.PDF" becomes
                        // "Report".
                        fileName = fileName.substring(0, fileName.length() - 4);
                    }
                    final View inflate = pdfViewerActivity.getLayoutInflater().inflate(R.layout.dialog_pdf_share, null);
                    final EditText editText = (EditText) inflate.findViewById(R.id.edit_filename);
                    editText.setText(fileName);
                    // Selecting all text on focus lets the user replace the suggested name just by
                    // typing.
                    editText.setSelectAllOnFocus(true);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(pdfViewerActivity);
                    builder.setView(inflate);
                    final AlertDialog dialog = builder.create();
                    inflate.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(dialog, 8));
                    inflate.findViewById(R.id.btn_confirm_share).setOnClickListener(new PdfShareClickListener(pdfViewerActivity, editText, dialog, 0));
                    dialog.show();
                    break;
                }
                break;
            case 1:
                Uri uri2 = pdfViewerActivity.pdfUri;
                if (uri2 != null) {
                    int pages = pdfViewerActivity.pageCount;
                    // With zero or one page there is no range to choose. The selection is cleared
                    // and applied at once, without showing a dialog.
                    if (pages <= 1) {
                        pdfViewerActivity.selectedPages = null;
                        pdfViewerActivity.applyPageSelection();
                        break;
                    } else {
                        final View inflate2 = pdfViewerActivity.getLayoutInflater().inflate(R.layout.dialog_print_options, null);
                        final RadioGroup radioGroup = (RadioGroup) inflate2.findViewById(R.id.radio_group_pages);
                        final TextInputLayout textInputLayout = (TextInputLayout) inflate2.findViewById(R.id.container_page_range);
                        final EditText rangeEditText = (EditText) inflate2.findViewById(R.id.edit_page_range);
                        ((TextView) inflate2.findViewById(R.id.text_total_pages)).setText(pdfViewerActivity.getString(R.string.pdf_page_current_of_total_prefix, Integer.valueOf(pages)));
                        // The radio listener gets both the range field's container and its text
                        // field, so it can update them when the page choice changes.
                        radioGroup.setOnCheckedChangeListener(new RadioVisibilityListener(textInputLayout, rangeEditText));
                        MaterialAlertDialogBuilder printBuilder = new MaterialAlertDialogBuilder(pdfViewerActivity);
                        printBuilder.setView(inflate2);
                        final AlertDialog printDialog = printBuilder.create();
                        inflate2.findViewById(R.id.btn_cancel).setOnClickListener(new DismissClickListener(printDialog, 7));
                        inflate2.findViewById(R.id.btn_confirm_print).setOnClickListener(new PageRangeConfirmListener(pdfViewerActivity, radioGroup, rangeEditText, printDialog, 1));
                        printDialog.show();
                        break;
                    }
                }
                break;
            default:
                int requestCode = PdfViewerActivity.requestCode;
                // Any code other than 0 and 1 closes the viewer.
                pdfViewerActivity.finish();
                break;
        }
    }
}
