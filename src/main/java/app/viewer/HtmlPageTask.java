/*
 * Does background work for the HTML page in one of two kinds, chosen by the constructor used. Kind
 * 0 wraps the escaped source in a standalone highlight.js page that adds a line-number table, then
 * posts the HTML to codeView through DeferredAction. Kind 1 deletes stale preview files, writes
 * the content to the preview file as UTF-8, and runs HtmlLoadTask on the UI thread with the write
 * outcome. Both kinds pass requestId through unchanged.
 */
package app.viewer;

import android.app.Activity;
import android.text.Html;

import app.viewer.tasks.DeferredAction;

import com.ixsator.htmlviewer.HtmlViewPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class HtmlPageTask implements Runnable {
    public final int kind; // 0: syntax highlight, 1: preview write+load
    public final HtmlViewPage page;
    public final String source;
    public final String language;
    public final Object payload; // kind 0: highlight css url, kind 1: preview file
    public final int requestId;

    /**
     * language becomes the class of the code element, so it selects how highlight.js treats the
     * block.
     */
    public HtmlPageTask(HtmlViewPage page, String source, String language, String cssUrl, int requestId) {
        kind = 0;
        this.page = page;
        this.source = source;
        this.language = language;
        payload = cssUrl;
        this.requestId = requestId;
    }

    /**
     * Kind 1 reuses fields: source holds the content and language holds the encoding.
     */
    public HtmlPageTask(HtmlViewPage page, File previewFile, String content, int requestId, String encoding) {
        kind = 1;
        this.page = page;
        payload = previewFile;
        source = content;
        this.requestId = requestId;
        language = encoding;
    }

    @Override
    public void run() {
        HtmlViewPage p = page;
        switch (kind) {
            case 0 -> {
                String highlightCssUrl = (String) payload;
                // Escaping makes the source display as text instead of being parsed as markup;
                // highlight.js then tokenizes that text.
                String escaped = Html.escapeHtml(source);
                // The extra 2048 characters roughly cover the fixed wrapper, so the builder seldom
                // needs to grow.
                StringBuilder html = new StringBuilder(escaped.length() + 2048);
                html.append("<!DOCTYPE html>\n<html>\n<head>\n");
                html.append("<link rel='stylesheet' href='").append(highlightCssUrl).append("' />\n");
                html.append("<style>\n");
                html.append("body{font-size:14px;margin:0;line-height:1.2;}\n");
                html.append(".hljs{}\n");
                html.append("pre{margin:0;}\n");
                html.append("html,body{min-height:100%;}\n");
                html.append("pre code{min-height:100vh;box-sizing:border-box;}\n");
                html.append(".ln-table{border-collapse:collapse;width:100%;}\n");
                html.append(".ln-num{text-align:right;padding-right:12px;padding-left:4px;color:#999;-webkit-user-select:none;user-select:none;vertical-align:top;border-right:1px solid #ddd;min-width:36px;}\n");
                html.append(".ln-code{padding-left:12px;white-space:pre;}\n");
                html.append("</style>\n");
                // The script loads in the head, so hljs is defined by the time the inline script
                // at the end of the body runs.
                html.append("<script src='file:///android_asset/highlightjs/highlight.js'></script>\n");
                html.append("</head>\n<body>\n");
                html.append("<pre><code class='").append(language).append("'>");
                html.append(escaped);
                html.append("</code></pre>\n");
                html.append("<script>\n");
                html.append("(function(){var block=document.querySelector('pre code');hljs.highlightBlock(block);");
                // The theme's code background is copied to html and body, so the area below short
                // code matches it.
                html.append("document.documentElement.style.background=document.body.style.background=getComputedStyle(block).backgroundColor;");
                // A final newline would produce an empty last element, so it is removed. For
                // example, "a\nb\n" gives two rows, not three. Empty lines later become a
                // non-breaking space, so those rows keep their height.
                html.append("var lines=block.innerHTML.split('\\n');if(lines[lines.length-1]==='')lines.pop();");
                // Spans still open at the end of a line are closed there and reopened on the next line.
                html.append("var open=[];for(var j=0;j<lines.length;j++){var pre=open.join(''),re=/<span[^>]*>|<\\/span>/g,m;while((m=re.exec(lines[j]))!==null){if(m[0].charAt(1)==='/')open.pop();else open.push(m[0]);}lines[j]=pre+(lines[j]||'\\u00a0')+new Array(open.length+1).join('</span>');}");
                // Each line becomes a table row: a non-selectable number cell and a code cell
                // holding the highlighted HTML.
                html.append("var t=document.createElement('table');t.className='ln-table';");
                html.append("for(var i=0;i<lines.length;i++){var tr=document.createElement('tr');");
                html.append("var n=document.createElement('td');n.className='ln-num';n.textContent=(i+1);");
                html.append("var c=document.createElement('td');c.className='ln-code';c.innerHTML=lines[i];");
                html.append("tr.appendChild(n);tr.appendChild(c);t.appendChild(tr);}");
                html.append("block.innerHTML='';block.appendChild(t);block.style.padding='0';})();");
                html.append("</script>\n");
                html.append("</body></html>");
                String result = html.toString();
                // With no codeView, as after the view is destroyed, the generated page is dropped.
                // post runs DeferredAction on the view's UI thread.
                if (p.codeView != null) {
                    p.codeView.post(new DeferredAction(p, requestId, result, 3));
                }
            }
            default -> {
                File previewFile = (File) payload;
                String content = source;

                // A file with no parent directory skips the cleanup step.
                if (previewFile.getParentFile() != null) {
                    File[] oldPreviews = previewFile.getParentFile().listFiles(new PreviewHtmlFilter());
                    if (oldPreviews != null) {
                        // 3600000 ms is one hour. Older files matched by PreviewHtmlFilter are
                        // deleted, except the current preview file; failures to delete are
                        // ignored.
                        long oneHourAgo = System.currentTimeMillis() - 3600000L;
                        for (File old : oldPreviews) {
                            if (!old.equals(previewFile) && old.lastModified() < oneHourAgo) {
                                old.delete();
                            }
                        }
                    }
                }

                boolean success = false;
                try {
                    // The file is always written as UTF-8, whatever encoding was given. The
                    // encoding is only forwarded to HtmlLoadTask. try-with-resources closes the
                    // stream even if write throws.
                    try (Writer w = new OutputStreamWriter(new FileOutputStream(previewFile), StandardCharsets.UTF_8)) {
                        w.write(content);
                    }
                    success = true;
                } catch (Exception | OutOfMemoryError e) {
                    // Write failed — success stays false
                }

                // A detached page has no activity, and then nothing is loaded.
                Activity activity = p.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new HtmlLoadTask(p, requestId, success, previewFile, language, content));
                }
            }
        }
    }
}
