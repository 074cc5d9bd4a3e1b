/*
 * Dispatches one of four click actions chosen by the int given at construction, with three untyped
 * slots whose meaning depends on that int. Value 0 sends markup from an inspector dialog to the
 * HTML view destination, and 1 starts a background task over a file list. Value 2 renders typed
 * text into a signature bitmap, and any other value toggles a lesson's code display. Each case
 * casts target, data and extra to the types it needs, so callers must pass them in that order.
 */
package app.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.SignaturePlacementActivity;
import com.ixsator.htmlviewer.TryItActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;
import app.tasks.TaskRunner;

import java.util.ArrayList;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object data;
    public final Object extra;
    public final Object target;
    public final int type;

    public MultiActionClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.type = i;
        this.target = obj;
        this.data = obj2;
        this.extra = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ElementInspectorDialog elementInfoFragment = (ElementInspectorDialog) this.target;
                String website = (String) this.data;
                String highlightText = (String) this.extra;
                elementInfoFragment.dismiss();
                // The dialog is dismissed first, and navigation then runs only while an activity
                // is still attached.
                if (elementInfoFragment.getActivity() != null) {
                    // Shorten long markup to its opening tag where possible
                    if (highlightText.length() > 200) {
                        // Example: a 350-char string with the searched character at index 40 keeps
                        // the first 41 chars; if the character is not found, or is found at 500 or
                        // later, the first 200 are kept.
                        int tagEnd = highlightText.indexOf(62);
                        if (tagEnd > 0 && tagEnd < 500) {
                            highlightText = highlightText.substring(0, tagEnd + 1);
                        } else {
                            highlightText = highlightText.substring(0, 200);
                        }
                    }
                    Bundle bundle = new Bundle();
                    // A null or empty website is left out of the bundle, while highlight_text is
                    // always set.
                    if (website != null && !website.isEmpty()) {
                        bundle.putString("website", website);
                    }
                    bundle.putString("highlight_text", highlightText);
                    try {
                        NavHostFragment.findNavController(elementInfoFragment).navigate(R.id.htmlViewFragment, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                PdfViewerActivity pdfViewerActivity = (PdfViewerActivity) this.target;
                AlertDialog baseDialog = (AlertDialog) this.data;
                FileTreeAdapter fileTreeAdapter = (FileTreeAdapter) this.extra;
                int i2 = PdfViewerActivity.requestCode;
                baseDialog.dismiss();
                // Throws ClassCastException unless the adapter's items are an ArrayList, and that
                // same list object is passed to the task.
                ArrayList arrayList = (ArrayList) fileTreeAdapter.items;
                pdfViewerActivity.progressBar.setVisibility(View.VISIBLE);
                pdfViewerActivity.progressBar.setIndeterminate(true);
                pdfViewerActivity.executor.execute(new TaskRunner(19, pdfViewerActivity, arrayList));
                break;
            case 2:
                SignaturePlacementActivity signaturePlacementActivity = (SignaturePlacementActivity) this.target;
                EditText editText = (EditText) this.data;
                AlertDialog textDialog = (AlertDialog) this.extra;
                int i3 = SignaturePlacementActivity.DEFAULT_VALUE;
                String string = editText.getText().toString();
                Bitmap bitmap = null;
                // Text that is blank after line-ending normalization yields no bitmap, so the
                // dialog stays open and nothing is placed.
                if (string != null && !string.replace("\r\n", "\n").replace('\r', '\n').trim().isEmpty()) {
                    Paint paint = new Paint(1);
                    paint.setColor(-15066598);
                    paint.setTextSize(72.0f);
                    paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
                    // Limit -1 keeps trailing empty strings, so a trailing newline adds one more
                    // blank line to the height.
                    String[] lines = string.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    float lineHeight = fontMetrics.descent - fontMetrics.ascent;
                    float maxWidth = 1.0f;
                    for (String line : lines) {
                        maxWidth = Math.max(maxWidth, paint.measureText(line));
                    }
                    // 24px padding on each side of the text
                    int width = ((int) Math.ceil(maxWidth)) + 48;
                    // Example: two lines with the widest at 300.4 px and a line height of 84.4
                    // give a width of 301+48 = 349 and a height of ceil(168.8)+48 = 217.
                    int height = ((int) Math.ceil(lines.length * lineHeight)) + 48;
                    bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // ascent is negative, so the first baseline lands one ascent below the 24 px
                    // top padding, and each further line moves down by lineHeight.
                    float baseline = 24 - fontMetrics.ascent;
                    for (String line : lines) {
                        canvas.drawText(line, 24.0f, baseline, paint);
                        baseline += lineHeight;
                    }
                }
                if (bitmap != null) {
                    textDialog.dismiss();
                    signaturePlacementActivity.placeSignature(bitmap, 1, 110);
                }
                break;
            default:
                TryItActivity tryItActivity = (TryItActivity) this.target;
                TextView textView = (TextView) this.data;
                CourseLesson courseLesson = (CourseLesson) this.extra;
                int i4 = TryItActivity.NO_FLAGS;
                tryItActivity.getClass();
                // A missing tag counts as false, so the first click shows the hide_code text with
                // the hint and stores TRUE; the next click shows show_code without the hint.
                boolean zEquals = Boolean.TRUE.equals(textView.getTag());
                textView.setTag(Boolean.valueOf(!zEquals));
                textView.setText(zEquals ? tryItActivity.getString(R.string.show_code, courseLesson.code)
                        : tryItActivity.getString(R.string.hide_code, courseLesson.code, courseLesson.hint));
                break;
        }
    }
}
