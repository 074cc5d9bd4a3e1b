/*
 * Robolectric tests of the history page, whose rows merge two stores: web visits recorded through
 * TaskRunner into the HistoryDB table and opened files recorded through FileOpenUtils'
 * recent-files list. Each test records entries first, then starts MainActivity and switches to the
 * history page, and checks the rows shown, the search filter, what a tap opens, long-press
 * selection and deletion, and the empty view. The last tests check the table itself: one row per
 * address with the newest first, and an upgrade from a version-1 table.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.viewer.FileOpenUtils;
import app.viewer.HistoryDatabaseHelper;

public class HistoryTest extends AppTest {

    // ---- helpers ----

    /** A visited web page, recorded as the page loader records it. */
    private void visit(String address) throws Exception {
        // Waits 5 ms after recording, so each record is made at a later millisecond than the one
        // before and newest-first order is fixed.
        new app.tasks.TaskRunner(21, context(), address).run();
        Thread.sleep(5);
    }

    /** An opened file, recorded as FileOpenTask records it. */
    private Uri openedFile(String name, String content) throws Exception {
        // Writes the file into the cache directory so its file URI can be opened; a test may
        // delete it afterwards to make it unreadable.
        File file = new File(context().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        Uri uri = Uri.fromFile(file);
        FileOpenUtils.addToRecentFiles(context(), uri, name);
        Thread.sleep(5);
        return uri;
    }

    /** Starts the app and goes to the history page by its bottom navigation item. */
    private HistoryFragment openHistory() {
        MainActivity a = startMain();
        // Taps the bottom navigation item; the history page sits at index 2 of the pager.
        a.findViewById(R.id.nav_page_history).performClick();
        idle();
        assertEquals(2, a.viewPager.getCurrentItem());
        return find(HistoryFragment.class);
    }

    private RecyclerView list(HistoryFragment page) {
        return page.getView().findViewById(R.id.history_list);
    }

    /** The titles of the rows shown, top to bottom. */
    private List<String> rows(HistoryFragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    private View row(HistoryFragment page, int position) {
        return list(page).getChildAt(position);
    }

    private NavController nav(HistoryFragment page) {
        return NavHostFragment.findNavController(page);
    }

    /** The addresses in the history table, as getAllHistory orders them. */
    private List<String> storedAddresses() {
        List<String> addresses = new ArrayList<>();
        // Column 0 of each stored row is the address.
        for (String[] row : new HistoryDatabaseHelper(context()).getAllHistory()) {
            addresses.add(row[0]);
        }
        return addresses;
    }

    private void clickDelete() {
        // The delete item sits in the action mode bar of the activity's window, not in the
        // fragment's view.
        View delete = controller.get().getWindow().getDecorView().findViewById(R.id.delete);
        assertNotNull("the action mode shows its delete item", delete);
        delete.performClick();
        idle();
    }

    // ---- jobs ----

    @Test
    public void listShowsOpenedFilesAndPagesNewestFirst() throws Exception {
        visit("https://old.example/");
        openedFile("notes.html", "<p>notes</p>");
        visit("https://new.example/page");
        HistoryFragment page = openHistory();
        // Files and pages interleave by time, newest first.
        assertEquals(List.of("https://new.example/page", "notes.html", "https://old.example/"), rows(page));
        View fileRow = row(page, 1);
        assertEquals("N", ((TextView) fileRow.findViewById(R.id.text3)).getText().toString());
        // A file row names its kind from its extension in capitals, while a page row is labelled
        // as a website.
        assertEquals(context().getString(R.string.file_with_extension, "HTML"),
                ((TextView) fileRow.findViewById(R.id.text2)).getText().toString());
        assertEquals(context().getString(R.string.website),
                ((TextView) row(page, 0).findViewById(R.id.text2)).getText().toString());
        assertEquals(View.GONE, page.emptyView.getVisibility());
    }

    @Test
    public void searchFiltersAsTheUserTypesAndClearEmptiesIt() throws Exception {
        visit("https://docs.example/Guide");
        openedFile("guide-notes.txt", "text");
        visit("https://other.example/");
        HistoryFragment page = openHistory();
        EditText search = page.getView().findViewById(R.id.history_search);
        // The filter ignores case: "GUIDE" matches both the file name and the address, again
        // newest first.
        search.setText("GUIDE");
        idle();
        assertEquals(List.of("guide-notes.txt", "https://docs.example/Guide"), rows(page));
        View clear = page.getView().findViewById(R.id.history_search_clear);
        assertTrue(clear.isShown());
        search.setText("nothing-like-this");
        idle();
        assertEquals(List.of(), rows(page));
        // A filter with no match shows the empty view.
        assertTrue(page.emptyView.isShown());
        // Clear empties the text, hides itself and brings back all three rows.
        clear.performClick();
        idle();
        assertEquals("", search.getText().toString());
        assertFalse(clear.isShown());
        assertEquals(3, rows(page).size());
    }

    @Test
    public void tappingAPageOpensItInTheViewer() throws Exception {
        String address = serve("/page.html", "text/html", "<html><body><h1>Hello</h1></body></html>");
        visit(address);
        HistoryFragment page = openHistory();
        NavController nav = nav(page);
        row(page, 0).performClick();
        idle();
        assertEquals(R.id.htmlViewFragment, nav.getCurrentDestination().getId());
        // A page opens the viewer with its address in the "website" argument.
        assertEquals(address, nav.getCurrentBackStackEntry().getArguments().getString("website"));
    }

    @Test
    public void tappingAFileOpensItsViewer() throws Exception {
        Uri uri = openedFile("page.html", "<html><body>file</body></html>");
        HistoryFragment page = openHistory();
        NavController nav = nav(page);
        row(page, 0).performClick();
        // Opening a file finishes asynchronously, so the test polls the destination; the file's
        // URI string goes in "from_file".
        waitUntil(() -> nav.getCurrentDestination().getId() == R.id.htmlViewFragment);
        assertEquals(uri.toString(), nav.getCurrentBackStackEntry().getArguments().getString("from_file"));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelectedEntries() throws Exception {
        visit("https://keep.example/");
        openedFile("gone.html", "<p>x</p>");
        visit("https://gone.example/");
        HistoryFragment page = openHistory();
        // A long press starts the action mode with the row selected; later taps add rows to the
        // selection instead of opening them.
        assertTrue(row(page, 0).performLongClick());
        idle();
        assertNotNull(page.actionMode);
        assertEquals("1 selected", page.actionMode.getTitle().toString());
        row(page, 1).performClick();
        idle();
        assertEquals("2 selected", page.actionMode.getTitle().toString());
        clickDelete();
        assertNull(page.actionMode);
        assertEquals(List.of("https://keep.example/"), rows(page));
        HistoryDatabaseHelper db = new HistoryDatabaseHelper(context());
        // Deleting removes the page from the table and the file from the recent-files list.
        assertEquals(1, db.getAllHistory().size());
        assertTrue(FileOpenUtils.loadRecentFiles(context()).isEmpty());
    }

    @Test
    public void emptyHistoryShowsItsEmptyViewWhoseActionGoesHome() {
        HistoryFragment page = openHistory();
        assertTrue(page.emptyView.isShown());
        assertEquals(List.of(), rows(page));
        // The empty view's action switches the pager to page 0.
        page.getView().findViewById(R.id.history_go_home).performClick();
        idle();
        assertEquals(0, controller.get().viewPager.getCurrentItem());
    }

    // ---- rules ----

    @Test
    public void aTapWhileSelectingTogglesTheRowAndTheLastDeselectEndsSelection() throws Exception {
        visit("https://a.example/");
        visit("https://b.example/");
        HistoryFragment page = openHistory();
        NavController nav = nav(page);
        row(page, 1).performLongClick();
        idle();
        // The divider's visibility shows whether a row is selected.
        assertTrue(row(page, 1).findViewById(R.id.divider).isShown());
        row(page, 1).performClick();
        idle();
        // Deselecting the only selected row ends the action mode, and the tap opens nothing.
        assertNull(page.actionMode);
        assertFalse(row(page, 1).findViewById(R.id.divider).isShown());
        assertEquals(R.id.main_menu, nav.getCurrentDestination().getId());
        assertEquals(2, rows(page).size());
    }

    @Test
    public void entriesThatCannotOpen() throws Exception {
        visit("https://offline.example/");
        HistoryFragment page = openHistory();
        NavController nav = nav(page);
        // a web page needs a network: offline, the tap does nothing
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a page tap stays on the main menu.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(page, 0).performClick();
        idle();
        assertEquals(R.id.main_menu, nav.getCurrentDestination().getId());
        // a file that can no longer be read is handed to the home page
        Uri file = openedFile("moved.html", "<p>moved</p>");
        new File(file.getPath()).delete();
        // Refreshing keeps the deleted file's row, and tapping it switches to the home page
        // instead of opening the viewer.
        page.refreshHistory();
        idle();
        assertEquals("moved.html", rows(page).get(0));
        row(page, 0).performClick();
        waitUntil(() -> controller.get().viewPager.getCurrentItem() == 0);
        assertEquals(R.id.main_menu, nav.getCurrentDestination().getId());
    }

    @Test
    public void databaseKeepsOneRowPerAddressNewestFirst() throws Exception {
        visit("https://a.example/");
        visit("https://b.example/");
        visit("https://c.example/");
        // Visiting an address again moves it to the top instead of adding a second row.
        visit("https://a.example/");
        assertEquals(List.of("https://a.example/", "https://c.example/", "https://b.example/"), storedAddresses());
        assertEquals(3, new HistoryDatabaseHelper(context()).getAllAddresses().size());
    }

    @Test
    public void upgradeFromVersion1KeepsOldAddressesBehindNewOnes() throws Exception {
        File path = context().getDatabasePath("HistoryDB");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Builds a version-1 table with only id and address columns, holding two addresses.
        old.execSQL("CREATE TABLE history ( id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT )");
        old.execSQL("INSERT INTO history (address) VALUES ('https://first.example/')");
        old.execSQL("INSERT INTO history (address) VALUES ('https://second.example/')");
        old.setVersion(1);
        old.close();
        visit("https://today.example/");
        // After the upgrade the new visit is first and the old rows follow, later insert first.
        assertEquals(List.of("https://today.example/", "https://second.example/", "https://first.example/"), storedAddresses());
    }
}
