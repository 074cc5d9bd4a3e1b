/*
 * Lets the user set a crop rectangle over pages of a PDF. onCreate reads the uri and page extras,
 * wires the toolbar navigation and five buttons to CropPdfClickListener codes 0 to 5, opens a
 * PdfRenderer over a read-only file descriptor and shows the first page. showPage renders the
 * current page into a bitmap, applies rotation, updates the page label and buttons, and posts
 * TaskRunner 9 with the crop fractions to run after the image view has the new bitmap.
 * getDisplayedBitmapRect reports where that bitmap sits inside the image view. onDestroy closes
 * the renderer, then its descriptor.
 */
package com.ixsator.htmlviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.WeakHashMap;

import app.tasks.TaskRunner;

import app.viewer.ContentInsetsListener;

import app.viewer.CropPdfClickListener;

public class CropPdfActivity extends AppCompatActivity {
    public static final int UNSET_VALUE;

    public Uri pdfUri;
    /**
     * Starts from the intent extra and is replaced by the renderer's page count once the file
     * opens.
     */
    public int pageCount;
    /**
     * Zero-based page shown; clamped into 0..pageCount-1 after the file opens.
     */
    public int pageIndex;
    public View cropContainer;
    public ImageView pageImage;
    public CropOverlayView cropOverlay;
    public TextView pageLabel;
    public MaterialButton previousButton;
    public MaterialButton nextButton;
    public MaterialCheckBox optionCheckBox;
    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor fileDescriptor;
    /**
     * Size of the last rendered bitmap after rotation; 0 until a page renders, which makes
     * getDisplayedBitmapRect return null.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Degrees given to Matrix.postRotate before display; 0 skips the extra rotated bitmap.
     */
    public int rotation = 0;

