package app.viewer;

/**
 * One entry of the recent-files list that FileOpenUtils keeps in the default preferences under
 * "recent_files_v1": the document's URI string, its display name and when it was opened.
 */
public final class RecentFileEntry {
    public final long timestamp;
    public final String uri;
    public final String name;

    public RecentFileEntry(long timestamp, String uri, String name) {
        this.timestamp = timestamp;
        this.uri = uri;
        this.name = name;
    }
}
