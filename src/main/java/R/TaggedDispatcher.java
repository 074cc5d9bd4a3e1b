package R;

/* left out: imports used only by the library-internal parts left out below
import A1.f_2;
import A1.l_2;

import L.c_2;

import R5.e_2;

import V5.z_2;

import X2.i;

import Z7.q_2;
*/

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/* left out: imports used only by the library-internal parts left out below
import c8.u_2;

import com.google.android.gms.internal.ads.n2_2;
*/
import com.ixsator.htmlviewer.OnboardingActivity;
import com.ixsator.htmlviewer.ProjectEditorActivity;
import com.ixsator.htmlviewer.R;
import com.ixsator.htmlviewer.RenderSafeWebView;
import com.ixsator.htmlviewer.TryItActivity;
import com.ixsator.htmlviewer.WordViewerActivity;

import com.google.android.material.snackbar.Snackbar;

/* left out: imports used only by the library-internal parts left out below
import dispatch.Y_2;
import dispatch.y_2;
*/

/* left out: imports used only by the library-internal parts left out below
import io.github.rosemoe.sora.event.CreateContextMenuEvent;
*/
import io.github.rosemoe.sora.event.Event;
import io.github.rosemoe.sora.event.EventManager;
import io.github.rosemoe.sora.lang.analysis.AsyncIncrementalAnalyzeManager;
import io.github.rosemoe.sora.lang.analysis.StyleReceiver;
import io.github.rosemoe.sora.langs.textmate.TextMateAnalyzer;
import io.github.rosemoe.sora.text.Content;
import io.github.rosemoe.sora.text.ContentIO;
import io.github.rosemoe.sora.text.ContentLine;
import io.github.rosemoe.sora.text.CharPosition;
import io.github.rosemoe.sora.widget.CodeEditor;
/* left out: imports used only by the library-internal parts left out below
import io.github.rosemoe.sora.widget.component.EditorContextMenuCreator;
*/
import io.github.rosemoe.sora.widget.layout.AbstractLayout;
import io.github.rosemoe.sora.widget.layout.WordwrapLayout;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.util.CommonHelpers;

import org.apache.poi.hssf.record.CellValueRecordInterface;
import org.apache.poi.hssf.record.Record;
import org.apache.poi.hssf.record.aggregates.RecordAggregate;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hwpf.util.LittleEndianCP950Reader;
import org.apache.poi.poifs.crypt.ChunkedCipherOutputStream;
import org.apache.poi.poifs.crypt.DataSpaceMapUtils;
import org.apache.poi.poifs.filesystem.POIFSWriterEvent;
import org.apache.poi.poifs.filesystem.POIFSWriterListener;
import org.zwobble.mammoth.internal.InternalDocumentConverter;
import org.zwobble.mammoth.internal.archives.Archive;
import org.zwobble.mammoth.internal.archives.InMemoryArchive;
import org.zwobble.mammoth.internal.util.SupplierWithException;

import app.viewer.DocumentUtils;
import app.viewer.WordViewerActionListener;
import app.viewer.ProjectExportTask;
import app.viewer.PurchaseCallback;
import app.viewer.WebViewConsumer;
import app.viewer.StringPairConsumer;
import app.viewer.SymbolInsertListener;
import app.viewer.FindResultListener;

/* left out: imports used only by the library-internal parts left out below
import s1.m_2;

import u2.L_2;

import y3.o_2;
import y3.t_2;

import z1.h;
*/

/**
 * Shared callback implementation: {@code kind} selects the behaviour and
 * {@code target} holds the object the callback works on.
 */
