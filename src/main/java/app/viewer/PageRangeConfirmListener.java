/*
 * Handles the confirm button of two dialogs, chosen by mode. Mode 0 reads a project name in a
 * FirstFragment dialog and, if it is not blank, opens ProjectEditorActivity with it. Any other
 * mode reads a page choice for PdfViewerActivity. With the range button checked, it parses the
 * typed list into sorted zero-based indices in selectedPages; otherwise it clears selectedPages.
 * It then calls applyPageSelection. In both modes, invalid input keeps the dialog open.
 */
package app.viewer;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.R;

import java.util.ArrayList;
import java.util.Collections;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

public final class PageRangeConfirmListener implements View.OnClickListener {

    public final int mode;

    /**
     * A FirstFragment in mode 0 and a PdfViewerActivity otherwise. view and secondaryView are cast
     * to match: the edit text and its layout, or the radio group and the edit text.
     */
    public final Object target;

    public final View view;

    public final View secondaryView;

    public final AlertDialog dialog;

    public PageRangeConfirmListener(Object obj, View firstView, View secondView, AlertDialog alertDialog, int i) {
        this.mode = i;
        this.target = obj;
        this.view = firstView;
        this.secondaryView = secondView;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog alertDialog2;
        View secondView;
        View firstView;
        Object targetObj;
        switch (this.mode) {
            case 0:
                targetObj = this.target;
                FirstFragment firstFragment = (FirstFragment) targetObj;
                firstView = this.view;
                secondView = this.secondaryView;
                alertDialog2 = this.dialog;
                TextInputEditText textInputEditText = (TextInputEditText) firstView;
                TextInputLayout textInputLayout = (TextInputLayout) secondView;
                String trim = textInputEditText.getText().toString().trim();
                // A blank name leaves the dialog open; the error text appears only when a layout
                // was passed.
                if (trim.isEmpty()) {
                    if (textInputLayout != null) {
                        textInputLayout.setError(firstFragment.getString(2132017911));
                    }
                } else {
                    alertDialog2.dismiss();
                    Intent intent = new Intent(firstFragment.getActivity(), ProjectEditorActivity.class);
                    intent.putExtra("projectName", trim);
                    firstFragment.startActivity(intent);
                }
                break;
            default:
                targetObj = this.target;
                PdfViewerActivity pdfViewerActivity = (PdfViewerActivity) targetObj;
                firstView = this.view;
                secondView = this.secondaryView;
                alertDialog2 = this.dialog;
                RadioGroup radioGroup = (RadioGroup) firstView;
                EditText editText = (EditText) secondView;
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioRange) {
                    String input = editText.getText().toString();
                    int pageCount = pdfViewerActivity.pageCount;
                    ArrayList<Integer> pages = null;
                    // Any invalid entry leaves pages null
                    parse:
                    if (input != null && !input.trim().isEmpty()) {
                        // Collects zero-based indices in first-seen order and skips repeats. For
                        // example, with 10 pages, "3-5, 1, 4" adds 2, 3, 4, then 0, skips the
                        // second 3, and sorts to 0, 2, 3, 4. Inputs such as "0", "11", "x" or
                        // "5-3" leave pages null.
                        ArrayList<Integer> pageIndices = new ArrayList<>();
                        for (String part : input.split(",")) {
                            String trimmed = part.trim();
                            // Empty parts, as in "1,,2" or a trailing comma, are skipped rather
                            // than rejected.
                            if (!trimmed.isEmpty()) {
                                if (trimmed.contains("-")) {
                                    // A limit of 2 keeps everything after the first dash in the
                                    // end part. So "1-2-3" fails to parse "2-3" and is rejected,
                                    // and "2-" or "-3" leave an empty side that fails the same
                                    // way.
                                    String[] range = trimmed.split("-", 2);
                                    if (range.length != 2) {
                                        break parse;
                                    }
                                    try {
                                        // Numbers too large for an int also throw
                                        // NumberFormatException and so are rejected.
                                        int start = Integer.parseInt(range[0].trim());
                                        int end = Integer.parseInt(range[1].trim());
                                        if (
                                                start < 1 || end < 1 || start > pageCount || end > pageCount || start > end) {
                                            break parse;
                                        }
                                        for (int page = start; page <= end; page++) {
                                            if (!pageIndices.contains(page - 1)) {
                                                pageIndices.add(page - 1);
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        break parse;
                                    }
                                } else {
                                    try {
                                        int pageNum = Integer.parseInt(trimmed);
                                        if (pageNum < 1 || pageNum > pageCount) {
                                            break parse;
                                        }
                                        int index = pageNum - 1;
                                        if (!pageIndices.contains(index)) {
                                            pageIndices.add(index);
                                        }
                                    } catch (NumberFormatException e) {
                                        break parse;
                                    }
                                }
                            }
                        }
                        // Input made only of commas and spaces yields no indices and counts as
                        // invalid.
                        if (!pageIndices.isEmpty()) {
                            Collections.sort(pageIndices);
                            pages = pageIndices;
                        }
                    }

                    // On invalid input, a short snackbar is shown (-1 is LENGTH_SHORT). The dialog
                    // stays open and the previous selectedPages is left as it was.
                    if (pages == null) {
                        Snackbar
                                .make(pdfViewerActivity.findViewById(R.id.rootLayout), R.string.invalid_selection, -1)
                                .show();
                        return;
                    }
                    pdfViewerActivity.selectedPages = pages;
                } else {
                    pdfViewerActivity.selectedPages = null;
                }
                alertDialog2.dismiss();
                pdfViewerActivity.applyPageSelection();
        }
    }
}
