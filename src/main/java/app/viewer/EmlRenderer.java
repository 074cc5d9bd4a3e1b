package app.viewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mail.ParsedMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Converts RFC 822 .eml messages into a self-contained HTML document and extracts the message's
 * attachments into a cache directory.
 *
 * HTML bodies are sanitized (scripts, embedded frames, forms, event handlers and dangerous URL
 * schemes stripped), and the generated document carries its own CSP meta tag that only allows
 * data: resources until the user taps the "Load remote images" notice, which re-renders with
 * remote URLs allowed.
 */
public abstract class EmlRenderer {

    public static final Pattern cidPattern = Pattern.compile("(?i)cid:([^\\s\"'()<>]+)");
    public static final Pattern remoteUrlPattern = Pattern.compile(
            "(?i)(?:\\b(?:src|background|poster|srcset)\\s*=\\s*[\"']?\\s*(?:https?:)?//)"
                    + "|(?:url\\(\\s*[\"']?\\s*(?:https?:)?//)"
                    + "|(?:@import\\s+[\"']?\\s*(?:url\\()?\\s*[\"']?\\s*(?:https?:)?//)");
    public static final String[] urlAttributes = {"href", "src", "action", "formaction", "background", "poster", "xlink:href", "srcset", "lowsrc", "dynsrc", "data"};

    public static final AtomicLong idCounter = new AtomicLong();

