/*
 * Opens a named HTML project under the app's files directory, creating and seeding it on first use
 * with an index page, stylesheet, script and sample image. The project is shown in a three-page
 * ViewPager2 with swiping disabled, and tab selection and page changes are kept in sync through
 * registered callbacks. Export to ZIP asks the system document picker for a target through
 * exportLauncher, which the constructor registers so it exists before the activity starts. Sharing
 * runs on its own background thread, and getSafeProjectName supplies filename-safe names for both.
 */
package com.ixsator.htmlviewer;

/* left out with the androidx.core internals below (replaced by WindowInsetsControllerCompat):
import P.L_2;
import P.k0_2;
import P.m0_2;
import P.n0_2;
*/
import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.viewer.ContentInsetsListener;
import app.viewer.EditorFragment;
import app.viewer.ProjectEditorClickListener;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import dispatch.BackCallback;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

import paging.PageChangeCallback;

import R.TaggedDispatcher;

import app.dispatch.TaskRunner;

import app.viewer.ProjectPagerAdapter;
import app.viewer.ResultCallback;
import viewer.TabSyncListener;

public class ProjectEditorActivity extends AppCompatActivity implements EditorFragment.OnFileSaveListener, EditorFragment.OnTitleUpdateListener {

    public File projectDir;
    public ViewPager2 viewPager;
    public ProjectPagerAdapter pagerAdapter;
    public MaterialToolbar toolbar;
    public MenuItem menuItem;

