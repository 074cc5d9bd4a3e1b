/*
 * Array adapter for the preview spinner that shows the closed spinner as the bare file name and
 * each drop-down row as two lines, the file name over its path relative to the project root. Rows
 * read the fragment's fileNames and relativePaths lists by position, so both must match the
 * adapter's items index for index.
 */
package app.viewer;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// Custom adapter to show filename and relative path
public final class SpinnerFileAdapter extends ArrayAdapter<String> {

    public final PreviewFragment preview;

    public SpinnerFileAdapter(PreviewFragment preview, Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_spinner_item, items);
        this.preview = preview;
    }

    @Override
    public final View getDropDownView(int i, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only a new row is inflated from the two-line list
        // layout that supplies text1 and text2.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TextView text1 = convertView.findViewById(android.R.id.text1);
        TextView text2 = convertView.findViewById(android.R.id.text2);

        text1.setText(preview.fileNames.get(i));
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text1.setTextColor(preview.getResources().getColor(android.R.color.black));

        text2.setText(preview.relativePaths.get(i));
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text2.setTextColor(preview.getResources().getColor(android.R.color.darker_gray));

        return convertView;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup parent) {
        // The base adapter builds the row from simple_spinner_item, a single TextView, which is
        // why the cast below holds.
        convertView = super.getView(i, convertView, parent);
        TextView text = (TextView) convertView;
        text.setText(preview.fileNames.get(i));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return convertView;
    }
}
