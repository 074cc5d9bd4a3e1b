package mail;

import java.util.ArrayList;

import app.viewer.Attachment;

/**
 * An e-mail message as EmlRenderer.parseMessage reads it: the decoded headers, either an HTML body
 * (with its style block and body style) or a plain-text body, and the extracted attachments. A
 * message that could not be read carries only errorMessage.
 */
public final class ParsedMessage {
    public final int kind;
    public String subject = "";
    public String from = "";
    public String to = "";
    public String cc = "";
    public String date = "";
    public String html;
    public String styleBlock;
    public String htmlStyle = "";
    public String plainText;
    public boolean hasRemoteImages;
    public ArrayList<Attachment> attachments = new ArrayList<>();
    public String errorMessage;

    public ParsedMessage(int kind) {
        this.kind = kind;
    }
}
