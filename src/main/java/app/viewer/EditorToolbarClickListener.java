/*
 * One listener class serves every editor toolbar button, and the mode fixed at construction picks
 * the action. All actions work on the EditorFragment's shared CodeEditor, and those that need it
 * do nothing while it is null. Formatting reads the whole text and picks a formatter from the
 * file's extension category; on success it replaces the text and shows a confirmation. Toggling
 * word wrap writes the choice both to the fragment and to the default shared preferences.
 */
package app.viewer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixsator.htmlviewer.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.preference.PreferenceManager;

import mapping.ExtensionMapper;

import org.jsoup.Jsoup;

// Editor toolbar actions: mode 0 redo, 1 format the text, 2 open search,
// 3 toggle word wrap, 4 save, otherwise undo.
public final class EditorToolbarClickListener implements View.OnClickListener {
    public final int mode;
    public final EditorFragment editor;

    public EditorToolbarClickListener(EditorFragment editor, int mode) {
        this.mode = mode;
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // Guarded by canRedo, so a tap with nothing to redo does nothing; the undo branch
                // at the end works the same way.
                if (editor.editor != null && editor.editor.canRedo()) {
                    editor.editor.redo();
                }
                break;
            case 1:
                if (editor.editor != null) {
                    String editorText = editor.editor.getText().toString();
                    // An empty text, or one exactly equal to the "// New File" placeholder, skips
                    // formatting and shows the nothing-to-format message instead.
                    if (!TextUtils.isEmpty(editorText) && !editorText.equals("// New File")) {
                        int extensionIndex = WordConverterHelper.getFormatForFile(editor.file);
                        try {
                            // Category 0 goes to jsoup, categories 8 and 6 to formatXml, and 5 to
                            // JSON. Any other category shows a message and returns.
                            int extCategory = ExtensionMapper.ordinal(extensionIndex);
                            String formattedText = null;
                            if (extCategory != 0) {
                                if (extCategory != 8) {
                                    if (extCategory != 5) {
                                        // No formatter for this file type.
                                        if (extCategory != 6) {
                                            String localizedAvailable = editor.getString(R.string.no_formatter_for, WordConverterHelper.getFormatLabelLocalized(editor.requireContext(), extensionIndex));
                                            DocumentUtils.showMessageText(editor.requireView(), localizedAvailable, -1);
                                            return;
                                        }
                                        formattedText = editor.formatXml(editorText);
                                    } else {
                                        // JSON: pretty-print arrays and objects.
                                        try {
                                            String trimmed = editorText.trim();
                                            // A trimmed text that starts with "[" is parsed as an
                                            // array, anything else as an object, and both are
                                            // printed with a two-space indent; for example {"a":1}
                                            // becomes three lines, with "a" indented by two
                                            // spaces.
                                            formattedText = trimmed.startsWith("[")
                                                    ? new JSONArray(trimmed).toString(2)
                                                    : new JSONObject(trimmed).toString(2);
                                        } catch (JSONException je) {
                                            // formattedText stays null here, so the check below
                                            // skips replacing the text and no success message is
                                            // shown.
                                            DocumentUtils.showMessage(editor.requireView(), R.string.invalid_json, -1);
                                        }
                                    }
                                } else {
                                    formattedText = editor.formatXml(editorText);
                                }
                            } else {
                                formattedText = Jsoup.parse(editorText).html();
                            }

                            if (formattedText != null) {
                                // The wrap handling sees the new text before it is loaded, and
                                // updateWordWrapIcon runs next so the icon reflects whatever that
                                // step left.
                                DocumentUtils.updateWordwrap(editor.editor, editor.wordWrap, formattedText);
                                editor.updateWordWrapIcon();
                                editor.editor.setText(formattedText);
                                DocumentUtils.showMessage(editor.requireView(), R.string.file_formatted, -1);
                            }
                        } catch (Exception e) {
                            // Any other exception from the formatters or from applying the result
                            // lands here; the editor text stays unchanged unless the failure came
                            // after setText.
                            DocumentUtils.showMessage(editor.requireView(), R.string.error_format, -1);
                            e.printStackTrace();
                        }
                        return;
                    }
                    DocumentUtils.showMessage(editor.requireView(), R.string.nothing_to_format, -1);
                }
                break;
            case 2:
                if (editor.searchItem != null) {
                    editor.searchItem.expandActionView();
                }
                break;
            case 3:
                if (editor.editor != null) {
                    boolean targetWordwrap = !editor.editor.isWordwrap();
                    // Only turning wrap on is refused for long text, with the unavailable message;
                    // turning it off always goes through, and a refused tap changes neither the
                    // editor nor the preference.
                    if (targetWordwrap && DocumentUtils.isLongText(editor.editor.getText())) {
                        editor.showUnavailableMessage();
                        return;
                    }
                    editor.wordWrap = targetWordwrap;
                    editor.editor.setWordwrap(targetWordwrap);
                    Context context = editor.requireContext();
                    // The choice is stored under "editor_word_wrap"; apply writes it to disk in
                    // the background.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("editor_word_wrap", editor.wordWrap).apply();
                    editor.updateWordWrapIcon();
                }
                break;
            case 4:
                // Passes false, whereas the pending-changes save in DelayedEditorAction passes
                // true.
                editor.saveFile(false);
                break;
            default:
                if (editor.editor != null && editor.editor.canUndo()) {
                    editor.editor.undo();
                }
                break;
        }
    }
}
