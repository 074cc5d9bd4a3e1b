package app.viewer;

/**
 * The numbers of HtmlViewPage's stats line (PageStatsTask): lines, tags, size in bytes and load
 * time in milliseconds.
 */
public final class PageStats {
    public final int lineCount;
    public final int tagCount;
    public final long byteSize;
    public final long durationMs;

    public PageStats(int lineCount, int tagCount, long byteSize, long durationMs) {
        this.lineCount = lineCount;
        this.tagCount = tagCount;
        this.byteSize = byteSize;
        this.durationMs = durationMs;
    }
}
