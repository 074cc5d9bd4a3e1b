/*
 * Immutable pair of an int tag and any object value.
 */
package app.viewer;

public final class TaggedValue {
    public final int tag;
    public final Object value;

    public TaggedValue(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }
}