    static {
        UNSET_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.crop_pdf_activity);
        // Light status bar appearance unless the night UI mode is active
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(!((getResources().getConfiguration().uiMode & 0x30) == 32));
        View root = findViewById(R.id.cropRoot);
        ContentInsetsListener insetsListener = new ContentInsetsListener(22);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);
        /* left out: androidx.core internals, replaced by WindowCompat.getInsetsController and
           ViewCompat.setOnApplyWindowInsetsListener above:
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        DecorViewWrapper decorWrapper = new DecorViewWrapper(decorView);
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= 35 ? new Api35InsetsController(window, decorWrapper) : sdkInt >= 30 ? new Api30InsetsController(window, decorWrapper) : new LegacyInsetsController(window, decorWrapper))
        WeakHashMap viewMap = ViewCompatStore.viewMap;
        ViewCompatHelper.setOnApplyWindowInsetsListener(root, insetsListener);
        */
        Toolbar tb = (MaterialToolbar) findViewById(R.id.cropToolbar);
        setSupportActionBar(tb);
        tb.setNavigationOnClickListener(new CropPdfClickListener(this, 0));
        this.cropContainer = findViewById(R.id.cropContainer);
        this.pageImage = (ImageView) findViewById(R.id.pageImage);
        this.cropOverlay = (CropOverlayView) findViewById(R.id.cropOverlay);
        this.pageLabel = (TextView) findViewById(R.id.pageLabel);
        this.previousButton = (MaterialButton) findViewById(R.id.previousButton);
        this.nextButton = (MaterialButton) findViewById(R.id.nextButton);
        this.optionCheckBox = (MaterialCheckBox) findViewById(R.id.optionCheckBox);
        View optionRow = findViewById(R.id.optionRow);
        // Posted, so TaskRunner 8 runs later on the main thread rather than inside onCreate.
        optionRow.post(new TaskRunner(8, this, optionRow));
        this.pdfUri = (Uri) getIntent().getParcelableExtra("pdf_uri");
        this.pageCount = getIntent().getIntExtra("total_pages", 1);
        this.pageIndex = getIntent().getIntExtra("current_page", 0);
        // Without a uri there is nothing to open, so the activity finishes with result 0
        // (RESULT_CANCELED) before any button gets a listener.
        if (this.pdfUri == null) {
            Toast.makeText(this, R.string.crop_pdf_unable_to_open, 0).show();
            setResult(0);
            finish();
            return;
        }
        this.previousButton.setOnClickListener(new CropPdfClickListener(this, 1));
        this.nextButton.setOnClickListener(new CropPdfClickListener(this, 2));
        findViewById(R.id.rotateLeft).setOnClickListener(new CropPdfClickListener(this, 3));
        findViewById(R.id.rotateRight).setOnClickListener(new CropPdfClickListener(this, 4));
        findViewById(R.id.applyButton).setOnClickListener(new CropPdfClickListener(this, 5));
        try {
            // Opened read-only.
            this.fileDescriptor = getContentResolver().openFileDescriptor(this.pdfUri, "r");
            if (this.fileDescriptor != null) {
                this.pdfRenderer = new PdfRenderer(this.fileDescriptor);
                // The file's real page count overrides the extra; e.g. index 7 in a 5-page file
                // becomes 4, and a file with 0 pages clamps to 0.
                this.pageCount = this.pdfRenderer.getPageCount();
                this.pageIndex = Math.max(0, Math.min(this.pageIndex, this.pageCount - 1));
            }
        } catch (Exception e) {
            // The activity finishes, but execution still reaches showPage, which returns at once
            // when no renderer was created.
            Toast.makeText(this, R.string.crop_pdf_unable_to_open, 0).show();
            setResult(0);
            finish();
        }
        // false: no earlier crop to keep on the first page.
        showPage(false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The renderer is closed before the descriptor it reads; close errors are ignored and both
        // fields are nulled.
        if (this.pdfRenderer != null) {
            try {
                this.pdfRenderer.close();
            } catch (Exception e) {
            }
            this.pdfRenderer = null;
        }
        if (this.fileDescriptor != null) {
            try {
                this.fileDescriptor.close();
            } catch (Exception e2) {
            }
            this.fileDescriptor = null;
        }
    }

    public final void showPage(boolean keepCrop) {
        if (this.pdfRenderer == null) {
            return;
        }
        // Starts null so the finally block only closes a page that was opened.
        PdfRenderer.Page page = null;
        try {
            page = this.pdfRenderer.openPage(this.pageIndex);
            // Render at twice the page size, capped at 2048 px on the longer side
            float baseScale = 2.0f;
            float sizeWithBase = Math.max(page.getWidth(), page.getHeight()) * 2.0f;
            if (sizeWithBase > 2048.0f) {
                // e.g. a 612 × 792 page: 1584 fits, so scale 2 gives 1224 × 1584; a 1500 px long
                // side would pass 2048, giving scale 2048 / 1500 ≈ 1.365.
                baseScale = 2048.0f / Math.max(page.getWidth(), page.getHeight());
            }
            float scale = baseScale;
            // Math.max(1, …) keeps both sides at least 1 px, since createBitmap rejects a zero
            // size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)), Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            // Filled with opaque white before rendering so blank page areas are not left
            // transparent; render mode 1 is RENDER_MODE_FOR_DISPLAY.
            bitmap.eraseColor(-1);
            page.render(bitmap, null, null, 1);
            if (this.rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(this.rotation);
                // The rotated copy swaps width and height for 90 or 270 degrees; the source is
                // recycled only if a new bitmap came back, since the call can return the same
                // object.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            // Recorded after rotation, so getDisplayedBitmapRect fits the bitmap as it is shown.
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.pageImage.setImageBitmap(bitmap);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (page != null) {
                try {
                    page.close();
                } catch (Exception e) {
                }
            }
        }
        // The format gets the one-based page number and the total, e.g. index 0 of 5 passes 1 and
        // 5.
        this.pageLabel.setText(getString(2132017793, Integer.valueOf(this.pageIndex + 1), Integer.valueOf(this.pageCount)));
        // e.g. on index 0 of 3, previous is disabled and next enabled; on index 2 both flip.
        this.previousButton.setEnabled(this.pageIndex > 0);
        this.nextButton.setEnabled(this.pageIndex < this.pageCount - 1);
        // Read before the layout changes; fractions stay meaningful when the new bitmap has
        // another size or aspect, and null is passed when keepCrop is false.
        RectF fractions = keepCrop ? this.cropOverlay.getCropFractions() : null;
        // Fit the overlay after the image view has laid out the new bitmap
        this.pageImage.post(new TaskRunner(9, this, fractions));
    }

    // Rectangle the bitmap occupies inside the centred, aspect-fitted image view; null before layout
    public final RectF getDisplayedBitmapRect() {
        float viewWidth = this.pageImage.getWidth();
        float viewHeight = this.pageImage.getHeight();
        float offsetX = 0.0f;
        // Null whenever the view or the bitmap has no positive size yet.
        if (viewWidth > 0.0f && viewHeight > 0.0f) {
            int bitmapWidth = this.bitmapWidth;
            if (bitmapWidth > 0) {
                int bitmapHeight = this.bitmapHeight;
                if (bitmapHeight > 0) {
                    float aspect = (float) bitmapWidth / bitmapHeight;
                    float offsetY;
                    // Wider than the view: full width, height shrunk and centred vertically; e.g.
                    // view 1000 × 1000 and bitmap 2000 × 1000 give height 500, offsetY 250,
                    // rectangle (0, 250, 1000, 750).
                    if (aspect > viewWidth / viewHeight) {
                        float fittedHeight = viewWidth / aspect;
                        offsetY = (viewHeight - fittedHeight) / 2.0f;
                        viewHeight = fittedHeight;
                    } else {
                        // Otherwise full height, with the width shrunk and centred horizontally.
                        float fittedWidth = aspect * viewHeight;
                        offsetX = (viewWidth - fittedWidth) / 2.0f;
                        viewWidth = fittedWidth;
                        offsetY = 0.0f;
                    }
                    return new RectF(offsetX, offsetY, viewWidth + offsetX, viewHeight + offsetY);
                }
            }
        }
        return null;
    }
}
