/*
 * Shows one lesson at a time in a WebView with JavaScript off. onCreate loads the lessons, takes
 * the index from saved state or the intent, finishes when the list is empty, clamps the index and
 * wires close, previous and next to LessonNavListener codes 0 to 2. Its try-it button opens
 * TryItActivity with the current index. showLesson updates the toolbar title, progress bar and
 * buttons and loads a themed HTML page. The index is saved across recreation.
 */
package com.ixsator.htmlviewer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.List;

import app.viewer.CourseLesson;
import app.viewer.LessonNavListener;
import app.viewer.ToolbarActivity;
import app.viewer.WordConverterHelper;

public class LessonActivity extends ToolbarActivity {
    public static final int UNSET_VALUE;
    public List lessons;
    public int currentIndex;
    public WebView webView;

    static {
        UNSET_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_activity);
        this.lessons = WordConverterHelper.getLessons(this);
        // Saved state wins over the intent extra; both default to 0.
        this.currentIndex = savedInstanceState != null ? savedInstanceState.getInt("index") : getIntent().getIntExtra("index", 0);
        // An empty list finishes before any view is touched, so showLesson never runs with no
        // lessons.
        if (this.lessons.isEmpty()) {
            finish();
            return;
        }
        // e.g. index 12 with 10 lessons becomes 9, and -3 becomes 0.
        this.currentIndex = Math.max(0, Math.min(this.currentIndex, this.lessons.size() - 1));
        setupToolbar(R.id.lessonBar, R.id.lessonToolbar, "");
        this.webView = (WebView) findViewById(R.id.lessonBody);
        this.webView.getSettings().setJavaScriptEnabled(false);
        // Color 0 is fully transparent.
        this.webView.setBackgroundColor(0);
        findViewById(R.id.close).setOnClickListener(new LessonNavListener(this, 0));
        findViewById(R.id.previous).setOnClickListener(new LessonNavListener(this, 1));
        findViewById(R.id.next).setOnClickListener(new LessonNavListener(this, 2));
        // The lambda reads currentIndex when clicked, so it passes the lesson shown at that
        // moment.
        findViewById(R.id.tryIt).setOnClickListener(v -> startActivity(new Intent(this, TryItActivity.class).putExtra("lesson", this.currentIndex)));
        showLesson(this.currentIndex);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", this.currentIndex);
    }

    public final void showLesson(int index) {
        // Out-of-range indexes are ignored and leave the current lesson in place.
        if (index < 0 || index >= this.lessons.size()) {
            return;
        }
        this.currentIndex = index;
        CourseLesson lesson = (CourseLesson) this.lessons.get(index);
        ((MaterialToolbar) findViewById(R.id.lessonToolbar)).setTitle(getString(R.string.word_converter_lesson_progress, new Object[]{Integer.valueOf(this.currentIndex + 1), Integer.valueOf(this.lessons.size())}));
        LinearProgressIndicator indicator = (LinearProgressIndicator) findViewById(R.id.lessonProgress);
        indicator.setMax(this.lessons.size());
        indicator.setProgress(this.currentIndex + 1);
        // INVISIBLE (4) on the first lesson keeps the button's space so the bar does not shift; 0
        // is VISIBLE.
        findViewById(R.id.previous).setVisibility(this.currentIndex == 0 ? 4 : 0);
        ((MaterialButton) findViewById(R.id.next)).setText(this.currentIndex == this.lessons.size() - 1 ? R.string.common_done : R.string.common_next);
        String background = hexColor(R.color.app_chrome);
        String textColor = hexColor(R.color.deep_ink);
        String labelColor = hexColor(R.color.strategist_text);
        String trackColor = hexColor(R.color.brand_500);
        String codeBackground = hexColor(R.color.surface_subtle);
        String turnBackground = hexColor(R.color.ink_warm);
        String turnColor = hexColor(R.color.paper_warm);
        // The lesson body is inserted as HTML; all other text is escaped
        this.webView.loadDataWithBaseURL(null, "<!doctype html><html><head><meta name='viewport' content='width=device-width, initial-scale=1'><style>body{margin:0;padding:8px 20px 28px;background:" + background + ";color:" + textColor + ";font:16px/1.55 system-ui,-apple-system,Roboto,sans-serif}.track{color:" + trackColor + ";font-size:13px;font-weight:700;letter-spacing:.06em;text-transform:uppercase;margin-top:12px}h1{font-size:24px;line-height:1.25;margin:4px 0 14px}code{font-family:monospace;background:" + codeBackground + ";padding:1px 5px;border-radius:5px;font-size:14px}pre{background:" + codeBackground + ";padding:14px;border-radius:14px;overflow-x:auto;font-size:13px;line-height:1.45;margin:18px 0}pre code{background:none;padding:0}.label{color:" + labelColor + ";font-size:13px;font-weight:700;margin-top:22px}.turn{background:" + turnBackground + ";color:" + turnColor + ";border-radius:14px;padding:14px 16px;margin-top:8px}</style></head><body><div class='track'>" + TextUtils.htmlEncode(lesson.track) + "</div><h1>" + TextUtils.htmlEncode(lesson.title) + "</h1>" + lesson.body + "<div class='label'>" + TextUtils.htmlEncode(getString(R.string.word_converter_source_label)) + "</div><pre><code>" + TextUtils.htmlEncode(lesson.code) + "</code></pre><div class='label'>" + TextUtils.htmlEncode(getString(R.string.word_converter_your_turn_label)) + "</div><div class='turn'>" + TextUtils.htmlEncode(lesson.challenge) + "</div></body></html>", "text/html", "utf-8", null);
        // Scrolls to the top so each newly shown lesson starts at its beginning.
        this.webView.scrollTo(0, 0);
    }
}
