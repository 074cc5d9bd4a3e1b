/*
 * Robolectric tests drive the project editor end to end through its real views, dialogs, menus and
 * intents. Each test reaches ProjectEditorActivity in one of two ways: by creating a project
 * through the home page's dialog, or by writing a folder under files/projects and opening it from
 * the projects list. The editor controller and activity live in two shared fields:
 * buildStartedEditor fills them from the intent the home activity recorded, and the @After hook
 * closes the controller. The helpers find fragments, tabs, rows, menu entries and symbols by their
 * shown text and throw AssertionError when nothing matches. Assertions then check files on disk,
 * editor text, shown messages and outgoing intents.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import app.viewer.EditorFragment;
import app.viewer.FileTreeItem;
import app.viewer.ImagePreviewFragment;
import app.viewer.PreviewFragment;
import app.viewer.ProjectFilesFragment;
import io.github.rosemoe.sora.langs.textmate.TextMateLanguage;
import io.github.rosemoe.sora.widget.CodeEditor;

/** The project editor: create and open projects, explorer, code editor, preview, ZIP export and share. */
@Config(shadows = ShadowTextRunPaint.class)
public class ProjectTest extends AppTest {
    /**
     * Set by buildStartedEditor and closed by closeEditor. Tests that close or destroy the editor
     * themselves set it to null so the hook skips it.
     */
    private ActivityController<ProjectEditorActivity> editorController;
    /**
     * The activity behind editorController. page, selectTab, showsMessage and the explorer helpers
     * all read it, so it must be reassigned after a recreate, as tappingAFileOpensItByType does.
     */
    private ProjectEditorActivity project;

    @After
    public void closeEditor() {
        // Null when a test never reached the editor or already closed it itself.
        if (editorController != null) {
            editorController.close();
        }
    }

    // ---- reaching the project editor ----

    private File projectDir(String name) {
        // Every project is a folder named after it under files/projects. The same path seeds
        // folders before opening and checks results on disk afterwards.
        return new File(context().getFilesDir(), "projects/" + name);
    }

    /** Builds the activity the app started from `from` (the intent Robolectric recorded). */
    private ProjectEditorActivity buildStartedEditor(Activity from) {
        // Only the next recorded start is taken. Any earlier starts must already have been
        // drained, which paidHome does, or this reads the wrong intent.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(ProjectEditorActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the activity through its start-up lifecycle with the recorded intent, so
        // the editor receives exactly what the app passed.
        editorController = Robolectric.buildActivity(ProjectEditorActivity.class, started).setup();
        idle();
        project = editorController.get();
        return project;
    }

    /** The app started once per test, after the test's own purchase. */
    private MainActivity paidHome() throws Exception {
        // controller stays null until this test starts the main activity. The start and the
        // purchase therefore happen once per test even when openProject calls this helper again,
        // as leavingWithUnsavedChangesAsksToSave does three times.
        if (controller == null) {
            startMain();
            purchase();
            // Drains every intent recorded during start-up so that buildStartedEditor later reads
            // the editor's intent and not an earlier one.
            while (shadowOf(controller.get()).getNextStartedActivity() != null) {
                // the start's own activities (onboarding)
            }
        }
        return controller.get();
    }

    /** Home page → "new project" dialog → name → create. */
    private ProjectEditorActivity createProject(String name) throws Exception {
        MainActivity main = paidHome();
        // On the home page, shareButton is the new-project entry. The dialog's name field and
        // create button carry the ids pastebin_url_input and btn_load_url.
        home().getView().findViewById(R.id.shareButton).performClick();
        idle();
        // The latest dialog is taken to be the one just opened. A dialog opened later would be
        // picked instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pastebin_url_input)).setText(name);
        dialog.findViewById(R.id.btn_load_url).performClick();
        idle();
        // MainActivity starts the editor, so the editor's intent is read from main.
        return buildStartedEditor(main);
    }

    /** A project folder with the given files (path, text pairs), opened from the home page's projects list. */
    private ProjectEditorActivity openProject(String name, String... files) throws Exception {
        File dir = projectDir(name);
        // files alternates path and text. An odd count would index past the end on its last path.
        for (int i = 0; i < files.length; i += 2) {
            write(new File(dir, files[i]), files[i + 1]);
        }
        // Needed when no files are passed, as with openProject("Big") after its own seeding or
        // when "Leave" is reopened. Otherwise write has already created the folder.
        dir.mkdirs();
        MainActivity main = paidHome();
        openProjectsList();
        // Opens the project by its row title. listRow throws if the folder is not in the list.
        listRow(ShadowDialog.getLatestDialog(), name).performClick();
        idle();
        return buildStartedEditor(main);
    }

    /** Taps the home page's "My projects" button. */
    private void openProjectsList() {
        home().getView().findViewById(R.id.projectsButton).performClick();
        idle();
    }

    /**
     * Looks only through the RecyclerView's laid-out children, so a project row scrolled off
     * screen is not found.
     */
    private static View listRow(Dialog dialog, String title) {
        RecyclerView list = dialog.findViewById(R.id.projects_list_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no project row " + title);
    }

    /**
     * Creates any missing parent folders, then overwrites the file with the UTF-8 bytes of text.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads the whole file as UTF-8 so it can be compared with the editor text, which the tests
     * expect to carry one more trailing newline after a load or save.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Returns the first fragment of the given type among those the activity's fragment manager
     * holds, whichever tab is selected.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : project.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Tabs are matched by their shown text, so callers pass labels already resolved through
     * project.getString.
     */
    private void selectTab(String label) {
        TabLayout tabs = project.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (label.equals(String.valueOf(tabs.getTabAt(i).getText()))) {
                tabs.getTabAt(i).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + label);
    }

    /** Any shown TextView of the window whose text contains `text` (snackbars, dialogs' own windows aside). */
    private static boolean shows(View root, String text) {
        return findView(root, TextView.class, v -> v.isShown() && v.getText().toString().contains(text)) != null;
    }

    /**
     * Resolves the resource in the editor activity and searches the activity's decor view.
     */
    private boolean showsMessage(int res) {
        return shows(project.getWindow().getDecorView(), project.getString(res));
    }

    // ---- explorer helpers ----

    private ProjectFilesFragment explorer() {
        return page(ProjectFilesFragment.class);
    }

    /** Names of the explorer's rows, indented by depth ("css", "  style.css"). */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // fileAdapter.items is read as a raw list and each entry is cast to FileTreeItem. A null
        // file marks the placeholder row under an empty folder, which is reported as (empty).
        for (Object o : (List<?>) explorer().fileAdapter.items) {
            FileTreeItem item = (FileTreeItem) o;
            // Depth 1 gives two spaces, so style.css inside an expanded css folder reads "
            // style.css".
            names.add("  ".repeat(item.depth) + (item.file == null ? "(empty)" : item.file.getName()));
        }
        return names;
    }

