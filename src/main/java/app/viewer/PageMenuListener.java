/*
 * Carries out one popup menu choice against an HtmlViewPage, reading and writing the page's
 * editor, file type, tab and URL fields directly. The action code fixed at construction selects
 * one branch per click. Formatting replaces the editor text only when a formatter gives a result,
 * and the QR branch hands its work to a new thread.
 */
package app.viewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.MainActivity;
import com.ixsator.htmlviewer.R;

import mapping.ExtensionMapper;

import io.github.rosemoe.sora.widget.CodeEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.jsoup.Jsoup;

/**
 * Handles one popup menu entry, picked by action: 0 formats, 1 exports, 2 copies the URL, 3
 * shows the QR code, and any other value toggles scripts. Every branch dismisses the popup.
 */
public final class PageMenuListener implements View.OnClickListener {
    /**
     * Fixed at construction; onClick switches on it each time.
     */
    public final int action;
    public final HtmlViewPage page;
    public final PopupWindow window;

    public PageMenuListener(HtmlViewPage page, PopupWindow window, int action) {
        this.action = action;
        this.page = page;
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        HtmlViewPage p = page;

        switch (action) {
            case 0:
                // Formatting runs only while tab 1 of the page is showing; on any other tab the
                // click just closes the popup.
                if (p.currentTab == 1) {
                    String content = p.codeEditor.getText().toString();
                    // The loading placeholder text is never formatted.
                    if (!content.equals("<!-- Loading... -->")) {
                        try {
                            String formatted = null;
                            // The page's file type is turned into a number through
                            // ExtensionMapper, and the cases below switch on that number.
                            int fileType = ExtensionMapper.ordinal(p.fileType);
                            switch (fileType) {
                                case 0:
                                case 1:
                                    // Jsoup parses the text and writes it back out as a whole HTML
                                    // document.
                                    formatted = Jsoup.parse(content).outerHtml();
                                    break;
                                case 5:
                                    try {
                                        String jsonString = content.trim();
                                        // A leading "[" picks JSONArray, anything else JSONObject;
                                        // both print with 2-space indent, so "[1,2]" becomes a
                                        // three-line array.
                                        if (jsonString.startsWith("[")) formatted = new JSONArray(jsonString).toString(2);
                                        else formatted = new JSONObject(jsonString).toString(2);
                                    } catch (JSONException e) {
                                        // A JSON error shows its own message and leaves formatted
                                        // null, so the editor text is kept.
                                        DocumentUtils.showMessage(p.getView(), R.string.not_formatted_json, -1);
                                    }
                                    break;
                                case 6:
                                case 8:
                                    formatted = p.formatXml(content);
                                    break;
                                default:
                                    // Types with no formatter get a message naming the localized
                                    // format label, and formatted stays null.
                                    DocumentUtils.showMessageText(p.getView(), p.getString(R.string.cannot_be_formatted, WordConverterHelper.getFormatLabelLocalized(p.requireContext(), p.fileType)), -1);
                                    break;
                            }

                            if (formatted != null) {
                                CodeEditor ed = p.codeEditor;
                                Context ctx = p.getContext();
                                // With no context the preference is not read and wrapping is
                                // treated as off.
                                SharedPreferences prefs = (ctx != null) ? PreferenceManager.getDefaultSharedPreferences(ctx) : null;
                                boolean enabled = prefs != null && prefs.getBoolean("editor_word_wrap", true);
                                // Wrapping is set for the new text before the text itself is
                                // placed in the editor.
                                DocumentUtils.updateWordwrap(ed, enabled, formatted);
                                p.codeEditor.setText(formatted);
                                // Marks the page's editor as holding real content after
                                // formatting.
                                p.editorHasContent = true;
                                DocumentUtils.showMessage(p.getView(), R.string.formatted, -1);
                            }
                        } catch (Exception e) {
                            // Any other failure while formatting shows a general message and
                            // leaves the text as it was.
                            DocumentUtils.showMessage(p.getView(), R.string.f_unable, -1);
                        }
                    }
                }
                window.dismiss();
                break;
            case 1:
                p.exportDocument();
                window.dismiss();
                break;
            case 2:
                Fragment h = p;
                // The URL copied is the title of the host activity's action bar, which must be a
                // MainActivity.
                CharSequence url = ((MainActivity) h.getActivity()).getSupportActionBar().getTitle();

                if (url != null) {
                    ClipboardManager cm =
                            (ClipboardManager) h.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("URL", url));
                    if (h.getView() != null) {
                        String msg = h.getView().getContext().getString(R.string.link_copied);
                        // The copied-link message appears only below API level 33; on newer
                        // versions the copy happens without it.
                        if (Build.VERSION.SDK_INT < 33) {
                            DocumentUtils.showMessageText(h.getView(), msg, -1);
                        }
                    }
                } else {
                    DocumentUtils.showMessage(h.getView(), R.string.nothing, -1);
                }
                window.dismiss();
                break;
            case 3:
                // websiteUrl is preferred, then sourceUri. An empty result means there is nothing
                // to encode.
                String urlstring = p.website;
                if (urlstring == null) {
                    urlstring = p.fromFile;
                    if (urlstring == null) urlstring = "";
                }
                if (!urlstring.isEmpty()) {
                    // The work runs on a new thread with this page, the chosen URL and code 3.
                    new Thread(new HtmlViewTask(p, urlstring, 3)).start();
                }
                window.dismiss();
                break;
            default:
                // Any action code other than 0 to 3 lands here.
                p.toggleScripts();
                window.dismiss();
                break;
        }
    }
}
