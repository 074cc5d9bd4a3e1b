package app.viewer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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

    /**
     * Every case returns, so there is no fall-through. Cases 0 to 3 play click feedback first, 5
     * to 8 act straight away, and 9 and 10 shrink the view to 0.96 over 150 ms before acting.
     */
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
                f.createFile();
                return;

            case 2:
                FirstFragment.playClickFeedback(v);
                f.openEnteredPath();
                return;

            case 3: // new file: offer the clipboard text as a template, else the default page
                FirstFragment.playClickFeedback(v);

                // Without a subscription the user gets an info dialog and no file is created.
                if (!BillingManager.isSubscribed(f.l())) {
                    FileOpenUtils.showInfoDialog(f.j());
                } else {
                    String textFromClipboard = null;
                    // Any failure while reading the clipboard leaves textFromClipboard null, so
                    // the default page is created instead.
                    try {
                        ClipboardManager clipboard = (ClipboardManager) f.T().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemCount() > 0) {
                            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(f.T());
                            if (text != null) {
                                textFromClipboard = text.toString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clipboard text that is only whitespace counts as empty and also gets the
                    // default page.
                    if (textFromClipboard == null || textFromClipboard.trim().isEmpty()) {
                        f.createFileWithContent("<!DOCTYPE html>\n<html>\n<head>\n<title>New File</title>\n</head>\n<body>\n<h1>Hello World</h1>\n</body>\n</html>");
                    } else {
                        p1.l_2 builder = new p1.l_2(f.j(), 2132082993);
                        builder.l(2132017673);
                        
                        CharSequence[] options = new CharSequence[] {
                            f.p(2132017669),
                            f.p(2132017671)
                        };

                        // The listener receives the clipboard text untrimmed, unlike the default
                        // case below.
                        String finalTextFromClipboard = textFromClipboard;
                        TemplateChoiceListener listener = new TemplateChoiceListener(f, finalTextFromClipboard);
                        g.d_2 params = (g.d_2) builder.n;
                        params.m = options;
                        params.o = listener;
                        builder.m();
                    }
                }
                return;

            // Opens LessonActivity at the index of the first incomplete lesson.
            case 4:
                Context context = f.T();

                // find first incomplete lesson
                int index = WordConverterHelper.findFirstIncompleteLesson(f.T());

                Intent intent = new Intent(context, LessonActivity.class)
                        .putExtra("index", index);

                f.b0(intent);
                return;

            case 5:
                f.startQrScan();
                return;

            case 6:
                f.startVoiceInput();
                return;

            case 7:
                f.pickFile();
                return;

            case 8:
                // Does nothing when the host activity is not a MainActivity.
                if (f.j() instanceof MainActivity) {
                    ((MainActivity) f.j()).showPage(3);
                }
                return;

            case 9:
                v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(150).withEndAction(new U2.n_2(v, 2)).start();
                f.startQrScan();
                return;

            case 10:
                v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(150).withEndAction(new U2.n_2(v, 2)).start();
                f.startVoiceInput();
                return;

            default:
                // getText() is null for clip items that carry only a URI or intent, so such clips
                // are ignored here, whereas case 3 uses coerceToText. The text is trimmed, and an
                // empty result opens nothing.
                String clipText = null;
                if (f.l() != null) {
                    ClipboardManager clipboard = (ClipboardManager) f.l().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null && clipboard.hasPrimaryClip()) {
                        ClipData clip = clipboard.getPrimaryClip();
                        if (clip != null && clip.getItemCount() != 0) {
                            CharSequence cs = clip.getItemAt(0).getText();
                            if (cs != null) clipText = cs.toString().trim();
                        }
                    }
                }
                if (clipText != null && !clipText.isEmpty()) {
                    f.openPastedText(clipText, f.p(2132017731));
                }
                return;
        }
    }
}