/* left out: the library interfaces of the kinds left out below; the kinds the app creates
   implement the interfaces in the declaration after this comment
public final class TaggedDispatcher implements u_2, c_2, AsyncIncrementalAnalyzeManager.ReceiverConsumer,
        Content.ContentLineConsumer2, EventManager.NoUnsubscribeReceiver, AbstractLayout.TaskMonitor.Callback,
        RecordAggregate.RecordVisitor, z_2, POIFSWriterListener, i, DismissListener, d.b_2, StringPairConsumer,
        WebViewConsumer, SupplierWithException, o_2, B1.b_2 {
*/
public final class TaggedDispatcher implements PurchaseCallback, ActivityResultCallback<ActivityResult>, SymbolInsertListener,
        WebViewConsumer {
    /**
     * Selects the branch taken by f, i, processPOIFSWriterEvent, get and get_2, so target must
     * have the type that branch casts it to.
     */
    public final int kind;
    public final Object target;

    public TaggedDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

/* left out: sora ContentIO line writer (library internals; no app code creates it)
    @Override
    public void accept(int i, ContentLine line, Content.ContentLineConsumer2.AbortFlag abortFlag) {
        ContentIO.a((BufferedWriter) target, i, line, abortFlag);
    }
*/

    @Override
    public void accept(RenderSafeWebView webView) {
        WordViewerActivity wordViewerActivity = (WordViewerActivity) target;
        RenderSafeWebView newWebView = webView.recreate();
        // recreate may return null, and the activity may have finished in the meantime, so the
        // view is swapped only when both checks pass.
        if (newWebView != null && !wordViewerActivity.isFinishing() && !wordViewerActivity.isDestroyed()) {
            wordViewerActivity.webView = newWebView;
            wordViewerActivity.printable = false;
            // configureWebView runs after the field is replaced, so its settings apply to the new
            // view.
            wordViewerActivity.configureWebView();
            // A new view has no find listener, so it is attached again whenever the search UI
            // exists.
            if (wordViewerActivity.matchCountView != null) {
                wordViewerActivity.webView.setFindListener(new FindResultListener(2, wordViewerActivity));
            }
            Snackbar snackbar = DocumentUtils.createSnackbar(wordViewerActivity.webView, wordViewerActivity.getString(2132018072), -2);
            if (snackbar != null) {
                snackbar.setAction(wordViewerActivity.getString(2132018073), new WordViewerActionListener(wordViewerActivity, 0));
                DocumentUtils.showSnackbar(snackbar);
            }
        }
    }

    @Override
    public void insertSymbol(String text, String closing) {
        TryItActivity tryItActivity = (TryItActivity) target;
        // The cursor's left and right can come in either order, so min and max give the selected
        // range. With no selection, both equal the caret.
        int min = Math.min(tryItActivity.editor.getCursor().getLeft(), tryItActivity.editor.getCursor().getRight());
        int max = Math.max(tryItActivity.editor.getCursor().getLeft(), tryItActivity.editor.getCursor().getRight());
        // Without a closing part, the selection is simply replaced by text.
        if (closing == null) {
            tryItActivity.editor.getText().replace(min, max, text);
            return;
        }
        // Wraps the selection as text + selection + closing. For example, "<b>", "hi" and "</b>" give
        // "<b>hi</b>".
        tryItActivity.editor.getText().replace(min, max, CommonHelpers.concatThree(text, tryItActivity.editor.getText().subSequence(min, max).toString(), closing));
        // With an empty selection, the caret goes right after text, between the pair, also when closing
        // holds a line break. For example, "<b></b>" inserted at column 4 puts the caret at 7.
        if (min == max) {
            CodeEditor codeEditor = tryItActivity.editor;
            CharPosition between = codeEditor.getText().getIndexer().getCharPosition(min + text.length());
            codeEditor.setSelection(between.line, between.column);
        }
    }

    @Override
    public void onDismissed(boolean z) {
        OnboardingActivity onboardingActivity = (OnboardingActivity) target;
        // stopped is cleared before the lifecycle check, so it resets even while the activity is
        // going away.
        onboardingActivity.stopped = false;
        if (!onboardingActivity.isFinishing() && !onboardingActivity.isDestroyed()) {
            onboardingActivity.updatePriceLabel();
        }
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        ProjectEditorActivity projectEditorActivity = (ProjectEditorActivity) target;
        Intent intent;
        Uri data;
        // Export starts only when b is -1 and the returned Intent carries a data URI. Otherwise
        // the method returns without a message.
        if (activityResult.getResultCode() != -1 || (intent = activityResult.getData()) == null
                || (data = intent.getData()) == null) {
            return;
        }
        Snackbar.make(projectEditorActivity.findViewById(R.id.main), 2132017909, -1).show();
        // The export runs on its own named thread so the UI thread is not blocked. The message is
        // shown first.
        new Thread(new ProjectExportTask(projectEditorActivity, data, 0), "project-export").start();
    }

/* left out: library internals that no app code creates: sora TextMate analyzer receiver, datatransport event-store jobs (kinds 23, 24, 25, default), the jsoup NodeVisitor of Element.data() (kind 1; WordConverterHelper calls Element.data()), Gson constructors (21, default), sora context menu, POI writers (11, default), POI suppliers (9, default), record visitor, mammoth archive (19, default), sora word-wrap task, cancellation listener
    @Override
    public void accept(StyleReceiver styleReceiver) {
        TextMateAnalyzer.d((TextMateAnalyzer) target, styleReceiver);
    }

    @Override
    public Object f() {
        switch (kind) {
            case 23:
                {
                    l_2 store = (l_2) target;
                    t4.a_2 metrics = new t4.a_2();
                    metrics.a = null;
                    metrics.b = new ArrayList<>();
                    metrics.c = null;
                    metrics.d = "";
                    HashMap map = new HashMap<>();
                    SQLiteDatabase database = store.b();
                    // Each database branch runs in one transaction, committed only if no exception
                    // escapes before setTransactionSuccessful.
                    database.beginTransaction();
                    w1.a_2 result;
                    try {
                        result = (w1.a_2) l_2.t(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]),
                                new f_2(store, map, metrics, 2));
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return result;
                }
            case 24:
                {
                    l_2 store = (l_2) target;
                    // The cutoff is store.c.a() minus store.r.d. For example, 1,000,000 - 600,000
                    // = 400,000, so rows with timestamp_ms below 400,000 are affected.
                    long cutoff = store.c.a() - store.r.d;
                    SQLiteDatabase database = store.b();
                    database.beginTransaction();
                    int deleted;
                    try {
                        String[] args = {String.valueOf(cutoff)};
                        // Counts are recorded per transport_name as MESSAGE_TOO_OLD before the
                        // delete. The same bound and args keep the counted and deleted rows
                        // identical inside the transaction.
                        Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                                args);
                        try {
                            while (cursor.moveToNext()) {
                                int count = cursor.getInt(0);
                                String transportName = cursor.getString(1);
                                store.m(count, w1.c_2.MESSAGE_TOO_OLD, transportName);
                            }
                        } finally {
                            // The cursor is closed before the delete, even if recording a count
                            // throws.
                            cursor.close();
                        }
                        deleted = database.delete("events", "timestamp_ms < ?", args);
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    // This is the number of deleted rows, or 0 when nothing is older than the
                    // cutoff.
                    return deleted;
                }
            case 25:
                {
                    l_2 store = (l_2) ((h) target).i;
                    SQLiteDatabase database = store.b();
                    database.beginTransaction();
                    try {
                        // Clearing dropped-event rows and stamping last_metrics_upload_ms share
                        // one transaction, so neither happens alone.
                        database.compileStatement("DELETE FROM log_event_dropped").execute();
                        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.c.a())
                                .execute();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                    return null;
                }
            default:
                {
                    z1.i worker = (z1.i) target;
                    for (t1.i item : (Iterable<t1.i>) ((l_2) worker.b).f(new A1.e_2(0))) {
                        worker.c.a(item, 1, false);
                    }
                    return null;
                }
        }
    }

    @Override
    public void h(q_2 node, int i) {
        StringBuilder sb = (StringBuilder) target;
        // Only the three Z7 node types add text; any other node is skipped, and i is not used.
        if (node instanceof Z7.f_2) {
            sb.append(((Z7.f_2) node).H());
        } else if (node instanceof Z7.e_2) {
            sb.append(((Z7.e_2) node).H());
        } else if (node instanceof Z7.d_2) {
            sb.append(((Z7.d_2) node).H());
        }
    }

    @Override
    public Object i() {
        // kind 21 calls a no-argument constructor. Any other kind creates the target class through
        // t_2.a.
        switch (kind) {
            case 21:
                {
                    Constructor constructor = (Constructor) target;
                    try {
                        return constructor.newInstance(null);
                    } catch (InstantiationException e) {
                        throw new RuntimeException("Failed to invoke constructor '" + B3.c_2.b(constructor)
                                + "' with no args", e);
                    } catch (InvocationTargetException e) {
                        // The constructor's own exception becomes the cause instead of the
                        // reflection wrapper.
                        throw new RuntimeException("Failed to invoke constructor '" + B3.c_2.b(constructor)
                                + "' with no args", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                                e);
                    }
                }
            default:
                {
                    Class type = (Class) target;
                    try {
                        return t_2.a.a(type);
                    } catch (Exception e) {
                        // Any failure is rethrown unchecked with the type named in the message.
                        throw new RuntimeException(s0.a_2.m("Unable to create instance of ", type,
                                ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."),
                                e);
                    }
                }
        }
    }

    @Override
    public void onEvent(Event event) {
        ((EditorContextMenuCreator)target).onCreateContextMenu((CreateContextMenuEvent)event);
    }

    @Override
    public void processPOIFSWriterEvent(POIFSWriterEvent poifsWriterEvent) {
        // kind 11 needs a ChunkedCipherOutputStream target; any other kind needs a byte array.
        switch (kind) {
            case 11:
                ChunkedCipherOutputStream.b((ChunkedCipherOutputStream) target, poifsWriterEvent);
                return;
            default:
                DataSpaceMapUtils.a((byte[]) target, poifsWriterEvent);
                return;
        }
    }

    @Override
    public e_2 get() {
        // kind 9 needs a CellValueRecordInterface target; any other kind needs a
        // LittleEndianCP950Reader.
        switch (kind) {
            case 9:
                return HSSFSheet.a((CellValueRecordInterface) target);
            default:
                return LittleEndianCP950Reader.b((LittleEndianCP950Reader) target);
        }
    }

    @Override
    public void visitRecord(Record record) {
        ((List)target).add(record);
    }

    @Override
    public Object get_2() {
        // kind 19 needs an Archive target; any other kind needs an InMemoryArchive.
        switch (kind) {
            case 19:
                return InternalDocumentConverter.a((Archive) target);
            default:
                return InMemoryArchive.b((InMemoryArchive) target);
        }
    }

    @Override
    public void onCompleted(Object[] objArr, int i) {
        WordwrapLayout.a((WordwrapLayout) target, objArr, i);
    }

    @Override
    public void onCancel() {
        ((Y_2) target).a();
    }
*/

    /**
     * Posts one gzip-compressed JSON batch. Connection failures return 500 and encoding or write
     * failures return 400 instead of throwing. Only the response phase can throw IOException.
     */
/* left out: datatransport CCT backend HTTP POST (library internals; no app code creates it)
    public n2_2 send(r1.b_2 request) throws IOException {
        r1.c_2 backend = (r1.c_2)target;
        URL url = (URL)request.n;
        String tag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
        // The connect timeout is fixed at 30 s; the read timeout comes from backend.g.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.g);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here. 301, 302 and 307 are returned with the Location URL so
        // the caller decides whether to resend.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        // This header must match the GZIPOutputStream used for the body below.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String)request.c;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Closing the gzip stream writes its trailer before the response code is requested.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(outputStream)) {
            y_2 encoderHolder = backend.a;
            s1.i batch = (s1.i) request.r;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
            s3.d_2 encoderConfig = (s3.d_2) encoderHolder.c;
            s3.e_2 jsonWriter = new s3.e_2(writer, encoderConfig.b, encoderConfig.c, encoderConfig.n, encoderConfig.r);
            jsonWriter.e(batch);
            jsonWriter.g();
            // Flushing pushes buffered JSON into the gzip stream before it is closed.
            jsonWriter.b.flush();
        } catch (ConnectException | UnknownHostException e) {
            L_2.c("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new n2_2(500, null, 0L);
        } catch (q3.b_2 | IOException e2) {
            L_2.c("CctTransportBackend", "Couldn't encode request, returning with 400", e2);
            return new n2_2(400, null, 0L);
        }
        int responseCode = httpURLConnection.getResponseCode();
        String statusTag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", Integer.valueOf(responseCode)));
        }
        L_2.b("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        L_2.b("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            // A redirect without a Location header makes new URL throw.
            return new n2_2(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        }
        // Any other non-200 code returns without reading the body.
        if (responseCode != 200) {
            return new n2_2(responseCode, null, 0L);
        }
        // The body is decompressed only when the response says gzip; otherwise it is read as is.
        try (InputStream inputStream = httpURLConnection.getInputStream();
                InputStream inputStream2 = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                        ? new GZIPInputStream(inputStream) : inputStream) {
            // Only a 200 response fills the third field from the parsed body; every other path
            // uses 0.
            return new n2_2(responseCode, null, m_2.a(new BufferedReader(new InputStreamReader(inputStream2))).a);
        }
    }
*/
}
