/*
 * Robolectric tests that start MainActivity, switch the bottom navigation to the learn page, and
 * follow taps into the lesson reader and the Try it scratchpad. Each follow-on screen is built by
 * taking the intent the previous activity recorded and running it through its own
 * ActivityController, kept in `started` so it can be closed after the test. Expected texts are
 * derived from WordConverterHelper's lesson and template lists instead of being hard-coded, and
 * lesson progress is read back through the same helper. Before each test the onboarding flag is
 * set in the default preferences.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.viewer.CourseLesson;
import app.viewer.ExerciseItem;
import app.viewer.WordConverterHelper;

/** The learn page, the lesson reader and the Try it scratchpad, from MainActivity. */
@Config(shadows = ShadowTextRunPaint.class)
public class LearnTest extends AppTest {
    /**
     * Controllers created by startedFrom, in start order; they are separate from the base class's
     * controller, so closeStarted has to close them itself.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void onboardingDone() {
        // commit() writes synchronously, so the flag is stored before any test calls startMain and
        // the activity reads preferences.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("onboarding_shown", true).commit();
    }

    @After
    public void closeStarted() {
        // Runs after every test, including failed ones, so no reader or scratchpad activity is
        // left open for the next test.
        for (ActivityController<?> c : started) {
            c.close();
        }
    }

    private LearnFragment learnPage() {
        // Selecting the item on the navigation view drives the same path as a user tap, and idle()
        // lets the fragment transaction finish before find() looks the fragment up.
        MainActivity a = startMain();
        ((BottomNavigationView) a.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_page_learn);
        idle();
        return find(LearnFragment.class);
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Scrolling
        // first and then idling forces a layout pass that binds the row, so the dereference below
        // does not fail on rows past the first screen.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first TextView texts of every row, as the list shows them. */
    private static List<String> rows(RecyclerView list, int textId, int headerId) {
        List<String> out = new ArrayList<>();
        // Walks every adapter position, including header rows. A row that contains a header view
        // is reported as "# " plus its text, which matches the format the first test builds from
        // the lesson tracks. Any other row reports its textId view.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            TextView header = v.findViewById(headerId);
            out.add(header != null ? "# " + header.getText() : ((TextView) v.findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Returns the first row, in adapter order, that has a TextView whose text equals the given
        // text exactly. If no row matches, it throws an AssertionError, so a typo in a title fails
        // the test instead of clicking nothing.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            if (shows(v, text)) {
                return v;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View v, String text) {
        // Searches the whole view tree under v, so a match may come from the title, the summary or
        // any other TextView in the row.
        return findView(v, TextView.class, t -> text.equals(t.getText().toString())) != null;
    }

    /** Builds the activity that the app last started from the activity, with the recorded intent. */
    private <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue. Each call therefore
        // consumes one start, and a second call for the same tap returns the next start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the recorded intent, so
        // its extras reach the activity as they would on a device. The controller is recorded so
        // it gets closed after the test.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static String page(WebView view) {
        // Reads the data of the last loadDataWithBaseURL call. It throws if the WebView has not
        // loaded any data yet.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static String title(Activity a, int toolbarId) {
        return ((Toolbar) a.findViewById(toolbarId)).getTitle().toString();
    }

    private HashSet<String> completed() {
        // The ids of the lessons stored as completed, for example "html-1".
        return WordConverterHelper.getCompletedLessons(context());
    }

    @Test
    public void learnPageListsLessonsUnderTheirTracksAndTheToggleShowsTemplates() {
        LearnFragment f = learnPage();
        assertTrue(f.getView().isShown());
        List<String> expected = new ArrayList<>();
        String track = null;
        // Builds the expected list by adding a "# track" entry each time a lesson's track differs
        // from the previous lesson's. The first lesson always starts with a header because track
        // starts as null. Lessons in the same track are expected to be adjacent.
        for (CourseLesson l : WordConverterHelper.getLessons(context())) {
            if (!l.track.equals(track)) {
                expected.add("# " + (track = l.track));
            }
            expected.add(l.title);
        }
        assertEquals(Arrays.asList("# HTML basics", "Your first page", "Headings and paragraphs", "Links", "# CSS", "Colours"), expected);
        assertEquals(expected, rows(f.recyclerView, R.id.lesson_title, R.id.learn_header));
        // Position 1 is the first lesson, because position 0 is the "# HTML basics" header.
        View first = row(f.recyclerView, 1);
        assertEquals("The skeleton every HTML page shares.", ((TextView) first.findViewById(R.id.lesson_summary)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.lesson_number)).getText().toString());

        f.getView().findViewById(R.id.learn_templates).performClick();
        idle();
        List<String> templates = new ArrayList<>();
        for (ExerciseItem t : WordConverterHelper.getTemplates(context())) {
            templates.add(t.title);
        }
        assertTrue(templates.size() >= 3);
        // The template list has no header rows, so every row must be a template title and row 0 is
        // the first template.
        assertEquals(templates, rows(f.recyclerView, R.id.template_title, R.id.learn_header));
        assertEquals("An empty HTML5 page.", ((TextView) row(f.recyclerView, 0).findViewById(R.id.template_description)).getText().toString());

        f.getView().findViewById(R.id.learn_lessons).performClick();
        idle();
        assertEquals(expected, rows(f.recyclerView, R.id.lesson_title, R.id.learn_header));
    }

