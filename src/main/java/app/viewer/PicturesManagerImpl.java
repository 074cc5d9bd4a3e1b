package app.viewer;

import android.util.Base64;

import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.usermodel.PictureType;

/**
 * Picture handler of the .doc converter. Kind 0 embeds each picture as a data: URI, so the page
 * needs no extra files; sanitizeHtml later drops images whose URI is too long.
 */
public final class PicturesManagerImpl implements PicturesManager {
    public final int kind;

    public PicturesManagerImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public String savePicture(byte[] content, PictureType pictureType, String suggestedName, float widthInches, float heightInches) {
        String mime = pictureType != null ? pictureType.getMime() : "image/unknown";
        return "data:" + mime + ";base64," + Base64.encodeToString(content, Base64.NO_WRAP);
    }
}
