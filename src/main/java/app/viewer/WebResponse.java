/*
 * Holds a response's headers, MIME type, body bytes and sub-parts, and derives a file name, an
 * attachment flag and decoded text from them.
 */
package app.viewer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class WebResponse {
    public final byte[] body;
    public final LinkedHashMap headers;
    public final List parts;
    public final String mimeType;

    public WebResponse(LinkedHashMap headers, String mimeType, byte[] body, List parts) {
        this.headers = headers;
        this.mimeType = mimeType;
        this.body = body;
        this.parts = parts;
    }

    public final String fileName() {
        // Prefers the filename parameter of Content-Disposition, then the name parameter of
        // Content-Type; a value that is empty after decoding and trimming counts as absent.
        String continuationParam = MimeUtils.getContinuationParam(getHeader("content-disposition"), "filename");
        if (continuationParam == null) {
            continuationParam = MimeUtils.getContinuationParam(getHeader("content-type"), "name");
        }
        if (continuationParam == null) {
            return null;
        }
        String name = MimeUtils.decodeEncodedWords(continuationParam).trim();
        if (name.isEmpty()) {
            return null;
        }
        return name;
    }

    /**
     * The key is lower-cased with the root locale, so lookups match only headers stored under
     * lower-case names, and an absent header gives null.
     */
    public final String getHeader(String str) {
        return (String) this.headers.get(str.toLowerCase(Locale.ROOT));
    }

    public final boolean isAttachment() {
        String header = getHeader("content-disposition");
        return header != null && header.trim().toLowerCase(Locale.ROOT).startsWith("attachment");
    }

    public final String text() {
        byte[] bArr = this.body;
        // A null body yields an empty string, and mimeType must be non-null here or equals throws.
        if (bArr == null) {
            return "";
        }
        return MimeUtils.decodeText(bArr, MimeUtils.getHeaderParam(getHeader("content-type"), "charset"), this.mimeType.equals("text/html"));
    }
}
