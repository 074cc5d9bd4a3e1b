package app.io;

/**
 * One MIME part read from a stream: its body bytes (null when the body was skipped) and whether it
 * was the last part, ended by the closing boundary or by the end of the stream.
 */
public final class InputStreamPart {
    public final byte[] data;
    public final boolean last;

    public InputStreamPart(byte[] data, boolean last) {
        this.data = data;
        this.last = last;
    }
}
