/*
 * Hosts an HTML source editor that loads one file from disk and writes it back. The user edits it
 * through a toolbar, two on-screen rows of tag snippets and symbol keys, and an options-menu
 * search. The host activity must implement both listener interfaces, because onAttach casts the
 * context to each of them. Saves and file-name changes are reported through those interfaces.
 * onCreate restores the project path and the last open file path, and onCreateView builds the
 * views and then calls loadFile, so openFile and saveFile only work after the view exists.
 * originalContent holds the text as last read or written, and unsaved-change checks compare
 * against it.
 */
package com.ixsator.htmlviewer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import io.github.rosemoe.sora.widget.CodeEditor;
import io.github.rosemoe.sora.widget.EditorSearcher;
import io.github.rosemoe.sora.widget.schemes.EditorColorScheme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class EditorFragment extends Fragment {
    /**
     * Bundle keys: the first carries the project directory passed to newInstance, the second the
     * open file's absolute path across fragment recreation.
     */
    private static final String ARG_PROJECT_PATH = "projectPath";
    private static final String STATE_CURRENT_FILE = "currentFile";
    /**
     * Set in onCreateOptionsMenu; the Find toolbar button expands it, so that button does nothing
     * before the menu has been created.
     */
    private MenuItem searchMenuItem;

    private CodeEditor codeEditor;
    private ExtendedFloatingActionButton fabSave;
    private LinearLayout htmlKeyboardRow1, htmlKeyboardRow2;
    private HorizontalScrollView htmlKeyboardScroll1, htmlKeyboardScroll2;
    private View inlineKeyboardContainer;
    private File currentFile;
    /**
     * Text as last loaded or saved, compared against the live editor text by hasUnsavedChanges();
     * it is empty after a failed load.
     */
    private String originalContent = "";
    private boolean hasUnsavedChanges = false;
    private OnFileSaveListener saveListener;
    private OnTitleUpdateListener titleUpdateListener;
    /**
     * Holds the last submitted query and is reset to empty whenever highlights are cleared.
     */
    private String currentSearchQuery = "";
    
    // Toolbar buttons
    private MaterialButton btnUndo, btnRedo, btnFormat, btnFind, btnWordWrap;

    /**
     * Implemented by the host activity and called only after saveFile has written the file without
     * an IOException.
     */
    public interface OnFileSaveListener {
        void onFileSaved();
    }

    /**
     * Implemented by the host activity; it receives the open file's name on each load and the
     * search menu item once the menu is inflated.
     */
    public interface OnTitleUpdateListener {
        void updateToolbarTitle(String title);
        void updateSearchMenuItem(MenuItem item);
    }
    /**
     * Read once in onCreate from the arguments and only used to build the default index.html path
     * in onCreateView.
     */
    private String projectPath;

    // HTML tags for first row
    private final String[][] firstRowTags = {
            {"<p>", "<p></p>"}, {"<div>", "<div></div>"}, {"<a>", "<a href=\"\"></a>"}, 
            {"<img>", "<img src=\"\" alt=\"\"/>"}, {"<span>", "<span></span>"}, 
            {"<ul>", "<ul></ul>"}, {"<li>", "<li></li>"}, {"<h1>", "<h1></h1>"}, 
            {"<h2>", "<h2></h2>"}, {"<h3>", "<h3></h3>"}, {"<br>", "<br/>"}
    };
    
    // Common HTML keys for second row
    private final String[] htmlKeys = {
            "<", ">", "/", "=", "\"", "'", "-", "_", "(", ")", "[", "]", "{", "}", ":", ";",
            ".", ",", "!", "?", "&", "#", "%"
    };

    /**
     * The framework recreates fragments through this empty constructor, so callers should use
     * newInstance to put the project path into the arguments bundle.
     */
    public EditorFragment() {}

    public static EditorFragment newInstance(String projectPath) {
        EditorFragment fragment = new EditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROJECT_PATH, projectPath);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Check if there are unsaved changes
     */
    public boolean hasUnsavedChanges() {
        // Compares the current text against originalContent instead of reading the field of the
        // same name, so an edit that restores the saved text counts as unchanged; returns false
        // before the editor view exists.
        return codeEditor != null && !codeEditor.getText().toString().equals(originalContent);
    }
    
    /**
     * Get the current file being edited
     */
    public File getCurrentFile() {
        return currentFile;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called to add the search and find-next/previous
        // items.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            projectPath = getArguments().getString(ARG_PROJECT_PATH);
        }
        // Only the file path is restored, not the editor text, so onCreateView rereads the file
        // from disk and edits that were not saved are not brought back.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CURRENT_FILE) != null) {
            currentFile = new File(savedInstanceState.getString(STATE_CURRENT_FILE));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFile != null) {
            outState.putString(STATE_CURRENT_FILE, currentFile.getAbsolutePath());
        }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_editor_fragment, menu);

        searchMenuItem = menu.findItem(R.id.action_search_editor);
        // If the item has no action view this is null, and none of the search listeners below get
        // attached.
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        if (titleUpdateListener != null) {
            titleUpdateListener.updateSearchMenuItem(searchMenuItem);
        }

        if (searchView != null) {
            searchView.setQueryHint("Find in code...");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    currentSearchQuery = query; // Store the search query
                    // Searching runs only on submit; typing into the field never starts a search
                    // by itself.
                    findInEditor(query);
                    searchView.clearFocus(); // Attempt to clear focus
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only clear if search text is completely removed.
                    if (TextUtils.isEmpty(newText)) {
                        clearSearchHighlights();
                    }
                    // Returning false leaves the default handling of the text change to the
                    // SearchView.
                    return false;
                }
            });

            searchView.setOnCloseListener(() -> {
                clearSearchHighlights(); // Clear highlights when SearchView is explicitly closed (X button)
                return false; // Allow default behavior (collapse the search view)
            });

            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Posted so that focus and the soft keyboard are requested on a later pass of
                    // the message queue, after the expansion has been handled.
                    searchView.post(() -> {
                        searchView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    return true; // Allow expansion
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    clearSearchHighlights(); // Clear highlights when the action view collapses
                    searchView.setQuery("", false); // Clear the text from the search view
                    return true; // Allow collapse
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stops the editor's search, drops the stored query and redraws; it is reached from an emptied
     * query, the close button and collapse, and does nothing before the editor view exists.
     */
    private void clearSearchHighlights() {
        if (codeEditor != null) {
            // Directly call stopSearch to clear highlights in CodeEditor
            codeEditor.getSearcher().stopSearch(); 

            // Clear the stored search query
            currentSearchQuery = "";
            codeEditor.postInvalidate(); // Refresh the editor to remove highlights visually
        }
    }

    /**
     * Starts a search that highlights matches in the editor; gotoNext and gotoPrevious then move
     * through the matches of this search.
     */
    private void findInEditor(String query) {
        if (codeEditor != null) {
            EditorSearcher.SearchOptions options = new EditorSearcher.SearchOptions(false, false);
            codeEditor.getSearcher().search(query, options);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Both items step through the matches of the last query submitted through findInEditor.
        if (id == R.id.action_find_next_editor) {
            findNextInEditor();
            return true;
        } else if (id == R.id.action_find_previous_editor) {
            findPreviousInEditor();
            return true;
        } 

        return super.onOptionsItemSelected(item);
    }
    
    private void findNextInEditor() {
        if (codeEditor != null) {
            codeEditor.getSearcher().gotoNext();
        }
    }
    
    private void findPreviousInEditor() {
        if (codeEditor != null) {
            codeEditor.getSearcher().gotoPrevious();
        }
    }
    
    /**
     * Format the code in the editor
     */
    private void formatCode() {
        if (codeEditor != null) {
            String content = codeEditor.getText().toString();
            // Skips empty text and the exact placeholder that loadFile shows when a file cannot be
            // read, so the placeholder is never reparsed as HTML.
            if (!TextUtils.isEmpty(content) && !content.equals("// New File")) {
                try {
                    // Parse and reformat with Jsoup
                    Document doc = Jsoup.parse(content);
                    String formatted = doc.html();
                    codeEditor.setText(formatted);
                    Snackbar.make(requireView(), "Code formatted", Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Snackbar.make(requireView(), "Error formatting code", Snackbar.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(requireView(), "No code to format", Snackbar.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Open the given file in the editor
     */
    public void openFile(String filePath) {
        // Only reload if the file is different
        if (currentFile == null || !filePath.equals(currentFile.getAbsolutePath())) {
            // The check uses the absolute path string, so a relative or differently spelled path
            // to the same file causes a reload; a reload replaces any editor text that was not
            // saved.
            loadFile(new File(filePath));
            if (titleUpdateListener != null && currentFile != null) {
                titleUpdateListener.updateToolbarTitle(currentFile.getName());
            }
            // Clear search state if file changes
            if (codeEditor != null) {
                codeEditor.getSearcher().stopSearch();
            }
        }
    }

    /**
     * Save the current file
     */
    public void saveFile() {
        if (currentFile == null) {
            Snackbar.make(getView(), "No file to save", Snackbar.LENGTH_SHORT).show();
            return;
        }
        
        // Overwrites the whole file with the editor text encoded in the platform default charset;
        // originalContent is updated only after the write succeeds, so a failed write leaves the
        // text counted as unsaved.
        try (FileOutputStream fos = new FileOutputStream(currentFile)) {
            String content = codeEditor.getText().toString();
            fos.write(content.getBytes());
            originalContent = content;
            hasUnsavedChanges = false;
            
            if (saveListener != null) {
                saveListener.onFileSaved();
            }
            
            Snackbar.make(getView(), "File saved successfully", Snackbar.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Snackbar.make(getView(), "Failed to save file", Snackbar.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both casts must succeed; a context that implements only one of the interfaces fails with
        // a ClassCastException at attach time.
        try {
            saveListener = (OnFileSaveListener) context;
            titleUpdateListener = (OnTitleUpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + 
                " must implement OnFileSaveListener and OnTitleUpdateListener");
        }
    }
    
    /**
     * Configure the editor color scheme based on the current theme
     */
    private void configureEditorColorScheme(EditorColorScheme colorScheme) {
        // Check if we are in night mode
        boolean isNightMode = (getResources().getConfiguration().uiMode 
                & android.content.res.Configuration.UI_MODE_NIGHT_MASK) 
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        
        // Both branches set the same five scheme slots, and the ARGB values depend only on whether
        // the configuration's night bit is set.
        if (isNightMode) {
            // Dark theme colors
            colorScheme.setColor(4, 0xFF1E1E1E);
            colorScheme.setColor(5, 0xFFD4D4D4);
            colorScheme.setColor(7, 0xFF264F78);
            colorScheme.setColor(9, 0xFF2F2F2F);
            colorScheme.setColor(2, 0xFF858585);
        } else {
            // Light theme colors
            colorScheme.setColor(4, 0xFFFFFFFF);
            colorScheme.setColor(5, 0xFF000000);
            colorScheme.setColor(7, 0xFFADD6FF);
            colorScheme.setColor(9, 0xFFF5F5F5);
            colorScheme.setColor(2, 0xFF6E7681);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);
        // With no file open yet, the editor starts on index.html under projectPath. A null
        // projectPath makes this the relative path "index.html".
        if (currentFile == null) {
            currentFile = new File(projectPath, "index.html");
        }
        // The editor must be looked up here before loadFile runs further down, because loadFile
        // calls setText on it without a null check.
        codeEditor = view.findViewById(R.id.editor_code);
        fabSave = view.findViewById(R.id.fab_save_code);
        htmlKeyboardRow1 = view.findViewById(R.id.html_keyboard_row1);
        htmlKeyboardRow2 = view.findViewById(R.id.html_keyboard_row2);
        htmlKeyboardScroll1 = view.findViewById(R.id.html_keyboard_scroll1);
        htmlKeyboardScroll2 = view.findViewById(R.id.html_keyboard_scroll2);
        inlineKeyboardContainer = view.findViewById(R.id.inline_keyboard_container);
        
        // Initialize toolbar buttons
        btnUndo = view.findViewById(R.id.btn_undo);
        btnRedo = view.findViewById(R.id.btn_redo);
        btnFormat = view.findViewById(R.id.btn_format);
        btnFind = view.findViewById(R.id.btn_find);
        btnWordWrap = view.findViewById(R.id.btn_word_wrap);

        // Set up code editor
        if (codeEditor != null) {
            // Word wrap starts off here, and the word-wrap button later reads the editor's current
            // state rather than tracking its own.
            codeEditor.setTypefaceText(Typeface.MONOSPACE);
            codeEditor.setTextSize(14f);
            codeEditor.setLineSpacing(2f, 1.1f);
            codeEditor.setWordwrap(false);
            codeEditor.setScrollBarEnabled(true);
            
            // Set editing color scheme based on theme
            EditorColorScheme colorScheme = codeEditor.getColorScheme();
            configureEditorColorScheme(colorScheme);
        }
        
        // Setup HTML keyboard
        setupHtmlKeyboard();
        
        // Setup toolbar buttons functionality
        setupToolbarButtons();
        
        // Load the current file
        loadFile(currentFile);
        
        // Setup save button
        fabSave.setOnClickListener(v -> {
            // Saves to currentFile, which was set during creation or later changed by openFile.
            saveFile(); 
        });
        
        view.getRootView();

        return view;
    }
    
    private void setupHtmlKeyboard() {
        // Returns early if the layout lacks either row, so no keys are built at all.
        if (htmlKeyboardRow1 == null || htmlKeyboardRow2 == null) return;
        
        // Removes old buttons so that building the rows a second time does not add duplicate keys.
        htmlKeyboardRow1.removeAllViews();
        htmlKeyboardRow2.removeAllViews();
        
        // First row - HTML tags
        for (String[] tagPair : firstRowTags) {
            // Index 0 of each firstRowTags entry is the button label and index 1 is the text
            // inserted; for example the <img> button inserts <img src="" alt=""/>.
            String label = tagPair[0];
            String insertText = tagPair[1];
            
            Button btn = createKeyButton(label);
            btn.setOnClickListener(v -> insertHtmlKey(insertText));
            htmlKeyboardRow1.addView(btn);
        }
        
        // Second row - HTML keys
        for (String key : htmlKeys) {
            Button btn = createKeyButton(key);
            // Each second-row key inserts exactly its own character.
            btn.setOnClickListener(v -> insertHtmlKey(key));
            htmlKeyboardRow2.addView(btn);
        }
    }
    
    private void setupToolbarButtons() {
        // Undo button
        if (btnUndo != null) {
            btnUndo.setOnClickListener(v -> {
                // Checking canUndo first makes a tap with no undo history do nothing; redo below
                // follows the same pattern.
                if (codeEditor != null && codeEditor.canUndo()) {
                    codeEditor.undo();
                }
            });
        }
        
        // Redo button
        if (btnRedo != null) {
            btnRedo.setOnClickListener(v -> {
                if (codeEditor != null && codeEditor.canRedo()) {
                    codeEditor.redo();
                }
            });
        }
        
        // Format button
        if (btnFormat != null) {
            btnFormat.setOnClickListener(v -> formatCode());
        }
        
        // Find button
        if (btnFind != null) {
            // Only expands the options-menu search; the actual search runs when a query is
            // submitted there.
            btnFind.setOnClickListener(v -> {
                if (searchMenuItem != null) {
                    searchMenuItem.expandActionView();
                }
            });
        }
        
        // Word wrap toggle
        if (btnWordWrap != null) {
            btnWordWrap.setOnClickListener(v -> {
                if (codeEditor != null) {
                    // The old state is read before it is flipped, so !wordWrap is the new state:
                    // turning wrap on tints the icon with the primary color, and turning it off
                    // restores the variant color.
                    boolean wordWrap = codeEditor.isWordwrap();
                    codeEditor.setWordwrap(!wordWrap);
                    
                    if (!wordWrap) {
                        btnWordWrap.setIconTintResource(R.color.colorPrimary);
                    } else {
                        btnWordWrap.setIconTintResource(R.color.colorOnSurfaceVariant);
                    }
                }
            });
        }
    }
    
    private Button createKeyButton(String text) {
        Button btn = new Button(getContext());
        // Labels are lowercased, and every current label is already lowercase, so they display
        // unchanged.
        btn.setText(text.toLowerCase());
        btn.setTextSize(12);
        btn.setMinWidth(0);
        btn.setMinHeight(0);
        // Padding here and the margins below are raw pixel values and are not scaled by screen
        // density.
        btn.setPadding(8, 4, 8, 4);
        btn.setBackgroundResource(R.drawable.html_keyboard_btn_bg);
        btn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorOnSurface));
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(2, 2, 2, 2);
        btn.setLayoutParams(lp);
        return btn;
    }
    
    private void insertHtmlKey(String text) {
        if (codeEditor == null) return;
        
        // Left and right are character offsets of the selection. With no selection they are equal
        // and the text is inserted at the cursor; a selection from 5 to 9 is replaced instead.
        // Using min and max keeps the range ascending.
        int start = codeEditor.getCursor().getLeft();
        int end = codeEditor.getCursor().getRight();
        
        int minPos = Math.min(start, end);
        int maxPos = Math.max(start, end);
        
        codeEditor.getText().replace(minPos, maxPos, text);
    }

    private void loadFile(File file) {
        // currentFile is set before reading, so the file stays the save target even when the read
        // fails.
        currentFile = file;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            StringBuilder content = new StringBuilder();
            String line;
            // readLine strips line endings and each line gets a \n back, so CRLF files load with
            // LF and every loaded text ends in a newline; a\r\nb loads as a\nb\n, and a later save
            // writes it that way. Bytes are decoded with the platform default charset.
            while ((line = reader.readLine()) != null) {
                content.append(line).append('\n');
            }
            originalContent = content.toString();
            codeEditor.setText(originalContent);
            hasUnsavedChanges = false;
        } catch (IOException e) {
            // Any read failure, including a missing file, lands here: the editor shows the
            // placeholder while originalContent is empty, so hasUnsavedChanges() reports true
            // until a save.
            originalContent = "";
            codeEditor.setText("// New File");
            hasUnsavedChanges = false;
            e.printStackTrace();
        }
        // Update title
        if (titleUpdateListener != null && currentFile != null) {
            titleUpdateListener.updateToolbarTitle(currentFile.getName());
        }
    }
}
