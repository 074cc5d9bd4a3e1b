/*
 * Callback interface that receives one string through onText.
 */
package app.viewer;

public interface TextCallback {
    void onText(String str);
}
