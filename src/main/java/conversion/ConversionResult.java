package conversion;

/**
 * Result of a Word to HTML conversion. code 1 means html holds the page; 2 password protected,
 * 3 unreadable, 4 out of memory (html is then null).
 */
public final class ConversionResult {
    public final String html;
    public final int code;

    public ConversionResult(String html, int code) {
        this.html = html;
        this.code = code;
    }

    public static ConversionResult error(int code) {
        return new ConversionResult(null, code);
    }
}
