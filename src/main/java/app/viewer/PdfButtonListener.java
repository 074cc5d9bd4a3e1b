package app.viewer;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.StringFormatter;

import com.google.android.material.textfield.TextInputLayout;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;

/**
 * Handles viewer button clicks. Action 0 opens the share dialog with a rename field, action 1
 * starts printing, and any other action finishes the activity.
 */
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
                Uri uri = pdfViewerActivity.documentUri;
                if (uri != null) {
                    String documentName = pdfViewerActivity.documentName;
                    // If no name was stored, the display name is looked up from the URI.
                    if (documentName == null) {
                        documentName = pdfViewerActivity.getDisplayName(uri);
                    }
                    // The check is case-insensitive. A missing name, or one without a PDF
                    // extension, becomes "document.pdf".
                    if (documentName != null && documentName.toLowerCase().endsWith(".pdf")) {
                        fileName = documentName;
                    } else {
                        fileName = "document.pdf";
                    }
                    // Show the name without its ".pdf" extension
                    if (fileName.endsWith(".pdf")) {
                        fileName = StringFormatter.trimEnd(4, 0, fileName);
                    }
                    final View inflate = pdfViewerActivity.getLayoutInflater().inflate(R.layout.dialog_pdf_share, null);
                    final EditText editText = (EditText) inflate.findViewById(R.id.edit_filename);
                    editText.setText(fileName);
                    // With all text selected, typing replaces the whole suggested name.
                    editText.setSelectAllOnFocus(true);
                    P2.b_2 builder = new P2.b_2(pdfViewerActivity);
                    ((g.d_2) builder.n).p = inflate;
                    final g.g_2 dialog = builder.f();
                    inflate.findViewById(R.id.btn_cancel).setOnClickListener(new ActionClickListener(dialog, 8));
                    inflate.findViewById(R.id.btn_confirm_share).setOnClickListener(new FilenameConfirmListener(pdfViewerActivity, editText, dialog, 0));
                    dialog.show();
                    break;
                }
                break;
            case 1:
                Uri uri2 = pdfViewerActivity.documentUri;
                if (uri2 != null) {
                    int pages = pdfViewerActivity.pageCount;
                    // With one page or fewer there is no range to choose. Any earlier range is
                    // cleared and printing starts at once.
                    if (pages <= 1) {
                        pdfViewerActivity.pageRange = null;
                        pdfViewerActivity.startPrint();
                        break;
                    } else {
                        final View inflate2 = pdfViewerActivity.getLayoutInflater().inflate(R.layout.dialog_print_options, null);
                        final RadioGroup radioGroup = (RadioGroup) inflate2.findViewById(R.id.radio_group_pages);
                        final TextInputLayout textInputLayout = (TextInputLayout) inflate2.findViewById(R.id.container_page_range);
                        final EditText rangeEditText = (EditText) inflate2.findViewById(R.id.edit_page_range);
                        ((TextView) inflate2.findViewById(R.id.text_total_pages)).setText(pdfViewerActivity.getString(R.string.pdf_page_current_of_total_prefix, Integer.valueOf(pages)));
                        // Shows or hides the range field depending on the selected radio option.
                        radioGroup.setOnCheckedChangeListener(new RadioVisibilityListener(textInputLayout, rangeEditText));
                        P2.b_2 printBuilder = new P2.b_2(pdfViewerActivity);
                        ((g.d_2) printBuilder.n).p = inflate2;
                        final g.g_2 printDialog = printBuilder.f();
                        inflate2.findViewById(R.id.btn_cancel).setOnClickListener(new ActionClickListener(printDialog, 7));
                        // The confirm listener reads the radio choice and the typed range when it
                        // is clicked.
                        inflate2.findViewById(R.id.btn_confirm_print).setOnClickListener(new RangeConfirmListener(pdfViewerActivity, radioGroup, rangeEditText, printDialog, 1));
                        printDialog.show();
                        break;
                    }
                }
                break;
            default:
                int requestCode = PdfViewerActivity.requestCode;
                pdfViewerActivity.finish();
                break;
        }
    }
}