    /** Parses {@code content} (a raw .eml file) and writes its attachments into a fresh directory under {@code cacheDir}. */
    public static ParsedMessage parseMessage(File cacheDir, byte[] content) {
        ParsedMessage parsed = new ParsedMessage(3);
        
        // Mbox files begin with a "From " separator line, which is not part of the message itself.
        byte[] actualMessage = content;
        if (content.length > 5 && content[0] == 'F' && content[1] == 'r' && content[2] == 'o' && content[3] == 'm' && content[4] == ' ') {
            for (int i = 5; i < content.length; i++) {
                if (content[i] == '\n') {
                    actualMessage = Arrays.copyOfRange(content, i + 1, content.length);
                    break;
                }
            }
        }
        if (actualMessage == null) {
            actualMessage = new byte[0];
        }

        WebResponse root = MimeUtils.parseMimePart(0, actualMessage.length, actualMessage, 0);
        parsed.subject = getHeader(root, "subject");
        parsed.from = getHeader(root, "from");
        parsed.to = getHeader(root, "to");
        parsed.cc = getHeader(root, "cc");
        String date = root.getHeader("date");
        if (date != null) {
            date = date.replaceAll("\\s+", " ").trim();
            // Strip trailing comments "(...)" sometimes appended, then try to reflow the date into
            // the device's locale format.
            String stripped = date.replaceAll("\\s*\\([^)]*\\)\\s*$", "");
            String[] formats = new String[]{
                    "EEE, d MMM yyyy HH:mm:ss Z",
                    "d MMM yyyy HH:mm:ss Z",
                    "EEE, d MMM yyyy HH:mm Z",
                    "EEE, d MMM yyyy HH:mm:ss z"
            };
            for (String format : formats) {
                try {
                    SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
                    f.setLenient(true);
                    Date parsedDate = f.parse(stripped);
                    if (parsedDate != null) {
                        date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(parsedDate);
                        break;
                    }
                } catch (Exception e) {
                }
            }
            parsed.date = date;
        } else {
            parsed.date = "";
        }

        ArrayList<WebResponse> bodyParts = new ArrayList<>();
        selectBodyParts(root, bodyParts);

        HashMap<String, WebResponse> cidParts = new HashMap<>();
        ArrayList<WebResponse> leafParts = new ArrayList<>();
        collectLeafParts(root, leafParts);
        for (WebResponse part : leafParts) {
            String contentId = MimeUtils.stripAngleBrackets(part.getHeader("content-id"));
            if (contentId != null && !contentId.isEmpty()) {
                cidParts.put(contentId.toLowerCase(Locale.ROOT), part);
            }
        }

        StringBuilder htmlBody = new StringBuilder();
        StringBuilder plainBody = new StringBuilder();
        boolean hasHtml = false;

        for (WebResponse part : bodyParts) {
            if (part.mimeType.equals("text/html")) hasHtml = true;
        }
        // Track which cid: images actually got inlined as data: URIs in the html body, bounded
        // both per-image and in total payload size.
        Set<WebResponse> inlinedCidParts = Collections.newSetFromMap(new IdentityHashMap<>());
        int[] budgetBytes = new int[]{24 * 1024 * 1024};
        StringBuilder inlineStyle = new StringBuilder();
        for (WebResponse part : bodyParts) {
            if (part.mimeType.equals("text/html")) {
                Document doc = Jsoup.parse(part.text());
                doc.select("script, iframe, frame, frameset, object, embed, applet, base, link, meta, portal, template").remove();
                // Unwrap forms, keeping their children in place
                for (Element f : doc.select("form")) {
                    f.unwrap();
                }
                for (Element e : doc.getAllElements()) {
                    ArrayList<String> remove = new ArrayList<>();
                    Iterator<Attribute> em = e.attributes().iterator();
                    while (em.hasNext()) {
                        Attribute attribute = em.next();
                        String key = attribute.getKey();
                        String keyLc = key.toLowerCase(Locale.ROOT);
                        if (keyLc.startsWith("on") || keyLc.equals("formaction") || keyLc.equals("action") || keyLc.equals("http-equiv")) {
                            remove.add(key);
                        } else {
                            // Check if it's a URL attribute and validate the scheme
                            boolean isUrl = false;
                            for (String attr : urlAttributes) {
                                if (attr.equals(keyLc)) {
                                    isUrl = true;
                                    break;
                                }
                            }
                            if (isUrl) {
                                // Strip whitespace, control and zero-width characters before comparing the scheme.
                                String val = attribute.getValue().replaceAll("[\\s\\u0000-\\u001f\\u200b-\\u200d\\ufeff]", "").toLowerCase(Locale.ROOT);
                                if (val.startsWith("javascript:") || val.startsWith("vbscript:") || val.startsWith("file:") || val.startsWith("content:") || val.startsWith("intent:") || (val.startsWith("data:") && !val.startsWith("data:image/"))) {
                                    remove.add(key);
                                }
                            }
                        }
                    }
                    for (String r : remove) {
                        e.removeAttr(r);
                    }
                }
                StringBuilder styleHtml = new StringBuilder();
                for (Element s : doc.head().select("style")) {
                    styleHtml.append("<style>");
                    styleHtml.append(s.data()).append("</style>");
                }
                StringBuilder bodyInline = new StringBuilder();
                Element b = doc.body();
                String bgcolor = b.attr("bgcolor");
                if (!bgcolor.isEmpty() && bgcolor.matches("#?[A-Za-z0-9]+")) {
                    bodyInline.append("background-color:").append(bgcolor).append(';');
                }
                String textColor = b.attr("text");
                if (!textColor.isEmpty() && textColor.matches("#?[A-Za-z0-9]+")) {
                    bodyInline.append("color:").append(textColor).append(';');
                }
                String styleAttr = b.attr("style");
                if (!styleAttr.isEmpty()) {
                    bodyInline.append(styleAttr);
                }
                String[] inner = new String[]{b.html(), styleHtml.toString(), bodyInline.toString()};
                
                if (parsed.htmlStyle.isEmpty()) {
                    parsed.htmlStyle = inner[2];
                }
                inlineStyle.append(inner[1]);
                htmlBody.append(inner[0]);
            } else if (hasHtml) {
                htmlBody.append("<pre class=\"eml-plain\">").append(escapeHtml(part.text())).append("</pre>");
            } else {
                if (plainBody.length() > 0) plainBody.append("\n\n");
                plainBody.append(part.text());
            }
        }
        if (hasHtml) {
            htmlBody = new StringBuilder(inlineCidImages(htmlBody.toString(), cidParts, inlinedCidParts, budgetBytes));
            inlineStyle = new StringBuilder(inlineCidImages(inlineStyle.toString(), cidParts, inlinedCidParts, budgetBytes));
            parsed.html = htmlBody.toString();
            parsed.styleBlock = inlineStyle.toString();
            parsed.hasRemoteImages = remoteUrlPattern.matcher(htmlBody).find() || remoteUrlPattern.matcher(inlineStyle).find() || remoteUrlPattern.matcher(parsed.htmlStyle).find();
        } else {
            parsed.plainText = plainBody.toString();
        }

        Set<WebResponse> bodyPartSet = Collections.newSetFromMap(new IdentityHashMap<>());
        bodyPartSet.addAll(bodyParts);
        ArrayList<WebResponse> attachmentParts = new ArrayList<>();
        for (WebResponse part : leafParts) {
            if (bodyPartSet.contains(part)) continue;
            if (inlinedCidParts.contains(part)) continue;
            String fileName = part.fileName();
            String mime = part.mimeType;
            boolean isTextual = mime.equals("text/plain") || mime.equals("text/html");
            if ((fileName == null && !part.isAttachment() && isTextual) || (fileName == null && part.body.length == 0)) continue;
            attachmentParts.add(part);
        }

        File attachmentsRoot = null;
        if (!attachmentParts.isEmpty()) {
            // Cap how many previously-opened messages keep their extracted attachments on disk.
            File[] previousDirectories = cacheDir.listFiles(new DirectoryFilter());
            if (previousDirectories != null && previousDirectories.length >= 8) {
                Arrays.sort(previousDirectories, (a, c) -> Long.compare(c.lastModified(), a.lastModified()));
                for (int i = 7; i < previousDirectories.length; i++) {
                    deleteRecursively(previousDirectories[i]);
                }
            }
            attachmentsRoot = new File(cacheDir, System.currentTimeMillis() + "-" + idCounter.incrementAndGet());
        }

        HashSet<String> usedNames = new HashSet<>();
        for (int i = 0, n = attachmentParts.size(); i < n; i++) {
            WebResponse part = attachmentParts.get(i);
            String fileName = part.fileName();
            String mimeType = part.mimeType;
            byte[] data = part.body;
            String displayName;
            if (fileName != null) {
                int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
                if (slash >= 0) fileName = fileName.substring(slash + 1);
                displayName = fileName.trim();
            } else {
                displayName = null;
            }
            if (displayName != null && !displayName.isEmpty()) {
                // use displayName
            } else if (mimeType.equals("message/rfc822")) {
                displayName = "forwarded-message-" + (i + 1) + ".eml";
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append("attachment-").append(i + 1);
                String ext = "";
                switch (mimeType) {
                    case "application/pdf":
                        ext = ".pdf";
                        break;
                    case "image/jpeg":
                        ext = ".jpg";
                        break;
                    case "image/png":
                        ext = ".png";
                        break;
                    case "image/gif":
                        ext = ".gif";
                        break;
                    case "image/webp":
                        ext = ".webp";
                        break;
                    case "text/plain":
                        ext = ".txt";
                        break;
                    case "text/csv":
                        ext = ".csv";
                        break;
                    case "text/html":
                        ext = ".html";
                        break;
                    case "text/calendar":
                        ext = ".ics";
                        break;
                    case "application/zip":
                        ext = ".zip";
                        break;
                    case "application/msword":
                        ext = ".doc";
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        ext = ".docx";
                        break;
                }
                sb.append(ext);
                displayName = sb.toString();
            }
            File saved = null;
            if (attachmentsRoot != null) {
                String safeName = displayName.replaceAll("[\\\\/:*?\"<>|\\u0000-\\u001f]", "_").trim();
                while (safeName.startsWith(".")) safeName = safeName.substring(1);
                if (safeName.isEmpty()) safeName = "attachment";
                if (safeName.length() > 120) {
                    int dot = safeName.lastIndexOf('.');
                    String ext = (dot > 0 && safeName.length() - dot <= 10) ? safeName.substring(dot) : "";
                    safeName = safeName.substring(0, 120 - ext.length()) + ext;
                }
                String result = safeName;
                int serial = 2;
                while (!usedNames.add(result.toLowerCase(Locale.ROOT))) {
                    int dot = safeName.lastIndexOf('.');
                    if (dot > 0)
                        result = safeName.substring(0, dot) + " (" + serial + ")" + safeName.substring(dot);
                    else result = safeName + " (" + serial + ")";
                    serial++;
                }
                File directory = new File(attachmentsRoot, String.valueOf(i));
                directory.mkdirs();
                saved = new File(directory, result);
                try (OutputStream out = new FileOutputStream(saved)) {
                    out.write(data);
                } catch (Exception e) {
                    saved = null;
                }
            }
            ((ArrayList<Attachment>) parsed.attachments).add(new Attachment(displayName, mimeType, data.length, saved));
        }
        return parsed;
    }

