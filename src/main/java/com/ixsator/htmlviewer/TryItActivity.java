/*
 * Starting HTML comes from the template whose id matches the "template" extra, or else from the
 * lesson at the "lesson" index. That code goes into a CodeEditor with syntax highlighting and a
 * symbol bar. Each edit re-posts previewRunnable on mainHandler with a 300ms delay, refreshPreview
 * loads the editor text into the WebView, and the reset menu item restores templateCode. onDestroy
 * removes the pending runnable before releasing the editor and WebView.
 */
package com.ixsator.htmlviewer;

import app.dispatch.TaskRunner;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import io.github.rosemoe.sora.event.ContentChangeEvent;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.List;

import app.viewer.DocumentUtils;
import app.viewer.FileOpenUtils;
import app.viewer.ToolbarActivity;
import app.viewer.CourseLesson;
import app.viewer.ExerciseItem;
import app.viewer.WordConverterHelper;
import app.viewer.TryItClickListener;
import app.viewer.BillingManager;
import app.viewer.MultiActionClickListener;

import R.TaggedDispatcher;

// A CodeEditor with a symbol bar and a live HTML preview.
public class TryItActivity extends ToolbarActivity {

    public static final int NO_FLAGS = 0;

    public CodeEditor editor;
    public WebView previewView;
    /**
     * Starting text and reset target. It stays empty when no template id or lesson index matches.
     */
    public String templateCode = "";

    // Handler and runnable for preview refreshes; the runnable is removed on destroy.
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final TaskRunner previewRunnable = new TaskRunner(28, this);

    public final void refreshPreview() {
        if (previewView == null || editor == null) return;
        // Editor text is loaded as HTML with a null base URL, so the WebView uses about:blank as
        // its base.
        previewView.loadDataWithBaseURL(null, editor.getText().toString(), "text/html", "utf-8", null);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_it);

        String title = getString(R.string.tryit_scratchpad);
        String templateId = getIntent().getStringExtra("template");

        TextView challengeView = findViewById(R.id.tryChallenge);
        if (templateId != null) {
            // Opened from a template
            for (ExerciseItem template : (List<ExerciseItem>) WordConverterHelper.getTemplates(this)) {
                // The loop does not stop at the first match, so with duplicate ids the last one
                // wins.
                if (template.id.equals(templateId)) {
                    templateCode = template.code;
                    title = template.title;
                }
            }
            View copyAction = findViewById(R.id.btnCopyAction);
            copyAction.setVisibility(View.VISIBLE);
            if (BillingManager.isSubscribed(this)) {
                ((MaterialButton) copyAction).setIcon(null);
            }
            copyAction.setOnClickListener(new TryItClickListener(this, 0));
        } else {
            List<CourseLesson> lessons = WordConverterHelper.getLessons(this);
            int lessonIndex = getIntent().getIntExtra("lesson", 0);
            // An out-of-range lesson index leaves an empty scratchpad with the challenge text
            // hidden.
            if (lessonIndex >= 0 && lessonIndex < lessons.size()) {
                CourseLesson lesson = lessons.get(lessonIndex);
                templateCode = lesson.code;
                title = lesson.title;
                challengeView.setVisibility(View.VISIBLE);
                challengeView.setText(getString(R.string.tryit_challenge_format, lesson.challenge));
                challengeView.setOnClickListener(new MultiActionClickListener(this, challengeView, lesson, 3));
            }
        }

        setupToolbar(R.id.root, R.id.toolbar, title);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        toolbar.setNavigationOnClickListener(new TryItClickListener(this, 1));

        editor = findViewById(R.id.codeEditor);
        DocumentUtils.configureEditor(editor, true);
        // Code saved in onSaveInstanceState wins. If the key is missing, the template or lesson
        // code is used instead.
        String initialCode = savedInstanceState != null
                ? savedInstanceState.getString("code", templateCode) : templateCode;
        FileOpenUtils.applySyntaxHighlight(this, editor, 1, initialCode.length());
        editor.setText(initialCode);
        LinearLayout symbolBarView = findViewById(R.id.symbolBar);
        WordConverterHelper.populateSymbolBar(symbolBarView, 1,
                new TaggedDispatcher(16, this));

        // Each change re-arms the preview refresh, so the preview follows typing with a short delay.
        editor.subscribeEvent(ContentChangeEvent.class, (event, unsubscribe) -> {
            // Removing first leaves at most one refresh pending, which runs 300ms after the last
            // edit.
            mainHandler.removeCallbacks(previewRunnable);
            mainHandler.postDelayed(previewRunnable, 300);
        });
        previewView = findViewById(R.id.previewWebView);
        // JavaScript runs in the preview, but file and content URIs cannot be reached from it.
        previewView.getSettings().setJavaScriptEnabled(true);
        previewView.getSettings().setAllowFileAccess(false);
        previewView.getSettings().setAllowContentAccess(false);
        refreshPreview();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected matches for reset.
        menu.add(0, 1, 0, R.string.tryit_reset).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // Edits are replaced without confirmation, and the preview is refreshed at once rather
            // than after the delay.
            editor.setText(templateCode);
            refreshPreview();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String code = editor.getText().toString();
        // Only code under 16,000 characters is saved, to keep the state bundle small. Longer code
        // falls back to the template on recreation.
        if (code.length() < 16_000) outState.putString("code", code);
    }

    @Override
    public final void onDestroy() {
        // Removed first so a pending refresh cannot run against a released editor or a destroyed
        // WebView.
        mainHandler.removeCallbacks(previewRunnable);
        if (editor != null) {
            editor.release();
        }
        if (previewView != null) {
            previewView.destroy();
        }
        super.onDestroy();
    }
}
