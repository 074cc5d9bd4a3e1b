/*
 * Builds small PDFs with PDFBox, opens them in PdfViewerActivity the way a VIEW intent to
 * MainActivity would, and drives the viewer's menus, dialogs and editing screens under Robolectric
 * with shadowed PdfRenderer and PrintManager. makePdf gives each page a width that encodes its
 * index, so pageWidths on an output file tells which pages it holds and in what order. Edits that
 * rewrite the document finish the viewer and start it again; relaunched follows that hop, and
 * fileOf finds the new cache file. viewerIntent, set on the first open, must exist before
 * openAgain is used, and viewerController holds the most recent launch.
 */
package com.ixsator.htmlviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.contentstream.operator.Operator;
import com.tom_roush.pdfbox.cos.COSNumber;
import com.tom_roush.pdfbox.pdfparser.PDFStreamParser;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.viewer.SignatureDialogFragment;
import app.viewer.SignatureState;

/**
 * The shadows let pages render and print jobs be taken without a device; the print test reads the
 * adapters and jobNames lists on ShadowPrintManager.
 */
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class, ShadowPrintManager.class})
public class PdfTest extends AppTest {
    // The intent MainActivity started for the viewer on the first open; openAgain copies it with a
    // new data Uri, so it is null until viewerIntentFromMain has run in the same test.
    private Intent viewerIntent;
    // Static because launch and startViewer are static; nightModeStaysOnAfterRotation uses it to
    // recreate the last launched viewer.
    private static ActivityController<PdfViewerActivity> viewerController;

    // ---- documents ----

