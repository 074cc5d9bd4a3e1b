package app.viewer;

/**
 * One row of the history and recent lists: a local file (isFile, name = display name, url = its
 * Uri) or a visited web address (url, with name the same address).
 */
public final class HistoryEntry {
    public final long timestamp;
    public final String name;
    public final String url;
    public final boolean isFile;

    public HistoryEntry(long timestamp, String name, String url, boolean isFile) {
        this.timestamp = timestamp;
        this.name = name;
        this.url = url;
        this.isFile = isFile;
    }
}
