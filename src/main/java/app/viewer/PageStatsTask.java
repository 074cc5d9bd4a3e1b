/*
 * Computes a one-line summary of the loaded content: line count, UTF-8 size, an HTML tag count for
 * some view modes, and a duration. The values go through PageStats and are joined with middle
 * dots. The text is then shown through HtmlViewTask mode 1 on the UI thread.
 */
package app.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.ixsator.htmlviewer.HtmlViewPage;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;

public final class PageStatsTask implements Runnable {
    public final HtmlViewPage page;
    public final String content;
    public final long fileSize;
    public final int viewMode;
    public final Context context;

    public PageStatsTask(HtmlViewPage page, String content, long fileSize, int viewMode, Context context) {
        this.page = page;
        this.content = content;
        this.fileSize = fileSize;
        this.viewMode = viewMode;
        this.context = context;
    }

    @Override
    public void run() {
        PageStats stats;

        if (content == null || content.isEmpty()) {
            stats = new PageStats(0, 0, 0, fileSize);
        } else {
            // Count lines
            int lines = 1;
            // Lines are newlines plus one, so "a\nb\n" counts as 3.
            for (int i = 0; i < content.length(); i++) {
                if (content.charAt(i) == '\n') lines++;
            }

            // Accurate byte size
            long byteSize = content.getBytes(StandardCharsets.UTF_8).length;

            // Count tags only for content up to 512000 bytes in view modes 1, 2, 7 and 9
            int tagCount = 0;
            // The 512000-byte cap keeps the regex scan short on large pages; above it the count
            // stays 0.
            if (byteSize <= 512000L
                    && (viewMode == 1 || viewMode == 2 || viewMode == 7 || viewMode == 9)) {
                Matcher m = HtmlTags.htmlTagPattern.matcher(content);
                while (m.find()) {
                    tagCount++;
                }
            }

            stats = new PageStats(lines, tagCount, byteSize, fileSize);
        }

        Resources res = context.getResources();
        StringBuilder s = new StringBuilder();
        // The plural resource picks its wording from the count and formats the same number into
        // it.
        s.append(res.getQuantityString(2131886086, stats.lineCount, stats.lineCount));
        s.append(" \u00b7 ");

        // Locale.US always gives a dot decimal separator. For example, 1536 bytes becomes "1.5 KB"
        // and 2097152 becomes "2.0 MB".
        if (stats.byteSize < 1024) {
            s.append(stats.byteSize).append(" B");
        } else if (stats.byteSize < 1024 * 1024) {
            s.append(String.format(Locale.US, "%.1f KB", stats.byteSize / 1024.0));
        } else {
            s.append(String.format(Locale.US, "%.1f MB", stats.byteSize / (1024.0 * 1024.0)));
        }

        // The tag segment is left out when the count is 0 or the mode is not 1, 2, 7 or 9.
        if (stats.tagCount > 0 && (viewMode == 1 || viewMode == 2 || viewMode == 7 || viewMode == 9)) {
            s.append(" \u00b7 ");
            s.append(res.getQuantityString(2131886085, stats.tagCount, stats.tagCount));
        }

        s.append(" \u00b7 ");
        // 850 shows as "850ms" and 1500 as "1.5s".
        if (stats.durationMs < 1000) {
            s.append(stats.durationMs).append("ms");
        } else {
            s.append(String.format(Locale.US, "%.1fs", stats.durationMs / 1000.0));
        }

        String statsText = s.toString();

        // Update UI on main thread
        Activity activity = page.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new HtmlViewTask(page, statsText, 1));
        }
    }
}