    /** A PDF whose page i (from first on) is 100 + 10 * i points wide and 400 high. */
    private File makePdf(String name, int first, int pages, int rotation) throws Exception {
        // PDFBox on Android needs its resources initialised before a document is built or loaded.
        PDFBoxResourceLoader.init(context());
        File file = new File(context().getFilesDir(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = first; i < first + pages; i++) {
                // Example: makePdf("crop.pdf", 20, 3) yields pages 300, 310 and 320 points wide,
                // all 400 high.
                PDPage page = new PDPage(new PDRectangle(100 + 10 * i, 400));
                page.setRotation(rotation);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // Each page gets one filled square so its content stream is not empty.
                    content.addRect(10, 10, 20, 20);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    private File makePdf(String name, int first, int pages) throws Exception {
        return makePdf(name, first, pages, 0);
    }

    private Uri uriOf(File file) {
        // The authority must match the app's FileProvider so the viewer can open the Uri.
        return FileProvider.getUriForFile(context(), "com.ixsator.htmlviewer.provider", file);
    }

    /** The cache file behind one of the app's provider Uris (content://.../cache/name). */
    private File fileOf(Uri uri) {
        return new File(context().getCacheDir(), uri.getLastPathSegment());
    }

    private static List<Integer> pageWidths(File file) throws Exception {
        List<Integer> widths = new ArrayList<>();
        try (PDDocument document = PDDocument.load(file)) {
            for (PDPage page : document.getPages()) {
                // The crop box width is rounded to whole points, so a page made with index i reads
                // back as 100 + 10 * i.
                widths.add(Math.round(page.getCropBox().getWidth()));
            }
        }
        return widths;
    }

    /** The rectangles (x, y, width, height) at which images are drawn on the page. */
    private static List<float[]> imagesOn(File file, int pageIndex) throws Exception {
        List<float[]> images = new ArrayList<>();
        try (PDDocument document = PDDocument.load(file)) {
            // Tokens hold the operands first and the operator after them, so the six numbers of a
            // cm are the six tokens just before it.
            PDFStreamParser parser = new PDFStreamParser(document.getPage(pageIndex));
            parser.parse();
            List<Object> tokens = parser.getTokens();
            float[] matrix = null;
            for (int i = 0; i < tokens.size(); i++) {
                Object token = tokens.get(i);
                if (token instanceof Operator && ((Operator) token).getName().equals("cm")) {
                    matrix = new float[6];
                    for (int k = 0; k < 6; k++) {
                        // Matrix order is a b c d e f: indices 0 and 3 are the x and y scales, 4
                        // and 5 the translation.
                        matrix[k] = ((COSNumber) tokens.get(i - 6 + k)).floatValue();
                    }
                } else if (token instanceof Operator && ((Operator) token).getName().equals("Do")) {
                    // Each Do is paired with the most recent cm, reading its translation as the
                    // lower left corner and its two scales as width and height.
                    images.add(new float[]{matrix[4], matrix[5], matrix[0], matrix[3]});
                }
            }
        }
        return images;
    }

    // ---- screens ----

    /** Opens the file from MainActivity as a VIEW intent would, then starts the viewer it asks for. */
    private PdfViewerActivity openFromMain(File file) {
        return startViewer(viewerIntentFromMain(file));
    }

    private Intent viewerIntentFromMain(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uriOf(file), "application/pdf");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // startMain, from AppTest, is given the VIEW intent; MainActivity is expected to answer by
        // starting PdfViewerActivity.
        MainActivity main = startMain(view);
        waitUntil(() -> {
            Intent next;
            // Started activities are drained in order until the viewer's intent turns up,
            // discarding any before it; the loop only runs while viewerIntent is null, so a second
            // call in one test returns the intent already found.
            while (viewerIntent == null && (next = shadowOf(main).getNextStartedActivity()) != null) {
                if (PdfViewerActivity.class.getName().equals(next.getComponent().getClassName())) {
                    viewerIntent = next;
                }
            }
            return viewerIntent != null;
        });
        // Emptying the queue leaves no later intents waiting on MainActivity's shadow.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // Other screens the start asked for (the first start's onboarding) are not followed.
        }
        return viewerIntent;
    }

    /** Opens another file in the viewer the way home opened the first one. */
    private PdfViewerActivity openAgain(File file) {
        // new Intent(viewerIntent) keeps the component, type and flags of the first open, so only
        // the data Uri changes.
        return startViewer(new Intent(viewerIntent).setData(uriOf(file)));
    }

    private static PdfViewerActivity startViewer(Intent intent) {
        // launch replaces viewerController; waitUntil then blocks until loaded reports the page
        // list present and the progress bar gone.
        PdfViewerActivity viewer = launch(intent);
        waitUntil(() -> loaded(viewer));
        return viewer;
    }

    private static PdfViewerActivity launch(Intent intent) {
        viewerController = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        return viewerController.get();
    }

    private static boolean loaded(PdfViewerActivity viewer) {
        // Both conditions are needed: a failed load also hides the progress bar but creates no
        // page list, as aDamagedPdfShowsTheLoadError shows.
        return PdfViewerActivity.findRecyclerView(viewer.pdfRendererView) != null
                && viewer.progressBar.getVisibility() == View.GONE;
    }

    /** After an edit the viewer finishes and starts itself again on the new file. */
    private PdfViewerActivity relaunched(PdfViewerActivity viewer) throws Exception {
        // The old viewer must be finishing before its next started activity can be taken as the
        // replacement.
        waitUntil(viewer::isFinishing);
        Intent next = shadowOf(viewer).getNextStartedActivity();
        // Fails if the finishing viewer started anything other than a new PdfViewerActivity first.
        assertEquals(PdfViewerActivity.class.getName(), next.getComponent().getClassName());
        forgetSnackbars();
        // The new viewer runs on the intent the old one built, so its pdfUri names the edited
        // cache file that fileOf resolves.
        return startViewer(next);
    }

    private static Intent nextForResult(Activity activity) {
        // Only activities started for a result appear here; the pickers, the save target and the
        // sign and crop screens are requested this way.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the activity shows, or null. */
    private static String snackbar(Activity activity) {
        // The decor view is searched for the text view with material's snackbar id; null comes
        // back when no snackbar is up.
        TextView found = findView(activity.getWindow().getDecorView(), TextView.class, v -> v.getId() == com.google.android.material.R.id.snackbar_text);
        return found == null ? null : found.getText().toString();
    }

    /**
     * Waits for the snackbar with the text. Snackbars take turns (material's SnackbarManager is
     * shared by all activities), so time is let pass for an earlier one to leave.
     */
    private static void waitForSnackbar(Activity activity, String text) {
        // A 15 second wall-clock deadline; each turn advances the looper by 100 ms so an earlier
        // snackbar's duration can run out.
        long end = System.currentTimeMillis() + 15000;
        while (!text.equals(snackbar(activity))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("snackbar shows " + snackbar(activity) + ", not " + text);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime and meta state is 0; the event is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at (x1, y1), moved in steps to (x2, y2) and lifted. */
    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int step = 1; step <= 4; step++) {
            // Four moves at quarter steps: dragging y from 300 to 150 sends moves at 262.5, 225,
            // 187.5 and 150, idling after each so handlers run between moves.
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 4, y1 + (y2 - y1) * step / 4);
            idle();
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Down and up at one point with no move between them, idling only afterwards, so the view
        // sees a tap rather than a drag.
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    // ---- view ----

    @Test
    public void viewShowsThePagesAndJumpsToAPage() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("three.pdf", 0, 3));
        RecyclerView pages = PdfViewerActivity.findRecyclerView(viewer.pdfRendererView);
        // One adapter item per page, and the page counter starts at the first page.
        assertEquals(3, pages.getAdapter().getItemCount());
        assertTrue(pages.getChildAt(0).isShown());
        // The title is the file name from the provider Uri.
        assertEquals("three.pdf", viewer.getSupportActionBar().getTitle().toString());
        assertEquals("1 / 3", viewer.pageInfoText.getText().toString());

        shadowOf(viewer).clickMenuItem(R.id.menu_jump_to_page);
        Dialog jump = dialog();
        assertEquals("Page 1 to 3", text(jump, R.id.pageRangeHint));
        ((EditText) jump.findViewById(R.id.pageInput)).setText("4");
        // Page 4 of 3 is refused and the dialog stays open; page 3 then closes it.
        jump.findViewById(R.id.btnJumpGo).performClick();
        assertTrue(jump.isShowing());
        ((EditText) jump.findViewById(R.id.pageInput)).setText("3");
        jump.findViewById(R.id.btnJumpGo).performClick();
        idle();
        assertFalse(jump.isShowing());
        // waitUntil, since the counter changes once the list has scrolled, not on the click
        // itself.
        waitUntil(() -> "3 / 3".equals(viewer.pageInfoText.getText().toString()));
    }

    @Test
    public void nightModeStaysOnAfterRotation() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("night.pdf", 0, 2));
        shadowOf(viewer).clickMenuItem(R.id.menu_night_mode);
        // Night mode shows as a hardware layer on the renderer view.
        assertEquals(View.LAYER_TYPE_HARDWARE, viewer.pdfRendererView.getLayerType());

