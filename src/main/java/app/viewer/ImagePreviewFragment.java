/*
 * Shows the image at a file path in a full-screen dialog fragment. newInstance stores the path in
 * the arguments, onStart stretches the dialog window, and onViewCreated decodes a downsampled
 * bitmap into the preview view.
 */
package app.viewer;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsator.htmlviewer.R;

import androidx.fragment.app.DialogFragment;

public class ImagePreviewFragment extends DialogFragment {

    /**
     * Use this factory rather than the constructor: onViewCreated reads filePath from the
     * arguments set here and would fail on null arguments.
     */
    public static ImagePreviewFragment newInstance(String filePath) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, viewGroup, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        ImageView imageView = view.findViewById(R.id.imagePreview);
        String string = getArguments().getString("filePath");
        if (string != null) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions. An unreadable file leaves them at -1,
                // so the loop stays at 1 and the real decode returns null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(string, options);
                int sampleSize = 1;
                // Doubles the sample size while half of the current scaled size is still at least
                // 1024, so each decoded side stays under 2048. For example, 4000 by 3000 stops at
                // 2 and gives 2000 by 1500.
                while (options.outWidth / (sampleSize * 2) >= 1024 || options.outHeight / (sampleSize * 2) >= 1024) {
                    sampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(string, options);
            } catch (OutOfMemoryError e) {
                // ignore
            }
            // A failed decode or a caught OutOfMemoryError leaves null here, which clears the
            // image.
            imageView.setImageBitmap(bitmap);
        }
    }
}
