/*
 * Parses raw MIME messages into a tree of WebResponse objects and turns encoded header values and
 * bodies into Java text. parseMimePart reads the header block of a byte range, splits a multipart
 * body on its boundary lines and recurses into each part. Leaf bodies have their transfer encoding
 * undone through decodeTransferEncoding, which calls decodeQuotedPrintable or decodeBase64Lenient.
 * decodeEncodedWords and getContinuationParam gather decoded bytes in a ByteArrayOutputStream and
 * flush them into a StringBuilder through one of the two flush helpers whenever the charset or run
 * changes. decodeText chooses a body charset from a name or an HTML meta tag, and falls back to
 * strict UTF-8 and then windows-1252.
 */
package app.viewer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public abstract class MimeUtils {
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE. Group 1 captures the charset token after charset= in the
     * first meta tag that has one, whether or not the value is quoted.
     */
    public static final Pattern charsetMetaPattern = Pattern.compile("<meta[^>]+charset\\s*=\\s*[\"']?\\s*([A-Za-z0-9_\\-:.]+)", 2);
    /**
     * Group 1 is the charset, group 2 the B or Q encoding and group 3 the payload. No group may
     * contain whitespace or '?', so each match stays within one encoded word.
     */
    public static final Pattern encodedWordPattern = Pattern.compile("=\\?([^?\\s]+)\\?([bBqQ])\\?([^?\\s]*)\\?=");
    /**
     * This stays null if the runtime has no windows-1252, and decodeText checks for that before
     * using it.
     */
    public static final Charset windows1252 = parseCharset("windows-1252");

    /**
     * Trims the name and strips double quotes before lookup. Null, unknown or illegal names give
     * null instead of an exception, so callers choose their own default.
     */
    public static Charset parseCharset(String charsetName) {
        if (charsetName == null) {
            return null;
        }
        String name = charsetName.trim().replace("\"", "");
        if (name.equalsIgnoreCase("utf8")) {
            name = "UTF-8";
        }
        if (name.equalsIgnoreCase("ks_c_5601-1987")) {
            name = "EUC-KR";
        }
        try {
            return Charset.forName(name);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Keeps only base64 alphabet bytes and maps the URL-safe '-' and '_' to '+' and '/'.
     * Whitespace, line breaks, existing '=' padding and any other bytes are dropped before the
     * data is padded again.
     */
    public static byte[] decodeBase64Lenient(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (byte b : data) {
            if ((b >= 65 && b <= 90) || ((b >= 97 && b <= 122) || (b >= 48 && b <= 57))) {
                out.write(b);
            } else if (b == 43 || b == 47) {
                out.write(b);
            } else if (b == 45 || b == 95) {
                // URL-safe alphabet: '-' -> '+', '_' -> '/'
                out.write(b == 45 ? 43 : 47);
            }
        }
        byte[] cleaned = out.toByteArray();
        // A single leftover character holds only 6 bits and cannot form a byte, so it is dropped.
        // With 10 cleaned chars, length stays 10 and paddedLength is (10+3)/4*4 = 12, so positions
        // 10 and 11 become '='.
        int length = cleaned.length % 4 == 1 ? cleaned.length - 1 : cleaned.length;
        int paddedLength = (length + 3) / 4 * 4;
        byte[] padded = Arrays.copyOf(cleaned, paddedLength);
        for (int i = length; i < paddedLength; i++) {
            padded[i] = 61;
        }
        try {
            return Base64.getDecoder().decode(padded);
        } catch (IllegalArgumentException unused) {
            // If the JDK decoder still rejects the cleaned input, the caller gets the original
            // bytes back rather than an exception.
            return data;
        }
    }

    /**
     * First repairs UTF-8 text that was read as Latin-1, then decodes RFC 2047 encoded words.
     * Adjacent words in the same charset are decoded as one byte run.
     */
    public static String decodeEncodedWords(String str) {
        // Text made only of Latin-1 chars with some above 0x7F may be UTF-8 bytes read as Latin-1
        boolean hasHighLatin1 = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // A char above 255 shows the text is already real Unicode, so the repair is skipped.
            // Otherwise the flag ends up true only when some char is 128 or higher.
            if (ch > 255) {
                hasHighLatin1 = false;
                break;
            }
            if (ch >= 128) {
                hasHighLatin1 = true;
            }
        }
        if (hasHighLatin1) {
            // For example, "Ã©" becomes the bytes C3 A9, which decode strictly to "é". If the
            // bytes are not valid UTF-8, the original string is kept.
            String utf8 = decodeUtf8Strict(str.getBytes(StandardCharsets.ISO_8859_1));
            if (utf8 != null) {
                str = utf8;
            }
        }
        if (!str.contains("=?")) {
            return str;
        }
        Matcher matcher = encodedWordPattern.matcher(str);
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        int lastEnd = 0;
        String pendingCharset = null;
        while (matcher.find()) {
            String gap = str.substring(lastEnd, matcher.start());
            String encoding = matcher.group(2);
            String encodedText = matcher.group(3);
            // This stays null when decoding throws. The raw encoded word is then copied out
            // verbatim.
            byte[] decoded = null;
            try {
                if (encoding.equalsIgnoreCase("B")) {
                    decoded = decodeBase64Lenient(encodedText.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    // In Q encoding '_' stands for a space. It is replaced before hex decoding, so
                    // an explicit "=5F" still yields an underscore.
                    decoded = decodeQuotedPrintable(encodedText.replace('_', ' ').getBytes(StandardCharsets.ISO_8859_1));
                }
            } catch (Exception unused) {
            }
            String charsetName = matcher.group(1);
            // 42 is '*'. A suffix such as "UTF-8*en" carries a language tag, which is cut off. The
            // index must be above 0, so a leading '*' is left as it is.
            int starIndex = charsetName.indexOf(42);
            if (starIndex > 0) {
                charsetName = charsetName.substring(0, starIndex);
            }
            // Adjacent encoded words separated only by whitespace are joined
            boolean adjacent = pendingCharset != null && gap.trim().isEmpty();
            if (decoded == null) {
                flushBytesWithCharset(pending, pendingCharset, sb);
                sb.append(gap);
                sb.append(matcher.group());
                pendingCharset = null;
            } else if (adjacent && pendingCharset.equalsIgnoreCase(charsetName)) {
                pending.write(decoded, 0, decoded.length);
            } else {
                // This branch runs when the charset changes or the word is not adjacent. The
                // pending bytes are flushed in their own charset. The whitespace gap is kept only
                // when the word is not adjacent, so the whitespace between joined encoded words
                // disappears.
                flushBytesWithCharset(pending, pendingCharset, sb);
                if (!adjacent) {
                    sb.append(gap);
                }
                pending.write(decoded, 0, decoded.length);
                pendingCharset = charsetName;
            }
            lastEnd = matcher.end();
        }
        // The last pending run has to be flushed before the literal tail after the final match is
        // added.
        flushBytesWithCharset(pending, pendingCharset, sb);
        sb.append(str.substring(lastEnd));
        return sb.toString();
    }

    /**
     * Turns each "=XX" hex escape into one byte. Character.digit accepts both letter cases. Soft
     * line breaks are removed, and an '=' not followed by two hex digits is kept as a literal
     * byte. For example, "a=3Db" gives "a=b".
     */
    public static byte[] decodeQuotedPrintable(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int pos = 0;
        while (pos < data.length) {
            byte b = data[pos];
            if (b == 61) {
                int next = pos + 1;
                int end;
                for (end = next; end < data.length; end++) {
                    byte c = data[end];
                    if (c != 32 && c != 9) {
                        break;
                    }
                }
                // "=" followed by optional whitespace and a line break is a soft line break
                if (end >= data.length) {
                    pos = end;
                } else if (data[end] == 10) {
                    pos = end + 1;
                } else if (data[end] == 13 && end + 1 < data.length && data[end + 1] == 10) {
                    pos = end + 2;
                } else {
                    // The hex digits are read straight after '=', not after the skipped
                    // whitespace. For example, "= 41" is not an escape.
                    int second = pos + 2;
                    if (second < data.length) {
                        int high = Character.digit(data[next], 16);
                        int low = Character.digit(data[second], 16);
                        if (high >= 0 && low >= 0) {
                            out.write((high << 4) | low);
                            pos += 3;
                            continue;
                        }
                    }
                    // Only the '=' is written, and scanning resumes at the next byte, so the
                    // following characters are processed normally.
                    out.write(b);
                    pos = next;
                }
            } else {
                out.write(b);
                pos++;
            }
        }
        return out.toByteArray();
    }

    /**
     * An explicit charsetName wins. The meta tag is searched only when the name is null or blank
     * and sniffMeta is true.
     */
    public static String decodeText(byte[] data, String charsetName, boolean sniffMeta) {
        Charset charset;
        if ((charsetName == null || charsetName.trim().isEmpty()) && sniffMeta) {
            // Latin-1 maps every byte to one char, so the ASCII meta tag survives no matter what
            // the real encoding is. Only the first 4096 bytes are searched.
            String head = new String(data, 0, Math.min(data.length, 4096), StandardCharsets.ISO_8859_1);
            Matcher matcher = charsetMetaPattern.matcher(head);
            if (matcher.find()) {
                charsetName = matcher.group(1);
            }
        }
        if (charsetName == null) {
            charset = null;
        } else {
            charset = parseCharset(charsetName.trim());
        }
        // A declared US-ASCII gets the same detection as a missing charset: strict UTF-8 first,
        // then windows-1252, or ISO-8859-1 if the runtime has no windows-1252. Pure ASCII decodes
        // the same way under UTF-8.
        if (charset == null || charset.name().equalsIgnoreCase("US-ASCII")) {
            String utf8 = decodeUtf8Strict(data);
            if (utf8 != null) {
                return utf8;
            }
            Charset fallback = windows1252;
            if (fallback == null) {
                fallback = StandardCharsets.ISO_8859_1;
            }
            return new String(data, fallback);
        }
        // This String constructor replaces malformed input with replacement characters instead of
        // throwing.
        return new String(data, charset);
    }

    public static byte[] decodeTransferEncoding(String header, byte[] data) {
        // The header value is compared case-insensitively. Absent or other values such as 7bit,
        // 8bit or binary return the same data array unchanged.
        String encoding = header == null ? "" : header.trim().toLowerCase(Locale.ROOT);
        return encoding.equals("quoted-printable") ? decodeQuotedPrintable(data) : encoding.equals("base64") ? decodeBase64Lenient(data) : data;
    }

    /**
     * Resolution order: first a single extended "name*=" value, then numbered "name*N"
     * continuations, then the plain "name=" value.
     */
    public static String getContinuationParam(String header, String name) {
        String charsetName = null;
        if (header == null) {
            return null;
        }
        // RFC 2231: name*=charset'language'percent-encoded-value
        String extended = getHeaderParam(header, name.concat("*"));
        if (extended != null) {
            // 39 is the apostrophe that delimits charset'language'value. With fewer than two
            // apostrophes, the whole value is percent-decoded as UTF-8.
            int firstQuote = extended.indexOf(39);
            int secondQuote = firstQuote >= 0 ? extended.indexOf(39, firstQuote + 1) : -1;
            if (secondQuote > 0) {
                charsetName = extended.substring(0, firstQuote);
                extended = extended.substring(secondQuote + 1);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            percentDecode(extended, out);
            byte[] bytes = out.toByteArray();
            // An empty or unknown charset name falls back to UTF-8.
            Charset charset = (charsetName == null || charsetName.isEmpty()) ? StandardCharsets.UTF_8 : parseCharset(charsetName);
            return new String(bytes, charset != null ? charset : StandardCharsets.UTF_8);
        }
        // RFC 2231 continuations: name*0=..., name*1*=...
        TreeMap<Integer, String[]> segments = new TreeMap<>();
        // Group 1 is the segment index, and group 2 holds '*' when that segment is
        // percent-encoded. Group 4 is a quoted value and group 5 a bare token. Quoted values here
        // are not unescaped.
        Matcher matcher = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(name) + "\\*(\\d+)(\\*?)\\s*=\\s*(\"([^\"]*)\"|([^;\\s]*))", 2).matcher(header);
        while (matcher.find()) {
            // The TreeMap orders segments by their number, so they join as 0, 1, 2 whatever their
            // order in the header. A repeated index keeps the last match.
            segments.put(Integer.parseInt(matcher.group(1)), new String[]{matcher.group(4) != null ? matcher.group(4) : matcher.group(5), matcher.group(2)});
        }
        if (segments.isEmpty()) {
            String plainValue = getHeaderParam(header, name);
            return plainValue != null ? plainValue : null;
        }
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean first = true;
        // The charset is read only from the lowest-numbered segment, and only when it is encoded.
        // For example, title*0*=UTF-8''caf%C3; title*1*=%A9 buffers 63 61 66 C3 A9 and flushes
        // "café" once. A plain segment flushes pending bytes first and is then appended literally.
        for (String[] segment : segments.values()) {
            String value = segment[0];
            if (!segment[1].isEmpty()) {
                if (first) {
                    int firstQuote = value.indexOf(39);
                    int secondQuote = firstQuote >= 0 ? value.indexOf(39, firstQuote + 1) : -1;
                    if (secondQuote > 0) {
                        charsetName = value.substring(0, firstQuote);
                        value = value.substring(secondQuote + 1);
                    }
                }
                percentDecode(value, out);
            } else {
                flushBytesDefaultUtf8(out, charsetName, sb);
                sb.append(value);
            }
            first = false;
        }
        flushBytesDefaultUtf8(out, charsetName, sb);
        return sb.toString();
    }

    /**
     * Does nothing for an empty buffer. Otherwise it decodes with the named charset, or UTF-8 when
     * the name is null or unknown. Resetting the buffer lets the next run start empty.
     */
    public static void flushBytesDefaultUtf8(ByteArrayOutputStream out, String charsetName, StringBuilder sb) {
        Charset charset;
        if (out.size() == 0) {
            return;
        }
        if (charsetName == null) {
            charset = StandardCharsets.UTF_8;
        } else {
            charset = parseCharset(charsetName);
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
            }
        }
        sb.append(new String(out.toByteArray(), charset));
        out.reset();
    }

    /**
     * Behaves like flushBytesDefaultUtf8. A null name reaches parseCharset, which returns null, so
     * the result is UTF-8 too.
     */
    public static void flushBytesWithCharset(ByteArrayOutputStream out, String charsetName, StringBuilder sb) {
        if (out.size() == 0) {
            return;
        }
        Charset charset = parseCharset(charsetName);
        if (charset == null) {
            charset = StandardCharsets.UTF_8;
        }
        sb.append(new String(out.toByteArray(), charset));
        out.reset();
    }

    public static String getMimeType(String contentType) {
        if (contentType == null) {
            return null;
        }
        // 59 is ';'. For example, "Text/HTML; charset=utf-8" gives "text/html". Locale.ROOT keeps
        // the lowercasing free of the default locale.
        int semicolon = contentType.indexOf(59);
        String type = (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim();
        if (type.isEmpty()) {
            return null;
        }
        return type.toLowerCase(Locale.ROOT);
    }

    public static String getHeaderParam(String header, String name) {
        if (header == null) {
            return null;
        }
        // The name must sit at the start or right after ';', and matching ignores case. Only the
        // first occurrence counts. A quoted value has its backslash escapes removed, so
        // boundary="a\"b" gives a"b. A bare token ends at ';' or whitespace.
        Matcher matcher = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(name) + "\\s*=\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|([^;\\s]*))", 2).matcher(header);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group(2) != null ? matcher.group(2).replaceAll("\\\\(.)", "$1") : matcher.group(3);
    }

    /**
     * Parses the bytes in [start, end): header lines up to a blank line, then the body. depth
     * counts nesting, and multipart splitting stops once it reaches 12.
     */
    public static WebResponse parseMimePart(int start, int end, byte[] data, int depth) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        String currentName = null;
        int lineStart = start;
        boolean seenHeader = false;
        // start of the next line; once the header block ends, the start of the body
        int next;
        while (true) {
            if (lineStart >= end) {
                next = end;
                break;
            }
            int lineEnd = lineStart;
            while (true) {
                if (lineEnd >= end) {
                    lineEnd = -1;
                    break;
                }
                if (data[lineEnd] == 10) {
                    break;
                }
                lineEnd++;
            }
            if (lineEnd >= 0) {
                next = lineEnd + 1;
            } else {
                next = end;
            }
            if (lineEnd < 0) {
                lineEnd = end;
            }
            // Lines end at LF, and a CR before it is dropped, so both CRLF and bare LF endings
            // work.
            if (lineEnd > lineStart && data[lineEnd - 1] == 13) {
                lineEnd--;
            }
            if (lineEnd == lineStart) {
                break;
            }
            String line = new String(data, lineStart, lineEnd - lineStart, StandardCharsets.ISO_8859_1);
            char firstChar = line.charAt(0);
            // A folded line is appended with its leading whitespace kept. If folding comes before
            // any header, the whole range is treated as body.
            if (firstChar == ' ' || firstChar == '\t') {
                // folded continuation of the previous header
                if (!seenHeader) {
                    next = start;
                    break;
                }
                if (currentName != null) {
                    headers.put(currentName, headers.get(currentName) + line);
                }
            } else {
                int colon = line.indexOf(58);
                // A line with no colon, or with a space inside the name, ends the header block.
                // The body then starts at that line, or at start when no header was seen.
                if (colon <= 0 || line.substring(0, colon).trim().contains(" ")) {
                    if (seenHeader) {
                        next = lineStart;
                    } else {
                        next = start;
                    }
                    break;
                }
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                // Only the first occurrence of a repeated header is kept. Clearing currentName
                // makes the duplicate's folded lines get dropped as well.
                if (headers.containsKey(name)) {
                    currentName = null;
                } else {
                    headers.put(name, line.substring(colon + 1).trim());
                    currentName = name;
                }
                seenHeader = true;
            }
            lineStart = next;
        }
        String contentType = headers.get("content-type");
        String mimeType = getMimeType(contentType);
        // A missing or blank Content-Type makes the part text/plain.
        if (mimeType == null) {
            mimeType = "text/plain";
        }
        String boundary = getHeaderParam(contentType, "boundary");
        if (mimeType.startsWith("multipart/") && boundary != null && !boundary.isEmpty() && depth < 12) {
            ArrayList<WebResponse> parts = new ArrayList<>();
            byte[] delimiter = "--".concat(boundary).getBytes(StandardCharsets.ISO_8859_1);
            int partStart = -1;
            int following;
            for (int pos = next; pos < end; pos = following) {
                int lineEnd = pos;
                while (true) {
                    if (lineEnd >= end) {
                        lineEnd = -1;
                        break;
                    }
                    if (data[lineEnd] == 10) {
                        break;
                    }
                    lineEnd++;
                }
                if (lineEnd >= 0) {
                    following = lineEnd + 1;
                } else {
                    following = end;
                }
                if (lineEnd < 0) {
                    lineEnd = end;
                }
                if (lineEnd > pos && data[lineEnd - 1] == 13) {
                    lineEnd--;
                }
                // 0: no boundary, 1: part boundary, 2: closing boundary
                int boundaryKind = 0;
                // A boundary line must begin with "--boundary", may have "--" after it to close
                // the multipart, and may then carry only spaces or tabs. With boundary "ab", the
                // line "--abc" is not a boundary because of the 'c'.
                if (lineEnd - pos >= delimiter.length) {
                    int matched = 0;
                    while (matched < delimiter.length && data[pos + matched] == delimiter[matched]) {
                        matched++;
                    }
                    if (matched >= delimiter.length) {
                        int after = pos + delimiter.length;
                        if (after + 2 <= lineEnd && data[after] == 45 && data[after + 1] == 45) {
                            after += 2;
                            boundaryKind = 2;
                        } else {
                            boundaryKind = 1;
                        }
                        for (; after < lineEnd; after++) {
                            byte b = data[after];
                            if (b != 32 && b != 9) {
                                boundaryKind = 0;
                                break;
                            }
                        }
                    }
                }
                if (boundaryKind != 0) {
                    // The preamble before the first boundary is skipped because partStart is still
                    // -1. The line break before a boundary belongs to the delimiter, so one LF and
                    // then one CR are trimmed from the part's end.
                    if (partStart >= 0) {
                        int partEnd = pos;
                        if (partEnd > partStart && data[partEnd - 1] == 10) {
                            partEnd--;
                        }
                        if (partEnd > partStart && data[partEnd - 1] == 13) {
                            partEnd--;
                        }
                        parts.add(parseMimePart(partStart, Math.max(partStart, partEnd), data, depth + 1));
                    }
                    // After the closing boundary, the rest of the data (the epilogue) is ignored.
                    if (boundaryKind == 2) {
                        partStart = -1;
                        break;
                    }
                    partStart = following;
                }
            }
            // If no closing boundary appears, the last part runs to the end of the range.
            if (partStart >= 0 && partStart < end) {
                parts.add(parseMimePart(partStart, end, data, depth + 1));
            }
            // If no boundary lines were found, the code falls through and the whole body becomes a
            // single leaf.
            if (!parts.isEmpty()) {
                return new WebResponse(headers, mimeType, null, Collections.unmodifiableList(parts));
            }
        }
        int bodyLength = Math.max(0, end - next);
        byte[] body = new byte[bodyLength];
        System.arraycopy(data, next, body, 0, bodyLength);
        // Leaf parts carry their decoded body and no children. Multipart nodes return a null body
        // and an unmodifiable list of children.
        return new WebResponse(headers, mimeType, decodeTransferEncoding(headers.get("content-transfer-encoding"), body), Collections.emptyList());
    }

    /**
     * Chars below 256 are written as single Latin-1 bytes, and higher chars as their UTF-8 bytes.
     * A '%' without two hex digits is kept literally, so "%E9a" gives E9 61 and "%zz" stays as is.
     */
    public static void percentDecode(String str, ByteArrayOutputStream out) {
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch == '%') {
                int second = i + 2;
                if (second < str.length()) {
                    int high = Character.digit(str.charAt(i + 1), 16);
                    int low = Character.digit(str.charAt(second), 16);
                    if (high >= 0 && low >= 0) {
                        out.write((high << 4) | low);
                        i = second;
                        continue;
                    }
                }
            }
            if (ch < 256) {
                out.write(ch);
            } else {
                byte[] bytes = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
    }

    public static String decodeUtf8Strict(byte[] data) {
        Charset charset = StandardCharsets.UTF_8;
        try {
            // The decoder is set to REPORT, so malformed input returns null instead of replacement
            // characters. Callers use this null to detect text that is not UTF-8.
            return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException unused) {
            return null;
        }
    }

    public static String stripAngleBrackets(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        // Removes one pair of angle brackets around the trimmed value, so " <id@host> " gives
        // "id@host" and "<>" gives "". Any other value is returned trimmed.
        return (!trimmed.startsWith("<") || !trimmed.endsWith(">") || trimmed.length() < 2) ? trimmed : trimmed.substring(1, trimmed.length() - 1);
    }
}