        // recreate destroys and rebuilds the activity as a configuration change does; the checked
        // menu item and the layer must survive it.
        viewerController.recreate();
        PdfViewerActivity turned = viewerController.get();
        waitUntil(() -> loaded(turned));
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) turned.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_night_mode).isChecked());
        assertEquals(View.LAYER_TYPE_HARDWARE, turned.pdfRendererView.getLayerType());
    }

    @Test
    public void propertiesShowTheFileAndOpenWithHandsItOn() throws Exception {
        File file = makePdf("props.pdf", 0, 2);
        PdfViewerActivity viewer = openFromMain(file);
        shadowOf(viewer).clickMenuItem(R.id.menu_properties);
        Dialog properties = dialog();
        assertEquals("props.pdf", text(properties, R.id.propName));
        // Sizes under 1024 bytes show in bytes, others in KB with one decimal: 900 bytes reads
        // "900 B", 1536 reads "1.5 KB".
        assertEquals(file.length() < 1024 ? file.length() + " B"
                : String.format("%.1f KB", file.length() / 1024.0), text(properties, R.id.propSize));
        assertEquals("2", text(properties, R.id.propPages));
        properties.findViewById(R.id.btnPropClose).performClick();
        assertFalse(properties.isShowing());

        shadowOf(viewer).clickMenuItem(R.id.menu_open_with);
        // Open with hands the same provider Uri and MIME type to another app.
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(uriOf(file), open.getData());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void aDamagedPdfShowsTheLoadError() throws Exception {
        File broken = new File(context().getFilesDir(), "broken.pdf");
        // A header with no objects after it makes loading fail.
        Files.write(broken.toPath(), "%PDF-1.4\nno objects here\n".getBytes());
        // launch rather than startViewer, because loaded never becomes true for this file.
        PdfViewerActivity viewer = launch(viewerIntentFromMain(broken));
        waitForSnackbar(viewer, "Could not load the PDF.");
        assertEquals(View.GONE, viewer.progressBar.getVisibility());
        // No page list is created after the failure.
        assertNull(PdfViewerActivity.findRecyclerView(viewer.pdfRendererView));
    }

    // ---- print ----

    @Test
    public void printHandsTheWholeDocumentToThePrintService() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("print.pdf", 0, 3));
        shadowOf(viewer).clickMenuItem(R.id.menu_print);
        // Printing runs asynchronously; the test waits until an adapter has been handed to the
        // shadowed PrintManager.
        waitUntil(() -> !ShadowPrintManager.adapters.isEmpty());
        assertEquals("print.pdf", ShadowPrintManager.jobNames.get(0));
        assertEquals(View.GONE, viewer.progressBar.getVisibility());

        PrintDocumentAdapter adapter = ShadowPrintManager.adapters.get(0);
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // onLayout and onWrite are called directly, as a print service would: layout reports the
        // page count, write fills the descriptor.
        adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                        info[0] = i;
                    }
                }, null);
        assertEquals(3, info[0].getPageCount());
        File printed = new File(context().getFilesDir(), "printed.pdf");
        boolean[] written = new boolean[1];
        // Try-with-resources closes the descriptor after onWrite, so the file is complete before
        // pageWidths reads it.
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            written[0] = true;
                        }
                    });
        }
        assertTrue(written[0]);
        // Widths 100, 110 and 120 show all three pages in their order.
        assertEquals(Arrays.asList(100, 110, 120), pageWidths(printed));
    }

    // ---- share, save a copy, extract pages ----

    @Test
    public void shareSendsACopyUnderTheNewName() throws Exception {
        File file = makePdf("report.pdf", 0, 2);
        PdfViewerActivity viewer = openFromMain(file);
        // btnZoomIn opens the share dialog here, whose suggested name is the file name without
        // ".pdf".
        viewer.findViewById(R.id.btnZoomIn).performClick();
        Dialog share = dialog();
        EditText name = share.findViewById(R.id.edit_filename);
        assertEquals("report", name.getText().toString());
        name.setText("Signed contract");
        share.findViewById(R.id.btn_confirm_share).performClick();

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // ".pdf" is added to the typed name, spaces kept.
        assertEquals("Signed contract.pdf", stream.getLastPathSegment());
        File copy = new File(new File(context().getCacheDir(), "share"), "Signed contract.pdf");
        // The shared copy lives in cache/share and must match the original byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void saveCopyWritesTheWholeDocument() throws Exception {
        File file = makePdf("whole.pdf", 0, 3);
        PdfViewerActivity viewer = openFromMain(file);
        // btnZoomOut opens the save dialog, whose default choice writes the whole document.
        viewer.findViewById(R.id.btnZoomOut).performClick();
        Dialog save = dialog();
        assertEquals("The document has 3 pages.", text(save, R.id.text_total_pages));
        save.findViewById(R.id.btn_confirm_print).performClick();
        Intent create = nextForResult(viewer);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("whole.pdf", create.getStringExtra(Intent.EXTRA_TITLE));

        File target = new File(context().getFilesDir(), "copy.pdf");
        // A file Uri as the chosen target lets the test read back what was written.
        shadowOf(viewer).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitForSnackbar(viewer, "PDF saved.");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(target.toPath()));
    }

    @Test
    public void extractWritesTheChosenPagesInPageOrder() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("pages.pdf", 0, 4));
        viewer.findViewById(R.id.btnZoomOut).performClick();
        Dialog save = dialog();
        // Choosing a range reveals the range field.
        save.findViewById(R.id.radioRange).performClick();
        assertTrue(save.findViewById(R.id.container_page_range).isShown());
        ((EditText) save.findViewById(R.id.edit_page_range)).setText("4, 1-2");
        // Pages come out in page order whatever the typing order: "4, 1-2" on pages 100, 110, 120
        // and 130 wide writes 100, 110 and 130.
        save.findViewById(R.id.btn_confirm_print).performClick();
        assertFalse(save.isShowing());

        File target = new File(context().getFilesDir(), "extract.pdf");
        shadowOf(viewer).receiveResult(nextForResult(viewer), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        waitForSnackbar(viewer, "PDF saved.");
        assertEquals(Arrays.asList(100, 110, 130), pageWidths(target));
    }

    @Test
    public void pageRangesAreParsedOrRefused() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("range.pdf", 0, 5));
        // Input is 1-based; selectedPages is 0-based, sorted and without duplicates, so "5,1"
        // gives [0, 4] and " 3 , 2-3 " gives [1, 2]. Page 0, pages past 5, reversed or non-numeric
        // ranges, three-part ranges and input with no numbers all give null.
        String[] inputs = {"2-4", "5,1", " 3 , 2-3 ", "1-1", "0", "6", "2-6", "4-2", "1-x", "1-2-3", "", " , "};
        List<?>[] expected = {Arrays.asList(1, 2, 3), Arrays.asList(0, 4), Arrays.asList(1, 2), Arrays.asList(0),
                null, null, null, null, null, null, null, null};
        for (int i = 0; i < inputs.length; i++) {
            // Reset so a refused input cannot pass by leaving the previous round's result in
            // place.
            viewer.selectedPages = null;
            viewer.findViewById(R.id.btnZoomOut).performClick();
            Dialog save = dialog();
            save.findViewById(R.id.radioRange).performClick();
            ((EditText) save.findViewById(R.id.edit_page_range)).setText(inputs[i]);
            save.findViewById(R.id.btn_confirm_print).performClick();
            idle();
            assertEquals(inputs[i], expected[i], viewer.selectedPages);
            if (expected[i] == null) {
                // A refused range keeps the dialog open with a snackbar; the test dismisses it
                // before the next round.
                assertTrue(inputs[i], save.isShowing());
                waitForSnackbar(viewer, "Invalid page range.");
                save.dismiss();
            } else {
                assertFalse(inputs[i], save.isShowing());
                // An accepted range closes the dialog and asks for a target document.
                assertEquals(Intent.ACTION_CREATE_DOCUMENT, nextForResult(viewer).getAction());
            }
        }
    }

    // ---- premium gate ----

    @Test
    public void mergeSignAndCropShowThePaywallWhenUnpaid() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("free.pdf", 0, 2));
        // Before payment none of the three actions starts an activity; each shows a dialog holding
        // the subscribe button instead.
        for (int id : new int[]{R.id.btnActionMerge, R.id.btnActionSign, R.id.btnActionCrop}) {
            viewer.findViewById(id).performClick();
            idle();
            Dialog paywall = dialog();
            assertNotNull(paywall.findViewById(R.id.paywall_subscribe));
            assertTrue(paywall.isShowing());
            paywall.dismiss();
            assertNull(shadowOf(viewer).getNextStartedActivity());
        }
    }

    // ---- merge ----

    @Test
    public void mergeJoinsThePickedPdfsInTheDraggedOrder() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("first.pdf", 0, 2));
        File second = makePdf("second.pdf", 5, 1);
        File third = makePdf("third.pdf", 7, 2);
        // purchase() comes after the viewer is open and before the merge button is clicked.
        purchase();
        viewer.findViewById(R.id.btnActionMerge).performClick();
        Intent pick = nextForResult(viewer);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The pick returns second, the open file, then third; the list checked below puts the open
        // file first and keeps the others in pick order.
        ClipData picked = ClipData.newRawUri("", uriOf(second));
        picked.addItem(new ClipData.Item(viewer.pdfUri));
        picked.addItem(new ClipData.Item(uriOf(third)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(viewer).receiveResult(pick, Activity.RESULT_OK, result);
        idle();
        Dialog merge = dialog();
        assertEquals("3 files. Drag to change the order.", text(merge, R.id.merge_count));
        RecyclerView list = merge.findViewById(R.id.merge_list);
        assertEquals(Arrays.asList("first.pdf", "second.pdf", "third.pdf"), titles(list));

        // The third file's handle is dragged above the second file.
        View row = list.getChildAt(2);
        View handle = row.findViewById(R.id.item_icon);
        // The touch point is the handle's centre in list coordinates, so the row's top is added to
        // the handle's own top.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Moving up one and a half rows carries the third row past the second.
        drag(list, x, y, x, y - row.getHeight() * 1.5f);
        assertEquals(Arrays.asList("first.pdf", "third.pdf", "second.pdf"), titles(list));

        merge.findViewById(R.id.merge_confirm).performClick();
        PdfViewerActivity merged = relaunched(viewer);
        // The progress bar's maximum is the number of files merged, 3.
        assertEquals(3, viewer.progressBar.getMax());
        // Widths 100 and 110 from first, 170 and 180 from third, then 150 from second: the merged
        // pages follow the dragged order.
        assertEquals(Arrays.asList(100, 110, 170, 180, 150), pageWidths(fileOf(merged.pdfUri)));
        // The merged document keeps the first file's title.
        assertEquals("first.pdf", merged.getSupportActionBar().getTitle().toString());
        waitForSnackbar(merged, "PDFs merged.");
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so this is the order on screen; all three rows are
            // laid out here.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void mergeWithOnlyTheOpenFileAsksForAnother() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("alone.pdf", 0, 2));
        purchase();
        viewer.findViewById(R.id.btnActionMerge).performClick();
        // A single pick that is the open file itself leaves nothing to merge.
        shadowOf(viewer).receiveResult(nextForResult(viewer), Activity.RESULT_OK, new Intent().setData(viewer.pdfUri));
        idle();
        waitForSnackbar(viewer, "Pick at least one other PDF to merge.");
    }

    // ---- sign ----

    @Test
    public void signWritesTypedDrawnStampedAndPenSignaturesIntoThePdf() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("sign.pdf", 0, 3));
        purchase();
        viewer.findViewById(R.id.btnActionSign).performClick();
        Intent request = nextForResult(viewer);
        // The request from the viewer is fed to SignaturePlacementActivity by hand, since
        // Robolectric does not start it.
        SignaturePlacementActivity sign = Robolectric.buildActivity(SignaturePlacementActivity.class, request).setup().get();
        idle();
        assertEquals("Page 1 of 3", sign.pageLabel.getText().toString());
        // Done with no placements is refused with a snackbar and the screen stays open.
        sign.findViewById(R.id.btnDone).performClick();
        idle();
        waitForSnackbar(sign, "Add a signature first.");
        assertFalse(sign.isFinishing());
        // The signatures go on page 2.
        sign.nextButton.performClick();
        idle();
        assertEquals("Page 2 of 3", sign.pageLabel.getText().toString());

        sign.findViewById(R.id.btnTextSign).performClick();
        Dialog typed = dialog();
        ((EditText) typed.findViewById(R.id.text_input)).setText("Jane Doe");
        // Previewing a typed name adds the first placement.
        typed.findViewById(R.id.btn_preview).performClick();
        idle();
        assertEquals(1, sign.placements.size());

        sign.findViewById(R.id.btnDrawSign).performClick();
        idle();
        // The drawing pad is a dialog fragment found by its tag.
        SignatureDialogFragment pad = (SignatureDialogFragment) sign.getSupportFragmentManager().findFragmentByTag("signature_pad");
        Bitmap restored = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        pad.signaturePad.setSignatureBitmap(restored);
        // The pad hands back the very bitmap it was given.
        assertSame(restored, pad.signaturePad.getSignatureBitmap());
        drag(pad.signaturePad, 20, 20, 120, 60);
        // Done right after clearing, with nothing drawn, keeps the pad open and adds nothing; a
        // fresh stroke and done then close it and add the second placement.
        pad.getView().findViewById(R.id.btn_sig_clear).performClick();
        pad.getView().findViewById(R.id.btn_sig_done).performClick();
        idle();
        assertTrue(pad.isAdded());
        assertEquals(1, sign.placements.size());
        drag(pad.signaturePad, 20, 20, 120, 60);
        pad.getView().findViewById(R.id.btn_sig_done).performClick();
        idle();
        assertFalse(pad.isAdded());
        assertEquals(2, sign.placements.size());

        sign.findViewById(R.id.btn_stamp).performClick();
        RectF page = sign.getPageBounds();
        // In stamp mode a tap, here a quarter of the page down from its top, places the third;
        // undo and redo remove and restore it.
        tap(sign.pageContainer, page.centerX(), page.top + page.height() / 4);
        assertEquals(3, sign.placements.size());
        sign.findViewById(R.id.btnUndo).performClick();
        assertEquals(2, sign.placements.size());
        sign.findViewById(R.id.btnRedo).performClick();
        assertEquals(3, sign.placements.size());

        // btn_type switches to strokes drawn straight on the page; one drag makes one path.
        sign.findViewById(R.id.btn_type).performClick();
        drag(sign.pageContainer, page.left + 10, page.bottom - 40, page.left + 60, page.bottom - 20);
        assertEquals(1, sign.signaturePad.getPaths().size());

        sign.findViewById(R.id.btnDone).performClick();
        // Done with placements finishes with RESULT_OK and a result intent the viewer turns into a
        // new file.
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        PdfViewerActivity signed = relaunched(viewer);
        File out = fileOf(signed.pdfUri);
        assertEquals(0, imagesOn(out, 0).size());
        // Page 1 gets nothing; page 2 gets four images: typed, drawn, stamp and strokes.
        assertEquals(4, imagesOn(out, 1).size());
        waitForSnackbar(signed, "Signatures added.");
    }

    @Test
    public void aMovedAndResizedDateLandsWhereItShowedWhateverThePageRotation() throws Exception {
        // The first file is opened only so viewerIntent exists for openAgain; purchase() then
        // covers every round of the loop.
        PdfViewerActivity first = openFromMain(makePdf("plain.pdf", 0, 1));
        purchase();
        first.finish();
        // The page is 300 x 400 points unturned. The date is shrunk by 20 px and moved so that its
        // centre is 40 % in from the shown left edge and 30 % down from the shown top edge; the
        // centre expected on the unturned page for each rotation:
        int[] rotations = {0, 90, 180, 270};
        // At 0 the centre is (0.4 * 300, 400 - 0.3 * 400) = (120, 280); at 90 the shown top is the
        // page's left edge and the shown left its bottom, giving (0.3 * 300, 0.4 * 400) = (90,
        // 160); 180 and 270 mirror these as (300 - 120, 400 - 280) and (300 - 90, 400 - 160).
        float[][] centres = {{120, 280}, {90, 160}, {180, 120}, {210, 240}};
        for (int i = 0; i < rotations.length; i++) {
            String row = "rotation " + rotations[i];
            PdfViewerActivity viewer = openAgain(makePdf("turned" + rotations[i] + ".pdf", 20, 1, rotations[i]));
            viewer.findViewById(R.id.btnActionSign).performClick();
            Intent request = nextForResult(viewer);
            SignaturePlacementActivity sign = Robolectric.buildActivity(SignaturePlacementActivity.class, request).setup().get();
            idle();
            sign.findViewById(R.id.btn_date).performClick();
            RectF page = sign.getPageBounds();
            // A tap at the page's centre places the date as the first placement.
            tap(sign.pageContainer, page.centerX(), page.centerY());
            SignatureState date = (SignatureState) sign.placements.get(0);
            int width = date.signatureImage.getLayoutParams().width - 20;
            // Dragging the resize handle up and left by 20 px shrinks the date's width by 20.
            drag(date.resizeHandle, 100, 100, 80, 80);
            assertEquals(row, width, date.signatureImage.getLayoutParams().width);
            // The drag starts at the date's centre, so it ends with that centre at 40 % across and
            // 30 % down the shown page.
            float x = date.container.getX() + width / 2f;
            float y = date.container.getY() + date.signatureImage.getLayoutParams().height / 2f;
            drag(date.container, x, y, page.left + page.width() * 0.4f, page.top + page.height() * 0.3f);
            sign.findViewById(R.id.btnDone).performClick();
            shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, shadowOf(sign).getResultIntent());

            float[] image = imagesOn(fileOf(relaunched(viewer).pdfUri), 0).get(0);
            // A tolerance of 1.5 points absorbs rounding in the screen-to-page mapping.
            assertEquals(row, centres[i][0], image[0] + image[2] / 2, 1.5f);
            assertEquals(row, centres[i][1], image[1] + image[3] / 2, 1.5f);
            // The date is wider than high as shown, so on a turned page it stands upright.
            boolean turned = rotations[i] % 180 != 0;
            // Shown pixels times page points over shown page pixels: a 150 px date on a 300-point
            // page shown 600 px wide is 75 points; when turned, the shown width spans the
            // 400-point side and becomes the image's height.
            assertEquals(row, width * (turned ? 400 : 300) / page.width(), turned ? image[3] : image[2], 1.5f);
            assertEquals(row, !turned, image[2] > image[3]);
        }
    }

    // ---- crop and rotate ----

    @Test
    public void cropAndRotateChangesTheChosenPage() throws Exception {
        // Pages 300, 310 and 320 points wide, 400 high.
        PdfViewerActivity viewer = openFromMain(makePdf("crop.pdf", 20, 3));
        // Premium features need the purchase before the crop button is used.
        purchase();
        viewer.findViewById(R.id.btnActionCrop).performClick();
        Intent request = nextForResult(viewer);
        CropPdfActivity crop = Robolectric.buildActivity(CropPdfActivity.class, request).setup().get();
        idle();
        assertEquals("Page 1 of 3", crop.pageLabel.getText().toString());
        crop.nextButton.performClick();
        crop.findViewById(R.id.rotateRight).performClick();
        idle();
        assertEquals("Page 2 of 3", crop.pageLabel.getText().toString());
        // After next and one right turn, page 2 renders landscape: the 310 x 400 page shows 400
        // wide.
        assertTrue(crop.bitmapWidth > crop.bitmapHeight);

        // The shown left edge is dragged a quarter of the way in.
        RectF shown = new RectF(crop.cropOverlay.imageBounds);
        // The shown width is the page's 400-point side, so a quarter of it cuts 100 points from
        // the bottom, giving the box (0, 100, 310, 400) checked below.
        drag(crop.cropOverlay, shown.left, shown.centerY(), shown.left + shown.width() / 4, shown.centerY());
        crop.findViewById(R.id.applyButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        File edited = fileOf(relaunched(viewer).pdfUri);
        try (PDDocument document = PDDocument.load(edited)) {
            // Only page 2 is turned; page 3 keeps its full 320 x 400 box.
            assertEquals(0, document.getPage(0).getRotation());
            assertEquals(90, document.getPage(1).getRotation());
            assertEquals(0, document.getPage(2).getRotation());
            // Turned right, the shown left edge is the page's bottom edge.
            assertBox(new float[]{0, 100, 310, 400}, document.getPage(1).getCropBox(), "page 2");
            assertBox(new float[]{0, 0, 320, 400}, document.getPage(2).getCropBox(), "page 3");
        }
    }

    @Test
    public void cropFractionsFollowTheRotationOnAllPages() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("all.pdf", 20, 2));
        purchase();
        // Right turns, then the kept part as (left, bottom, right, top) of the 300 x 400 first page
        // when the shown page loses a quarter on the left and a tenth at the top.
        int[] turns = {0, 1, 2, 3};
        // No turn cuts 0.25 * 300 = 75 from the left and 0.1 * 400 = 40 from the top; one turn
        // cuts 0.25 * 400 = 100 from the bottom and 0.1 * 300 = 30 from the left; two cut 75 from
        // the right and 40 from the bottom; three cut 100 from the top and 30 from the right.
        float[][] boxes = {{75, 0, 300, 360}, {30, 100, 300, 400}, {0, 40, 225, 400}, {0, 0, 270, 300}};
        for (int i = 0; i < turns.length; i++) {
            if (i > 0) {
                // Each round reopens the file in the files directory rather than the edited cache
                // file, so every round starts unturned, as the turns * 90 check requires.
                viewer = openAgain(new File(context().getFilesDir(), "all.pdf"));
            }
            viewer.findViewById(R.id.btnActionCrop).performClick();
            Intent request = nextForResult(viewer);
            CropPdfActivity crop = Robolectric.buildActivity(CropPdfActivity.class, request).setup().get();
            idle();
            for (int t = 0; t < turns[i]; t++) {
                crop.findViewById(R.id.rotateRight).performClick();
                idle();
            }
            RectF shown = new RectF(crop.cropOverlay.imageBounds);
            drag(crop.cropOverlay, shown.left, shown.centerY(), shown.left + shown.width() / 4, shown.centerY());
            drag(crop.cropOverlay, shown.centerX(), shown.top, shown.centerX(), shown.top + shown.height() / 10);
            // With the option box ticked, both pages receive the rotation, as the loop below
            // checks; the crop box is checked on the first page only.
            crop.optionCheckBox.performClick();
            crop.findViewById(R.id.applyButton).performClick();
            shadowOf(viewer).receiveResult(request, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

            File edited = fileOf(relaunched(viewer).pdfUri);
            try (PDDocument document = PDDocument.load(edited)) {
                for (int p = 0; p < 2; p++) {
                    assertEquals("turns " + turns[i], turns[i] * 90, document.getPage(p).getRotation());
                }
                assertBox(boxes[i], document.getPage(0).getCropBox(), "turns " + turns[i]);
            }
        }
    }

    @Test
    public void applyingAnUnchangedPageChangesNothing() throws Exception {
        PdfViewerActivity viewer = openFromMain(makePdf("same.pdf", 0, 2));
        purchase();
        viewer.findViewById(R.id.btnActionCrop).performClick();
        CropPdfActivity crop = Robolectric.buildActivity(CropPdfActivity.class, nextForResult(viewer)).setup().get();
        idle();
        crop.findViewById(R.id.applyButton).performClick();
        assertTrue(crop.isFinishing());
        // Applying with no turn and no crop finishes with RESULT_CANCELED, so the viewer has
        // nothing to write.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    private static void assertBox(float[] expected, PDRectangle box, String row) {
        float[] actual = {box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY()};
        for (int k = 0; k < 4; k++) {
            // Each corner may be off by up to one point; the message carries the actual box.
            assertEquals(row + " " + Arrays.toString(actual), expected[k], actual[k], 1f);
        }
    }
}
