package app.viewer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixsator.htmlviewer.R;

import java.io.File;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * PreviewFragment 的按鈕點擊監聽器，以 int mode 分派。
 */
public final class PreviewClickListener implements View.OnClickListener {

    private static final int RETRY_LOAD      = 0;
    private static final int MOBILE_MODE     = 1;
    private static final int DESKTOP_MODE    = 2;
    private static final int SHARE_FILE      = 3;
    private static final int SHOW_QR_CODE    = 4;
    private static final int OPEN_IN_BROWSER = 5;

    public final PreviewFragment preview;
    public final int mode;

    public PreviewClickListener(PreviewFragment preview, int mode) {
        this.preview = preview;
        this.mode    = mode;
    }

    @Override
    public void onClick(View v) {
        PreviewFragment frag = preview;

        switch (mode) {
            case RETRY_LOAD:
                // Re-rendering needs the fragment attached and its WebView present; otherwise the
                // click is ignored.
                if (!frag.isAdded() || frag.webView == null) return;
                frag.renderCurrentFile();
                break;

            case MOBILE_MODE:
                frag.applyMobileMode();
                // The layout switch happens even when detached; only saving view_mode in
                // PreviewPrefs is skipped when there is no context.
                if (frag.getContext() != null) {
                    frag.getContext().getSharedPreferences("PreviewPrefs", android.content.Context.MODE_PRIVATE)
                            .edit().putString("view_mode", "mobile").apply();
                }
                frag.updateViewModeButtons();
                break;

            case DESKTOP_MODE:
                frag.applyDesktopMode();
                if (frag.getContext() != null) {
                    frag.getContext().getSharedPreferences("PreviewPrefs", android.content.Context.MODE_PRIVATE)
                            .edit().putString("view_mode", "desktop").apply();
                }
                frag.updateViewModeButtons();
                break;

            case SHARE_FILE:
                // Share, QR and open all start with the same two checks, null path and then
                // missing file, and return silently on either.
                if (frag.currentFilePath == null) return;
                File shareFile = new File(frag.currentFilePath);
                if (!shareFile.exists()) return;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/html");
                // The authority is the package name plus .provider and must match a FileProvider
                // declared by the app, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(frag.requireContext(),
                        frag.requireContext().getPackageName() + ".provider", shareFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                String shareText = frag.getString(R.string.share_file_message, shareFile.getName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // The read grant lets the chosen app open the content URI without its own storage
                // permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                frag.startActivity(Intent.createChooser(shareIntent, frag.getString(R.string.share_file)));
                break;

            case SHOW_QR_CODE:
                if (frag.currentFilePath == null) return;
                File qrFile = new File(frag.currentFilePath);
                if (!qrFile.exists()) return;
                String filePathForQr = "file://" + frag.currentFilePath;
                try {
                    BitMatrix qrMatrix = new QRCodeWriter()
                            .encode(filePathForQr, BarcodeFormat.QR_CODE, 512, 512);
                    // The 512 by 512 size matches the encoded matrix, so get(x, y) stays in range
                    // for every pixel.
                    Bitmap qrBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
                    for (int x = 0; x < 512; x++)
                        for (int y = 0; y < 512; y++)
                            qrBitmap.setPixel(x, y, qrMatrix.get(x, y) ? Color.BLACK : Color.WHITE);

                    AlertDialog.Builder qrBuilder = new AlertDialog.Builder(frag.requireContext());
                    qrBuilder.setTitle(frag.getString(R.string.qr_code_title, qrFile.getName()));
                    ImageView qrImageView = new ImageView(frag.requireContext());
                    qrImageView.setImageBitmap(qrBitmap);
                    qrImageView.setPadding(32, 32, 32, 32);
                    qrBuilder.setView(qrImageView);
                    qrBuilder.setPositiveButton(R.string.accessibility_close, null);
                    qrBuilder.show();
                } catch (Exception e) {
                    Log.e("PreviewFragment", "Error generating QR code", e);
                    Toast.makeText(frag.requireContext(), R.string.error_generating_qr, Toast.LENGTH_SHORT).show();
                }
                break;

            case OPEN_IN_BROWSER:
            default:
                if (frag.currentFilePath == null) return;
                File openFile = new File(frag.currentFilePath);
                if (!openFile.exists()) return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = FileProvider.getUriForFile(frag.requireContext(),
                        frag.requireContext().getPackageName() + ".provider", openFile);
                intent.setDataAndType(fileUri, "text/html");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // With no app registered for text/html, startActivity throws
                // ActivityNotFoundException, which becomes a toast.
                try {
                    frag.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(frag.requireContext(), R.string.no_app_to_open_html, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
