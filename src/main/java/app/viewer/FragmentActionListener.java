/*
 * Routes clicks from FirstFragment's controls to fragment methods by action number. The actions
 * cover QR scanning, URL entry, opening the typed path, a new file, lessons, voice input, file
 * picking, a tab switch and pasting HTML from the clipboard. Some actions first play click
 * feedback or a scale animation. The new-file action is gated on an active subscription and may
 * ask which template to use through TemplateChoiceListener.
 */
package app.viewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.ixsator.htmlviewer.FirstFragment;
import com.ixsator.htmlviewer.LessonActivity;
import com.ixsator.htmlviewer.MainActivity;

/**
 * Click handler for the buttons of FirstFragment; the action number selects the button.
 */
public final class FragmentActionListener implements View.OnClickListener
{
    public final FirstFragment fragment;
    public final int action;

    public FragmentActionListener(FirstFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onClick(View v)
    {
        FirstFragment f = fragment;

        switch (action)
        {
            case 0:
                FirstFragment.playClickFeedback(v);
                f.startQrScan();
                return;

            case 1:
                FirstFragment.playClickFeedback(v);
                f.showUrlDialog();
                return;

            case 2:
                FirstFragment.playClickFeedback(v);
                f.openEnteredPath();
                return;

            case 3: // new file: offer the clipboard text as a template, else the default page
                FirstFragment.playClickFeedback(v);

                // Without a subscription, only an info dialog appears and no file is opened.
                if (!BillingManager.isSubscribed(f.getContext())) {
                    FileOpenUtils.showInfoDialog(f.getActivity());
                } else {
                    String textFromClipboard = null;
                    // Any failure while reading the clipboard is printed and treated as an empty
                    // clipboard, which falls back to the default page.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) f.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Each step is checked because there may be no clip or an empty one; only
                        // the first item is read.
                        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
                            // coerceToText turns non-text items such as URIs or intents into text,
                            // so those clips also reach the template choice.
                            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(f.requireContext());
                            if (text != null) {
                                textFromClipboard = text.toString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Whitespace-only clipboard text counts as empty and opens the default page.
                    if (textFromClipboard == null || textFromClipboard.trim().isEmpty()) {
                        f.openRawHtml("<!DOCTYPE html>\n<html>\n<head>\n<title>New File</title>\n</head>\n<body>\n<h1>Hello World</h1>\n</body>\n</html>");
                    } else {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(f.requireActivity(), 2132082993);
                        builder.setTitle(2132017673);
                        
                        CharSequence[] options = new CharSequence[] {
                            f.getString(2132017669),
                            f.getString(2132017671)
                        };

                        String finalTextFromClipboard = textFromClipboard;
                        // The listener is given the clipboard text so that whichever of the two
                        // options is picked can use it.
                        TemplateChoiceListener listener = new TemplateChoiceListener(f, finalTextFromClipboard);
                        /* left out: AlertController.AlertParams internals, replaced by setItems
                        g.d_2 params = (g.d_2) builder.n;
                        params.m = options;
                        params.o = listener;
                        */
                        builder.setItems(options, listener);
                        builder.show();
                    }
                }
                return;

            case 4:
                Context context = f.requireContext();

                // find first incomplete lesson
                int index = WordConverterHelper.findFirstIncompleteLesson(f.requireContext());

                // The index of the first incomplete lesson goes to LessonActivity under the extra
                // key "index".
                Intent intent = new Intent(context, LessonActivity.class)
                        .putExtra("index", index);

                f.startActivity(intent);
                return;

            case 5:
                f.startQrScan();
                return;

            case 6:
                f.startVoiceInput();
                return;

            case 7:
                f.openFilePicker();
                return;

            case 8:
                // The tab switch happens only when the host activity is MainActivity; otherwise
                // the click does nothing.
                if (f.getActivity() instanceof MainActivity) {
                    ((MainActivity) f.getActivity()).selectTab(3);
                }
                return;

            case 9:
                // Shrinks the button to 96% over 150 ms, then restores it over another 150 ms. The
                // scan starts at once and does not wait for the animation.
                v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(150).withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()).start();
                f.startQrScan();
                return;

            case 10:
                v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(150).withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()).start();
                f.startVoiceInput();
                return;

            default:
                // Unlike action 3, the default action reads only getText(), needs no subscription,
                // and does nothing when the clipboard is empty or holds only whitespace.
                String clipText = null;
                if (f.getContext() != null) {
                    ClipboardManager clipboard = (ClipboardManager) f.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null && clipboard.hasPrimaryClip()) {
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip != null && clip.getItemCount() != 0) {
                            // getText() yields null for items without text, such as a bare URI,
                            // and those are ignored.
                            CharSequence cs = clip.getItemAt(0).getText();
                            if (cs != null) clipText = cs.toString().trim();
                        }
                    }
                }
                if (clipText != null && !clipText.isEmpty()) {
                    f.openRawHtml(clipText);
                }
                return;
        }
    }
}
