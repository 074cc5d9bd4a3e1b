package app.viewer;

import java.io.File;

/**
 * One attachment of an e-mail message. file is where its bytes were saved, or null when saving
 * failed.
 */
public final class Attachment {
    public final String fileName;
    public final String mimeType;
    public final long size;
    public final File file;

    public Attachment(String fileName, String mimeType, long size, File file) {
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.size = size;
        this.file = file;
    }
}
