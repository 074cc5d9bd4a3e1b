/*
 * Hosts a code editor for one project file: it loads the file's text into a CodeEditor, tracks
 * whether the text differs from the last loaded or saved copy, and writes it back on request, on
 * pause, or through a delayed task that each edit restarts. onCreateView finds the views, wires
 * the toolbar buttons, symbol bar and editor events, then calls loadFile. loadFile sets savedText,
 * highlighting, the symbol bar, the save button and the host toolbar title. saveFile writes the
 * text, updates savedText and asks the host activity's preview fragment to render again. The host
 * must implement both listener interfaces, and several methods cast it further to
 * ProjectEditorActivity.
 */
package app.viewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.R;

import app.tasks.TaskRunner;

import editor.QueryListener;
import search.SearchViewListener;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Every load, save and dirty check reads the shared file and savedText fields; a null file means
 * nothing may be written.
 */
public class EditorFragment extends Fragment {
    /** Marker for the host that is told about saves (ProjectEditorActivity). */
    public interface OnFileSaveListener {}

    /** Marker for the host whose toolbar shows the open file's name (ProjectEditorActivity). */
    public interface OnTitleUpdateListener {}

    /**
     * When true, the symbol bar row stays visible even while the editor has no focus; see
     * updateScrollVisibility.
     */
    public boolean alwaysShowScroll = false;
    public File file;
    public HorizontalScrollView scrollView;
    public LinearLayout toolbarRow;
    public CodeEditor editor;
    public MaterialButton formatButton,
                           redoButton, 
                           searchButton, 
                           undoButton, 
                           wordWrapButton, 
                           saveButton;
    /**
     * savedText holds the text as last read or written, and hasUnsavedChanges compares the editor
     * against it, so it must be reset whenever the editor text is replaced from disk.
     */
    public String 
            savedText = "", 
            projectPath;
    /**
     * Set from the editor_word_wrap preference (default true) in onCreateView and passed to the
     * wrap update in loadFile.
     */
    public boolean wordWrap = true;
    /**
     * Bound to the main looper, so the delayed task posted here runs on the UI thread, where views
     * may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks in the change listener, saveFile and onDestroy
     * cancels exactly the run that is pending.
     */
    public final DelayedEditorAction pendingSaveTask = new DelayedEditorAction(this, 1);
    public OnFileSaveListener saveListener;
    public OnTitleUpdateListener titleListener;
    