    /** The row view of a file or folder, scrolled into view. */
    private View row(String name) {
        RecyclerView list = explorer().recyclerView;
        List<?> items = (List<?>) explorer().fileAdapter.items;
        for (int i = 0; i < items.size(); i++) {
            File file = ((FileTreeItem) items.get(i)).file;
            // Rows are matched by file name only. The first row with that name wins, even when a
            // file of the same name sits in another expanded folder.
            if (file != null && file.getName().equals(name)) {
                // Scrolls first because findViewHolderForAdapterPosition returns null for a row
                // that is not laid out. The assertNotNull below reports that case by name.
                list.scrollToPosition(i);
                idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("row not laid out: " + name, holder);
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private void tap(String name) {
        row(name).performClick();
        idle();
    }

    /** Long-presses the row and picks the menu entry with the string's title. */
    private void fileMenu(String name, int title) {
        // The long press must be consumed (true) for a popup to exist. The chosen item is then
        // handed straight to the popup's listener through its shadow, since menu items are not
        // clickable views here.
        assertTrue(row(name).performLongClick());
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String wanted = project.getString(title);
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (wanted.equals(String.valueOf(item.getTitle()))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + wanted);
    }

    /** Types a name into the open name dialog and confirms it. */
    private void enterName(String name) {
        // Works on the latest dialog, so it must come right after the action that opened the name
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_edit)).setText(name);
        dialog.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    /** Picks the item with the label in the open list dialog (the folder picker). */
    private static void pick(String label) {
        // The folder picker is an AlertDialog list whose items are matched by their String.valueOf
        // text. performItemClick gets a freshly built view for the item, so the item need not be
        // laid out.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private void add(int button) {
        // The explorer's floating button opens a chooser dialog. button is the id of the choice in
        // it, such as btn_add_file, btn_add_folder or btn_import_file.
        project.findViewById(R.id.explorer_fab).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- editor helpers ----

    private EditorFragment editorPage() {
        return page(EditorFragment.class);
    }

    private CodeEditor codeEditor() {
        // The sora CodeEditor the EditorFragment page exposes as its editor field.
        return editorPage().editor;
    }

    private void click(int id) {
        // The id is looked up under the editor page's view, so only that page's buttons can be
        // clicked this way.
        editorPage().getView().findViewById(id).performClick();
        idle();
    }

    // ---- create a project ----

    @Test
    public void newProjectFromHomeGetsItsScaffoldAndOpensInTheEditor() throws Exception {
        // createProject goes through the home dialog, so the scaffold below is what the app writes
        // for a fresh project named "My Site".
        ProjectEditorActivity editor = createProject("My Site");

        File dir = projectDir("My Site");
        String index = read(new File(dir, "index.html"));
        assertTrue(index.contains("<title>My Site</title>"));
        assertTrue(index.contains("href=\"css/style.css\""));
        assertTrue(index.contains("src=\"js/script.js\""));
        assertTrue(index.contains("src=\"images/sample.png\""));
        assertTrue(read(new File(dir, "css/style.css")).startsWith("body {"));
        assertTrue(read(new File(dir, "js/script.js")).contains("Project My Site is ready!"));
        byte[] png = Files.readAllBytes(new File(dir, "images/sample.png").toPath());
        // 0x89 followed by the ASCII bytes PNG starts the PNG signature. This checks that the
        // sample image was written as binary and not as text.
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        // the editor shows index.html, highlighted by its TextMate grammar
        assertEquals("index.html", String.valueOf(editor.toolbar.getTitle()));
        // The editor holds the file's text followed by one newline.
        assertEquals(index + "\n", codeEditor().getText().toString());
        assertTrue(codeEditor().getEditorLanguage() instanceof TextMateLanguage);
        // Folders come first and then files, each group by name: css, images, js, then index.html.
        assertEquals(Arrays.asList("css", "images", "js", "index.html"), rows());
    }

    @Test
    public void newProjectWithoutAPurchaseShowsThePaywall() {
        // startMain without purchase. Both home actions must then show the paywall and start
        // nothing.
        MainActivity main = startMain();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own activities (onboarding)
        }
        home().getView().findViewById(R.id.shareButton).performClick();
        idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertTrue(paywall.isShowing());
        assertNotNull(paywall.findViewById(R.id.paywall_subscribe));
        // No activity was started, so the editor is never reached without a purchase.
        assertNull(shadowOf(main).getNextStartedActivity());
        paywall.dismiss();

        // the projects list is behind the same gate
        openProjectsList();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotNull(second.findViewById(R.id.paywall_subscribe));
        // The second dialog is the paywall again and not the list, since it has no projects
        // recycler view.
        assertNull(second.findViewById(R.id.projects_list_recycler_view));
    }

    @Test
    public void newProjectNeedsAName() throws Exception {
        MainActivity main = paidHome();
        home().getView().findViewById(R.id.shareButton).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pastebin_url_input)).setText("   ");
        dialog.findViewById(R.id.btn_load_url).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.project_name_required),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) dialog.findViewById(R.id.pastebin_url_layout)).getError()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void projectsListOpensAProjectUntouchedAndDeletesIt() throws Exception {
        createProject("Alpha");
        File index = new File(projectDir("Alpha"), "index.html");
        // The file is changed on disk behind the editor's back. The editor is then closed and
        // cleared, so the next build does not leave the old controller open.
        write(index, "<p>edited</p>");
        editorController.close();
        editorController = null;

        // the home page's button shows the list; tapping the project opens it as it is (no new scaffold)
        openProjectsList();
        Dialog list = ShadowDialog.getLatestDialog();
        listRow(list, "Alpha").performClick();
        idle();
        assertFalse(list.isShowing());
        buildStartedEditor(controller.get());
        // The edited text, and not the scaffold, shows that opening an existing project leaves its
        // files as they are.
        assertEquals("<p>edited</p>\n", codeEditor().getText().toString());
        editorController.close();
        editorController = null;

        // long-press → delete removes it, and the list then shows that there is none
        openProjectsList();
        // The long press asks for confirmation, and positive() confirms the delete.
        listRow(ShadowDialog.getLatestDialog(), "Alpha").performLongClick();
        idle();
        positive();
        assertFalse(projectDir("Alpha").exists());
        // After the delete, the latest dialog is the refreshed list, still showing, with its empty
        // message visible.
        Dialog refreshed = ShadowDialog.getLatestDialog();
        assertTrue(refreshed.isShowing());
        assertEquals(View.VISIBLE, refreshed.findViewById(R.id.empty_projects_message).getVisibility());
    }

    // ---- tabs ----

    @Test
    public void tabsShowThePagesTheyAreLabelledWith() throws Exception {
        createProject("Tabs");
        // labels and pages line up by index: code, preview, explorer.
        String[] labels = {project.getString(R.string.menu_html), project.getString(R.string.menu_preview),
                project.getString(R.string.action_explorer)};
        Class<?>[] pages = {EditorFragment.class, PreviewFragment.class, ProjectFilesFragment.class};
        for (int i = 0; i < labels.length; i++) {
            selectTab(labels[i]);
            // The fragment tagged "f" plus the current item is the one the pager shows, so this
            // checks what is actually on screen.
            Fragment shown = project.getSupportFragmentManager().findFragmentByTag("f" + project.viewPager.getCurrentItem());
            assertTrue(labels[i] + " shows " + shown, pages[i].isInstance(shown));
            // Only the shown page must be resumed.
            assertTrue(shown.isResumed());
            // the code search is offered only on the code page
            assertEquals(i == 0, editorPage().searchItem.isVisible());
        }
    }

    // ---- explorer ----

    @Test
    public void explorerExpandsCollapsesAndAddsFilesAndFolders() throws Exception {
        createProject("Tree");
        File dir = projectDir("Tree");

        // Tapping a folder toggles it. Expanded, css shows its child one level in.
        tap("css");
        assertEquals(Arrays.asList("css", "  style.css", "images", "js", "index.html"), rows());
        // The collapse-all button is visible only while some folder is expanded, and it is gone
        // again after collapsing all.
        assertEquals(View.VISIBLE, project.findViewById(R.id.collapse_all_button).getVisibility());
        tap("css");
        assertEquals(Arrays.asList("css", "images", "js", "index.html"), rows());
        tap("js");
        tap("images");
        // With js and images expanded, one press of collapse-all returns the list to the top
        // level.
        project.findViewById(R.id.collapse_all_button).performClick();
        idle();
        assertEquals(Arrays.asList("css", "images", "js", "index.html"), rows());
        assertEquals(View.GONE, project.findViewById(R.id.collapse_all_button).getVisibility());

        // back collapses the expanded folders before it leaves the editor
        tap("js");
        // Back with js expanded only collapses it. The activity does not finish.
        project.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertFalse(project.isFinishing());
        assertEquals(Arrays.asList("css", "images", "js", "index.html"), rows());

        // A new file and a new folder are created on disk and sorted in: the folder joins the
        // folders, and about.html comes before index.html.
        add(R.id.btn_add_file);
        enterName("about.html");
        assertTrue(new File(dir, "about.html").isFile());
        add(R.id.btn_add_folder);
        enterName("pages");
        assertTrue(new File(dir, "pages").isDirectory());
        assertEquals(Arrays.asList("css", "images", "js", "pages", "about.html", "index.html"), rows());

        // an empty name is refused in the dialog
        add(R.id.btn_add_folder);
        // A name of a single space is refused in the dialog, which stays open with name_required.
        enterName(" ");
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertTrue(nameDialog.isShowing());
        assertEquals(project.getString(R.string.name_required),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) nameDialog.findViewById(R.id.input_layout)).getError()));
        nameDialog.dismiss();

        // a new file inside a folder, which opens to show it; an empty folder shows so
        fileMenu("pages", R.string.explorer_new_file);
        enterName("a.html");
        assertTrue(new File(dir, "pages/a.html").isFile());
        assertTrue(rows().contains("  a.html"));
        add(R.id.btn_add_folder);
        enterName("empty");
        // An expanded folder with no children shows one placeholder row.
        tap("empty");
        assertTrue(rows().contains("  (empty)"));
    }

    @Test
    public void explorerRenamesCopiesMovesAndDeletes() throws Exception {
        createProject("Edit");
        File dir = projectDir("Edit");

        fileMenu("index.html", R.string.rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename field is the first EditText under the dialog's window, filled in with the
        // current name.
        TextView input = findView(rename.getWindow().getDecorView(), android.widget.EditText.class, v -> true);
        assertEquals("index.html", input.getText().toString());
        input.setText("home.html");
        positive();
        assertTrue(new File(dir, "home.html").isFile());
        assertFalse(new File(dir, "index.html").exists());

        // Copying css into js copies the folder with its content and leaves the original in place.
        fileMenu("css", R.string.copy_to);
        pick("js");
        assertTrue(new File(dir, "js/css/style.css").isFile());
        assertTrue(new File(dir, "css/style.css").isFile());

        // Moving takes the file out of the root.
        fileMenu("home.html", R.string.move_to);
        pick("images");
        assertTrue(new File(dir, "images/home.html").isFile());
        assertFalse(new File(dir, "home.html").exists());
        // Moving images to the root entry, where it already is, leaves the folder in place.
        fileMenu("images", R.string.move_to);
        pick(project.getString(R.string.explorer_root));
        assertTrue(new File(dir, "images").isDirectory());

        // After js is deleted, only css and images remain at the top level. home.html now sits
        // inside the collapsed images folder.
        fileMenu("js", R.string.delete);
        positive();
        assertFalse(new File(dir, "js").exists());
        assertEquals(Arrays.asList("css", "images"), rows());
    }

    @Test
    public void copyAndMoveNeverGoIntoThemselvesNorOverwrite() throws Exception {
        // The seeds are a css folder with a nested sub folder, a sibling css2 whose name starts
        // the same way, docs with its own index.html, and a root index.html.
        openProject("Paths", "css/style.css", "a{}", "css/sub/x.css", "b{}", "css2/keep.txt", "k",
                "docs/index.html", "<p>docs</p>", "index.html", "<p>root</p>");
        File dir = projectDir("Paths");
        // {menu, item, target, path that must (not) exist afterwards, exists?}
        Object[][] cases = {
                {R.string.move_to, "css", "css", "css/css", false},
                {R.string.move_to, "css", "css/sub", "css/sub/css", false},
                {R.string.copy_to, "css", "css", "css/css", false},
                {R.string.copy_to, "css", "css/sub", "css/sub/css", false},
                {R.string.move_to, "index.html", "docs", "index.html", true},
                {R.string.copy_to, "index.html", "docs", "docs/index.html", true},
                {R.string.move_to, "css", "css2", "css2/css/sub/x.css", true},
        };
        // Each case is {menu, source, target, path, expected}. Moving or copying css into itself
        // or its sub folder must create nothing. Moving index.html into docs must keep the root
        // file, since docs already has one. Moving css into css2 must succeed, so a name prefix is
        // not treated as being inside.
        for (Object[] c : cases) {
            fileMenu((String) c[1], (Integer) c[0]);
            pick((String) c[2]);
            // The assertion message is the case row, so a failure names its case.
            assertEquals(Arrays.toString(c), c[4], new File(dir, (String) c[3]).exists());
        }
        // nothing was overwritten
        assertEquals("<p>docs</p>", read(new File(dir, "docs/index.html")));
        // Both index.html files keep their own text after the refused move and copy.
        assertEquals("<p>root</p>", read(new File(dir, "index.html")));
    }

    @Test
    public void explorerImportsAFileIntoTheShownFolder() throws Exception {
        createProject("Import");
        // The picked file lives in the cache folder, outside the project.
        File picked = new File(context().getCacheDir(), "logo.svg");
        write(picked, "<svg xmlns=\"http://www.w3.org/2000/svg\"/>");

        add(R.id.btn_import_file);
        // The import choice starts an open-document request for a result. The test answers it with
        // a file URI to the cached SVG.
        ShadowActivity.IntentForResult request = shadowOf(project).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        shadowOf(project).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        // The copy lands in the project root, the folder the explorer shows at that moment.
        assertEquals("<svg xmlns=\"http://www.w3.org/2000/svg\"/>", read(new File(projectDir("Import"), "logo.svg")));
        assertTrue(rows().contains("logo.svg"));
    }

    @Test
    public void tappingAFileOpensItByType() throws Exception {
        createProject("Open");
        File dir = projectDir("Open");
        // Written straight to disk, so these files are not in the explorer's list yet.
        write(new File(dir, "doc.pdf"), "%PDF-1.4");
        write(new File(dir, "doc.docx"), "PK");
        // the explorer lists the folder again when it is shown again
        selectTab(project.getString(R.string.menu_html));
        // Leaving the explorer tab and coming back makes it list the folder again, picking up both
        // files.
        selectTab(project.getString(R.string.action_explorer));

        tap("images");
        tap("sample.png");
        // An image opens in a fragment tagged image_viewer holding a decoded bitmap, and not in
        // the code editor.
        ImagePreviewFragment image = (ImagePreviewFragment) project.getSupportFragmentManager().findFragmentByTag("image_viewer");
        assertNotNull(image);
        ImageView imageView = image.getView().findViewById(R.id.imagePreview);
        assertNotNull(((BitmapDrawable) imageView.getDrawable()).getBitmap());
        image.dismiss();
        idle();

        // A PDF starts PdfViewerActivity with the file's URI as data. A .docx starts
        // WordViewerActivity.
        tap("doc.pdf");
        Intent pdf = shadowOf(project).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir, "doc.pdf")), pdf.getData());
        tap("doc.docx");
        Intent word = shadowOf(project).getNextStartedActivity();
        assertEquals(WordViewerActivity.class.getName(), word.getComponent().getClassName());

        tap("css");
        tap("style.css");
        // Item 1 is the editor page: opening a text file switches the pager there and titles the
        // toolbar with the file name.
        assertEquals(1, project.viewPager.getCurrentItem());
        assertEquals("style.css", String.valueOf(project.toolbar.getTitle()));
        assertTrue(codeEditor().getText().toString().startsWith("body {"));
        // the symbol bar offers CSS symbols now
        TextView first = (TextView) editorPage().toolbarRow.getChildAt(0);
        // With a CSS file open, the symbol bar's first entry is ":".
        assertEquals(":", first.getText().toString());
        // a rotation keeps style.css open
        editorController.recreate();
        idle();
        project = editorController.get();
        assertTrue(codeEditor().getText().toString().startsWith("body {"));
    }

    // ---- code editor ----

    @Test
    public void editorEditsUndoesRedoesAndSaves() throws Exception {
        createProject("Code");
        File index = new File(projectDir("Code"), "index.html");
        String original = read(index);
        selectTab(project.getString(R.string.menu_html));
        // The save button's content description shows its state: saved when nothing is pending,
        // save after an edit.
        View save = editorPage().saveButton;
        assertEquals(project.getString(R.string.saved), String.valueOf(save.getContentDescription()));

        // The cursor goes to the very start, so the inserted comment prefixes the doctype.
        codeEditor().setSelection(0, 0);
        codeEditor().commitText("<!-- hi -->");
        idle();
        assertTrue(codeEditor().getText().toString().startsWith("<!-- hi --><!DOCTYPE html>"));
        assertEquals(project.getString(R.string.save), String.valueOf(save.getContentDescription()));

        // Undo removes the insert and redo puts it back.
        click(R.id.undo_button);
        assertTrue(codeEditor().getText().toString().startsWith("<!DOCTYPE html>"));
        click(R.id.redo_button);
        assertTrue(codeEditor().getText().toString().startsWith("<!-- hi --><!DOCTYPE html>"));

        click(R.id.save_action_button);
        // The saved file is the edit, then the original text, then the newline the editor added.
        assertEquals("<!-- hi -->" + original + "\n", read(index));
        assertTrue(showsMessage(R.string.save_successful));
        assertEquals(project.getString(R.string.saved), String.valueOf(save.getContentDescription()));

        // an edit is also saved by itself two seconds after typing stops
        codeEditor().commitText("<!-- again -->");
        // Advancing the main looper by two seconds after the last edit lets the automatic save run
        // without the button being pressed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(read(index).contains("<!-- again -->"));
    }

    @Test
    public void formatFollowsTheFileType() throws Exception {
        // One file per formatter path: valid HTML, JSON object, JSON array, XML and SVG, invalid
        // JSON, invalid XML, CSS with no formatter, and an empty file.
        openProject("Format",
                "page.html", "<html><body><div><p>a</p></div></body></html>",
                "data.json", "{\"a\":1,\"b\":[1,2]}",
                "list.json", "[1,{\"x\":true}]",
                "bad.json", "{a",
                "feed.xml", "<?xml version=\"1.0\"?><a><b>1</b></a>",
                "pic.svg", "<svg><g><rect/></g></svg>",
                "bad.xml", "<a><b></a>",
                "style.css", "body{color:red}",
                "empty.html", "");
        // {file, editor text after format (null: unchanged; else a part of it), message}
        Object[][] cases = {
                {"page.html", "<body>\n  <div>\n   <p>a</p>\n  </div>\n </body>", R.string.file_formatted},
                {"data.json", "{\n  \"a\": 1,\n  \"b\": [\n    1,\n    2\n  ]\n}", R.string.file_formatted},
                {"list.json", "[\n  1,\n  {\n    \"x\": true\n  }\n]", R.string.file_formatted},
                {"bad.json", null, R.string.invalid_json},
                {"feed.xml", "<a>\n  <b>1</b>\n</a>", R.string.file_formatted},
                {"pic.svg", "<svg>\n  <g>\n    <rect/>\n  </g>\n</svg>", R.string.file_formatted},
                {"bad.xml", null, R.string.not_formatted},
                {"style.css", null, 0},
                {"empty.html", null, R.string.nothing_to_format},
        };
        // Each case reopens its file from the explorer, so the format button acts on that file's
        // text.
        for (Object[] c : cases) {
            selectTab(project.getString(R.string.action_explorer));
            tap((String) c[0]);
            String before = codeEditor().getText().toString();
            // A 0 in the case row means no formatter applies. The expected message is
            // no_formatter_for filled with "CSS".
            String message = (Integer) c[2] == 0 ? project.getString(R.string.no_formatter_for, "CSS")
                    : project.getString((Integer) c[2]);
            // the last case's message has gone
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // Ten seconds of looper time have passed, so the previous case's message cannot
            // satisfy this case's check.
            assertFalse(shows(project.getWindow().getDecorView(), message));
            click(R.id.format_button);
            String after = codeEditor().getText().toString();
            // A null expected text means the editor must be unchanged. Otherwise the result must
            // contain the given part, e.g. data.json's one-line object split into lines with
            // two-space indentation.
            assertTrue(c[0] + ": " + after, c[1] == null ? after.equals(before) : after.contains((String) c[1]));
            assertTrue(c[0] + " says " + message, shows(project.getWindow().getDecorView(), message));
        }
    }

    @Test
    public void findGoesToTheNextAndPreviousMatch() throws Exception {
        // Index.html is "a css b\ncss c\n", so "css" starts at offsets 2 and 8: the first line's 8
        // characters, newline included, come before the second match.
        openProject("Find", "index.html", "a css b\ncss c\n");
        selectTab(project.getString(R.string.menu_html));
        click(R.id.search_button);
        MenuItem search = editorPage().searchItem;
        assertTrue(search.isActionViewExpanded());
        ((SearchView) search.getActionView()).setQuery("css", true);
        // The match count is polled until both matches are found.
        waitUntil(() -> codeEditor().getSearcher().getMatchedPositionCount() == 2);

        // Next goes to 2, next goes to 8, previous returns to 2. Each selection ends 3 later, the
        // length of "css".
        int[] expected = {2, 8, 2};
        int[] items = {R.id.ic_next, R.id.ic_next, R.id.ic_previous};
        for (int i = 0; i < items.length; i++) {
            assertTrue(project.toolbar.getMenu().performIdentifierAction(items[i], 0));
            idle();
            assertEquals(expected[i], codeEditor().getCursor().getLeft());
            assertEquals(expected[i] + 3, codeEditor().getCursor().getRight());
        }
        search.collapseActionView();
        idle();
        // Collapsing the search view clears the searcher's query.
        assertFalse(codeEditor().getSearcher().hasQuery());
    }

    @Test
    public void wordWrapIsRefusedForLongText() throws Exception {
        // long.js is a single line of 12,000 characters, over the 10,000 limit the wrap rule uses.
        openProject("Wrap", "index.html", "<p>short</p>", "long.js", "x".repeat(12000));
        selectTab(project.getString(R.string.menu_html));
        assertTrue(codeEditor().isWordwrap());
        click(R.id.word_wrap_button);
        assertFalse(codeEditor().isWordwrap());
        // Turning wrap off is saved under editor_word_wrap in the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(project).getBoolean("editor_word_wrap", true));
        click(R.id.word_wrap_button);
        assertTrue(codeEditor().isWordwrap());

        // a file with a line over 10,000 characters opens unwrapped, with the notice
        selectTab(project.getString(R.string.action_explorer));
        tap("long.js");
        assertFalse(codeEditor().isWordwrap());
        // long.js opens unwrapped with the editor_wrap_unavailable notice, and the wrap button
        // cannot turn wrap on for it.
        assertTrue(showsMessage(R.string.editor_wrap_unavailable));
        click(R.id.word_wrap_button);
        assertFalse(codeEditor().isWordwrap());

        // text that grows that long while wrapped turns wrap off
        selectTab(project.getString(R.string.action_explorer));
        tap("index.html");
        assertTrue(codeEditor().isWordwrap());
        // 10,001 y's on one line take it past 10,000, so wrap turns itself off while the file is
        // open.
        codeEditor().commitText("y".repeat(10001));
        idle();
        assertFalse(codeEditor().isWordwrap());
    }

    @Test
    public void tooLargeOrUnreadableFilesAreNeverSavedOver() throws Exception {
        File dir = projectDir("Big");
        new File(dir, "css").mkdirs();
        // 10 × 1024 × 1024 + 1 = 10,485,761 bytes, one byte over ten mebibytes.
        byte[] big = new byte[10 * 1024 * 1024 + 1];
        Arrays.fill(big, (byte) 'a');
        Files.write(new File(dir, "big.txt").toPath(), big);
        // no index.html: the editor cannot read the file it starts on
        openProject("Big");
        selectTab(project.getString(R.string.menu_html));
        // Without index.html the editor shows the text "// New File".
        assertEquals("// New File", codeEditor().getText().toString());

        selectTab(project.getString(R.string.action_explorer));
        tap("big.txt");
        assertTrue(showsMessage(R.string.error_file_too_large));
        // After refusing the large file, the editor is empty and holds no file, so save reports
        // no_file_to_save.
        assertEquals("", codeEditor().getText().toString());
        click(R.id.save_action_button);
        assertTrue(showsMessage(R.string.no_file_to_save));

        // The full teardown runs the activity's exit path. The checks after it show that big.txt
        // keeps its size and that no index.html was created.
        editorController.pause().stop().destroy();
        editorController = null;
        assertEquals(big.length, new File(dir, "big.txt").length());
        assertFalse(new File(dir, "index.html").exists());
    }

    @Test
    public void symbolBarInsertsAtTheCursor() throws Exception {
        openProject("Symbols", "index.html", "hello\n", "css/style.css", "body {}");
        selectTab(project.getString(R.string.menu_html));
        // The symbol bar is hidden until the code editor has focus.
        View bar = editorPage().scrollView;
        assertEquals(View.GONE, bar.getVisibility());
        codeEditor().requestFocus();
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        symbol("div").performClick();
        idle();
        // div inserts the pair <div></div> and leaves the cursor at offset 5, just after the
        // opening tag.
        assertEquals("<div></div>hello\n", codeEditor().getText().toString());
        assertEquals(5, codeEditor().getCursor().getLeft());
        // with a selection the pair goes around it
        codeEditor().setSelectionRegion(0, 11, 0, 16);
        symbol("p").performClick();
        idle();
        assertEquals("<div></div><p>hello</p>\n", codeEditor().getText().toString());
        // The single tag is only checked for presence.
        symbol("<br>").performClick();
        idle();
        assertTrue(codeEditor().getText().toString().contains("<br>"));

        // a closing part on a later line: the cursor goes between the parts, on the empty line
        selectTab(project.getString(R.string.action_explorer));
        tap("css");
        tap("style.css");
        codeEditor().setSelection(0, 0);
        symbol("media").performClick();
        idle();
        assertTrue(codeEditor().getText().toString().startsWith("@media () {\n\n}"));
        // Offset 8 counts the characters of "@media (", so the cursor sits between the
        // parentheses.
        assertEquals(8, codeEditor().getCursor().getLeft());
    }

    /**
     * Every child of the symbol bar is cast to TextView and matched on its exact text.
     */
    private View symbol(String label) {
        ViewGroup row = editorPage().toolbarRow;
        for (int i = 0; i < row.getChildCount(); i++) {
            if (label.equals(((TextView) row.getChildAt(i)).getText().toString())) {
                return row.getChildAt(i);
            }
        }
        throw new AssertionError("no symbol " + label);
    }

    @Test
    public void leavingWithUnsavedChangesAsksToSave() throws Exception {
        ProjectEditorActivity editor = openProject("Leave", "index.html", "<p>a</p>");
        File index = new File(projectDir("Leave"), "index.html");
        selectTab(project.getString(R.string.menu_html));
        codeEditor().setSelection(0, 0);
        // One typed character is enough for the editor to count as unsaved.
        codeEditor().commitText("X");
        idle();

        // Back with an unsaved edit opens the prompt instead of finishing.
        editor.getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shows(prompt.getWindow().getDecorView(), editor.getString(R.string.project_unsaved_message)));
        assertFalse(editor.isFinishing());
        // The negative button leaves without saving. After teardown the file still holds <p>a</p>.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        editorController.pause().stop().destroy();
        assertEquals("<p>a</p>", read(index));

        // openProject calls paidHome again, which does nothing now that main has started.
        editor = openProject("Leave");
        selectTab(project.getString(R.string.menu_html));
        codeEditor().setSelection(0, 0);
        codeEditor().commitText("Y");
        editor.getOnBackPressedDispatcher().onBackPressed();
        idle();
        // The positive button saves and then leaves. The saved text gains the editor's trailing
        // newline.
        positive();
        assertTrue(editor.isFinishing());
        assertEquals("Y<p>a</p>\n", read(index));
        editorController.pause().stop().destroy();

        // nothing unsaved: back leaves at once
        editor = openProject("Leave");
        // The latest dialog is noted before back and must still be the same object afterwards, so
        // no prompt was opened.
        Dialog last = ShadowDialog.getLatestDialog();
        editor.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(editor.isFinishing());
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    // ---- preview ----

    private WebView previewWeb() {
        return page(PreviewFragment.class).webView;
    }

    /**
     * Null when loadDataWithBaseURL was never called on the view. Otherwise it is the HTML that
     * was passed.
     */
    private static String shownData(WebView view) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    private void previewFile(String name) {
        PreviewFragment preview = page(PreviewFragment.class);
        // filePaths and the spinner share positions, so selecting index i shows that path.
        // Matching on "/" plus the name keeps a file such as xindex.html from matching index.html.
        for (int i = 0; i < preview.filePaths.size(); i++) {
            if (preview.filePaths.get(i).endsWith("/" + name)) {
                preview.fileSpinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("not offered: " + name + " in " + preview.filePaths);
    }

    @Test
    public void previewRendersHtmlMarkdownSvgAndCsv() throws Exception {
        openProject("Preview", "index.html", "<p>x</p>", "notes.md", "# Title\n\n| a | b |\n|---|---|\n| 1 | 2 |\n",
                "logo.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\"/>", "data.csv", "name,qty\n\"a, b\",1\n\"\",2\n",
                "style.css", "body{}");
        File dir = projectDir("Preview");
        selectTab(project.getString(R.string.menu_preview));
        PreviewFragment preview = page(PreviewFragment.class);
        // Five files are written and four are offered. The four checked below are HTML, Markdown,
        // SVG and CSV.
        assertEquals(4, preview.filePaths.size());
        assertEquals(View.VISIBLE, preview.previewCard.getVisibility());

        previewFile("index.html");
        // HTML is loaded by file URL, while Markdown, SVG and CSV are turned into HTML and passed
        // as data.
        assertEquals("file://" + new File(dir, "index.html").getAbsolutePath(), shadowOf(previewWeb()).getLastLoadedUrl());
        previewFile("notes.md");
        assertTrue(shownData(previewWeb()).contains("<h1>Title</h1>"));
        assertTrue(shownData(previewWeb()).contains("<td>1</td>"));
        previewFile("logo.svg");
        assertTrue(shownData(previewWeb()).contains("<img src=\"file://" + new File(dir, "logo.svg").getAbsolutePath() + "\""));
        previewFile("data.csv");
        // The quoted field "a, b" stays one cell with its comma, and the quoted empty field gives
        // an empty cell.
        assertTrue(shownData(previewWeb()).contains("<tr><th>name</th><th>qty</th></tr><tr><td>a, b</td><td>1</td></tr><tr><td></td><td>2</td></tr>"));
    }

    @Test
    public void previewFollowsTheExplorersChangesAndKeepsTheChosenFile() throws Exception {
        openProject("Follow", "index.html", "<p>x</p>", "data.csv", "a,b\n1,2\n");
        selectTab(project.getString(R.string.menu_preview));
        previewFile("data.csv");
        PreviewFragment preview = page(PreviewFragment.class);
        String csv = new File(projectDir("Follow"), "data.csv").getAbsolutePath();

        // a Markdown file added in the explorer is offered once the preview is shown again
        selectTab(project.getString(R.string.action_explorer));
        add(R.id.btn_add_file);
        enterName("notes.md");
        selectTab(project.getString(R.string.menu_preview));
        // fileNames is refreshed when the preview tab is shown again.
        assertTrue(preview.fileNames.contains("notes.md"));
        // and the file that was shown stays chosen and shown
        assertEquals(csv, preview.currentFilePath);
        // The spinner selection and currentFilePath still point at the CSV, and its table is still
        // the shown data.
        assertEquals(csv, preview.filePaths.get(preview.fileSpinner.getSelectedItemPosition()));
        assertTrue(shownData(previewWeb()).contains("<th>a</th>"));

        // once that file is deleted, the first one is shown
        selectTab(project.getString(R.string.action_explorer));
        fileMenu("data.csv", R.string.delete);
        positive();
        selectTab(project.getString(R.string.menu_preview));
        assertFalse(preview.fileNames.contains("data.csv"));
        // Once the chosen file is gone, currentFilePath falls back to the first offered path.
        assertEquals(preview.filePaths.get(0), preview.currentFilePath);
    }

    @Test
    public void previewSwitchesBetweenDesktopAndMobile() throws Exception {
        openProject("Modes", "index.html", "<p>x</p>");
        selectTab(project.getString(R.string.menu_preview));
        PreviewFragment preview = page(PreviewFragment.class);
        float density = project.getResources().getDisplayMetrics().density;

        preview.desktopButton.performClick();
        idle();
        // Desktop mode gives the card a width of 360 dp converted to pixels, e.g. 720 at density
        // 2.0, and turns the wide view port off.
        assertEquals((int) (360 * density), preview.previewCard.getLayoutParams().width);
        assertFalse(previewWeb().getSettings().getUseWideViewPort());
        // The pressed mode button is dimmed to 0.6 alpha, and the mode is stored under view_mode
        // in PreviewPrefs.
        assertEquals(0.6f, preview.desktopButton.getAlpha(), 0.01f);
        assertEquals("desktop", project.getSharedPreferences("PreviewPrefs", 0).getString("view_mode", null));

        preview.mobileButton.performClick();
        idle();
        // Mobile mode lets the card fill its parent and turns the wide view port on.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, preview.previewCard.getLayoutParams().width);
        assertTrue(previewWeb().getSettings().getUseWideViewPort());
        assertEquals(0.6f, preview.mobileButton.getAlpha(), 0.01f);
        assertEquals("mobile", project.getSharedPreferences("PreviewPrefs", 0).getString("view_mode", null));
    }

    @Test
    public void previewLoadThatTakesTooLongShowsTheTimeoutWithRetry() throws Exception {
        openProject("Slow", "index.html", "<p>x</p>");
        selectTab(project.getString(R.string.menu_preview));
        WebView web = previewWeb();
        // The WebViewClient callbacks are driven by hand with the URL the preview loaded.
        String url = shadowOf(web).getLastLoadedUrl();

        // a page that finishes in time shows no message
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The page finished in time, so 31 seconds later no timeout shows.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(showsMessage(R.string.connection_timed_out));

        // a reload right after a finished load keeps its progress bar
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        // Started, finished, started again: 29 seconds after the second start there is no timeout
        // and the progress bar is visible. Two more seconds, 31 in all, bring the timeout with
        // retry. The limit therefore lies between 29 and 31 seconds, and the earlier finish does
        // not cancel the second start's timer.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(showsMessage(R.string.connection_timed_out));
        assertEquals(View.VISIBLE, page(PreviewFragment.class).getView().findViewById(R.id.progressIndicator).getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(showsMessage(R.string.connection_timed_out));
        assertTrue(showsMessage(R.string.retry));
    }

    @Test
    public void previewLoadErrorShowsTheNetworkErrorWhileOffline() throws Exception {
        openProject("Offline", "index.html", "<p>x</p>");
        selectTab(project.getString(R.string.menu_preview));
        WebView web = previewWeb();
        String url = shadowOf(web).getLastLoadedUrl();
        // A main-frame GET to the loaded URL. Only these members are needed for the client's error
        // path.
        WebResourceRequest mainFrame = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The error reports ERROR_TIMEOUT with a short description.
        WebResourceError timeout = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_TIMEOUT; }
            public CharSequence getDescription() { return "timed out"; }
        };
        ConnectivityManager connectivity = project.getSystemService(ConnectivityManager.class);

        // on Wi-Fi the error itself is told
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network is reported as Wi-Fi, so the client tells the timeout itself.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame, timeout);
        idle();
        assertTrue(showsMessage(R.string.connection_timed_out));
        assertFalse(showsMessage(R.string.network_error));

        // with no network, the same error is told as the missing network
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame, timeout);
        idle();
        assertTrue(showsMessage(R.string.network_error));
    }

    @Test
    public void previewSharesTheFileShowsItsQrCodeAndOpensItElsewhere() throws Exception {
        openProject("Share", "index.html", "<p>x</p>");
        selectTab(project.getString(R.string.menu_preview));
        PreviewFragment preview = page(PreviewFragment.class);

        // desktopLayout shares the shown file through a chooser wrapping an ACTION_SEND intent.
        preview.desktopLayout.performClick();
        Intent chooser = shadowOf(project).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI whose stream reads back the project's index.html.
        assertEquals("content", stream.getScheme());
        try (InputStream in = project.getContentResolver().openInputStream(stream)) {
            assertEquals("<p>x</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // mobileLayout shows a QR code dialog whose bitmap is 512 pixels wide.
        preview.mobileLayout.performClick();
        idle();
        android.app.AlertDialog qr = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        ImageView code = findView(qr.getWindow().getDecorView(), ImageView.class, v -> v.getDrawable() instanceof BitmapDrawable);
        assertEquals(512, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
        qr.dismiss();

        // zoomLayout opens the file elsewhere with ACTION_VIEW, typed text/html, through a content
        // URI.
        preview.zoomLayout.performClick();
        Intent view = shadowOf(project).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    // ---- export and share ----

    private static List<String> zipEntries(InputStream in) throws Exception {
        // Collects entry names and sorts them in natural order, so the checks do not depend on the
        // writer's order. Folder entries end in "/".
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        names.sort(null);
        return names;
    }

    @Test
    public void exportWritesTheProjectAsAZip() throws Exception {
        createProject("My Site!");
        // An empty folder is added so the export must still include an empty/ entry for it.
        new File(projectDir("My Site!"), "empty").mkdirs();
        File target = new File(context().getCacheDir(), "export.zip");

        assertTrue(project.toolbar.getMenu().performIdentifierAction(R.id.action_export_zip, 0));
        ShadowActivity.IntentForResult request = shadowOf(project).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        assertEquals("application/zip", request.intent.getType());
        // The suggested name keeps the space and replaces "!" with "_": "My Site!" becomes "My
        // Site_.zip".
        assertEquals("My Site_.zip", request.intent.getStringExtra(Intent.EXTRA_TITLE));

        // cancelling the picker writes nothing
        shadowOf(project).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(target.exists());
        assertFalse(showsMessage(R.string.project_export_started));

        assertTrue(project.toolbar.getMenu().performIdentifierAction(R.id.action_export_zip, 0));
        request = shadowOf(project).getNextStartedActivityForResult();
        shadowOf(project).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // The test polls until project_exported shows, then reads the zip from the target file.
        waitUntil(() -> showsMessage(R.string.project_exported));
        try (InputStream in = new java.io.FileInputStream(target)) {
            assertEquals(Arrays.asList("css/", "css/style.css", "empty/", "images/", "images/sample.png",
                    "index.html", "js/", "js/script.js"), zipEntries(in));
        }
    }

    @Test
    public void shareSendsTheProjectAsAZip() throws Exception {
        createProject("Shared");
        // Sharing starts its chooser only after the zip is made, so the test polls for the started
        // intent. The one-element array carries the intent out of the lambda.
        assertTrue(project.toolbar.getMenu().performIdentifierAction(R.id.action_share_project, 0));
        Intent[] chooser = new Intent[1];
        waitUntil(() -> (chooser[0] = shadowOf(project).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        // The send intent must grant read access to the URI it carries.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's own content provider authority, and its stream must read
        // back as a zip.
        assertEquals("com.ixsator.htmlviewer.provider", zip.getAuthority());
        try (InputStream in = project.getContentResolver().openInputStream(zip)) {
            // Same entries as the export minus empty/, because this project has no empty folder.
            assertEquals(Arrays.asList("css/", "css/style.css", "images/", "images/sample.png",
                    "index.html", "js/", "js/script.js"), zipEntries(in));
        }
    }
}