    @Test
    public void lessonTapOpensTheReaderWhosePreviousNextAndCloseWork() {
        LearnFragment f = learnPage();
        // The second lesson is tapped so that both the previous and the next buttons are exercised
        // from the middle of the course.
        rowWithText(f.recyclerView, "Headings and paragraphs").performClick();
        LessonActivity reader = startedFrom(f.requireActivity(), LessonActivity.class);
        assertEquals("Lesson 2 of 4", title(reader, R.id.lessonToolbar));
        String html = page(reader.webView);
        assertTrue(html, html.contains("<h1>Headings and paragraphs</h1>"));
        assertTrue(html, html.contains("Paragraphs use <code>&lt;p&gt;</code>."));
        assertTrue(html, html.contains("&lt;h1&gt;News&lt;/h1&gt;"));
        assertTrue(html, html.contains("Add a third heading with a paragraph under it."));

        reader.findViewById(R.id.previous).performClick();
        assertEquals("Lesson 1 of 4", title(reader, R.id.lessonToolbar));
        assertTrue(page(reader.webView).contains("<h1>Your first page</h1>"));
        // INVISIBLE rather than GONE on the first lesson; only the visibility value is checked.
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.previous).getVisibility());

        TextView next = reader.findViewById(R.id.next);
        // Three taps move from lesson 1 to lesson 4. Reaching lesson 4 has marked lessons 1 to 3
        // completed, so a lesson counts as done when the reader moves past it, not when it is
        // opened.
        for (int lesson = 2; lesson <= 4; lesson++) {
            next.performClick();
            assertEquals("Lesson " + lesson + " of 4", title(reader, R.id.lessonToolbar));
        }
        assertEquals("Done", next.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("html-1", "html-2", "html-3")), completed());
        // The last tap on Done finishes the reader and marks the fourth lesson, giving 4 completed
        // ids.
        next.performClick();
        assertTrue(reader.isFinishing());
        assertEquals(4, completed().size());
        // No review counters were set in this test, so finishing the course must not show the
        // prerating dialog (compare the last test in this class).
        assertNull("no rating prompt for a new user", ShadowDialog.getLatestDialog());

        rowWithText(f.recyclerView, "Links").performClick();
        LessonActivity again = startedFrom(f.requireActivity(), LessonActivity.class);
        assertTrue(page(again.webView).contains("<h1>Links</h1>"));
        // Closing from the middle leaves progress unchanged, so close does not mark the lesson on
        // show as completed.
        again.findViewById(R.id.close).performClick();
        assertTrue(again.isFinishing());
        assertEquals(4, completed().size());
    }

    @Test
    public void resumeCardShowsWhileTheCourseIsPartlyDoneAndOpensTheFirstOpenLesson() {
        // completed lesson ids -> resume card shown, lesson index it opens
        Object[][] cases = {
                {new String[]{}, false, -1},
                {new String[]{"html-1"}, true, 1},
                {new String[]{"html-1", "html-3"}, true, 1},
                {new String[]{"html-2", "html-1", "html-3"}, true, 3},
                {new String[]{"html-1", "html-2", "html-3", "css-1"}, false, -1},
        };
        // One MainActivity serves every case. Each case overwrites the stored set, and the
        // pause/resume cycle makes the home page re-evaluate the card.
        MainActivity a = startMain();
        // The opened index is the first course lesson not completed. For {"html-1", "html-3"} that
        // is html-2, index 1, shown as "lesson 2". For three html ids in any order it is css-1,
        // index 3. An empty set or a full set hides the card.
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(context()).edit()
                    .putStringSet("learn_completed_lessons", new HashSet<>(Arrays.asList((String[]) c[0]))).commit();
            controller.pause().resume();
            idle();
            View card = home().getView().findViewById(R.id.resumeButton);
            String label = Arrays.toString((String[]) c[0]);
            assertEquals(label, c[1], card.getVisibility() == View.VISIBLE);
            int index = (int) c[2];
            // A negative index marks a case where the card is hidden, so there is nothing to tap.
            if (index >= 0) {
                assertEquals(label, "Continue with lesson " + (index + 1),
                        ((TextView) home().getView().findViewById(R.id.resumeTitle)).getText().toString());
                card.performClick();
                // Each reader started here is recorded in `started` and stays open until
                // closeStarted runs.
                LessonActivity reader = startedFrom(a, LessonActivity.class);
                assertEquals(label, index, reader.currentIndex);
                assertEquals(label, "Lesson " + (index + 1) + " of 4", title(reader, R.id.lessonToolbar));
            }
        }
    }

    @Test
    public void tryItFromALessonShowsThatLessonsCodeAndAChallengeThatTogglesTheCode() {
        LearnFragment f = learnPage();
        rowWithText(f.recyclerView, "Links").performClick();
        LessonActivity reader = startedFrom(f.requireActivity(), LessonActivity.class);
        // the lesson on show, not the one the reader was opened with
        reader.findViewById(R.id.previous).performClick();
        reader.findViewById(R.id.tryIt).performClick();
        TryItActivity t = startedFrom(reader, TryItActivity.class);
        CourseLesson lesson = WordConverterHelper.getLessons(context()).get(1);
        assertEquals("Headings and paragraphs", title(t, R.id.toolbar));
        assertEquals(lesson.code, t.editor.getText().toString());
        // The preview starts with the same text as the editor, loaded as data.
        assertEquals(lesson.code, page(t.previewView));
        TextView challenge = t.findViewById(R.id.tryChallenge);
        assertTrue(challenge.isShown());
        assertEquals("Challenge: Add a third heading with a paragraph under it.", challenge.getText().toString());

        // The first tap expands the challenge to the lesson code plus the hint. The second tap
        // collapses it to the short prompt.
        challenge.performClick();
        assertEquals(lesson.code + "\n\nHint: Use <h3> for a smaller heading.\n\nTap to hide the code", challenge.getText().toString());
        challenge.performClick();
        assertEquals("Tap to show the code", challenge.getText().toString());
    }

    private TryItActivity openTemplate(String title) {
        // Switches the list to templates before searching, because rowWithText only sees rows of
        // the mode currently shown.
        LearnFragment f = learnPage();
        f.getView().findViewById(R.id.learn_templates).performClick();
        idle();
        rowWithText(f.recyclerView, title).performClick();
        return startedFrom(f.requireActivity(), TryItActivity.class);
    }

    private static ExerciseItem template(String title) {
        // Static, so it cannot use the instance helper context(); it asks Robolectric for the
        // application instead. A title with no match throws an AssertionError.
        for (ExerciseItem t : WordConverterHelper.getTemplates(org.robolectric.RuntimeEnvironment.getApplication())) {
            if (t.title.equals(title)) {
                return t;
            }
        }
        throw new AssertionError(title);
    }

    private static void tapSymbol(TryItActivity a, String name) {
        ViewGroup bar = a.findViewById(R.id.symbolBar);
        // Finds the bar child whose label equals the name and clicks it. Each child is read as a
        // TextView.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (name.equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no symbol " + name);
    }

    @Test
    public void templateTapOpensTryItWhosePreviewFollowsTheCodeAndResetRestoresIt() {
        TryItActivity t = openTemplate("Card");
        String code = template("Card").code;
        assertEquals("Card", title(t, R.id.toolbar));
        assertEquals(code, t.editor.getText().toString());
        assertEquals(code, page(t.previewView));

        t.editor.getText().insert(0, 0, "<p>Hello</p>");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 100 ms after the edit the preview still shows the template. At 400 ms in total it shows
        // the edit, so the debounce delay is more than 100 ms and at most 400 ms.
        assertEquals("the preview waits for typing to pause", code, page(t.previewView));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("<p>Hello</p>" + code, page(t.previewView));

        // With a caret and no selection, the h1 pair is inserted empty at the caret, in front of
        // the typed paragraph.
        t.editor.setSelection(0, 0);
        tapSymbol(t, "h1");
        assertTrue(t.editor.getText().toString().startsWith("<h1></h1><p>Hello</p>"));

        // Menu item 1 is the reset action. It restores both the editor and the preview to the
        // template code.
        shadowOf(t).clickMenuItem(1);
        assertEquals(code, t.editor.getText().toString());
        assertEquals(code, page(t.previewView));
    }

    @Test
    public void symbolBarInsertsAPlainSymbolAndWrapsTheSelectionOrCaretInAPair() {
        TryItActivity t = openTemplate("Blank page");
        // {symbol, selection start col, end col, expected line 0, expected caret column (or -1: unchanged)}
        Object[][] cases = {
                {"<br>", 2, 2, "ab<br>cd", -1},
                {"<br>", 1, 3, "a<br>d", -1},
                {"p", 1, 3, "a<p>bc</p>d", -1},
                {"div", 2, 2, "ab<div></div>cd", 7},
                {"img", 0, 0, "<img src=\"\" alt=\"\">abcd", 10},
        };
        for (Object[] c : cases) {
            t.editor.setText("x\nabcd\ny");
            t.editor.setSelectionRegion(1, (int) c[1], 1, (int) c[2]);
            tapSymbol(t, (String) c[0]);
            assertEquals(c[0].toString(), "x\n" + c[3] + "\ny", t.editor.getText().toString());
            // -1 means the caret position is not checked for this symbol.
            if ((int) c[4] >= 0) {
                assertEquals(c[0].toString(), 1, t.editor.getCursor().getLeftLine());
                assertEquals(c[0].toString(), (int) c[4], t.editor.getCursor().getLeftColumn());
                assertFalse(t.editor.getCursor().isSelected());
            }
        }
    }

    @Test
    public void openInViewerShowsThePaywallToFreeUsers() {
        TryItActivity t = openTemplate("Card");
        View open = t.findViewById(R.id.btnCopyAction);
        assertTrue(open.isShown());
        open.performClick();
        idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertNotNull(paywall.findViewById(R.id.paywall_subscribe));
        assertFalse(t.isFinishing());
        // A free user stays on the scratchpad. No activity is started and nothing is left in the
        // shared cachedText.
        assertNull(shadowOf(t).getNextStartedActivity());
        assertNull(WordConverterHelper.cachedText);
    }

    @Test
    public void openInViewerShowsTheCodeInTheMainViewerAfterPurchase() throws Exception {
        TryItActivity t = openTemplate("Card");
        purchase();
        t.editor.getText().insert(0, 0, "<p>Mine</p>");
        t.findViewById(R.id.btnCopyAction).performClick();
        // After the purchase the scratchpad finishes itself and starts MainActivity with CLEAR_TOP
        // and SINGLE_TOP. The mask keeps other flags the app may add from affecting the check.
        assertTrue(t.isFinishing());
        Intent back = shadowOf(t).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                back.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

        // newIntent hands the intent to the existing MainActivity, as SINGLE_TOP would on a
        // device, rather than creating a second instance.
        controller.newIntent(back).pause().resume();
        idle();
        assertEquals("the home page opens the code", 0, ((MainActivity) controller.get()).viewPager.getCurrentItem());
        // The viewer loads the text asynchronously, so the test polls. The source must hold both
        // the typed paragraph and the template code.
        waitUntil(() -> HtmlViewPage.activeInstance != null && HtmlViewPage.activeInstance.sourceText != null
                && HtmlViewPage.activeInstance.sourceText.contains("<p>Mine</p>"));
        assertTrue(HtmlViewPage.activeInstance.sourceText.contains(template("Card").code));
        // cachedText is null again once the viewer has the text, so the hand-off does not keep the
        // code in the shared field.
        assertNull(WordConverterHelper.cachedText);
    }

    @Test
    public void finishingALessonShowsThePreRatingDialogOnceTheReviewThresholdsAreMet() {
        // These counters are preset so that finishing one lesson meets the review thresholds. The
        // test in this class that runs without them expects no dialog.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("app_session_count", 1)
                .putInt("positive_actions_count", 5).putInt("success_action_count", 2).commit();
        LearnFragment f = learnPage();
        rowWithText(f.recyclerView, "Your first page").performClick();
        LessonActivity reader = startedFrom(f.requireActivity(), LessonActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Finishing lesson 1 by moving to lesson 2 is enough to show the prompt. The reader still
        // advances to lesson 2 underneath the dialog.
        reader.findViewById(R.id.next).performClick();
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertNotNull(prompt.findViewById(R.id.preratingTitle));
        assertEquals("Lesson 2 of 4", title(reader, R.id.lessonToolbar));
    }
}