    public static void collectLeafParts(WebResponse part, ArrayList<WebResponse> out) {
        if (part.body == null) {
            for (WebResponse child : (List<WebResponse>) part.parts) collectLeafParts(child, out);
        } else {
            out.add(part);
        }
    }

    public static void deleteRecursively(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) deleteRecursively(c);
        }
        f.delete();
    }

    public static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    b.append("&amp;");
                    break;
                case '<':
                    b.append("&lt;");
                    break;
                case '>':
                    b.append("&gt;");
                    break;
                case '"':
                    b.append("&quot;");
                    break;
                case '\'':
                    b.append("&#39;");
                    break;
                default:
                    b.append(c);
                    break;
            }
        }
        return b.toString();
    }

    public static String getHeader(WebResponse part, String name) {
        String v = part.getHeader(name);
        return v == null ? "" : MimeUtils.decodeEncodedWords(v).replaceAll("\\s+", " ").trim();
    }

    public static String buildDocument(ParsedMessage msg, boolean dark, boolean remoteContent) {
        String pageBg = dark ? "#121212" : "#F0F3F2";
        String cardBg = dark ? "#1E1E1E" : "#FFFFFF";
        String text = dark ? "#E1E3E2" : "#1C1C1C";
        String muted = dark ? "#9FA2A1" : "#5A5D5C";
        String border = dark ? "#3B4443" : "#C2CBC9";
        String link = dark ? "#4DB6AC" : "#18656C";
        String badgeText = dark ? "#B2DFDB" : "#00363B";
        String csp = "default-src 'none'; img-src data:"
                + (remoteContent ? " https: http:" : "") + "; style-src 'unsafe-inline'"
                + (remoteContent ? " https: http:" : "") + "; font-src data:"
                + (remoteContent ? " https: http:" : "") + "; media-src data:"
                + (remoteContent ? " https: http:" : "");
        StringBuilder b = new StringBuilder(64 * 1024);
        b.append("<!DOCTYPE html><html><head>")
                .append("<meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<meta http-equiv=\"Content-Security-Policy\" content=\"")
                .append(csp).append("\">")
                .append("<meta name=\"color-scheme\" content=\"").append(dark ? "dark" : "light").append("\">")
                .append("<style>")
                .append("html,body{margin:0 !important;padding:0 !important;}")
                .append("body.eml-root{background:").append(pageBg).append(" !important;}")
                .append(".eml-wrap{padding:12px 12px 120px 12px !important;}")
                .append(".eml-card,.eml-notice,.eml-attachments,.eml-textbody{")
                .append("font-family:Roboto,'Segoe UI',Arial,sans-serif !important;")
                .append("color:").append(text).append(" !important;background:").append(cardBg)
                .append(" !important;border:1px solid ").append(border)
                .append(" !important;border-radius:16px !important;padding:14px 16px !important;")
                .append("margin:0 0 12px 0 !important;box-sizing:border-box !important;text-align:left !important;}")
                .append(".eml-subject{font-size:20px !important;font-weight:600 !important;line-height:1.3 !important;")
                .append("margin:0 0 10px 0 !important;word-wrap:break-word !important;color:").append(text).append(" !important;}")
                .append(".eml-row{display:flex !important;font-size:14px !important;line-height:1.45 !important;margin:2px 0 !important;}")
                .append(".eml-label{flex:0 0 52px !important;color:").append(muted).append(" !important;}")
                .append(".eml-value{flex:1 1 auto !important;min-width:0 !important;word-break:break-word !important;color:").append(text).append(" !important;}")
                .append(".eml-notice{font-size:14px !important;line-height:1.45 !important;}")
                .append(".eml-notice a,.eml-att-title{color:").append(link).append(" !important;}")
                .append(".eml-notice a{font-weight:600 !important;text-decoration:none !important;}")
                .append(".eml-error{font-size:15px !important;}")
                // HTML bodies keep their own light surface regardless of the theme.
                .append(".eml-htmlbody{color-scheme:light;background:#FFFFFF;color:#1C1C1C;")
                .append("border-radius:16px;padding:8px;margin:0 0 12px 0;overflow-x:auto;word-wrap:break-word;}")
                .append(".eml-htmlbody img{max-width:100%;height:auto;}")
                // plain-text bodies and plain parts shown next to HTML
                .append(".eml-textbody pre,.eml-plain{white-space:pre-wrap !important;word-wrap:break-word !important;")
                .append("font-family:Roboto,Arial,sans-serif !important;font-size:15px !important;line-height:1.5 !important;margin:0 !important;}")
                .append(".eml-att-title{font-size:14px !important;font-weight:600 !important;margin:0 0 8px 0 !important;}")
                .append("a.eml-att{display:flex !important;align-items:center !important;text-decoration:none !important;")
                .append("padding:8px 0 !important;border-top:1px solid ").append(border).append(" !important;color:").append(text).append(" !important;}")
                .append(".eml-att-ext{flex:0 0 auto !important;min-width:44px !important;text-align:center !important;")
                .append("font-size:12px !important;font-weight:700 !important;padding:8px 6px !important;border-radius:10px !important;")
                .append("margin-right:12px !important;background:").append(dark ? "#00434A" : "#B2DFDB").append(" !important;color:").append(badgeText).append(" !important;}")
                .append(".eml-att-name{display:block !important;font-size:15px !important;word-break:break-all !important;color:").append(text).append(" !important;}")
                .append(".eml-att-info{display:block !important;font-size:13px !important;color:").append(muted).append(" !important;}")
                .append("</style>");
        ArrayList<Attachment> attachments = (ArrayList<Attachment>) msg.attachments;
        if (msg.styleBlock != null && msg.html != null) {
            b.append((String) msg.styleBlock);
        }
        b.append("</head><body class=\"eml-root\"><div class=\"eml-wrap\">");
        b.append("<div class=\"eml-card\">");
        b.append("<div class=\"eml-subject\">").append(escapeHtml(((String) msg.subject).isEmpty() ? "(no subject)" : (String) msg.subject)).append("</div>");
        appendRow(b, "From", (String) msg.from);
        appendRow(b, "To", (String) msg.to);
        appendRow(b, "Cc", (String) msg.cc);
        appendRow(b, "Date", (String) msg.date);
        b.append("</div>");

        if (msg.errorMessage != null) {
            b.append("<div class=\"eml-notice eml-error\">").append(escapeHtml((String) msg.errorMessage)).append("</div>");
        } else {
            if (msg.hasRemoteImages && !remoteContent) {
                b.append("<div class=\"eml-notice\">")
                        .append("Remote images are blocked to protect your privacy. ")
                        .append("<a href=\"").append("eml-action").append("://")
                        .append("load-remote").append("\">Load remote images</a></div>");
            }
            if (msg.html != null) {
                b.append("<div class=\"eml-htmlbody\" style=\"").append(escapeHtml((String) msg.htmlStyle)).append("\">").append((String) msg.html).append("</div>");
            } else {
                b.append("<div class=\"eml-textbody\"><pre>").append(escapeHtml((String) msg.plainText)).append("</pre></div>");
            }
        }

        if (!attachments.isEmpty()) {
            b.append("<div class=\"eml-attachments\">");
            b.append("<div class=\"eml-att-title\">Attachments (").append(attachments.size()).append(")</div>");
            for (int i = 0, n = attachments.size(); i < n; i++) {
                Attachment att = attachments.get(i);
                b.append("<a class=\"eml-att\" href=\"").append("eml-attachment").append("://").append(i).append("\">");
                
                String fileName = att.fileName;
                String mimetype = att.mimeType;
                String name = att.fileName;
                String badge = "FILE";
                int dot = fileName.lastIndexOf('.');
                if (dot >= 0 && dot < fileName.length() - 1 && fileName.length() - dot <= 6) {
                    badge = fileName.substring(dot + 1).toUpperCase(Locale.ROOT);
                }
                b.append("<span class=\"eml-att-ext\">").append(escapeHtml(badge)).append("</span>");
                
                // Show a format label where the file name or MIME type is recognized, else the MIME type.
                int processor = WordConverterHelper.getFormatForFileName(name);
                if (processor == 16) processor = WordConverterHelper.getFormatForMimeType(mimetype);
                String label = (processor != 16) ? WordConverterHelper.getFormatLabel(processor) : mimetype;

                long sz = att.size;
                String sizeTxt = sz < 1024 ? sz + " B"
                        : sz < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", sz / 1024.0)
                        : String.format(Locale.US, "%.1f MB", sz / (1024.0 * 1024.0));
                b.append("<span><span class=\"eml-att-name\">").append(escapeHtml(name)).append("</span>")
                        .append("<span class=\"eml-att-info\">").append(escapeHtml(label)).append(" · ").append(sizeTxt).append("</span></span></a>");
            }
            b.append("</div>");
        }

        b.append("</div></body></html>");
        return b.toString();
    }

    public static String inlineCidImages(String sanitizedHtml, HashMap<String, WebResponse> cidParts, Set<WebResponse> inlinedCidParts, int[] budgetBytes) {
        if (sanitizedHtml.isEmpty() || cidParts.isEmpty()) return sanitizedHtml;
        Matcher m = cidPattern.matcher(sanitizedHtml);
        StringBuffer sb = new StringBuffer();
        IdentityHashMap<WebResponse, String> dataUriCache = new IdentityHashMap<>();
        while (m.find()) {
            String cid = m.group(1);
            WebResponse part = cidParts.get(cid.toLowerCase(Locale.ROOT));
            if (part == null) {
                try {
                    part = cidParts.get(URLDecoder.decode(cid, "UTF-8").toLowerCase(Locale.ROOT));
                } catch (Exception ignored) {
                }
            }
            String replacement = m.group();
            if (part != null) {
                byte[] data = part.body;
                String mimeType = part.mimeType;
                if (mimeType.startsWith("image/")) {
                    String uri = dataUriCache.get(part);
                    if (uri == null && data.length <= 8 * 1024 * 1024 && data.length <= budgetBytes[0]) {
                        budgetBytes[0] -= data.length;
                        uri = "data:" + mimeType.replaceAll("[^a-z0-9.+/-]", "") + ";base64,"
                                + Base64.getEncoder().encodeToString(data);
                        dataUriCache.put(part, uri);
                    }
                    if (uri != null) {
                        inlinedCidParts.add(part);
                        replacement = uri;
                    }
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static void appendRow(StringBuilder b, String label, String value) {
        if (value == null || value.isEmpty()) return;
        b.append("<div class=\"eml-row\"><span class=\"eml-label\">").append(label)
                .append("</span><span class=\"eml-value\">").append(escapeHtml(value)).append("</span></div>");
    }

    public static void selectBodyParts(WebResponse part, ArrayList<WebResponse> out) {
        boolean multipart = part.body == null;
        String mimeType = part.mimeType;
        List<WebResponse> parts = part.parts;
        if (!multipart) {
            boolean textOrHtml = mimeType.equals("text/html") || mimeType.equals("text/plain");
            if (textOrHtml && !part.isAttachment() && part.fileName() == null) {
                out.add(part);
            }
            return;
        }
        if (mimeType.equals("multipart/alternative")) {
            List<WebResponse> richest = null;
            for (WebResponse child : parts) {
                ArrayList<WebResponse> candidate = new ArrayList<>();
                selectBodyParts(child, candidate);
                if (candidate.isEmpty()) continue;
                boolean candidateHasHtml = false;
                for (WebResponse c : candidate) {
                    if (c.mimeType.equals("text/html")) {
                        candidateHasHtml = true;
                    }
                }
                boolean richestHasHtml = false;
                if (richest != null) for (WebResponse c : richest) {
                    if (c.mimeType.equals("text/html")) {
                        richestHasHtml = true;
                    }
                }
                if (candidateHasHtml || richest == null || !richestHasHtml) {
                    richest = candidate;
                }
            }
            if (richest != null) out.addAll(richest);
        } else if (mimeType.equals("multipart/related")) {
            String startPart = MimeUtils.stripAngleBrackets(MimeUtils.getHeaderParam(part.getHeader("content-type"), "start"));
            WebResponse root = parts.get(0);
            if (startPart != null) {
                for (WebResponse p : parts) {
                    if (startPart.equalsIgnoreCase(MimeUtils.stripAngleBrackets(p.getHeader("content-id")))) {
                        root = p;
                        break;
                    }
                }
            }
            selectBodyParts(root, out);
        } else {
            boolean bodyFound = false;
            for (WebResponse child : parts) {
                boolean childMultipart = child.body == null;
                String childType = child.mimeType;
                if (!childMultipart) {
                    boolean textOrHtml = childType.equals("text/html") || childType.equals("text/plain");
                    if (!child.isAttachment() && child.fileName() == null && textOrHtml) {
                        out.add(child);
                        bodyFound = true;
                    }
                } else if (!bodyFound) {
                    int before = out.size();
                    selectBodyParts(child, out);
                    if (out.size() > before) {
                        bodyFound = true;
                    }
                }
            }
        }
    }
}
