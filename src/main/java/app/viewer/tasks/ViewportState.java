/*
 * Groups an index, offset, length and Range into one value whose four fields are final and set
 * only by the constructor.
 */
package app.viewer.tasks;

import model.Range;

public final class ViewportState {
    public final int index;
    public final int offset;
    public final int length;
    public final Range range;

    public ViewportState(int index, int offset, int length, Range range) {
        this.index = index;
        this.offset = offset;
        this.length = length;
        this.range = range;
    }
}
