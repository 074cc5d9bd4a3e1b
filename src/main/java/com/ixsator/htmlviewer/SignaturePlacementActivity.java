/*
 * The PDF named by the "pdf_uri" extra is opened with PdfRenderer, and renderPage draws the
 * current page into pageImage at up to 2x, capped at 2048px on the longer side. getPageBounds
 * turns the rendered size into the letterboxed page rectangle inside pageImage, and
 * updatePadLayout, placeSignature and addPlacementView all use that rectangle. Each placed
 * signature is a FrameLayout inserted under the pad and tracked by a SignatureState that records
 * its page, so renderPage shows only the current page's placements. savePagePaths keeps drawn
 * strokes per page in pageSignatures, and onDestroy closes the renderer and its descriptor.
 */
package com.ixsator.htmlviewer;

import app.tasks.TaskRunner;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import dispatch.BackCallback;

import gesture.GestureTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import app.ui.ActionClickListener;

import app.viewer.DismissClickListener;
import app.viewer.OptionSelectedListener;
import app.viewer.ItemDragTouchListener;
import app.viewer.SignaturePlacementListener;
import app.viewer.SignaturePlacementClickListener;
import app.viewer.SignaturePlacementRunnable;
import app.viewer.SignatureGestureListener;
import app.viewer.SignatureTouchListener;
import app.viewer.SignatureState;
import app.viewer.PageDrawing;
import app.viewer.ContentInsetsListener;

