package mapping;

/**
 * The ordinal of a value of an enum that is stored as an int code (code = ordinal + 1, 0 = none),
 * such as the file types HTML 1, MHTML 2, EML 3, CSS 4, JS 5, JSON 6, XML 7, MARKDOWN 8, SVG 9,
 * CSV 10, YAML 11, PLAIN_TEXT 12, IMAGE 13, PDF 14, WORD 15, UNKNOWN 16. Switches over these codes
 * use it to number their cases from 0.
 */
public final class ExtensionMapper {
    private ExtensionMapper() {
    }

    public static int ordinal(int code) {
        return code - 1;
    }
}