    /**
     * registerForActivityResult must be called before the activity is started, and exportLauncher
     * is final, so it is assigned here.
     */
    public ProjectEditorActivity() {
        ActivityResultContracts.StartActivityForResult createDocumentContract = new ActivityResultContracts.StartActivityForResult();
        exportLauncher = registerForActivityResult(createDocumentContract, new TaggedDispatcher(15, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawing behind the system bars means the root needs the insets listener set further down
        // to keep content clear of them.
        EdgeToEdge.enable(this);

        setContentView(R.layout.activity_project_editor);

        Window window = getWindow();
        /* left out: androidx.core internals, replaced by the WindowInsetsControllerCompat below
        K3.a_2 keyboardController = new K3.a_2(getWindow().getDecorView());
        */
        WindowInsetsControllerCompat keyboardController = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        int sdkInt = Build.VERSION.SDK_INT;
        // uiMode masked with 0x30 equals 32 only when night mode is on.
        boolean isNightMode = (getResources().getConfiguration().uiMode & 48) == 32;
        // Light system bar icons unless the UI is in night mode.
        /* left out: androidx.core internals, replaced by setAppearanceLightStatusBars below
        (sdkInt >= 35 ? new n0_2(window, keyboardController) : sdkInt >= 30 ? new m0_2(window, keyboardController) : new k0_2(window, keyboardController)).c(!isNightMode);
        */
        keyboardController.setAppearanceLightStatusBars(!isNightMode);

        View root = findViewById(R.id.main);
        ContentInsetsListener insetsListener = new ContentInsetsListener(28);
        /* left out: androidx.core ViewCompat internals
        WeakHashMap viewCompatMap = L_2.a;
        */
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new ProjectEditorClickListener(this, 0));
        }

        // A missing or empty name becomes "Project_" plus the current epoch milliseconds, so each
        // unnamed launch gets a new folder.
        String projectName = getIntent().getStringExtra("projectName");
        if (projectName == null || projectName.isEmpty()) {
            projectName = "Project_" + System.currentTimeMillis();
        }

        File filesDir = new File(getFilesDir(), "projects");
        if (!filesDir.exists()) filesDir.mkdirs();

        File projectFolder = new File(filesDir, projectName);
        // Seeding happens only when the folder is new; an existing project is opened as is and
        // missing files are not recreated.
        if (!projectFolder.exists()) {
            projectFolder.mkdirs();

            File cssFolder = new File(projectFolder, "css");
            cssFolder.mkdirs();
            File jsFolder = new File(projectFolder, "js");
            jsFolder.mkdirs();
            File imagesFolder = new File(projectFolder, "images");
            imagesFolder.mkdirs();

            File indexFile = new File(projectFolder, "index.html");
            // Each seed file has its own try, so one failed write is printed and the remaining
            // files are still created.
            try (FileWriter writer = new FileWriter(indexFile)) {
                // The page links css/style.css, js/script.js and images/sample.png, the three
                // files written next, and puts the project name in the title and heading.
                String defaultHtml =
                        "<!DOCTYPE html>\n" +
                        "<html>\n" +
                        "<head>\n" +
                        "  <meta charset=\"UTF-8\">\n" +
                        "  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                        "  <title>" + projectName + "</title>\n" +
                        "  <link rel=\"stylesheet\" href=\"css/style.css\">\n" +
                        "</head>\n" +
                        "<body>\n" +
                        "  <header>\n" +
                        "    <h1>Welcome to " + projectName + "</h1>\n" +
                        "  </header>\n" +
                        "  <main>\n" +
                        "    <p>This is your new HTML project. Start editing to see the magic happen!</p>\n" +
                        "    <img src=\"images/sample.png\" alt=\"Sample Image\">\n" +
                        "  </main>\n" +
                        "  <script src=\"js/script.js\"></script>\n" +
                        "</body>\n" +
                        "</html>";
                writer.write(defaultHtml);
            } catch (IOException e) {
                e.printStackTrace();
            }

            File cssFile = new File(cssFolder, "style.css");
            try (FileWriter writer = new FileWriter(cssFile)) {
                String defaultCss =
                        "body {\n" +
                        "  font-family: -apple-system, BlinkMacSystemFont, \"Segoe UI\", Roboto, Helvetica, Arial, sans-serif;\n" +
                        "  line-height: 1.6;\n" +
                        "  background-color: #f0f2f5;\n" +
                        "  color: #333;\n" +
                        "  margin: 0;\n" +
                        "  padding: 20px;\n" +
                        "}\n\n" +
                        "header {\n" +
                        "  background-color: #18656C;\n" +
                        "  color: white;\n" +
                        "  padding: 1rem;\n" +
                        "  text-align: center;\n" +
                        "  border-radius: 8px;\n" +
                        "}\n\n" +
                        "main {\n" +
                        "  margin-top: 20px;\n" +
                        "}\n\n" +
                        "img {\n" +
                        "  max-width: 100%;\n" +
                        "  height: auto;\n" +
                        "  display: block;\n" +
                        "  margin: 20px auto;\n" +
                        "  border-radius: 8px;\n" +
                        "  box-shadow: 0 4px 8px rgba(0,0,0,0.1);\n" +
                        "}";
                writer.write(defaultCss);
            } catch (IOException e) {
                e.printStackTrace();
            }

            File jsFile = new File(jsFolder, "script.js");
            try (FileWriter writer = new FileWriter(jsFile)) {
                writer.write("document.addEventListener('DOMContentLoaded', function() {\n  console.log('Project " + projectName + " is ready!');\n});");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Copies the sample drawable's raw bytes in 1 KB chunks; read returns -1 at the end,
            // which ends the loop.
            try (InputStream is = getResources().openRawResource(R.drawable.sample);
                 OutputStream os = new FileOutputStream(new File(imagesFolder, "sample.png"))) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Set for both new and existing projects; the pager adapter and getSafeProjectName read
        // it.
        this.projectDir = projectFolder;

        this.toolbar.setTitle(projectName);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        this.viewPager = findViewById(R.id.view_pager);

        this.pagerAdapter = new ProjectPagerAdapter(this, this.projectDir.getAbsolutePath());
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild them.
        this.viewPager.setOffscreenPageLimit(3);
        // Swipes are turned off, so pages change only through the tabs or code.
        this.viewPager.setUserInputEnabled(false);

        // Tabs are added in the same order as the adapter's pages: explorer, HTML, preview.
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(R.string.menu_html);
        tab1.setIcon(R.drawable.ic_code);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(R.string.menu_preview);
        tab2.setIcon(R.drawable.ic_panorama);

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setText(R.string.action_explorer);
        tab3.setIcon(R.drawable.ic_folder_managed);

        // Adding tab3 first makes the tab positions 0, 1 and 2 differ from the order the tabs were
        // built in.
        tabLayout.addTab(tab3);
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);

        /* left out: ViewPager2 internals, replaced by registerOnPageChangeCallback below
        ((ArrayList) this.viewPager.n.b).add(new PageChangeCallback(4, tabLayout));
        */
        this.viewPager.registerOnPageChangeCallback(new PageChangeCallback(4, tabLayout));

        // The listener is given this activity, so tab selection can act on the pager and its
        // pages.
        ResultCallback tabListener = new ResultCallback(1, this);
        /* left out: TabLayout internals, replaced by addOnTabSelectedListener below (which does the same check)
        ArrayList tabListeners = tabLayout.f0;
        // The contains check stops the same tab listener from being added twice.
        if (!tabListeners.contains(tabListener)) {
            tabListeners.add(tabListener);
        }
        */
        tabLayout.addOnTabSelectedListener(tabListener);

        Toolbar mainToolbar = this.toolbar;
        if (mainToolbar != null) {
            mainToolbar.setTitle(projectName);
        }

        /* left out: ViewPager2 internals, replaced by registerOnPageChangeCallback below
        ((ArrayList) viewPager.n.b).add(new TabSyncListener(this, tabLayout));
        */
        viewPager.registerOnPageChangeCallback(new TabSyncListener(this, tabLayout));

        // Registered with this activity as owner, so the callback is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(7, this, true));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.viewer_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the filename is suggested; the picker's result reaches the dispatcher registered in
        // the constructor.
        if (item.getItemId() == R.id.action_export_zip) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/zip");
            String defaultName = getSafeProjectName() + ".zip";
            intent.putExtra(Intent.EXTRA_TITLE, defaultName);
            try {
                this.exportLauncher.launch(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                View view = findViewById(R.id.main);
                // Shown when no app can handle the create-document request; 0 is
                // Snackbar.LENGTH_LONG.
                Snackbar.make(view, R.string.error_open_generic, 0).show();
                return true;
            }
        } else if (item.getItemId() == R.id.action_share_project) {
            // Sharing runs on a new thread named "project-share", so its work stays off the UI
            // thread.
            new Thread(new TaskRunner(25, this), "project-share").start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation closes this screen instead of going to a parent activity.
        finish();
        return true;
    }

    /**
     * Tries the folder name, then the action bar title, then "project", and replaces every
     * character outside letters, digits, space, dot, underscore and hyphen: "My Site/é!" becomes
     * "My Site___".
     */
    public final String getSafeProjectName() {
        String n = "";
        if (this.projectDir != null) n = this.projectDir.getName().trim();
        if (n.isEmpty() && getSupportActionBar() != null) {
            CharSequence t = getSupportActionBar().getTitle();
            n = (t == null) ? "" : t.toString().trim();
        }
        if (n.isEmpty()) n = "project";
        return n.replaceAll("[^A-Za-z0-9 ._-]", "_");
    }

    public static final int DEFAULT_TAB = 0;
    /**
     * Final and assigned in the constructor, before onCreate runs.
     */
    public final ActivityResultLauncher<Intent> exportLauncher;
}
