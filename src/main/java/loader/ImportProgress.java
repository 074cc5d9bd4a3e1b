package loader;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the local files an opened HTML file links to (style sheets, scripts, images). The preview
 * is loaded with the cache folder as its base URL, so a relative link such as "css/site.css" comes
 * back as a request for a file under the cache folder that does not exist; it is read instead next
 * to the original document (baseUri): directly for a file: document, or through a folder the user
 * granted (OPEN_DOCUMENT_TREE) for a content: document. requestCount counts such requests and
 * completedCount those served; requests but no file served means the folder is not granted yet.
 */
public final class ImportProgress {
    /** The cache folder paths (as given and canonical) that local links resolve into. */
    public ArrayList<String> allowedPaths;
    public AtomicInteger requestCount;
    public AtomicInteger completedCount;
    /** Files already read, by relative path. */
    public ConcurrentHashMap<String, byte[]> cache;
    public Context context;
    /** The opened document. */
    public Uri baseUri;

    /** Returns the linked file, or null to let the WebView load the request itself. */
    public WebResourceResponse intercept(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null || baseUri == null) {
            return null;
        }
        String path = uri.getPath();
        String relative = null;
        for (String folder : allowedPaths) {
            if (path.startsWith(folder + "/")) {
                relative = path.substring(folder.length() + 1);
                break;
            }
        }
        // The app's own cache files (preview pages) load as they are.
        if (relative == null || relative.isEmpty() || new File(path).exists()) {
            return null;
        }
        requestCount.incrementAndGet();
        byte[] data = cache.get(relative);
        if (data == null) {
            data = read(relative);
            if (data == null) {
                return null;
            }
            cache.put(relative, data);
        }
        completedCount.incrementAndGet();
        String extension = MimeTypeMap.getFileExtensionFromUrl(relative).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = extension.equals("js") ? "application/javascript" : extension.equals("css") ? "text/css" : "application/octet-stream";
        }
        return new WebResourceResponse(mimeType, null, new ByteArrayInputStream(data));
    }

    private byte[] read(String relative) {
        try {
            if ("file".equals(baseUri.getScheme())) {
                File folder = new File(baseUri.getPath()).getParentFile();
                return folder == null ? null : readAll(new FileInputStream(new File(folder, relative)));
            }
            if (!"content".equals(baseUri.getScheme()) || !DocumentsContract.isDocumentUri(context, baseUri)) {
                return null;
            }
            String documentId = DocumentsContract.getDocumentId(baseUri);
            int slash = documentId.lastIndexOf('/');
            int colon = documentId.indexOf(':');
            String folderId = slash >= 0 ? documentId.substring(0, slash) : colon >= 0 ? documentId.substring(0, colon + 1) : "";
            String targetId = normalize(folderId, relative);
            if (targetId == null) {
                return null;
            }
            ContentResolver resolver = context.getContentResolver();
            for (UriPermission permission : resolver.getPersistedUriPermissions()) {
                Uri tree = permission.getUri();
                if (!permission.isReadPermission() || !DocumentsContract.isTreeUri(tree)
                        || !baseUri.getAuthority().equals(tree.getAuthority())) {
                    continue;
                }
                String treeId = DocumentsContract.getTreeDocumentId(tree);
                if (targetId.equals(treeId) || targetId.startsWith(treeId.endsWith(":") ? treeId : treeId + "/")) {
                    try {
                        return readAll(resolver.openInputStream(DocumentsContract.buildDocumentUriUsingTree(tree, targetId)));
                    } catch (Exception e) {
                        // Not readable through this grant: try the next one.
                    }
                }
            }
        } catch (Exception e) {
            // Unreadable links are left unserved.
        }
        return null;
    }

    /** Joins a folder document id ("primary:site" or "primary:") and a relative path, resolving "." and "..". */
    private static String normalize(String folderId, String relative) {
        int colon = folderId.indexOf(':');
        String root = colon >= 0 ? folderId.substring(0, colon + 1) : "";
        ArrayList<String> parts = new ArrayList<>();
        for (String part : (folderId.substring(root.length()) + "/" + relative).split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (parts.isEmpty()) {
                    return null;
                }
                parts.remove(parts.size() - 1);
            } else {
                parts.add(Uri.decode(part));
            }
        }
        return root + String.join("/", parts);
    }

    private static byte[] readAll(InputStream input) throws java.io.IOException {
        if (input == null) {
            return null;
        }
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
