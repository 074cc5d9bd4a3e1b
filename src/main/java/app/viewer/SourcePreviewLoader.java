/*
 * Loads a document in the background for preview and hands the text to a WebView on the UI thread.
 * doInBackground detects the format from the URI, then either extracts the HTML part of an archive
 * copied to the cache or parses an email into emailResult. It then reads the extracted HTML or the
 * raw URI as UTF-8 text, capped at 2,000,000 chars. In source mode the text is also written to a
 * cache file, which onPostExecute loads with file access; otherwise onPostExecute hides the
 * progress bar after a delay and requests a review.
 */
package app.viewer;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ixsator.htmlviewer.HtmlViewPage;
import com.ixsator.htmlviewer.InAppReviewManager;
import com.ixsator.htmlviewer.R;

import loader.ImportProgress;
import app.tasks.TaskRunner;
import mail.ParsedMessage;
import org.jsoup.Jsoup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class SourcePreviewLoader extends AsyncTask<String, Void, String> {
    public final Activity activity;
    public final ImportProgress listener;
    public WebView webView;
    public int mode = 1;      // 1=source, 2=HTML-from-MHT, 3=EML email
    public int forcedMode = 0; // replaces the detected format 16 when non-zero
    /**
     * Set in doInBackground to the archive's cache copy in mode 2 or the written source file in
     * mode 1. It is null after a failed copy or write, and onPostExecute reads it.
     */
    public File previewFile = null;
    /**
     * Holds the parsed email for mode 3, or a ParsedMessage(3) carrying error text when reading
     * fails or the email exceeds 64 MiB.
     */
    public ParsedMessage emailResult = null;
    /**
     * Not set here; when true, onPostExecute skips loading the text into the WebView.
     */
    public boolean stopped = false;
    public boolean untrusted = false; // set for documents that came from outside, such as e-mail attachments

    public SourcePreviewLoader(Activity baseActivity, ImportProgress importProgress) {
        this.activity = baseActivity;
        this.listener = importProgress;
    }

    @Override // android.os.AsyncTask
    public final String doInBackground(String[] strArr) {
        Activity activity = this.activity;
        Uri parse = Uri.parse(strArr[0]);
        this.mode = WordConverterHelper.getFormatForUri(this.activity, parse);
        // The forced mode overrides only a detected format of 16, and any other detected value is
        // kept.
        if (this.mode == 16 && this.forcedMode != 0) {
            this.mode = this.forcedMode;
        }
        // The default result is returned when the stream cannot be opened, kept after a
        // FileNotFoundException or IOException, and reloaded on other failures.
        String str = this.activity.getResources().getString(2132017685);
        String str2 = null;
        String str3 = null;
        if (this.mode == 2) {
            // the archive is copied to the cache before its HTML part is extracted
            File file = new File(activity.getCacheDir(), "view_archive_preview.mhtml");
            try {
                InputStream openInputStream = activity.getContentResolver().openInputStream(parse);
                // A null stream leaves no copy, so previewFile becomes null and the raw URI is
                // read later.
                if (openInputStream == null) {
                    file = null;
                } else {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            byte[] bArr = new byte[65536];
                            while (true) {
                                int read = openInputStream.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                fileOutputStream.write(bArr, 0, read);
                            }
                        } catch (Throwable th) {
                            try {
                                fileOutputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        fileOutputStream.close();
                    } catch (Throwable th) {
                        try {
                            openInputStream.close();
                        } catch (Throwable th3) {
                            th.addSuppressed(th3);
                        }
                        throw th;
                    }
                    openInputStream.close();
                }
            } catch (Exception | OutOfMemoryError unused) {
                // A failed or out-of-memory copy deletes the partial file so that a truncated
                // archive is never parsed.
                file.delete();
                file = null;
            }
            this.previewFile = file;
            if (this.previewFile != null && this.previewFile.isFile()) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(this.previewFile);
                    try {
                        // Any failure during extraction leaves str3 null, which sends the later
                        // read back to the original URI.
                        str3 = DocumentUtils.readMhtmlHtml(fileInputStream);
                    } catch (Throwable th4) {
                        try {
                            fileInputStream.close();
                        } catch (Throwable th5) {
                            th4.addSuppressed(th5);
                        }
                        throw th4;
                    }
                    fileInputStream.close();
                } catch (Exception | OutOfMemoryError unused2) {
                    str3 = null;
                }
            } else {
                str3 = null;
            }
            str2 = str3;
        }
        // True only in mode 2 after extraction succeeded; it selects the extracted HTML as the
        // text source and allows reformatting.
        boolean hasArchiveHtml = str2 != null;
        // The email is parsed into emailResult here, but the raw source is still read below as the
        // returned text.
        if (this.mode == 3) {
            Pattern pattern = EmlRenderer.cidPattern;
            File file2 = new File(activity.getCacheDir(), "eml_attachments");
            try {
                InputStream openInputStream2 = activity.getContentResolver().openInputStream(parse);
                try {
                    if (openInputStream2 == null) {
                        ParsedMessage parsedMessage = new ParsedMessage(3);
                        parsedMessage.errorMessage = "The email could not be read.";
                        this.emailResult = parsedMessage;
                    } else {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bArr2 = new byte[65536];
                        while (true) {
                            int read2 = openInputStream2.read(bArr2);
                            if (read2 == -1) {
                                // Parsing happens only at end of stream, and attachments go into
                                // the eml_attachments cache directory.
                                this.emailResult = EmlRenderer.parseMessage(file2, byteArrayOutputStream.toByteArray());
                                break;
                            }
                            // Checked before writing so the buffer never exceeds 67,108,864 bytes.
                            // For example, 67,100,000 bytes buffered plus a 65,536-byte read gives
                            // 67,165,536, which stops with an error and discards the buffered
                            // bytes.
                            if (byteArrayOutputStream.size() + read2 > 67108864) {
                                ParsedMessage parsedMessage2 = new ParsedMessage(3);
                                parsedMessage2.errorMessage = "This email is too large to preview. Its source is on the View tab.";
                                this.emailResult = parsedMessage2;
                                break;
                            }
                            byteArrayOutputStream.write(bArr2, 0, read2);
                        }
                    }
                } catch (Throwable th7) {
                    if (openInputStream2 != null) {
                        try {
                            openInputStream2.close();
                        } catch (Throwable th8) {
                            th7.addSuppressed(th8);
                        }
                    }
                    throw th7;
                }
                if (openInputStream2 != null) {
                    openInputStream2.close();
                }
            } catch (OutOfMemoryError unused9) {
                ParsedMessage parsedMessage5 = new ParsedMessage(3);
                parsedMessage5.errorMessage = "This email is too large to preview. Its source is on the View tab.";
                this.emailResult = parsedMessage5;
            } catch (Exception unused10) {
                ParsedMessage parsedMessage6 = new ParsedMessage(3);
                parsedMessage6.errorMessage = "The email could not be read.";
                this.emailResult = parsedMessage6;
            }
        }
        try {
            InputStream byteArrayInputStream = hasArchiveHtml ? new ByteArrayInputStream(str2.getBytes(StandardCharsets.UTF_8)) : activity.getContentResolver().openInputStream(parse);
            // A null stream returns the default string at once, so mode 1 writes no cache file and
            // previewFile keeps its value.
            if (byteArrayInputStream == null) {
                return str;
            }
            InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream, "UTF-8");
            String sb2;
            boolean truncated = false;
            try {
                StringBuilder sb = new StringBuilder();
                char[] cArr = new char[8192];
                while (true) {
                    int read3 = inputStreamReader.read(cArr);
                    if (read3 == -1) {
                        break;
                    } else if (sb.length() + read3 > 2000000) {
                        sb.append(cArr, 0, 2000000 - sb.length());
                        truncated = true;
                        break;
                    } else {
                        sb.append(cArr, 0, read3);
                    }
                }
                sb2 = sb.toString();
            } catch (Throwable th10) {
                try {
                    inputStreamReader.close();
                } catch (Throwable th11) {
                    th10.addSuppressed(th11);
                }
                throw th10;
            }
            inputStreamReader.close();
            if (truncated) {
                // 1953 is 2,000,000 divided by 1024, rounded down.
                sb2 = sb2 + "\n\n--- File truncated at " + 1953 + " KB to avoid running out of memory ---\n";
            }
            // only complete HTML taken from an archive, and small enough, is reformatted
            if (hasArchiveHtml && !truncated && sb2.length() <= 500000) {
                try {
                    // Jsoup re-serialises the extracted HTML, and if parsing throws, the
                    // unformatted text is kept.
                    str = Jsoup.parse(sb2).outerHtml();
                } catch (Throwable th9) {
                    th9.printStackTrace();
                    str = sb2;
                }
            } else {
                str = sb2;
            }
        } catch (FileNotFoundException e7) {
            e7.printStackTrace();
        } catch (IOException e8) {
            e8.printStackTrace();
        } catch (SecurityException e9) {
            e9.printStackTrace();
            str = activity.getResources().getString(2132017685);
        } catch (OutOfMemoryError e10) {
            str = activity.getResources().getString(2132017685);
        } catch (Exception e11) {
            e11.printStackTrace();
            str = activity.getResources().getString(2132017685);
        }
        // Source mode writes the final text, which may be the default string, to a cache file so
        // the WebView can load it by file URI. A failed write leaves previewFile null, and the
        // string is then loaded directly.
        if (this.mode == 1) {
            try {
                File file3 = new File(activity.getCacheDir(), "view_source_preview.html");
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file3), StandardCharsets.UTF_8);
                try {
                    outputStreamWriter.write(str);
                } catch (Throwable th12) {
                    try {
                        outputStreamWriter.close();
                    } catch (Throwable th13) {
                        th12.addSuppressed(th13);
                    }
                    throw th12;
                }
                outputStreamWriter.close();
                this.previewFile = file3;
                return str;
            } catch (Exception | OutOfMemoryError unused12) {
            }
            this.previewFile = null;
        }
        return str;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(String str) {
        // onPostExecute already runs on the UI thread, so runOnUiThread executes this task
        // immediately, before the WebView lookup.
        this.activity.runOnUiThread(new TaskRunner(23, this, str));
        WebView findViewById = this.activity.findViewById(R.id.sourceWebView);
        this.webView = findViewById;
        // Without the source WebView nothing is loaded and the progress bar is hidden at once.
        if (findViewById == null) {
            HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
            if (htmlViewPage != null) {
                htmlViewPage.hideProgress();
            }
            return;
        }
        if (!this.stopped && this.mode == 1) {
            findViewById.setWebViewClient(new HtmlWebViewClient(this));
            if (this.previewFile != null) {
                // File access is enabled only when loading the cache file written in
                // doInBackground.
                this.webView.getSettings().setAllowFileAccess(true);
                this.webView.loadUrl(Uri.fromFile(this.previewFile).toString());
                return;
            }
            try {
                // This is the fallback when no cache file exists, and an OutOfMemoryError here
                // hides the progress bar instead of propagating.
                this.webView.loadDataWithBaseURL(null, str, "text/html", "utf-8", "view-source:");
            } catch (OutOfMemoryError e) {
                HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
                if (htmlViewPage != null) {
                    htmlViewPage.hideProgress();
                }
            }
            return;
        }
        // Stopped loads and modes other than 1 reach here: the progress bar is hidden after 500 ms
        // and a review is requested with 2.
        new Handler().postDelayed(this::hideProgress, 500);
        InAppReviewManager.getInstance(this.activity).requestReview(this.activity, 2);
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
        if (htmlViewPage != null) {
            LinearProgressIndicator progressIndicator = htmlViewPage.progressIndicator;
            if (progressIndicator != null) {
                progressIndicator.setIndeterminate(true);
                htmlViewPage.progressIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    // Hides the active viewer's progress bar once the loaded document is on screen.
    public final void hideProgress() {
        HtmlViewPage htmlViewPage = HtmlViewPage.activeInstance;
        if (htmlViewPage != null) {
            htmlViewPage.hideProgress();
        }
    }

}
