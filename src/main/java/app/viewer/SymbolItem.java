package app.viewer;

/**
 * One button of the code symbol bar (WordConverterHelper.populateSymbolBar). name is the text on
 * the button; text is inserted before the selection and label after it. label is null for a
 * plain symbol, which only replaces the selection.
 */
public final class SymbolItem {
    public final String name;
    public final String text;
    public final String label;

    public SymbolItem(String name, String text, String label) {
        this.name = name;
        this.text = text;
        this.label = label;
    }
}