// Shows one PDF page at a time as a bitmap, lets the user draw on it with the
// signature pad and drag placed signatures into position.
public class SignaturePlacementActivity extends AppCompatActivity implements SignaturePlacementListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * SignatureState entries for every page; renderPage hides those whose stored page index
     * differs from pageIndex.
     */
    public final ArrayList placements = new ArrayList();
    /**
     * Emptied whenever a new placement is added.
     */
    public final ArrayList placementHistory = new ArrayList();
    public int pageCount;
    public int pageIndex;
    public FrameLayout pageContainer;
    public ImageView pageImage;
    public MaterialButton previousButton;
    public TextView pageLabel;
    public Uri pdfUri;
    public MaterialButton nextButton;
    /**
     * Size in PDF points of the page last opened by renderPage, copied into new placements and
     * saved drawings.
     */
    public float pageWidthPts;
    public float pageHeightPts;
    public PageZoomLayout zoomLayout;
    public boolean dirty;
    public final HashMap pageScales = new HashMap();
    /**
     * Widths in px keyed by placement id; placeSignature uses them before the default width.
     */
    public final HashMap pageWidths = new HashMap();
    public SignaturePadView signaturePad;
    /**
     * PageDrawing per page index, holding strokes plus pad and page sizes so they can be mapped
     * back to page points.
     */
    public final HashMap pageSignatures = new HashMap();
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer pdfRenderer;
    public SignatureState selectedPlacement;
    public int pendingAction = 0;
    /**
     * Starts on the draw toggle, matching the toggle checked in onCreate.
     */
    public int selectedToggleId = R.id.toggleDraw;
    public float offsetX;
    public float offsetY;

    public final void confirmExit() {
        // With no placements, no saved drawings and no strokes on the pad, the activity finishes
        // as cancelled without asking.
        if (placements.isEmpty() && pageSignatures.isEmpty() && signaturePad.getPaths().isEmpty()) {
            setResult(0);
            finish();
            return;
        }
        // Otherwise a dialog offers going back or discarding.
        View inflate = getLayoutInflater().inflate(R.layout.sign_placement_exit_dialog, (ViewGroup) null);
        MaterialAlertDialogBuilder alertDialogBuilderF = new MaterialAlertDialogBuilder(this);
        alertDialogBuilderF.setView(inflate);
        AlertDialog alertDialogF = alertDialogBuilderF.create();
        inflate.findViewById(R.id.btnExitBack).setOnClickListener(new DismissClickListener(alertDialogF, 18));
        inflate.findViewById(R.id.btnExitDiscard).setOnClickListener(new ActionClickListener(16, this, alertDialogF));
        alertDialogF.show();
    }

    // Lays the signature pad exactly over the visible page area.
    public final void updatePadLayout() {
        // Returns early before layout or before any page has been rendered, since getPageBounds is
        // null then.
        RectF pageBounds = getPageBounds();
        if (pageBounds == null) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) signaturePad.getLayoutParams();
        layoutParams.width = (int) pageBounds.width();
        layoutParams.height = (int) pageBounds.height();
        signaturePad.setLayoutParams(layoutParams);
        signaturePad.setX(pageBounds.left);
        signaturePad.setY(pageBounds.top);
        signaturePad.setVisibility(View.VISIBLE);
    }

    public final void renderPage() {
        PdfRenderer.Page pageOpenPage = null;
        if (pdfRenderer == null) {
            return;
        }
        try {
            pageOpenPage = pdfRenderer.openPage(pageIndex);
            pageWidthPts = pageOpenPage.getWidth();
            pageHeightPts = pageOpenPage.getHeight();
            // Renders at 2x unless that would pass 2048px on the longer side. Example: a 612x792
            // page gives 1584 ≤ 2048, so the result is 1224x1584. A 1200x1600 page gives 3200, so
            // f = 2048/1600 = 1.28 and the result is 1536x2048.
            float fMax = Math.max(pageOpenPage.getWidth(), pageOpenPage.getHeight()) * 2.0f;
            float f = 2.0f;
            if (fMax > 2048.0f) {
                f = 2048.0f / Math.max(pageOpenPage.getWidth(), pageOpenPage.getHeight());
            }
            // max(1, …) keeps a degenerate page from producing a zero-size bitmap, which
            // createBitmap rejects.
            int width = Math.max(1, Math.round(pageOpenPage.getWidth() * f));
            // renderWidth and renderHeight give getPageBounds the aspect ratio of the shown page.
            renderWidth = width;
            int height = Math.max(1, Math.round(pageOpenPage.getHeight() * f));
            renderHeight = height;
            Bitmap bitmapCreateBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Erased to opaque white because the page is rendered onto the bitmap's existing
            // pixels; mode 1 is RENDER_MODE_FOR_DISPLAY.
            bitmapCreateBitmap.eraseColor(-1);
            pageOpenPage.render(bitmapCreateBitmap, null, null, 1);
            pageImage.setImageBitmap(bitmapCreateBitmap);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (pageOpenPage != null) {
                try {
                    pageOpenPage.close();
                } catch (Exception unused) {
                }
            }
        }
        pageLabel.setText(getString(R.string.sign_page_format, Integer.valueOf(pageIndex + 1), Integer.valueOf(pageCount)));
        previousButton.setEnabled(pageIndex > 0);
        MaterialButton materialButton = nextButton;
        if (pageIndex >= pageCount - 1) {
            materialButton.setEnabled(false);
        } else {
            materialButton.setEnabled(true);
        }

        Iterator it = placements.iterator();
        while (it.hasNext()) {
            SignatureState placement = (SignatureState) it.next();
            // The rotation field holds the page index the placement was added on; 0 is VISIBLE and
            // 8 is GONE.
            placement.container.setVisibility(placement.rotation == pageIndex ? 0 : 8);
        }
        // Posted to pageImage's queue so it runs after this method returns and the new bitmap has
        // been set.
        pageImage.post(new SignaturePlacementRunnable(this, 0));
    }

    public int renderWidth;
    public int renderHeight;

    public final void savePagePaths() {
        List<Path> paths = signaturePad.getPaths();
        if (paths.isEmpty()) {
            // A page with no strokes drops any earlier saved drawing instead of keeping an empty
            // one.
            pageSignatures.remove(pageIndex);
        } else {
            pageSignatures.put(pageIndex, new PageDrawing(paths, signaturePad.getWidth(), signaturePad.getHeight(), pageWidthPts, pageHeightPts));
        }
    }

    public final RectF getPageBounds() {
        float width = pageImage.getWidth();
        float height = pageImage.getHeight();
        // Null until pageImage is measured and a page has been rendered.
        if (width <= 0.0f || height <= 0.0f || renderWidth <= 0 || renderHeight <= 0) {
            return null;
        }
        float f = renderWidth / ((float) renderHeight);
        float f2 = 0.0f;
        float f3 = 0.0f;
        // Fit-centre. A page relatively wider than the view fills the width and is centred
        // vertically; otherwise it fills the height and is centred horizontally. Example: view
        // 1000x1500 and render 1224x1584 (ratio 0.773 > 0.667) give height 1000/0.773 ≈ 1294, top
        // (1500-1294)/2 = 103, so the rectangle is (0, 103, 1000, 1397).
        if (f > width / height) {
            float f4 = width / f;
            f2 = (height - f4) / 2.0f;
            height = f4;
            f3 = 0.0f;
        } else {
            float f5 = height * f;
            f3 = (width - f5) / 2.0f;
            width = f5;
        }
        return new RectF(f3, f2, width + f3, height + f2);
    }

    // Places the bitmap centred on the visible page, at the width remembered
    // for this id or else the given width in dp, capped to 80% of the page width.
    public final void placeSignature(Bitmap bitmap, int i, int i2) {
        RectF pageBounds = getPageBounds();
        if (pageBounds == null) {
            return;
        }
        // Example at density 2.75: 120dp becomes 330px. On a 1000px-wide page the cap is 800, so
        // 330 is used.
        int iRound = (int) (i2 * getResources().getDisplayMetrics().density);
        Integer num = (Integer) pageWidths.get(i);
        int iMin = (int) Math.min(num != null ? num.intValue() : iRound, pageBounds.width() * 0.8f);
        addPlacementView(bitmap, 3, i, pageBounds.centerX(), pageBounds.centerY(), iMin);
    }

    // Adds a draggable placement (image plus resize handle) centred at
    // (centerX, centerY) on the current page and selects it.
    public final void addPlacementView(Bitmap bitmap, int i, int i2, float centerX, float centerY, int finalWidth) {
        RectF pageBounds = getPageBounds();
        if (pageBounds == null || bitmap == null) {
            return;
        }
        // Height follows the bitmap's aspect ratio. Example: 400x100 gives ratio 4, so width 330
        // gives height round(82.5) = 83.
        float fWidth2 = (float) bitmap.getWidth() / bitmap.getHeight();
        int width = Math.max(1, finalWidth);
        int height = Math.max(1, Math.round(width / fWidth2));
        float density = getResources().getDisplayMetrics().density;
        // Handle is 24dp square. A quarter of it overlaps the image's bottom-right corner and the
        // other three quarters stick out. Example at density 2: handle 48, overlap 12, overhang
        // 36.
        int i3 = (int) (density * 24.0f);
        int i4 = i3 / 4;
        int i5 = i3 - i4;
        FrameLayout frameLayout = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayout.addView(imageView, new FrameLayout.LayoutParams(width, height));
        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.ic_move);
        imageView2.setBackgroundResource(R.drawable.sign_placement_handle_bg);
        imageView2.setColorFilter(-1);
        imageView2.setRotation(90.0f);
        int i6 = (int) (5.0f * density);
        imageView2.setPadding(i6, i6, i6, i6);
        imageView2.setContentDescription(getString(R.string.desc_move));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(i3, i3);
        layoutParams.leftMargin = width - i4;
        layoutParams.topMargin = height - i4;
        frameLayout.addView(imageView2, layoutParams);
        // The container is enlarged by the overhang so the protruding handle stays inside its
        // bounds.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(width + i5, height + i5);
        // Inserted at the pad's index, so the placement sits below the signature pad in drawing
        // order.
        pageContainer.addView(frameLayout, pageContainer.indexOfChild(signaturePad), layoutParams2);
        // Positioned so the image, not the whole container with its handle, is centred on the
        // given point.
        frameLayout.setX(centerX - (width / 2.0f));
        frameLayout.setY(centerY - (height / 2.0f));
        SignatureState state = new SignatureState();
        state.container = frameLayout;
        state.signatureImage = imageView;
        state.resizeHandle = imageView2;
        state.index = i;
        state.placementId = i2;
        state.rotation = pageIndex;
        // The bitmap is kept only for type 3, the type placeSignature passes.
        state.bitmap = i == 3 ? bitmap : null;
        state.aspectRatio = fWidth2;
        state.handleSize = i5;
        state.handleHalf = i4;
        // Copies of the page rectangle and the page size in points at placement time.
        state.bounds = new RectF(pageBounds);
        state.startX = pageWidthPts;
        state.startY = pageHeightPts;
        placements.add(state);
        placementHistory.clear();
        state.container.setOnTouchListener(new ItemDragTouchListener(1, this, state));
        state.resizeHandle.setOnTouchListener(new SignatureTouchListener(this, state));
        selectPlacement(state);
    }

    public final void selectPlacement(SignatureState signatureState) {
        selectedPlacement = signatureState;
        Iterator it = placements.iterator();
        while (it.hasNext()) {
            SignatureState placement = (SignatureState) it.next();
            boolean z = placement == signatureState;
            // Only the selected placement shows its resize handle and the highlight foreground;
            // all others are cleared.
            placement.resizeHandle.setVisibility(z ? 0 : 8);
            ImageView imageView = placement.signatureImage;
            imageView.setForeground(z ? getDrawable(R.drawable.sign_placement_selected) : null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.sign_placement);
        // Dark status bar icons unless the night theme is active.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!((getResources().getConfiguration().uiMode & 48) == 32));
        // Window insets are handled on the root view because edge-to-edge drawing is enabled
        // above.
        View signRoot = findViewById(R.id.signRoot);
        ContentInsetsListener insetsListener = new ContentInsetsListener(29);
        ViewCompat.setOnApplyWindowInsetsListener(signRoot, insetsListener);
        /* left out: androidx.core internals, replaced by WindowCompat.getInsetsController and
           ViewCompat.setOnApplyWindowInsetsListener above:
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decorViewWrapper = new DecorViewWrapper(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= 35 ? new Api35InsetsController(window, decorViewWrapper)
                : sdkInt >= 30 ? new Api30InsetsController(window, decorViewWrapper)
                : new LegacyInsetsController(window, decorViewWrapper))
        WeakHashMap viewMap = ViewCompatStore.viewMap;
        ViewCompatHelper.setOnApplyWindowInsetsListener(signRoot, insetsListener);
        */
        MaterialToolbar materialToolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(materialToolbar);
        materialToolbar.setNavigationOnClickListener(new SignaturePlacementClickListener(this, 3));
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(8, this, true));
        zoomLayout = (PageZoomLayout) findViewById(R.id.zoomLayout);
        pageContainer = (FrameLayout) findViewById(R.id.pageContainer);
        pageImage = (ImageView) findViewById(R.id.pageImage);
        signaturePad = (SignaturePadView) findViewById(R.id.signaturePad);
        pageLabel = (TextView) findViewById(R.id.pageLabel);
        previousButton = (MaterialButton) findViewById(R.id.btnPrev);
        nextButton = (MaterialButton) findViewById(R.id.btnNext);
        pdfUri = (Uri) getIntent().getParcelableExtra("pdf_uri");
        // Page count and start page default to 1 and 0; both are replaced once the PDF is opened.
        pageCount = getIntent().getIntExtra("total_pages", 1);
        pageIndex = getIntent().getIntExtra("current_page", 0);
        // Without a URI there is nothing to show, so the activity ends as cancelled.
        if (pdfUri == null) {
            Toast.makeText(this, R.string.sign_open_failed, 0).show();
            setResult(0);
            finish();
            return;
        }
        MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) findViewById(R.id.modeToggle);
        materialButtonToggleGroup.check(R.id.toggleDraw);
        materialButtonToggleGroup.addOnButtonCheckedListener(new OptionSelectedListener(1, this));
        findViewById(R.id.btnTextSign).setOnClickListener(new SignaturePlacementClickListener(this, 5));
        findViewById(R.id.btnDrawSign).setOnClickListener(new SignaturePlacementClickListener(this, 6));
        findViewById(R.id.btnUndo).setOnClickListener(new SignaturePlacementClickListener(this, 7));
        findViewById(R.id.btnRedo).setOnClickListener(new SignaturePlacementClickListener(this, 0));
        final GestureDetector gestureDetector = new GestureDetector(this, new SignatureGestureListener(this, 0));
        pageImage.setOnTouchListener(new GestureTouchListener(2, gestureDetector));

        // The pad starts non-interactive, so touches are not taken as strokes.
        signaturePad.setInteractive(false);

        previousButton.setOnClickListener(new SignaturePlacementClickListener(this, 1));
        nextButton.setOnClickListener(new SignaturePlacementClickListener(this, 2));
        findViewById(R.id.btnDone).setOnClickListener(new SignaturePlacementClickListener(this, 4));
        View paneHost = findViewById(R.id.signPaneHost);
        // Posted so it runs once the pane host has been laid out.
        paneHost.post(new TaskRunner(20, this, paneHost));
        try {
            fileDescriptor = getContentResolver().openFileDescriptor(pdfUri, "r");
            if (fileDescriptor != null) {
                PdfRenderer pdfRenderer2 = new PdfRenderer(fileDescriptor);
                pdfRenderer = pdfRenderer2;
                this.pageCount = pdfRenderer2.getPageCount();
                // The start page is clamped to the real page count. Example: current_page 9 with 5
                // pages gives 4. A count of 0 gives max(0, -1) = 0.
                this.pageIndex = Math.max(0, Math.min(this.pageIndex, this.pageCount - 1));
            }
        } catch (Exception unused) {
            // On failure the activity finishes, and if no renderer was created, renderPage below
            // returns at once.
            Toast.makeText(this, R.string.sign_open_failed, 0).show();
            setResult(0);
            finish();
        }
        renderPage();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The renderer is closed before the descriptor it reads from. Failures are ignored, and
        // both fields are nulled so neither is closed twice.
        if (pdfRenderer != null) {
            try {
                pdfRenderer.close();
            } catch (Exception unused) {
            }
            pdfRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (Exception unused2) {
            }
            fileDescriptor = null;
        }
    }
}
