package app.viewer;

// Receives the value chosen in a list dialog.
public interface StringResultListener {
    /**
     * Receives the value string of the chosen row, which is what gets stored in preferences.
     */
    void onValueSelected(String selectedValue);
}
