/*
 * Stamps bitmap images onto pages of a PDF read from one URI and writes the result to another,
 * using PdfBox. Each stamp rectangle is converted into the page's unrotated crop-box space. Its
 * bitmap is turned to match, encoded as PNG and appended over the existing page content. The
 * loaded document is closed in a finally block, and any failure, checked or not, reaches the
 * caller as the original throwable.
 */
package app.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class PdfStamper {
    /**
     * Each stamp's pageIndex must be a valid zero-based page index, otherwise getPage throws
     * before anything is written.
     */
    public static void stampPdf(Context context, Uri input, Uri output, ArrayList<StampData> stamps) {
        try {
            DocumentUtils.initPdfBox(context);
            // The list only tracks documents for the finally block to close, whether later steps
            // succeed or throw.
            ArrayList<PDDocument> arrayList = new ArrayList<>();
            try {
                try (InputStream openInputStream = context.getContentResolver().openInputStream(input)) {
                    if (openInputStream == null) {
                        throw new Exception("Cannot read source PDF");
                    }
                    PDDocument load = PDDocument.load(openInputStream, DocumentUtils.createMemorySettings(context));
                    arrayList.add(load);
                    for (StampData next : stamps) {
                        PDPage page = load.getPage(next.pageIndex);
                        // Normalises rotation into 0 to 359 even for negative values: -90 gives
                        // ((-90 % 360) + 360) % 360 = 270.
                        int rotation = ((page.getRotation() % 360) + 360) % 360;
                        PDRectangle cropBox = page.getCropBox();
                        // A page with no crop box falls back to its media box.
                        if (cropBox == null) {
                            cropBox = page.getMediaBox();
                        }
                        // The stamp's x and y are offsets from the box's lower-left corner, which
                        // are added back when drawing.
                        float width = cropBox.getWidth();
                        float height = cropBox.getHeight();
                        float left = next.x;
                        float bottom = next.y;
                        float right = next.width + left;
                        float top = next.height + bottom;
                        // Map the stamp rectangle into the unrotated page coordinates
                        if (rotation == 90) {
                            // Example with width 600 and a stamp at x 10, y 20, size 100 by 50:
                            // the edges 10, 20, 110, 70 become left 530, right 580, bottom 10, top
                            // 110, so width and height swap.
                            float newLeft = width - top;
                            float newRight = width - bottom;
                            bottom = left;
                            top = right;
                            right = newRight;
                            left = newLeft;
                        } else if (rotation == 180) {
                            // A half turn mirrors both axes and keeps the size: the new left is
                            // width minus the old right, and the new bottom is height minus the
                            // old top.
                            float newRight = width - left;
                            float newBottom = height - top;
                            top = height - bottom;
                            bottom = newBottom;
                            left = width - right;
                            right = newRight;
                        } else if (rotation == 270) {
                            // The other quarter turn: the new left is the old bottom, and the new
                            // bottom is height minus the old right edge.
                            float newBottom = height - right;
                            right = top;
                            top = height - left;
                            left = bottom;
                            bottom = newBottom;
                        }
                        Bitmap bitmap2 = next.image;
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            // The bitmap is turned by the negative page rotation so that, once the
                            // page's own rotation is applied, the stamp appears as the source
                            // bitmap does.
                            matrix.postRotate(-rotation);
                            Bitmap createBitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
                            if (createBitmap != bitmap2) {
                                bitmap2 = createBitmap;
                            }
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG keeps the alpha channel, so transparent parts of the stamp stay
                        // see-through.
                        bitmap2.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        PDImageXObject createFromByteArray = PDImageXObject.createFromByteArray(load, byteArrayOutputStream.toByteArray(), "stamp");
                        // APPEND draws after the existing content, and the two true flags compress
                        // the stream and reset the graphics state first, so earlier page
                        // transforms do not shift the stamp.
                        try (PDPageContentStream pDPageContentStream = new PDPageContentStream(load, page,
                                PDPageContentStream.AppendMode.APPEND, true, true)) {
                            pDPageContentStream.drawImage(createFromByteArray, cropBox.getLowerLeftX() + left,
                                    cropBox.getLowerLeftY() + bottom, right - left, top - bottom);
                        }
                    }
                    // The destination is opened only after every stamp has been drawn, so a
                    // failing stamp leaves it untouched.
                    try (OutputStream outputStream = context.getContentResolver().openOutputStream(output)) {
                        if (outputStream == null) {
                            throw new Exception("Cannot write to destination");
                        }
                        load.save(outputStream);
                    }
                }
            } finally {
                for (PDDocument document : arrayList) {
                    try {
                        document.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Throwable throwable) {
            // The original throwable is rethrown as is, so callers see the real IOException or
            // runtime error rather than a wrapper.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, letting a checked exception escape without a throws
        // clause; the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