    public MenuItem searchItem;
    public TaskRunner interactionHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // projectPath comes only from the arguments; onCreateView needs it to build the default
        // file when none was restored.
        if (getArguments() != null) {
            projectPath = getArguments().getString("projectPath");
        }
        // A fragment made again, for example after a rotation, keeps the file that was open.
        if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
            file = new File(savedInstanceState.getString("file"));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null) {
            outState.putString("file", file.getAbsolutePath());
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.code_menu, menu);
        searchItem = menu.findItem(R.id.ic_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        
        if (searchView != null) {
            EditText searchPlate = searchView.findViewById(R.id.search_src_text);
            if (searchPlate != null) {
                // Caps the search field at 1000 characters, whether typed or pasted.
                searchPlate.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
            }
        }

        // The host's pager decides visibility: the search item shows only while page 1 is current,
        // and the item is stored on the host activity.
        if (titleListener != null) {
            MenuItem finalSearchItem = searchItem;
            ((ProjectEditorActivity) titleListener).menuItem = finalSearchItem;
            ViewPager2 viewPager = ((ProjectEditorActivity) titleListener).viewPager;
            if (viewPager != null) {
                finalSearchItem.setVisible(viewPager.getCurrentItem() == 1);
            }
        }

        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.code_search_hint));
            // Query changes, closing, and expanding or collapsing of the search view are each
            // handed to a separate listener object that gets this fragment.
            searchView.setOnQueryTextListener(new QueryListener(this, searchView));
            searchView.setOnCloseListener(new EditorCallbacks(this));
            searchItem.setOnActionExpandListener(new SearchViewListener(this, searchView));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_editor, container, false);

        // With no file open yet, the view starts on index.html in the project folder. loadFile can
        // replace this.
        if (file == null) {
            file = new File(projectPath, "index.html");
        }
        editor = view.findViewById(R.id.code_editor);
        scrollView = view.findViewById(R.id.scroll_tool_bar);
        toolbarRow = view.findViewById(R.id.horizontal_toolbar_row);
        formatButton = view.findViewById(R.id.format_button);
        redoButton = view.findViewById(R.id.redo_button);
        searchButton = view.findViewById(R.id.search_button);
        undoButton = view.findViewById(R.id.undo_button);
        wordWrapButton = view.findViewById(R.id.word_wrap_button);
        saveButton = view.findViewById(R.id.save_action_button);

        // Read the word wrap preference
        Context context = requireContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        wordWrap = sharedPreferences.getBoolean("editor_word_wrap", true);

        // Configure the main editor content
        if (editor != null) {
            DocumentUtils.configureEditor(editor, wordWrap);
            // Subscribe to the editor to track when changes are made.
            CodeEditor subscribedEditor = editor;
            // Created once per view; it is posted only when an edit makes the text long while
            // wrapping is on.
            DelayedEditorAction finalDelayedHtmlEditorAction = new DelayedEditorAction(this, 0);
            if(subscribedEditor != null) {
                subscribedEditor.subscribeEvent(ContentChangeEvent.class, (event, unsubscribe) -> {
                    // Text that grows long while wrapped turns word wrap off and shows the notice.
                    if (subscribedEditor.isWordwrap() && DocumentUtils.isLongText(subscribedEditor.getText())) {
                        subscribedEditor.setWordwrap(false);
                        subscribedEditor.post(finalDelayedHtmlEditorAction);
                    }
                });
            }
            // This highlighting runs before loadFile fills the editor; loadFile applies it again
            // with the loaded text's length.
            int formatType = WordConverterHelper.getFormatForFile(file);
            int textLength;
            try {
                // Any failure while reading the length falls back to 0.
                textLength = (editor != null && editor.getText() != null) ? editor.getText().length() : 0;
            } catch (Exception e) {
                textLength = 0;
            }
            FileOpenUtils.applySyntaxHighlight(getContext(), editor, formatType, textLength);
        }

        // Configure the scrollable toolbar row
        if (toolbarRow != null) {
            int formatType = WordConverterHelper.getFormatForFile(file);
            WordConverterHelper.populateSymbolBar(toolbarRow, formatType, new EditorCallbacks(this));
            
            if (editor != null) {
                // Focus changes show or hide the symbol bar row.
                editor.setOnFocusChangeListener((v, hasFocus) -> updateScrollVisibility());
            }
            
            if (view != null) {
                ViewCompat.setOnApplyWindowInsetsListener(view, new EditorCallbacks(this));
            }

            // Apply the initial scroll view visibility
            updateScrollVisibility();
        }

        // Set up toolbar button listeners
        if (formatButton != null) formatButton.setOnClickListener(new EditorToolbarClickListener(this, 1));
        if (redoButton != null) redoButton.setOnClickListener(new EditorToolbarClickListener(this, 0));
        if (searchButton != null) searchButton.setOnClickListener(new EditorToolbarClickListener(this, 2));
        if (undoButton != null) undoButton.setOnClickListener(new EditorToolbarClickListener(this, 5));
        
        if (wordWrapButton != null) {
            // The icon is tinted before the listener is set, so it matches the editor's wrap state
            // from the start.
            updateWordWrapIcon(); // Set initial icon state
            wordWrapButton.setOnClickListener(new EditorToolbarClickListener(this, 3));
        }

        // loadFile runs only after every view field is found, because it updates the wrap icon,
        // symbol bar and save button through them.
        loadFile(file);
        if (saveButton != null) saveButton.setOnClickListener(new EditorToolbarClickListener(this, 4));

        // Listen for content changes
        if (editor != null) {
            // A second subscription, separate from the wrap check above; both handle every content
            // change.
            editor.subscribeEvent(ContentChangeEvent.class, (event, unsubscribe) -> {
                // Each change updates the save button and restarts the delayed silent save.
                updateSaveButton();
                handler.removeCallbacks(pendingSaveTask);
                // Example: edits at 0 ms and 1500 ms cancel the first run and leave one pending
                // run at 3500 ms.
                handler.postDelayed(pendingSaveTask, 2000);
            });
        }

        updateSaveButton(); // Set initial button state
        view.getRootView();
        
        return view;
    }

    @Override
    public final void onDestroy() {
        // Drops a pending delayed run so it cannot fire after the fragment is destroyed.
        handler.removeCallbacks(pendingSaveTask);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Next and previous move the editor's search match and report the item as handled even
        // with no editor; any other item returns false so other handlers can take it.
        if(itemId == R.id.ic_next) {
            if (editor != null) editor.getSearcher().gotoNext();
            return true;
        }

        if(itemId == R.id.ic_previous) {
            if (editor != null) editor.getSearcher().gotoPrevious();
            return true;
        }
        return false;
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        
        // Silently save any unsaved changes.
        if (hasUnsavedChanges()) {
            // A null file makes saveFile return without a message here, because the save is
            // silent.
            saveFile(true);
        }
    }
    
    /**
     * Updates the word wrap icon's tint based on the editor's state.
     */
    public final void updateWordWrapIcon() {
        if (wordWrapButton == null) {
            return;
        }
        
        // The source of truth is the editor's current state.
        boolean isWrapping = (editor != null) ? editor.isWordwrap() : wordWrap;

        wordWrapButton.setIconTintResource(isWrapping ? R.color.active_icon_tint : R.color.inactive_icon_tint);
    }
    
    /**
     * Stops the editor's search and schedules a redraw so the match highlights are cleared from
     * the screen.
     */
    public final void stopSearch2() {
        if (editor != null) {
            editor.getSearcher().stopSearch();
            editor.postInvalidate();
        }
    }

    /**
     * Formats an XML string using a standard Transformer.
     */
    public final String formatXml(String input) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep external entities and DTDs from being loaded
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException e) {
                // The parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Parses the whole input into a DOM; malformed XML throws and ends in the catch below.
            Document document = builder.parse(new InputSource(new StringReader(input)));
            
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            
            // Set properties for pretty printing
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indents nested elements by 2 spaces where the transformer supports this output
            // property.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            // Preserve the original state of the XML declaration
            boolean hasDeclaration = input.trim().startsWith("<?xml");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, hasDeclaration ? "no" : "yes");

            DOMSource source = new DOMSource(document);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            transformer.transform(source, result);
            
            return writer.toString();
        } catch (Exception e) {
            DocumentUtils.showMessage(requireView(), R.string.not_formatted, -1);
            return null;
        }
    }

    /**
     * Checks if the content in the editor has been modified since the last save.
     */
    public final boolean hasUnsavedChanges() {
        if (editor == null) {
            return false;
        }
        // Right after a load both strings are equal, so a freshly opened file is not dirty.
        String currentText = editor.getText().toString();
        return !currentText.equals(savedText);
    }

    public final void loadFile(File f) {

        this.file = f;
        // 1024 * 1024 * 10 = 10485760 bytes; a file of exactly that size still loads, since only a
        // larger length is refused.
        long MAX_FILE_SIZE= 1024 * 1024 * 10;
        
        if (f.length() > MAX_FILE_SIZE) {
            // The refused file is not kept as the open file, so a save cannot empty it.
            this.file = null;
            savedText = "";
            editor.setText("");
            if (getView()!= null) {
                DocumentUtils.showMessage(getView(), R.string.error_file_too_large, 0);
            }
            return;
        } else {
            // InputStreamReader without a charset decodes with the platform default charset.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
                String l;
                StringBuilder s = new StringBuilder();
                while ((l = r.readLine()) != null) {
                    // Each line gets '\n' appended, so line endings become '\n' and a trailing
                    // newline is always added: "a\r\nb" loads as "a\nb\n", and that form is what a
                    // later save writes.
                    s.append(l).append('\n');
                }
                savedText = s.toString();

                if (getContext() != null) {
                   FileOpenUtils.applySyntaxHighlight(getContext(), editor, WordConverterHelper.getFormatForFile(file), savedText.length());
                }
                
                // Apply word wrap for the loaded text and post a follow-up action when needed
                if (DocumentUtils.updateWordwrap(editor, wordWrap, savedText)) {
                    // The post happens only when the wrap update reports true for the loaded text.
                    editor.post(new DelayedEditorAction(this, 2));
                }
                
                // Ensure the icon always reflects the true editor state after loading
                updateWordWrapIcon();
                // The editor and savedText get the same string, which keeps the save button
                // inactive after loading.
                editor.setText(savedText);

            } catch (IOException e) {
                // Opening a missing file also throws; f.exists() tells that case apart from an
                // existing file that cannot be read.
                if (f.exists()) {
                    // An existing file that cannot be read is not kept as the open file, so a
                    // save cannot write over it.
                    e.printStackTrace();
                    this.file = null;
                    savedText = "";
                    editor.setText("");
                    DocumentUtils.showMessage(getView(), R.string.error_loading_source, 0);
                    return;
                }
                // savedText is the placeholder the editor shows, so the missing file counts as
                // saved until it is edited.
                savedText = "// New File";
                // The file field still holds f here, so a later save writes to that path.
                editor.setText("// New File");
                e.printStackTrace();
            }
        }

        // Re-apply syntax highlighting for the new file content
        if (getContext() != null && editor != null) {
            int formatType = WordConverterHelper.getFormatForFile(file);
            int textLength = 0;
            try {
                if (editor.getText() != null) {
                    textLength = editor.getText().length();
                }
            } catch (Exception e) {
                textLength = 0;
            }
            FileOpenUtils.applySyntaxHighlight(getContext(), editor, formatType, textLength);
        }
       
       // Update the symbol bar for the new file type
       if (toolbarRow != null) {
           // Rebuilt because the newly loaded file's type can differ from the previous one.
           WordConverterHelper.populateSymbolBar(toolbarRow, WordConverterHelper.getFormatForFile(file), new EditorCallbacks(this));
       }

        updateSaveButton(); // Ensure button state is correct after loading

        // Update the activity title
        if (titleListener != null) {
            File currentFile = this.file;
            if (currentFile != null) {
                String fileName = currentFile.getName();
                ProjectEditorActivity activity = (ProjectEditorActivity) titleListener;
                Toolbar toolbar = activity.toolbar;
                if (toolbar != null) {
                    toolbar.setTitle(fileName);
                }
            }
        }
    }

    public final void saveFile(boolean silent) {
        // Nothing is written without an open file, and the message appears only for a save the
        // user asked for.
        if (file == null) {
            if (!silent) DocumentUtils.showMessage(getView(),  R.string.no_file_to_save, -1);
            return;
        }

        // Cancel any pending scheduled saves to avoid redundant operations.
        handler.removeCallbacks(pendingSaveTask);

        // FileOutputStream replaces the file's whole content with the editor text, encoded in the
        // platform default charset.
        try (FileOutputStream out = new FileOutputStream(file)) {
            String content = editor.getText().toString();
            out.write(content.getBytes());
            // savedText changes only after the write succeeds; on IOException the text stays
            // dirty, and the error shows even for a silent save.
            savedText = content;
            if (saveListener != null) {
                ProjectEditorActivity activity = (ProjectEditorActivity) saveListener;
                // The host's pager adapter holds the preview page; it renders again so it reflects
                // the saved file.
                PreviewFragment previewFragment = activity.pagerAdapter.fileFragment;
                if (previewFragment != null) {
                    previewFragment.renderCurrentFile();
                }
            }

            if (!silent) {
                DocumentUtils.showMessage(getView(),  R.string.save_successful, -1);
            }

        } catch (IOException e) {
            e.printStackTrace();
            DocumentUtils.showMessage(getView(),  R.string.save_error, 0);
        }
        updateSaveButton(); // Update button state after saving
    }
    
    public final void showUnavailableMessage(){

        // No message once the fragment is detached, since there is no view to show it on.
        if (!isAdded()) return;
           
        if (getView() != null) {
            DocumentUtils.showMessage(getView(), R.string.editor_wrap_unavailable, 0);
        }
    }

    public final void updateScrollVisibility() {
        if (scrollView == null) return;
        // Visible when alwaysShowScroll is set or the editor has focus; otherwise GONE, so the row
        // takes no space.
        boolean shouldBeVisible = alwaysShowScroll || (editor != null && editor.isFocused());
        scrollView.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }
    
    public final void updateSaveButton() {
        if (saveButton == null) return;

        // requireContext and getString below need an attached fragment, so a detached one skips
        // the update.
        if (!isAdded()) return;
        
        boolean dirty = hasUnsavedChanges();
        // An active tint and a "save" description mark unsaved text; an inactive tint and "saved"
        // mark clean text.
        saveButton.setIconTint(ColorStateList.valueOf(requireContext().getColor(dirty ? R.color.active_icon_tint : R.color.inactive_icon_tint)));
        saveButton.setContentDescription(getString(dirty ? R.string.save : R.string.saved));
    }
    
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casts the host to both marker interfaces; a host lacking either fails attachment
            // with the message below.
            saveListener = (OnFileSaveListener) context;
            titleListener = (OnTitleUpdateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnFileSaveListener and OnTitleUpdateListener");
        }
    }
}
