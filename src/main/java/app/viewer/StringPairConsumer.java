/*
 * Callback interface that accepts two strings, a key and a value.
 */
package app.viewer;

public interface StringPairConsumer {
    void accept3(String key, String value);
}
