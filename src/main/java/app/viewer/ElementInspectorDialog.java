/*
 * Builds a bottom sheet showing an inspected element's tag, CSS selector, attributes, styles and
 * outer HTML. createForElement turns the element into string arguments, and mapToText writes the
 * attribute and style maps as tab-separated lines. onViewCreated reads those arguments back, and
 * appendDetailRows parses each line into one monospace row. The copy and select-in-source buttons
 * get listeners that carry the outer HTML, the selector and the source URL.
 */
package app.viewer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.ixsator.htmlviewer.R;

import java.util.HashMap;
import java.util.Map;

import model.ElementInfo;

/**
 * Shows details about an inspected DOM element.
 */
public class ElementInspectorDialog extends BottomSheetDialogFragment {

    /**
     * Everything goes into the argument Bundle rather than fields, so the values can be read back
     * in onViewCreated.
     */
    public static ElementInspectorDialog createForElement(ElementInfo element, String sourceUrl) {
        ElementInspectorDialog dialog = new ElementInspectorDialog();
        Bundle args = new Bundle();
        args.putString("tag_name", (String) element.tagName);
        args.putString("css_selector", (String) element.cssSelector);
        args.putString("outer_html", (String) element.outerHtml);
        args.putString("source_url", sourceUrl);

        // A null map stores no key at all, so onViewCreated falls back to "" and shows the
        // placeholder row.
        if (element.attributes != null) {
            args.putString("attributes", mapToText((HashMap<String, String>) element.attributes));
        }
        if (element.styles != null) {
            args.putString("styles", mapToText((HashMap<String, String>) element.styles));
        }

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself;
        // the container only supplies layout parameters.
        return inflater.inflate(2131558438, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        BaseBundle args = getArguments();
        // Without arguments, as when the dialog is built directly instead of through
        // createForElement, there is nothing to show, so the sheet closes.
        if (args == null) {
            dismiss();
            return;
        }

        // Each read defaults to "", so a missing key becomes an empty label rather than null text.
        String tagName = args.getString("tag_name", "");
        String cssSelector = args.getString("css_selector", "");
        String outerHtml = args.getString("outer_html", "");
        String sourceUrl = args.getString("source_url", "");
        String attributesText = args.getString("attributes", "");
        String stylesText = args.getString("styles", "");

        ((TextView) view.findViewById(R.id.element_tag_name)).setText("<" + tagName + ">");
        ((TextView) view.findViewById(R.id.element_css_path)).setText(cssSelector);

        ((MaterialButton) view.findViewById(R.id.element_close_btn)).setOnClickListener(
                v -> dismiss());

        // Attributes
        LinearLayout attrContainer = view.findViewById(R.id.attributes_container);
        // true renders rows as name="value"; the styles call below passes false for name: value.
        appendDetailRows(attributesText, attrContainer, requireContext(), true);

        // Styles
        LinearLayout styleContainer = view.findViewById(R.id.styles_container);
        appendDetailRows(stylesText, styleContainer, requireContext(), false);

        // HTML source
        ((TextView) view.findViewById(R.id.element_html_source)).setText(outerHtml);

        // Buttons
        ((MaterialButton) view.findViewById(R.id.element_copy_html_btn)).setOnClickListener(
                new ClipboardClickListener(this, outerHtml, 0));
        ((MaterialButton) view.findViewById(R.id.element_copy_selector_btn)).setOnClickListener(
                new ClipboardClickListener(this, cssSelector, 1));
        ((MaterialButton) view.findViewById(R.id.element_select_in_source_btn)).setOnClickListener(
                new MultiActionClickListener(this, sourceUrl, outerHtml, 0));
    }

    /**
     * Entries are joined as key, tab, value, with newlines only between entries, so there is no
     * trailing newline. For example, {id=main} gives "id\tmain". Rows come out in HashMap
     * iteration order. Keys must not contain tabs and values must not contain newlines, because
     * appendDetailRows splits on those characters.
     */
    public static String mapToText(HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(entry.getKey()).append('\t').append(entry.getValue());
        }
        return sb.toString();
    }

    public static void appendDetailRows(String text, LinearLayout container, Context context, boolean formatAsAttribute) {
        // Empty or null text adds a single placeholder row and stops.
        if (text == null || text.isEmpty()) {
            TextView empty = new TextView(context);
            empty.setText(2132017431);
            empty.setTextColor(context.getColor(2131099722));
            empty.setTextSize(13f);
            container.addView(empty);
            return;
        }

        for (String line : text.split("\n")) {
            // The limit of 2 splits only at the first tab, so "a\tb\tc" gives key "a" and value
            // "b\tc". A trailing tab, as in "disabled\t", still yields two parts with an empty
            // value.
            String[] parts = line.split("\t", 2);
            // Lines with no tab, or style lines with an empty value, are dropped. If every line is
            // dropped, the container stays empty and no placeholder is added.
            if (parts.length < 2 || (!formatAsAttribute && parts[1].isEmpty())) continue;

            TextView row = new TextView(context);
            if (formatAsAttribute) {
                // Attributes keep empty values, so "disabled\t" is shown as disabled="".
                row.setText(parts[0] + "=\"" + parts[1] + "\"");
            } else {
                row.setText(parts[0] + ": " + parts[1]);
            }
            row.setTextColor(context.getColor(2131099721));
            row.setTextSize(13f);
            row.setTypeface(Typeface.MONOSPACE);
            // Padding values are in pixels, not dp.
            row.setPadding(0, 4, 0, 4);
            container.addView(row);
        }
    }
}
